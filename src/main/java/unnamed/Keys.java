package unnamed;

/**
 * 按键码与按钮快捷键标记.
 * <p>
 * 键码为 Canvas.keyPressed 收到的原始键码; 快捷键标记是数字键 1-7 的键码,
 * BaseScreen 按这些键把焦点移到带有相同标记的控件上.
 */
public final class Keys {
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	/** 列表框用左右键选择 (上下键移动焦点) */
	public static final int up = LEFT;
	public static final int down = RIGHT;
	public static final int SELECT = FIRE;
	public static final int select = FIRE;
	public static final int KEY_SELECT = FIRE;
	public static final int KEY_OK = FIRE;
	/** 左键删除一位 */
	public static final int KEY_BACKSPACE = LEFT;
	public static final int KEY_CLEAR = -8;

	public static final int KEY_DIGIT_0 = 48;
	public static final int KEY_DIGIT_9 = 57;
	public static final int KEY_2 = 50;
	public static final int KEY_3 = 51;
	public static final int KEY_4 = 52;

	public static final int SHORTCUT_1 = 49;
	public static final int SHORTCUT_2 = 50;
	public static final int SHORTCUT_3 = 51;
	public static final int SHORTCUT_7 = 55;

	/** 列表 */
	public static final int LIST = SHORTCUT_1;
	public static final int LIST_TAG = LIST;
	public static final int TAG_LIST = LIST;
	public static final int TAG_TABLE = LIST;
	public static final int tableTag = LIST;
	public static final int keyList = LIST;
	public static final int confirmTag = LIST;
	/** 上页 */
	public static final int PREV = SHORTCUT_2;
	public static final int PREV_TAG = PREV;
	public static final int TAG_PREV = PREV;
	public static final int TAG_PREV_PAGE = PREV;
	public static final int PREV_PAGE = PREV;
	public static final int prevTag = PREV;
	public static final int keyPrev = PREV;
	public static final int styleAction = PREV;
	/** 下页 */
	public static final int NEXT = SHORTCUT_3;
	public static final int NEXT_TAG = NEXT;
	public static final int TAG_NEXT = NEXT;
	public static final int TAG_NEXT_PAGE = NEXT;
	public static final int NEXT_PAGE = NEXT;
	public static final int nextTag = NEXT;
	public static final int keyNext = NEXT;
	public static final int styleNav = NEXT;
	/** 返回 */
	public static final int BACK = 52;
	public static final int TAG_BACK = BACK;
	public static final int backTag = BACK;
	public static final int styleBack = BACK;
	/** 刷新 */
	public static final int refreshTag = 53;
	public static final int styleHighlight = 53;

	/** 文本行距 */
	public static final int lineSpacing = 2;
	/** 列表底色 */
	public static final int listBackColor = 0x070707;
	public static final int styleList = 0x660707;
}
