package unnamed;

/**
 * 列表框的选择事件.
 */
public interface EventListener {
    void onItemSelected(ListBox listBox);
}
