/*
 * A page where the user types a mobile number or picks contacts and sends them as a recommendation
 * request. The constructor wraps the intro text into display lines, builds this page's menu and
 * places the number field. submitPhone moves the typed number into selectedFriends and calls
 * startLoading. writeTo serialises the encoded host text and the numbers, getKind returns the size
 * of that body, and getState reports 1903 while a send is pending. readFrom turns the reply into a
 * message showing each number's result.
 */
package app.stock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RecommendScreen extends BasePage {
	private String introText;
	private String contactHint;
	/**
	 * Holds the wrapped lines of intro text painted below the field, not contacts; scrollOffset
	 * indexes into it.
	 */
	private Vector friends;
	private int scrollOffset;
	private boolean pimSupported;
	/**
	 * The numbers that writeTo sends, filled by submitPhone or by addFriend.
	 */
	private Vector selectedFriends;
	/**
	 * 0 sends keys to the number field and to scrolling; 1 sends them to the menu bar through
	 * handleCommand.
	 */
	private int state;
	private int visibleRows;
	private IntegerField phoneField;
	/**
	 * The inherited menuNode, read once when the object is built, so this page edits the shared
	 * menu tree.
	 */
	private final MenuNode menuTree = this.menuNode;

	public RecommendScreen(BasePage parent) {
		super(parent);
		introText = " \n\u8f93\u5165\u540e\u8bf7\u4ece\u83dc\u5355\u4e2d\u9009\u62e9\u201c\u63a8\u8350\u7528\u6237\u201d\uff0c\u6211\u4eec\u5c06\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5230\u5bf9\u65b9\uff0c\u63a8\u8350\u5176\u4f7f\u7528\u64cd\u76d8\u624b\u8f6f\u4ef6\u3002\n";
		contactHint = "\u6216\u4ece\u83dc\u5355\u4e2d\u9009\u62e9\u201c\u9009\u62e9\u8054\u7cfb\u4eba\u201d\u53ef\u76f4\u63a5\u4ece\u60a8\u7684\u7535\u8bdd\u7c3f\u9009\u53d6\u5bf9\u65b9\u624b\u673a\u53f7\u3002\n";
		friends = new Vector();
		scrollOffset = 0;
		pimSupported = false;
		selectedFriends = new Vector();
		state = 0;
		visibleRows = 9;
		phoneField = null;
		// A non-null PIM version adds the contact hint to the text and the contact-picking menu
		// entry 0x65.
		String pimVersion = System.getProperty("microedition.pim.version");
		if(pimVersion != null) {
			pimSupported = true;
			wrapText(introText + contactHint, friends);
		}
		else {
			wrapText(introText, friends);
		}

		// The menu is cleared so that only this page's entries show. Codes 0x64 to 0x67 are 100 to
		// 103, and 0x2c5 is 709, which are the values handleKey dispatches.
		this.menuTree.children.removeAllElements();
		MenuNode node = new MenuNode(0x64, "\u63a8\u8350\u7528\u6237");
		this.menuTree.addChild(node);
		if(this.pimSupported) {
			node = new MenuNode(0x65, "\u9009\u62e9\u8054\u7cfb\u4eba");
			this.menuTree.addChild(node);
		}

		node = new MenuNode(0x66, "\u79ef\u5206\u89c4\u5219");
		this.menuTree.addChild(node);
		node = new MenuNode(0x67, "\u79ef\u5206\u67e5\u8be2");
		this.menuTree.addChild(node);
		node = new MenuNode(0x2c5, "\u67e5\u770b\u5e2e\u52a9");
		this.menuTree.addChild(node);
		this.phoneField = new IntegerField("\u624b\u673a\u53f7:", 11);
		int top = barHeight + ChartUtils.scaleB;
		// The field sits one bar plus scaleB from the top and is one bar tall, and it starts with
		// focus to match state 0.
		this.phoneField.setBounds(0, top, screenWidth, top + barHeight - 1);
		this.phoneField.setFocused(true);
		this.phoneField.listener = this;
		this.scrollOffset = 0;
		this.visibleRows = pageSize - 1;
		this.updateSideMenuWidth(0, this.friends.size(), this.visibleRows);
		// With pendingLogin true, getState returns 0, so no request is reported until submitPhone
		// clears the flag.
		this.pendingLogin = true;
		this.onTick();
	}

	protected final void onTick() {
		this.listView.showing = true;
		this.listView.highlighted = false;
		this.listView.title = "";
		this.initMenu();
		this.setMenuItem(0, menuKey);
		this.setMenuItem(5, backKey);
	}

	protected final void paintContent(Graphics graphics) {
		graphics.setFont(ChartUtils.font);
		graphics.setColor(ChartUtils.yellowColor);
		graphics.drawString("\u63a8\u8350\u597d\u53cb", itemHeight, ChartUtils.scaleB, 20);
		this.phoneField.paint(graphics);
		int size = this.friends.size();
		graphics.setColor(ChartUtils.whiteColor);
		int row = 0;
		while(row < this.visibleRows) {
			int index = this.scrollOffset + row;
			if(index < size) {
				// Rows start two bars down, below the title and the field; for example, barHeight
				// 20 and scaleB 2 put row 0 at y 42. The loop stops at the first index past the
				// list.
				int y = barHeight * (row + 2) + ChartUtils.scaleB;
				graphics.drawString((String)this.friends.elementAt(index), 0, y, 20);
				++row;
				continue;
			}

			return;
		}
	}

	private void submitPhone() {
		// Values below 11 are rejected, and command 100 is passed, which is the same code
		// handleKey routes back to submitPhone.
		if(phoneField.getAltValue() < 11) {
			sendRequest("\u624b\u673a\u53f7\u8f93\u5165\u9519\u8bef, \u8bf7\u91cd\u65b0\u8f93\u5165!", this, 100);
			return;
		}

		// The typed number replaces any picked contacts, so only it is sent, and getState now
		// reports 1903.
		this.pendingLogin = false;
		this.selectedFriends.removeAllElements();
		this.selectedFriends.addElement(this.phoneField.getText());
		this.startLoading();
	}

	protected final void onBeforeSwitch() {
		this.state = 1;
		this.phoneField.setFocused(false);
	}

	protected final void onCancel() {
		this.state = 0;
		this.phoneField.setFocused(true);
	}

	protected final void resetMenuSelection() {
		this.state = 0;
		this.phoneField.setFocused(true);
	}

	public final void onKey(int key) {
		// Global keys come first; while the menu tree is open, it takes every key.
		if(BasePage.handleGlobalKey(key)) {
			return;
		}
		if(this.menuTree.isExpanded()) {
			this.menuTree.handleKey(key);
			MainCanvas.instance.repaintList();
			return;
		}

		if(this.state == 0) {
			if(key == ChartUtils.codeMinus5) {
				this.submitPhone();
				return;
			}

			if(key == ChartUtils.codeMinus1 || key == ChartUtils.codeMinus2) {
				int size = this.friends.size();
				// With the scrollbar shown, up and down scroll the text. A down press past the
				// last full page clamps the offset to size - visibleRows and moves focus to the
				// menu bar. For example, 12 lines with 9 visible cap the offset at 3.
				if(this.sideOpen) {
					int previous = this.scrollOffset;
					if(key == ChartUtils.codeMinus1) {
						--this.scrollOffset;
						if(this.scrollOffset < 0) {
							this.scrollOffset = 0;
						}
					}
					else {
						++this.scrollOffset;
						if(this.scrollOffset > size - this.visibleRows) {
							this.scrollOffset = size - this.visibleRows;
							this.state = 1;
							this.phoneField.setFocused(false);
							this.menu.setStatus(((short)1));
						}
					}

					if(previous != this.scrollOffset) {
						if(this.sideOpen) {
							this.sidePanel.setPosition(this.scrollOffset);
						}

						MainCanvas.instance.repaintList();
					}

					return;
				}

				// Without a scrollbar, down moves focus to the menu bar and up is ignored.
				if(key == ChartUtils.codeMinus2) {
					this.state = 1;
					this.phoneField.setFocused(false);
					this.menu.setStatus(((short)1));
				}

				return;
			}

			// Any other key goes to the field, and the page repaints only if the field used it.
			if(this.phoneField.onKey(key)) {
				MainCanvas.instance.repaintList();
				return;
			}
		}

		if(this.state == 1 && this.handleCommand(key)) {
			return;
		}

		// codeMinus6 opens the menu tree from either state.
		if(key == ChartUtils.codeMinus6) {
			this.menuTree.setExpanded(true);
			MainCanvas.instance.repaintList();
			return;
		}

		// codeMinus7 leaves the page. When ChartUtils.codeMinus8 is 0, it leaves only while the
		// field's getAltValue is 0.
		if(key == ChartUtils.codeMinus7) {
			if(ChartUtils.codeMinus8 == 0) {
				if(this.phoneField.getAltValue() == 0) {
					MainCanvas.instance.setScreen(null);
				}

				return;
			}

			MainCanvas.instance.setScreen(null);
		}
	}

	protected final boolean onTouchUp(int x, int y) {
		// A tap on the field returns to state 0; other taps go to the base page.
		if(this.phoneField.hitTest(x, y)) {
			this.state = 0;
			MainCanvas.instance.repaintList();
			return true;
		}

		return super.onTouchUp(x, y);
	}

	/**
	 * Parses the reply only while waiting is false. It reads an int, a header string and three
	 * ints, then a count of entries, each a number, an int and a result string, and builds the
	 * text shown under message code 101. It then sets pendingLogin and waiting, so later calls do
	 * not parse again. A read failure stops parsing, and the method returns true in every case.
	 */
	public final boolean readFrom(DataInputStream stream, NetworkThread thread) {
		try {
			this.connecting = false;
			if(!this.waiting) {
				stream.readInt();
				String header = ChartUtils.readString(stream);
				String message = header + "\n\u63a8\u8350\u7ed3\u679c:\n";
				stream.readInt();
				stream.readInt();
				stream.readInt();
				int count = stream.readInt();
				for(int i = 0; i < count; ++i) {
					String phone = ChartUtils.readString(stream);
					stream.readInt();
					String result = ChartUtils.readString(stream);
					message = message + "\u63a8\u8350" + phone + ": " + result + "\r\n";
				}

				BasePage.showMessage(MainCanvas.instance.model, 101, message, ((short)0), "");
				this.pendingLogin = true;
				this.waiting = true;
			}
		}
		catch(Exception e) {
		}

		return true;
	}

	public final void writeTo(DataOutputStream stream) {
		try {
			// The key is the decimal text of ChartUtils.magicNumber. The encoded host goes out
			// first, then the count of numbers and each number encoded with the same key.
			// connecting is set only if every write succeeded.
			String key = "" + ChartUtils.magicNumber;
			String encodedHost = Codec.encode(ChartUtils.hostText, key);
			ChartUtils.writeString(stream, encodedHost);
			int count = this.selectedFriends.size();
			stream.writeInt(count);
			for(int i = 0; i < count; ++i) {
				String friendKey = "" + ChartUtils.magicNumber;
				String friend = (String)this.selectedFriends.elementAt(i);
				String encodedFriend = Codec.encode(friend, friendKey);
				ChartUtils.writeString(stream, encodedFriend);
			}

			this.connecting = true;
		}
		catch(Exception e) {
		}
	}

	public final int getKind() {
		int friendsLength = 0;
		for(int i = 0; i < this.selectedFriends.size(); ++i) {
			// Mirrors what writeTo emits: the utfLength of each encoded number, plus the encoded
			// host, plus 4 for the count int.
			friendsLength += ChartUtils.utfLength(Codec.encode((String)this.selectedFriends.elementAt(i), "" + ChartUtils.magicNumber));
		}

		String key = "" + ChartUtils.magicNumber;
		return ChartUtils.utfLength(Codec.encode(ChartUtils.hostText, key)) + 4 + friendsLength;
	}

	public final short getState() {
		short result = 0;
		// 1903 is reported only after submitPhone has cleared pendingLogin; readFrom sets the flag
		// again.
		if(!this.pendingLogin) {
			result = 1903;
		}

		return result;
	}

	/**
	 * Called with the scrollbar's new offset; the page repaints only when the offset changes.
	 */
	protected final void onSelect(int offset) {
		if(this.scrollOffset != offset) {
			this.scrollOffset = offset;
			MainCanvas.instance.repaintList();
		}
	}

	/**
	 * 100 submits the number and is the only command that returns true. 101 clears the picks and
	 * opens FriendPickerScreen, 102 and 103 open the account and points pages, and 709 passes 709
	 * - 700 + 100 = 109 to AccountScreen.
	 */
	public final boolean handleKey(int command) {
		if(command == 100) {
			this.submitPhone();
			return true;
		}

		if(command == 101) {
			this.selectedFriends.removeAllElements();
			MainCanvas.instance.setScreen(new FriendPickerScreen(this));
		}
		else if(command == 102) {
			MainCanvas.instance.setScreen(new AccountScreen(this, 0xce, ""));
		}
		else if(command == 103) {
			MainCanvas.instance.setScreen(new PointsScreen(this));
		}
		else if(command == 709) {
			MainCanvas.instance.setScreen(new AccountScreen(this, 105, command - 700 + 100, ""));
		}

		return false;
	}

	public final void refresh() {
		// Clears initialized so the base page runs its set-up again.
		this.initialized = false;
	}

	public final void addFriend(String phone) {
		// Appends a picked number; handleKey 101 clears the list before opening the picker.
		this.selectedFriends.addElement(phone);
	}
}
