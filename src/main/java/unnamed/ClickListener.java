package unnamed;

/**
 * Callback for button clicks; receives the clicked ButtonItem.
 */
public interface ClickListener {
	/**
	 * 按钮点击回调事件
	 * @param ib 按钮对象
	 */
    void onButtonClick(ButtonItem ib);
}
