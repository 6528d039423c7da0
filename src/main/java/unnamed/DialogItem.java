package unnamed;

/**
 * A dialog that tells its type (TextUtil.showDialog's first argument).
 */
public interface DialogItem {
	int getState();
}
