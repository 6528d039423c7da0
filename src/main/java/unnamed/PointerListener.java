package unnamed;

/**
 * 表格 (TableView) 的事件: 翻过首行/末行, 选中一行, 重绘区域, 取单元格内容.
 */
public interface PointerListener {
	boolean onScrollAboveTop();

	boolean onScrollBelowBottom();

	void onRowActivated(int row);

	void repaintArea(int x, int y, int width, int height);

	TaggedText getCell(int row, int column);
}
