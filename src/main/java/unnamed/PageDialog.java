/*
 * A dialog with a text area that scrolls a page at a time, up to three action buttons and
 * previous/next buttons that are always shown. OK and cancel clicks go to the ResultListener as
 * onItemLoaded and onItemUpdated with this dialog passed along, so the listener can read its
 * state; the middle button calls onLoadFailed and previous/next only scroll. The state integer is
 * set by whoever opens the dialog and is returned by both getState and getDialogType. layout
 * spreads the visible buttons evenly on one row 40 pixels above the bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// PageDialog
// 分页对话框，显示可翻页的文本
public final class PageDialog extends BaseScreen implements ClickListener, DialogItem
{
	private ResultListener listener = null;

	private ButtonItem okButton = null;
	private ButtonItem middleButton = null;
	private ButtonItem cancelButton = null;
	private ButtonItem prevButton = null;
	private ButtonItem nextButton = null;

	private TextViewer textArea = new TextViewer();

	/**
	 * Starts at 0 until setState is called; listeners pick their action from it.
	 */
	private int state = 0;

	public PageDialog(ResultListener listener)
	{
		textArea.hideScrollbar();
		textArea.clearPadding();
		textArea.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		textArea.hideBorder();
		this.listener = listener;

		okButton = new ButtonItem("确定", this);
		middleButton = new ButtonItem("", this);
		cancelButton = new ButtonItem("取消", this);
		prevButton = new ButtonItem("上页", this);
		nextButton = new ButtonItem("下页", this);

		// The title strip is the font height plus 4 pixels, and there is no bottom margin.
		titleHeight = Font2.getHeight() + 4;

		bottomMargin = 0;
	}

	// 设置显示文本
	public final void setText(String msg)
	{
		textArea.setText(msg);
	}

	public final void paintBackground()
	{
		textArea.setHighlight(0x888988, titleColor);
	}

	// 设置按钮可见性
	public final void setButtonsEnabled(boolean enableMiddle, boolean enableCancel)
	{
		// OK is always shown; only the middle and cancel buttons can be hidden.
		okButton.setVisible(true);
		middleButton.setVisible(enableMiddle);
		cancelButton.setVisible(enableCancel);
	}

	// 设置确认按钮文本
	public final void setOkLabel(String okLabel)
	{
		okButton.setText(okLabel);
	}

	// 设置中间按钮文本
	public final void setMiddleLabel(String middleLabel)
	{
		middleButton.setText(middleLabel);
	}

	// 设置取消按钮文本
	public final void setCancelLabel(String cancelLabel)
	{
		cancelButton.setText(cancelLabel);
	}

	// 选中确定按钮或取消按钮
	public final void setOkCancelVisible(boolean isOk)
	{
		if (isOk)
		{
			okButton.trySetSelected(true);
			middleButton.trySetSelected(false);
			cancelButton.trySetSelected(false);
		}
		else
		{
			okButton.trySetSelected(false);
			middleButton.trySetSelected(false);
			cancelButton.trySetSelected(true);
		}
	}

	// 布局
	public final void layout(int x, int y, int width, int height)
	{
		// bounds keeps edges, so right and bottom are x + width and y + height.
		bounds.set(x, y, x + width, y + height);
		int btnWidth = Font2.stringWidth("确定");
		int startX = 0;
		int spacing = 0;
		// Leftover width is split into equal gaps that include prev and next: three action buttons
		// give 5 widths and 6 gaps, so a 240-pixel dialog with 32-pixel buttons has (240 - 160) /
		// 6 = 13-pixel gaps.
		if (okButton.isVisible() && middleButton.isVisible() && cancelButton.isVisible())
		{
			spacing = (bounds.getWidth() - btnWidth * 5) / 6;
			startX = bounds.left + spacing;
		}
		else if (okButton.isVisible() && cancelButton.isVisible() && !middleButton.isVisible())
		{
			spacing = (bounds.getWidth() - btnWidth * 4) / 5;
			startX = bounds.left + spacing;
		}
		else if (okButton.isVisible() || cancelButton.isVisible())
		{
			// With only OK or only cancel visible, 3 widths and 4 gaps are used; if neither were
			// visible spacing and startX would stay 0.
			spacing = (bounds.getWidth() - (btnWidth * 3)) / 4;
			startX = bounds.left + spacing;
		}

		// x is reused as a cursor; each visible button after the first moves it by one gap and
		// then by its own width.
		x = 0;
		if (okButton.isVisible())
		{
			x = startX;
			okButton.setBounds(x, bounds.bottom - 40, btnWidth, ButtonItem.getRowHeight());
			ButtonItem.getRowHeight();
			x += btnWidth;
		}

		if (middleButton.isVisible())
		{
			x += spacing;
			middleButton.setBounds(x, bounds.bottom - 40, btnWidth, ButtonItem.getRowHeight());
			ButtonItem.getRowHeight();

			x += btnWidth;
		}

		if (cancelButton.isVisible())
		{
			x += spacing;
			cancelButton.setBounds(x, bounds.bottom - 40, btnWidth, ButtonItem.getRowHeight());;
			ButtonItem.getRowHeight();
			x += btnWidth;
		}

		// 前一页和后一页按钮总是显示
		x += spacing;
		prevButton.setBounds(x, bounds.bottom - 40, btnWidth, ButtonItem.getRowHeight());
		prevButton.setVisible(true);
		ButtonItem.getRowHeight();
		x += btnWidth;

		x += spacing;
		nextButton.setBounds(x, bounds.bottom - 40, btnWidth, ButtonItem.getRowHeight());
		nextButton.setVisible(true);
		ButtonItem.getRowHeight();

		// 文本区域与对话框边缘距离
		textArea.setBounds3(bounds.left + 6, bounds.top + titleHeight + 5, bounds.getWidth() - 12, bounds.getHeight() - titleHeight - 50);
	}

	// 添加组件
	protected final void initFrame()
	{
		addComponent(textArea);
		addComponent(okButton);
		addComponent(middleButton);
		addComponent(cancelButton);
		addComponent(prevButton);
		addComponent(nextButton);
	}

	// 处理按钮点击
	public final void onButtonClick(ButtonItem command)
	{
		if (okButton.equals(command))
		{
			if (listener != null)
			{
				listener.onItemLoaded(this);
			}
		}
		else if (middleButton.equals(command))
		{
			if (listener != null)
			{
				listener.onLoadFailed();
			}
		}
		else if (cancelButton.equals(command))
		{
			if (listener != null)
			{
				listener.onItemUpdated(this);
			}
		}
		else if (prevButton.equals(command))
		{
			textArea.scrollUp();
		}
		else if (nextButton.equals(command))
		{
			textArea.scrollDown();
		}
	}

	// 设置数据
	public final void setData(Object o)
	{}

	// 显示时调用
	public final void onShow()
	{}

	// 获取状态
	public final int getState()
	{
		return state;
	}

	public final void setState(int s)
	{
		this.state = s;
	}

	public final int getDialogType()
	{
		return state;
	}

	/**
	 * All four closing methods just hide the dialog.
	 */
	public final void release()
	{
		hide();
	}

	public final void close()
	{
		hide();
	}

	public final void dismiss()
	{
		hide();
	}

	public final void dispose()
	{
		hide();
	}

	public final boolean isShowing()
	{
		return isVisible();
	}

	public final boolean isOpen()
	{
		return isVisible();
	}
}
