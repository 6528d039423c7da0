/*
 * Full-screen canvas that either draws an animated splash while the trading module starts or
 * passes painting, keys and pointer events to one current BaseScreen taken from the shared
 * ScreenStack. The constructor decides whether to load; while loading, screen is null, a
 * background thread advances tick and repaints, and input falls through to the static popup.
 * showPage, goBack and returnToMain size a new page one pixel inside the canvas, swap it into
 * screen and repaint. The animation loop ends once running is cleared, which onItemLoaded, the
 * busy branch of paint and TradeController all do.
 */
package cn.brilaria;

import cn.galvizo.StockMlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.AppConfig;
import unnamed.BaseScreen;
import unnamed.PageDialog;
import unnamed.ResultListener;
import unnamed.StockDatabase;
import unnamed.TextUtil;

/**
 * This class represents the Main Screen of the trading module.(Screen, Main,
 * Login, etc.)
 */
final public class TradeCanvas extends Canvas
implements ResultListener, Runnable {

	/**
	 * Page that receives paint, key and pointer events; null during the splash, when input goes to
	 * popup instead.
	 */
	private BaseScreen screen = null;

	/**
	 * Static copy of the canvas size, overwritten in the constructor; paint uses it to lay out the
	 * busy popup.
	 */
	public static int screenWidth = 240, screenHeight = 320;
	private static TradeCanvas instance = null;
	private int width = 0, height = 0;

	/**
	 * Key of the latest press, read by keyReleased; starting at Integer.MAX_VALUE lets a first
	 * release through.
	 */
	private int lastKey = Integer.MAX_VALUE;

	private Thread animThread = null;

	public boolean loading = false;
	/**
	 * Animation counter kept in 0..99 by run; paint uses tick % 3 to pick the number of trailing
	 * dots.
	 */
	private int tick = 0;

	/**
	 * Creates the canvas; while loading, shows the splash screen and starts
	 * the animation thread.
	 */
	public TradeCanvas(Display display) {
		instance = this;
		setFullScreenMode(true);
		height = getHeight();
		width = getWidth();
		screenWidth = getWidth();
		screenHeight = getHeight();
		BaseScreen.loadImage((short) 3,
				"/cn/lthj/res/logo.png");
		BaseScreen.loadImage((short) 4,
				"/cn/lthj/res/logo_t.png");
		BaseScreen.loadImage((short) 5,
				"/cn/lthj/res/logo_p.png");

		height = height;
		width = width;
		// Page type 1 is created up front and kept only when not loading; the splash path nulls it
		// again.
		screen = unnamed.ScreenStack.getInstance().createScreen(
				(short) 1, false, null);
		screen.setBounds(1, 1, width - 1, height - 1);
		// Any entry but tradeInType 9, the value restartTrade passes, shows the splash, unless the
		// database is already dirty.
		if (TradeController.tradeInType != 9) {
			loading = true;
		}
		if (StockDatabase.getInstance().dirty) {
			loading = false;
		}
		if (loading) {
			if (display != null) {
				display.setCurrent(instance);
			}
			screen = null;
			// The thread executes run, which keeps repainting until running goes false.
			animThread = new Thread(this);
			animThread.start();
		}
	}

	/**
	 * This method is used to return to the login page.
	 */
	public final void reloadPage() {
		screen = unnamed.ScreenStack.getInstance().createScreen(
				(short) 1, true, null);
		screen.setBounds(1, 1, width - 1, height - 1);
		repaint();
	}

	public static void resetSession() {
		StockDatabase.getInstance();
		StockDatabase.getInstance();
		StockMlet.getTradeInfo().reloadPage();
	}

	public static void handleCode(int nCode) {
		if (nCode == AppConfig.mode) {

			TradeController.getCanvas().showPage(
					(short) 20,
					false, null);
			return;
		}
		if(nCode == 0){
			TradeController.getCanvas().showPage(
					(short) 14, false,
					null);
		}
	}

	/**
	 * Handles a key press.
	 *
	 * @param nCode
	 *            This int specifies the key pressed.
	 */
	final protected void keyPressed(int nCode) {
		// Recorded so the matching release is not dispatched a second time.
		lastKey = nCode;
		dispatchKey(nCode);
	}

	/**
	 * Handles a key release; the release of the last pressed key is ignored.
	 *
	 * @param nCode
	 *            This int specifies the key released.
	 */
	final protected void keyReleased(int nCode) {
		// A release of the pressed key is dropped, so press and release of 5 dispatch once; press
		// 5 then release 6 dispatches both.
		if (nCode == lastKey) {
			return;
		}
		dispatchKey(nCode);
	}

	protected final void pointerPressed(int x, int y) {
		// Without a page, only a showing popup receives the pointer.
		if (screen == null) {
			if (TradeCanvas.popup != null && TradeCanvas.popup.isShowing()) {
				TradeCanvas.popup.onPointerPressed(x, y);
			}
			return;
		}
		screen.onPointerPressed(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		if (screen == null) {
			if (TradeCanvas.popup != null &&TradeCanvas.popup.isShowing()) {
				TradeCanvas.popup.onPointerReleased(x, y);
			}
			return;
		}
		screen.onPointerReleased(x, y);
	}

	public final void hideNotify() {
		super.hideNotify();
	}

	public final void showNotify() {
		super.showNotify();
		repaint();
	}

	/**
	 * This method is used to raise dispatchKey event.
	 *
	 * @param nCode
	 *            This int specifies the key pressed.
	 */
	private void dispatchKey(int nCode) {
		// Unlike the pointer handlers, the popup gets keys without an isShowing check.
		if (screen != null) {
			screen.handleKeyPress(nCode);
			return;
		} else if (popup != null) {
			popup.handleKeyPress(nCode);
		}
	}

	final public void paint(Graphics g) {

		try {
			g.setClip(0, 0, width, height);
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);

			if (loading) {
				g.setColor(0xffffff);
				g.setFont(bigFont);
				g
				.drawString("示例手机交易", width / 2,
						height / 2 - 20, Graphics.HCENTER
						| Graphics.TOP);
				g.setColor(0xff0000);
				g.setFont(normalFont);
				g.drawString("示例专业版", width / 2, height / 2 + 10, Graphics.HCENTER
						| Graphics.TOP);
				g.setColor(0xffffff);
				g.setFont(smallFont);

				// Trailing spaces pad the text to equal length; for example tick 7 gives 7 % 3 =
				// 1, so two dots are drawn.
				if (tick % 3 == 0) {
					g.drawString(AppConfig.accountNo + ".  ", width / 2, height - 40,
							Graphics.HCENTER | Graphics.BOTTOM);
				} else if (tick % 3 == 1) {
					g.drawString(AppConfig.accountNo + ".. ", width / 2, height - 40,
							Graphics.HCENTER | Graphics.BOTTOM);
				} else if (tick % 3 == 2) {
					g.drawString(AppConfig.accountNo + "...", width / 2, height - 40,
							Graphics.HCENTER | Graphics.BOTTOM);
				}

				// While busy with a showing popup, the popup is reset to state 11 with the stored
				// title and message and laid out in the middle half of the height; on 240x320 that
				// is (10, 80) sized 220x160. Clearing running stops the animation, and
				// onItemLoaded later matches state 11.
				if (AppConfig.busy  && popup!=null
						&& popup.isShowing()) {
					popup
					.setTitle(TradeCanvas.popupTitle);
					popup
					.setState(11);
					popup.setOkLabel("关闭");
					popup.setButtonsEnabled(false, false);
					popup.layout(10,
							screenHeight / 4,
							screenWidth - 20,
							screenHeight / 2);
					popup.setText(TradeCanvas.popupMessage);
					popup.paint(g);
					running = false;
				} else {
					if (!StockDatabase.getInstance().dirty) {
						AppConfig.connected = true;

					}
				}
				// The splash returns before any page is painted.
				return;
			}

			if (screen == null) {
				return;
			}
			screen.paint(g);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public final void showPage(short nPageID, boolean fClear, Object param) {
		BaseScreen scr = unnamed.ScreenStack
		.getInstance().createScreen(nPageID, fClear, param);
		// A null page from ScreenStack leaves the current page in place.
		if (scr == null) {
			return;
		}
		scr.setBounds(1, 1, width - 1, height - 1);

		BaseScreen old = screen;
		screen = scr;
		// The old page is destroyed only when fClear is set.
		if (fClear) {
			old.destroy();
		}
		repaint();
	}

	public final void openPage(short nPageID, boolean fClear, Object param) {
		showPage(nPageID, fClear, param);
	}

	/**
	 * Returns to the previous page.
	 *
	 * @param fConfirm
	 *            whether to ask before returning to the login page
	 */
	final public void goBack(boolean fConfirm) {
		// A top type of -1 aborts; type 1 either asks through a dialog whose listener is the top
		// screen or reopens page 1; any other type pops the stack, destroys the current page and
		// calls onShow on the restored one.
		int nPrePageType = unnamed.ScreenStack
		.getInstance().getTopType();
		new StringBuffer("previousPageType:").append(nPrePageType).toString();
		if (nPrePageType == -1) {
			return;
		}
		if (nPrePageType == 1) {
			if (fConfirm) {
				TextUtil.showDialog(5,
						"提示", "是否返回登录？",
						(ResultListener)
						unnamed.ScreenStack
						.getInstance().peek());
			} else {
				TradeController.getCanvas().showPage(
						(short) 1, false, null);
			}
		} else {
			BaseScreen scr = unnamed.ScreenStack
			.getInstance().navigateBack();
			if (scr == null) {
				return;
			}
			scr.setBounds(1, 1, width - 1, height - 1);
			screen.destroy();
			screen = null;
			screen = scr;
			screen.onShow();
		}
		repaint();
	}

	/**
	 * Clears the dirty flag and returns to the previous page.
	 */
	public final void returnToMain() {
		// Cleared first so later routing in TradeController no longer treats the module as dirty
		// and opens the order page.
		StockDatabase.getInstance().dirty = false;
		BaseScreen scr = unnamed.ScreenStack
		.getInstance().navigateBack();
		if (scr == null) {
			return;
		}

		scr.setBounds(1, 1, width - 1, height - 1);
		screen.destroy();
		screen = null;
		screen = scr;
		screen.onShow();
		repaint();
	}

	/**
	 * Returns the current page.
	 */
	public final BaseScreen getCurrentPage() {
		return screen;
	}

	/**
	 * Animates the loading text while running.
	 */
	public final void run() {
		// time starts at 0, so the first pass runs at once; each pass sleeps 500 ms, so tick rises
		// about twice a second and wraps from 100 to 0. Exceptions are printed and the loop
		// repeats while running holds.
		long time = 0;
		do {
			try {
				if (System.currentTimeMillis() - time < 50) {
					continue;
				}
				time = System.currentTimeMillis();
				Thread.sleep(500);
				tick++;
				if (tick > 99) {
					tick = 0;
				}
				repaint();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (running);

	}

	public final void onItemUpdated(PageDialog dialog) {
	}

	/**
	 * Stops the splash loop; a popup in state 11, set by paint, is dismissed, the module released
	 * and control handed back to StockMlet. With no popup the method returns before busy is
	 * cleared.
	 */
	public final void onItemLoaded(PageDialog dialog) {
		running = false;
		if (TradeCanvas.popup == null) {
			return;
		}
		if (TradeCanvas.popup.getState() == 11) {
			TradeCanvas.popup.dismiss();
			TradeCanvas.popup = null;
			TradeController.release();

			StockMlet.getInstance().returnFromTrade();
		}
		AppConfig.busy = false;
		repaint();
	}

	public final void onLoadFailed() {

	}

	/**
	 * Starts true and is read by the run loop after every pass.
	 */
	public boolean running = true;

	private Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_LARGE);
	private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	/**
	 * Shared dialog that receives input and painting whenever no page is current.
	 */
	public static PageDialog popup;

	public static String popupTitle = "";
	public static String popupMessage = "";
}
