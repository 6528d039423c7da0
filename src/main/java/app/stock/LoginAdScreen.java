/*
 * Runs the startup screen shown while the first connection is tried. It starts an image loader and
 * a retry thread, then shows either a cached ad image or the wrapped manual text with scrolling.
 * Its request carries the cached ad page index. readFrom rewrites the cached image record when a
 * reply names another index, and loadAdImage reads that record back into adImage. The pendingLogin
 * and waiting flags gate getState. Keys codeMinus5, 6 and 7 restore the network level captured at
 * construction, then retry.
 */
package app.stock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 登录广告
final public class LoginAdScreen extends Screen {
	private String welcomeText = "欢迎使用操盘手";
	private Vector lines = new Vector();
	private static String manualText = "手机操盘手主力版：多周期买卖决策+主力资金功能，炒股双核心！基于L2数据的深度分析，十档行情随手看，全面透析市场主力资金行为及控盘力度，选出主力关注潜力股。客服：400-000-0000";
	private NetworkRetryThread loaderThread;
	private int networkMode;
	private boolean adLoaded;
	private int page;
	private int scrollOffset;
	protected Image adImage;

	public LoginAdScreen() {
		super(null);
		// Captured so handleKeyAction can put Strings.level back to this value before retrying.
		this.networkMode = Strings.level;
		this.adLoaded = false;
		this.page = 0;
		this.scrollOffset = 0;
		this.adImage = null;
		new WelcomeImageLoader(this).start();
		loading = true;
		// The connection message depends on Strings.level: one text for 0, one for 2, and a third
		// for any other value.
		if (Strings.level == 0) {
			MainCanvas.instance.refresher.defaultText = "正在尝试cmwap/uniwap连接网络...";
		} else if (Strings.level == 2) {
			MainCanvas.instance.refresher.defaultText = "正在尝试ctwap连接网络...";
		} else {
			MainCanvas.instance.refresher.defaultText = "正在尝试cmnet/uninet/ctnet连接网络...";
		}
		loaderThread = new NetworkRetryThread(this);
		loaderThread.start();
		startLoading();
		initMenu();
		// Wraps the manual into lines and sizes the side scroll menu to that line count; relayout
		// repeats both.
		wrapText(manualText, lines);
		updateSideMenu(0, lines.size());
	}

	protected final void initMenu() {
		listView.showing = true;
		listView.title = welcomeText;
		listView.highlighted = false;
		int itemHeight = barHeight;
		// Each button is a third of the screen wide and cancel takes the middle third: on a
		// 240-pixel screen it spans x 80 to 160.
		int itemWidth = screenWidth / 3;
		Image normalImg = ImageUtil.createButtonImage(itemWidth, itemHeight, 0);
		Image hoverImg = ImageUtil.createButtonImage(itemWidth, itemHeight, 6);
		menu = new ListContainer(null);
		int menuY = screenHeight;
		menu.setBounds(0, menuY, screenWidth, itemHeight);

		cancelKey = new MenuItem(null, "取消", 0X0506, 0, 0);
		cancelKey.normalImage = normalImg;
		cancelKey.hoverImage = hoverImg;
		cancelKey.pressedImage = normalImg;
		cancelKey.setBounds(itemWidth, menuY, itemWidth, itemHeight);
		menu.addChild(cancelKey);
	}

	public final void relayout() {
		super.relayout();
		wrapText(manualText, lines);
		updateSideMenu(0, lines.size());
	}

	protected final void onRetry() {
		super.onRetry();
		if (loaderThread != null) {
			// Writes the retry thread's seconds field and drops the reference, so later calls here
			// and in parseLoginResponse skip it.
			loaderThread.seconds = 999;
			loaderThread = null;
		}
		MainCanvas.instance.refresher.defaultText = "";
		if (Strings.enabled) {
			adImage = null;
		}
	}

	protected final void paintContent(Graphics g) {
		g.setFont(Strings.font);
		// A loaded ad image replaces the text entirely while Strings.enabled is false, centred
		// with anchor 20 (TOP|LEFT).
		if ((adImage != null) && (!Strings.enabled)) {
			Image img = adImage;
			int ax = (screenWidth - img.getWidth()) / 2;
			int ay = (screenHeight - img.getHeight()) / 2;
			g.drawImage(img, ax, ay, 20);
			return;
		}
		g.setColor(Strings.whiteColor);
		int total = lines.size();
		for (int row = 0; row < pageSize; row++) {
			int idx;
			if ((idx = scrollOffset + row) >= total) {
				break;
			}
			// Rows start one bar height down, so row 0 is at barHeight + Strings.scaleB.
			int y = barHeight * (row + 1) + Strings.scaleB;
			g.drawString((String) lines.elementAt(idx), 0, y, 20);
		}
	}

	protected final void handleKeyAction(int key) {
		if (page == 0) {
			if ((key == Strings.codeMinus1) || (key == Strings.codeMinus2)) {
				int total = lines.size();
				// Index of the first line of the last page: 10 lines with pageSize 4 give (10 - 1)
				// / 4 * 4 = 8, and no lines give -1 / 4, which truncates to 0.
				int lastPageOffset = (total - 1) / pageSize * pageSize;
				// With the side panel open, the keys move one line at a time. Passing
				// lastPageOffset pins the offset there and moves focus to the menu (page 1).
				if (sideOpen) {
					int old = scrollOffset;
					if (key == Strings.codeMinus1) {
						scrollOffset--;
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
					} else {
						scrollOffset++;
						if (scrollOffset > lastPageOffset) {
							scrollOffset = lastPageOffset;
							page = 1;
							menu.setStatus((short) 1);
						}
					}
					if (old != scrollOffset) {
						if (sideOpen) {
							sidePanel.setPosition(scrollOffset);
						}
						MainCanvas.instance.repaintList();
					}
					return;
				}
				// Without the side panel, the incrementing key goes straight to the menu and the
				// other key is ignored.
				if (key == Strings.codeMinus2) {
					page = 1;
					menu.setStatus((short) 1);
				}
				return;
			}
		} else if (page == 1) {
			// On the menu page the key goes to handleCommand first; an unhandled key falls through
			// to the check below.
			if (handleCommand(key)) {
				return;
			}
		}
		if ((key == Strings.codeMinus6) || (key == Strings.codeMinus7)
				|| (key == Strings.codeMinus5)) {
			Strings.level = networkMode;
			onRetry();
			MainCanvas.instance.resetScreen();
		}
	}

	protected final void onBeforeSwitch() {
		page = 1;
	}

	protected final void onCancel() {
		page = 0;
	}

	public final short getSubType() {
		if (!Strings.enabled) {
			return 2;
		}
		return 0;
	}

	public final boolean readFrom(DataInputStream stream, NetworkThread thread) {
		try {
			int streamPageIndex = stream.readInt();
			stream.readShort();
			stream.readShort();
			int imgSize = stream.readInt();
			// The cache is rewritten only when the reply's page index differs from the loaded one
			// and image bytes follow. Otherwise those bytes are left unread.
			if (pageIndex != streamPageIndex) {
				if (imgSize > 0) {
					// The whole store is deleted and reopened, so only the new record remains.
					RecordCache.delete(imageFolder);
					RecordCache store = RecordCache.open(imageFolder);
					store.clearRecord("adimgdata");
					byte[] imgData = readBytes(stream, imgSize);

					ByteDataWriter container = new ByteDataWriter();
					(container = new ByteDataWriter()).writeUtf("adimgdata");
					container.writeInt(streamPageIndex);
					container.writeInt(imgSize);
					// Image data offset: the bytes written so far plus 4 for this int itself.
					// loadAdImage checks data.length minus this offset against the size.
					container.writeInt(container.toByteArray().length + 4);
					container.writeBytes(imgData);
					container.buffer.close();
					store.saveRecord("adimgdata", container.buffer.toByteArray());
					store.close();
					container.reset();
				}
			}
			// Any parsed reply, with or without a new image, marks the screen waiting with a login
			// pending and drops the home screen.
			waiting = true;
			pendingLogin = true;
			MainCanvas.instance.homeScreen = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads up to size bytes in chunks of at most 4096. For example, 10000 bytes arrive as 4096,
	 * 4096 and 1808 when each read is full. End of stream stops the loop early with fewer bytes.
	 */
	private static byte[] readBytes(DataInputStream stream, int size)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(size, 4096)];
		int remaining = size;
		while (remaining > 0) {
			int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				break;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	protected final void writeLoginRequest(DataOutputStream stream) {
		// A non-empty host text sends the normal login request. Otherwise nothing is written and a
		// register/login prompt is shown.
		if ((Strings.hostText != null)
				&& (Strings.hostText.length() > 0)) {
			super.writeLoginRequest(stream);
			connecting = false;
		} else {
			String message = "“在线交易”功能和“自选股”云存储功能   ，需注册登录后才可使用。另外注册后即可免费全赛季使用特色功能（不收取服务费，只收取基本通信费，由移动或联通收取）。 ";
			waiting = true;
			pendingLogin = true;
			PromptScreen prompt;
			(prompt = new PromptScreen(this)).show(message, "注册", "登录",
					6);
			prompt.title = "软件登录";
			MainCanvas.instance.setScreen(prompt);
		}
	}

	public final void writeTo(DataOutputStream stream) {
		try {
			// The fixed part is 2 + 4 + 2 + 2 = 10 bytes, which getKind adds to the string length,
			// so the two methods must change together.
			stream.writeShort(0);
			stream.writeInt(pageIndex);
			stream.writeShort((short) screenWidth);
			// The reported height leaves out two bar heights: 320 - 2 * 30 = 260.
			stream.writeShort((short) (screenHeight - (barHeight << 1)));
			if ((Strings.hostText != null)
					&& (Strings.hostText.length() != 0)) {
				Strings.writeString(
						stream,
						Codec.encode(Strings.hostText,
								new StringBuffer().append("").append(
										Strings.magicNumber).toString()));
			} else {
				Strings.writeString(stream, Strings.emptyText);
			}
		} catch (Exception e) {
		}
	}

	public final int getKind() {
		if ((Strings.hostText != null)
				&& (Strings.hostText.length() != 0)) {
			return 0X000A
					+ Strings.utfLength(Codec.encode(Strings.hostText,
							new StringBuffer().append("")
									.append(Strings.magicNumber).toString()));
		}
		return 0X000A + Strings.utfLength(Strings.emptyText);
	}

	public final short getState() {
		RecordCache store;
		// With no space in the default store, progress halts with waiting set. Otherwise the fixed
		// code is returned only while no login is pending.
		if (!(store = RecordCache.openDefault()).hasSpace()) {
			waiting = true;
			return 0;
		}
		if (!pendingLogin)
			return 0X0C1D;
		return 0;
	}

	protected final void parseLoginResponse(DataInputStream stream,
			NetworkThread thread) {
		super.parseLoginResponse(stream, thread);
		if (Strings.enabled) {
			if (loaderThread != null) {
				loaderThread.seconds = 97;
			}
			cancelKey.label = "确定";
			adLoaded = true;
			MainCanvas.instance.repaintList();
		}
	}

	protected final void onSelect(int offset) {
		if (scrollOffset != offset) {
			scrollOffset = offset;
			MainCanvas.instance.repaintList();
		}
	}

	protected final void onFocusLost() {
		// Resets only if this screen is still current, leaving any screen already switched to
		// alone.
		if (MainCanvas.instance.currentScreen == this) {
			MainCanvas.instance.resetScreen();
		}
	}

	static void loadAdImage(LoginAdScreen screen) {
		if (RecordCache.recordStoreExists(imageFolder)) {
			RecordCache store = null;
			try {
				byte[] data;
				if ((data = (store = RecordCache.open(imageFolder))
						.loadRecord("adimgdata")) != null) {
					DataReader reader;
					(reader = new DataReader("", data)).readString();
					pageIndex = reader.readInt();
					int imgSize = reader.readInt();
					int offset = reader.readInt();
					// The image is built only when the size is positive and equals the bytes after
					// the offset, so a short record yields no image.
					if ((imgSize > 0) && (imgSize == (data.length - offset))) {
						screen.adImage = Image.createImage(data, offset,
								imgSize);
					}
					reader.close();
				}
			} catch (Exception e) {
				screen.adImage = null;
			} finally {
				if (store != null) {
					store.close();
				}
			}
			((Canvas) MainCanvas.instance).repaint();
		}
	}

	static boolean isAdLoaded(LoginAdScreen screen) {
		return screen.adLoaded;
	}
}
