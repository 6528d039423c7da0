/*
 * Runs the feedback form: a feedback type selector, a text area of up to 500 characters and an
 * 11-digit phone field, stacked under a wrapped welcome prompt. The constructor builds the widgets
 * through onTick, relayout stacks them by bar height, and paintContent draws the typed text from
 * the wrapped lines that onValueChanged keeps up to date. Keys move focus through the three
 * widgets or pass to the focused one, and taps do the same by row. Menu command 1288 checks the
 * phone and text, then starts a FeedbackSender that uses buildPostData and handleSubmitResult.
 */
package app.stock;

import cn.galvizo.StockMlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//反馈
public final class FeedbackScreen extends MainMenuScreen
{
	/**
	 * Fixed at three widgets: 0 type selector, 1 feedback text, 2 phone; focusIndex indexes this
	 * array and stays within 0..2.
	 */
	private Widget[] items;
	private IntegerField inputField;
	private IntegerField phoneField;
	private int focusIndex;
	
	private Vector promptLines;
	private Vector replyLines;
	/**
	 * Number of text lines the feedback box can show; relayout recomputes it and paintContent
	 * stops drawing wrapped lines there.
	 */
	private int visibleRows;
	private OptionSelector typeList;
	// 反馈意见: the text box's text (the input field keeps only bytes)
	private String content = "";
	private final String[] labels = { "1.软件功能类", "2.界面操作类", "3.软件培训类", "4.服务意见类", "5.资费充值类" };

	public FeedbackScreen(BasePage parent)
	{
		super(parent);
		typeList = null;
		inputField = null;
		phoneField = null;
		promptLines = null;
		replyLines = null;
		visibleRows = 1;
		focusIndex = 0;
		// The widgets must exist before relayout or paintContent run, since both index items
		// directly.
		onTick();
		promptLines = new Vector();
		replyLines = new Vector();
		// Wrapped once here; its line count fixes where every widget below is placed.
		wrapText("欢迎您提出宝贵的意见和建议，您留下的每个字都将用来改善我们的软件，\n请您选择意见反馈类型：", promptLines);
	}

	protected final void onTick()
	{
		listView.showing = true;
		listView.title = "\u7CFB\u7EDF-\u53CD\u9988";
		buildMenu();
		initMenu();
		setMenuItem(0, okKey);
		setMenuItem(5, backKey);
		topBar.select(3);
		topBar.setStatus((short)1);
		items = new Widget[3];
		// The selector's values are 1 to 5, matched to labels by position; buildPostData sends the
		// value, not the label.
		int[] types = {1,2,3,4,5};
		typeList = new OptionSelector(types, labels);
		typeList.setSelectedIndex(0);
		items[0] = typeList;
		inputField = new IntegerField("", 500);
		inputField.listener = this;
		inputField.setHint("请输入你的反馈意见(限500字)");
		if (inputField.view != null)
			inputField.view.secure = true;
		items[1] = inputField;
		phoneField = new IntegerField("手机号:", 11);
		phoneField.listener = this;
		phoneField.setText(Strings.hostText);
		phoneField.setHint("_输入手机号");
		if (phoneField.view != null)
			phoneField.view.flags = 1;
		items[2] = phoneField;
	}

	public final void relayout()
	{
		super.relayout();
		int promptRows = promptLines.size();
		// Rows left after the title, prompt and other widgets, e.g. height 320, bar 20 and 3
		// prompt lines give 16 - 4 - 3 = 9. Only a negative result is raised to 1, so exactly 0
		// stays 0.
		visibleRows = Screen.screenHeight / Screen.barHeight - 4 - promptRows;
		if (visibleRows < 0)
			visibleRows = 1;
		// The prompt is painted from two bars down, so with 3 prompt lines the selector starts at
		// 20 * 5 = 100.
		int y = Screen.barHeight * (promptRows + 2);
		items[0].setBounds(0, y, Screen.screenWidth,y + Screen.barHeight-1);
		y += Screen.barHeight + 5;
		items[1].setBounds(5, y, Screen.screenWidth - 5, y + Screen.barHeight * visibleRows-1);
		y = items[1].bounds.bottom + 5;
		items[2].setBounds(0, y, Screen.screenWidth, y + Screen.barHeight-1);
	}

	public final void onSelected(ProxyView view)
	{
		if (view.isSelected())
			StockMlet.instance.showPage(view);
		else
		{
			overlay.confirmed = true;
			overlay.attach(view);
		}
		((Canvas)MainCanvas.instance).repaint();
	}

	public final void onValueChanged(ProxyView view, String text)
	{
		if (view.equals(inputField))
			content = text;
		// The wrap width is set only for this call and reset to -1 afterwards, so other wraps keep
		// their own width.
		if (text != null && text.length() > 0 && view.equals(inputField))
		{
			fixedWidth = items[1].bounds.width() - 6;
			wrapText(text, replyLines);
			fixedWidth = -1;
		}
	}

	protected final void paintContent(Graphics g)
	{
		topBar.onPaint(g);
		int promptRows = promptLines.size();
		g.setColor(Strings.whiteColor);
		int y = Screen.barHeight << 1;
		for (int i = 0; i < promptRows; i++)
		{
			g.drawString((String)promptLines.elementAt(i), 0, y, 20);
			y += Screen.barHeight;
		}

		for (int i = 0; i < 3; i++)
			items[i].paint(g);
		
		// The feedback box is filled black over whatever items[1] painted, then outlined cyan when
		// it has focus and gray otherwise.
		g.setColor(0);
		g.fillRect(0, items[1].bounds.top, Screen.screenWidth, items[1].bounds.height());
		if (focusIndex == 1)
			g.setColor(Strings.cyanColor);
		else
			g.setColor(Strings.grayColor);
		g.drawRect(items[1].bounds.left, items[1].bounds.top, items[1].bounds.width(), items[1].bounds.height());
		
		g.setColor(Strings.grayColor);
		y = items[1].bounds.top;
		if (replyLines != null && replyLines.size() > 0)
		{
			int replyRows = replyLines.size();
			// Lines past visibleRows are not drawn, so long text shows only its first rows.
			for (int i = 0; i < replyRows && i < visibleRows; i++)
			{
				g.drawString((String)replyLines.elementAt(i), 8, y, 20);
				y += Screen.barHeight;
			}

			return;
		}
		else
		{
			g.drawString("输入你的反馈意见。", 8, y, 20);
			g.drawString("（限500字以内）", 8, y + Screen.barHeight, 20);
			return;
		}
	}

	public final void onKey(int key)
	{
		if (Screen.handleGlobalKey(key))
			return;
		
		handleKeyAction(key);
	}

	protected final boolean handleSettingKey(int key)
	{
		boolean changed = false;
		// Keys reach the widgets only in state 2. When focus cannot move past the first or last
		// widget, the screen switches to state 1 (menu) or 3 (panel) instead.
		if (state == 2)
		{
			if (key == Strings.codeMinus1)
			{
				if (!dispatchMenuCommand(key))
				{
					state = 1;
					setMenuVisible(true);
				}
				changed = true;
			} 
			else if(key == Strings.codeMinus2)
			{
				if (!dispatchMenuCommand(key))
				{
					state = 3;
					setPanelVisible(true);
				}
				changed = true;
			}
			else
			{
				changed = dispatchMenuCommand(key);
			}
			MainCanvas.instance.repaintList();
		}
		return changed;
	}

	private boolean dispatchMenuCommand(int key)
	{
		boolean handled = false;
		// Returns false when focus is already at an end, so handleSettingKey can leave the form;
		// focus is re-set on the same widget either way.
		if (key == Strings.codeMinus1)
		{
			items[focusIndex].setFocused(false);
			focusIndex--;
			handled = true;
			if (focusIndex < 0)
			{
				focusIndex = 0;
				handled = false;
			}
			items[focusIndex].setFocused(true);
		} 
		else if (key == Strings.codeMinus2)
		{
			items[focusIndex].setFocused(false);
			focusIndex++;
			handled = true;
			if (focusIndex > 2)
			{
				focusIndex = 2;
				handled = false;
			}
			items[focusIndex].setFocused(true);
		} 
		else if (key == Strings.codeMinus5 || key == Strings.codeMinus6)
		{
			if (focusIndex == 1)
				onSelected(inputField);
			else if (focusIndex == 2)
				onSelected(phoneField);
			handled = true;
		} 
		else if (focusIndex == 0)
		{
			typeList.onKey(key);
		} 
		else if (focusIndex == 2)
		{
			phoneField.onKey(key);
		}
		return handled;
	}

	protected final boolean onTouchDown(int x, int y)
	{
		if (super.onTouchDown(x, y))
			return true;
		else
			return false;
	}

	protected final boolean onTouchUp(int x, int y)
	{
		if (super.onTouchUp(x, y))
			return true;
		boolean changed = false;
		int hitIndex = -1;
		// Takes the first widget whose vertical span strictly contains y; taps on a top or bottom
		// edge hit nothing.
		for (int i = 0; i < items.length; i++)
		{
			if (y > items[i].bounds.top && y < items[i].bounds.bottom)
			{
				hitIndex = i;
				break;
			}
		}

		if (hitIndex >= 0)
		{
			// Puts the form into state 2 so later keys go to the widgets.
			state = 2;
			if (hitIndex == 0)
			{
				// Taps in a bar-wide strip at either end of the selector act as the two step keys;
				// taps in the middle only move focus.
				if (x < Screen.barHeight)
					onKey(Strings.codeMinus3);
				else if (x > Screen.screenWidth - Screen.barHeight)
					onKey(Strings.codeMinus4);
			} 
			else if (hitIndex == 1)
			{
				onSelected(inputField);
			} 
			else if (hitIndex == 2)
			{
				phoneField.hitTest(x, y);
			}
			if (focusIndex != hitIndex)
			{
				items[focusIndex].setFocused(false);
				focusIndex = hitIndex;
				items[focusIndex].setFocused(true);
				MainCanvas.instance.repaintList();
			}
			changed = true;
		}
		MainCanvas.instance.repaintList();
		return changed;
	}

	protected final void onMenuItem(int commandId)
	{
		// For commands 1286 to 1288 the selected menu tab is reset to its first entry before
		// acting.
		if (commandId >= 1286 && commandId <= 1288)
		{
			int index = menu.selectedTab;
			Component item = (Component)menu.children.elementAt(index);
			item.type = 0;
			item.status = 0;
			menu.selectedTab = 0;
			switch (commandId)
			{
			case 1286: 
				MainCanvas.instance.openNameDialog();
				break;
			case 1287: 
				MainCanvas.instance.openNameDialog();
				break;
			case 1288: 
				boolean valid = true;
				String content = this.content;
				String phone;
				// Checks run in order, phone then text, so only the first failure is shown; the
				// phone must be exactly 11 characters.
				if ((phone = phoneField.getText()) == null || phone.length() != 11)
				{
					showAlert("手机号码不正确！");
					valid = false;
				}
				else if (content == null || content.length() == 0)
				{
					showAlert("反馈意见不能为空！");
					valid = false;
				}
				else if (content.length() > 500)
				{
					showAlert("反馈意见内容过长，请不要超过500字！");
					valid = false;
				}
				if (valid)
					new FeedbackSender(this).start();
				break;
			}
			return;
		} else
		{
			super.onMenuItem(commandId);
			return;
		}
	}
	
	private void showAlert(String message)
	{
		PromptScreen dialog = new PromptScreen(this);
		dialog.show(message, "确定", null, 9);
		dialog.title = "\u6e29\u99a8\u63d0\u793a";
		MainCanvas.instance.setScreen(dialog);
	}

	static String buildPostData(FeedbackScreen fb)
	{
		// Gives for example phone=13800000000&feedback=2&feedcontent=text; values are joined as
		// they are.
		String args[] = { "phone", fb.phoneField.getText(), "feedback", (new StringBuffer()).append("").append(fb.typeList.getSelectedValue()).toString(), "feedcontent", fb.content };
		String args1 = "";
		args1 = (new StringBuffer()).append(args1).append(args[0]).append("=").append(args[1]).toString();
		args1 = (new StringBuffer()).append(args1).append("&").append(args[2]).append("=").append(args[3]).toString();
		args1 = (new StringBuffer()).append(args1).append("&").append(args[4]).append("=").append(args[5]).toString();
		return args1;
	}

	static void handleSubmitResult(FeedbackScreen fb, String result)
	{
		// A null result shows nothing; "0" and "1" get fixed messages and any other reply is shown
		// as is.
		if (result != null)
		{
			if (result.equals("0"))
				fb.showAlert("\u63D0\u4EA4\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5\uFF01");
			else if (result.equals("1"))
				fb.showAlert("\u63D0\u4EA4\u6210\u529F\uFF01\u611F\u8C22\u60A8\u7684\u5EFA\u8BAE\uFF0C\u6211\u4EEC\u4F1A\u5C3D\u5FEB\u5904\u7406\uFF01");
			else
				fb.showAlert(result);
		}
	}
}
