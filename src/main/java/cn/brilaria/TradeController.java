/*
 * Configures and starts the trading module: enter reads the start parameters into static and
 * StockDatabase state, creates a TradeCanvas when needed, and either sends an authentication
 * request or shows the first page at once. The request goes through tertiaryTimer with this
 * controller as callback, and onResponse stops the splash and picks the first page from the same
 * dirty, showChart and maxHoldings flags that enter checks on its direct path. Other classes reach
 * it through the static instance and getCanvas; release clears the screen stack and saves records,
 * and restartTrade asks StockMlet to start again as a type-9 entry.
 */
package cn.brilaria;

import cn.galvizo.StockMlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import unnamed.InputTextBox;
import unnamed.Packet;
import unnamed.ScreenStack;
import unnamed.StockDatabase;

/**
 * 
 * 这是整个交易模块的控制类，些类实现其固有的业务逻辑，所有界面直接与此类通信完成业务的逻辑处理
 * 
 */
public final class TradeController
implements unnamed.DataCallback {


	// 实例
	public static TradeController instance = null;

	// 手机界面
	public TradeCanvas canvas = null;

	// the display
	private Display display = null;
	/**
	 * Order passed in under orderParam; openOrderPage hands it to page 3.
	 */
	public cn.taltaro.TradeSession order = null;
	/**
	 * Static so TradeCanvas can read it; 0 and 1 lead to authentication, 9 marks an entry from
	 * inside the module.
	 */
	public static int tradeInType = 0;
	private boolean authStarted;
	private InputTextBox nextScreen;

	public TradeController() {
		super();
	}

	/**
	 * 启动交易，必须先调用此函数使交易模块加载，交易模块启动后才可正常工作
	 *
	 * @param startParams
	 *            Hashtable类型，用于传参数
	 */
	public final void enter(final Display display, final Hashtable startParams) {
		if (startParams != null) {

			instance = this;
			if (startParams.containsKey("orderParam")) {
				order = (cn.taltaro.TradeSession) startParams.get("orderParam");
			}

			// 交易类型
			if (startParams.containsKey("trade_in_type")) {
				// With an order, mode is the instrument plus the type: kind 66 gives 0 + 1 = 1 and
				// kind 83 gives 1 + 1 = 2, which openOrderPage treats as buy and sell; any other
				// kind also gives 1.
				if (order != null) {
					tradeInType = Integer.parseInt((String) startParams
							.get("trade_in_type"));
					if (tradeInType == 0) {
						unnamed.StockDatabase.getInstance().mode = 0;
					} else if (tradeInType == 1) {
						// 委托传入
						int instrument = 0;
						if (order.getKind() == 66) {
							instrument = 0;
						} else if (order.getKind() == 83) {
							instrument = 1;
						}
						unnamed.StockDatabase.getInstance().mode =
							(byte) (instrument + tradeInType);
					} else if (tradeInType == 9) {
						// 交易模块内部传入
						unnamed.StockDatabase.getInstance().mode = 0;
						// Dropping the canvas makes the code below build a new one, which skips
						// the splash for type 9.
						canvas = null;
					}
				} else {
					tradeInType = Integer.parseInt((String) startParams
							.get("trade_in_type"));
					if (tradeInType == 0) {
						unnamed.StockDatabase.getInstance().mode = 0;
					} else if (tradeInType == 9) {
						// 交易模块内部传入
						unnamed.StockDatabase.getInstance().mode = 0;
						canvas = null;
					}
				}
			}

			// messageText survives a type-9 entry and is cleared otherwise before std_param can
			// set it.
			if (tradeInType != 9) {
				unnamed.AppConfig.messageText = "";
			}
			this.display = display;
			if (canvas == null) {
				canvas = new TradeCanvas(display);
				canvas.setFullScreenMode(true);
				unnamed.AppConfig.accountNo = "正在初始化数据";
				getCanvas().repaint();
			}
			// A reused canvas only gets the flag back; no new animation thread is started here.
			if (!canvas.running) {
				canvas.running = true;
			}
			
			// std_param holds pipe-terminated key entries; the value starts one character after
			// the key and ends at the next "|", so "phonetype=X1|" yields "X1". phonetype, mdn,
			// imsi and imei go to lastInput, messageText, statusText and pendingText, and an empty
			// value stores null, except for phonetype, which only logs.
			if (startParams.containsKey("std_param")) {
				unnamed.AppConfig.errorText = (String) startParams.get("std_param");
				if (unnamed.AppConfig.errorText != null
						&& !"".equals(unnamed.AppConfig.errorText)) {
					// 每项参数的值以"|"结尾
					String params = null;
					int start = unnamed.AppConfig.errorText.indexOf("mdn");
					int start1 = unnamed.AppConfig.errorText.indexOf("phonetype");

					if (start1 != -1) {
						int end = unnamed.AppConfig.errorText.indexOf("|",
								start1);
						params = unnamed.AppConfig.errorText.substring(
								start1 + "phonetype".length() + 1, end);
						if (params != null && !"".equals(params)) {
							unnamed.AppConfig.lastInput = params;
						} else {
							try {
								throw new Exception("---phoneType---   不存在");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
					if (start != -1) {
						int end = unnamed.AppConfig.errorText.indexOf("|",
								start);

						params = unnamed.AppConfig.errorText.substring(start
								+ "mdn".length() + 1, end);
						if (params != null && !"".equals(params)) {
							unnamed.AppConfig.messageText = params;
						} else {
							unnamed.AppConfig.messageText = null;
						}
					}

					start = unnamed.AppConfig.errorText.indexOf("imsi");
					if (start != -1) {
						int end = unnamed.AppConfig.errorText.indexOf("|",
								start);

						params = unnamed.AppConfig.errorText.substring(start
								+ "imsi".length() + 1, end);
						if (params != null && !"".equals(params)) {
							unnamed.AppConfig.statusText = params;
						} else {
							unnamed.AppConfig.statusText = null;
						}
					}
					start = unnamed.AppConfig.errorText.indexOf("imei");
					if (start != -1) {
						int end = unnamed.AppConfig.errorText.indexOf("|",
								start);

						params = unnamed.AppConfig.errorText.substring(start
								+ "imei".length() + 1, end);
						if (params != null && !"".equals(params)) {
							unnamed.AppConfig.pendingText = params;
						} else {
							unnamed.AppConfig.pendingText = null;
						}
					}
				}
			}
			if (startParams.containsKey("conn_type")) {

				// The connection type is parsed as an int and narrowed to a byte; restartTrade
				// passes this flag back in.
				StockDatabase.getInstance().flag = (byte) Integer
				.parseInt((String) startParams.get("conn_type"));
				new StringBuffer("---tradenlet useProxyType---").append(
                        StockDatabase.getInstance().flag).toString();
			}

		}
		// Authentication runs only for types 0 and 1 and is marked started only after prepareData
		// returns.
		authStarted = false;
		TradeController finalTradeController = this;
		TradeController.instance = this;
		if (!authStarted && (tradeInType == 0 || tradeInType == 1)) {
			// Without dirty data, records are loaded and the request is sent; with dirty data and
			// a display, the first page is chosen directly, as in onResponse.
			if (!StockDatabase.getInstance().dirty) {
				try {
					prepareData();
					authStarted = true;
					unnamed.AppConfig.accountNo = "正在鉴权";
					getCanvas().repaint();
					StockDatabase.getInstance().tertiaryTimer.request(finalTradeController);
				} catch (Exception err) {
					err.printStackTrace();
					System.out.println("发鉴权出错" + err);
				}
			} else if (this.display != null) {
				this.display.setCurrent(canvas);
				getCanvas().loading = false;
				getCanvas().running = false;
				if (StockDatabase.getInstance().dirty) {
					openOrderPage();
				} else if (!StockDatabase.getInstance().showChart) {
					getCanvas().showPage(
							(short) 16,
							false, null);
				} else if (StockDatabase.getInstance().maxHoldings== 0) {
					getCanvas().showPage(
							(short) 14,
							false, null);
				} else {
					getCanvas().reloadPage();
				}
			}
		}
		
		if (this.display != null) {
			this.display.setCurrent(canvas);
		}
	}

	/**
	 * Modes 1 and 2 open page 3 with the order, and show nothing when order is null; any other
	 * mode opens page 6. The result is always true.
	 */
	private boolean openOrderPage() {
		switch (unnamed.StockDatabase.getInstance().mode) {
		// buy
		case 1:
			if (order != null) {
				getCanvas().showPage((short) 3,
						false, order);
			}
			break;
		// sell
		case 2:
			if (order != null) {
				getCanvas().showPage((short) 3,
						false, order);
			}
			break;
		default:
			//main page
			getCanvas().showPage(
					(short) 6,
					false, null);
			break;
		}
		return true;
	}

	/**
	 * Returns false when loading fails, after closing any open popup on the top screen.
	 */
	private static boolean prepareData() {
		boolean ret = true;
		try {
			unnamed.StockDatabase.getInstance().loadData();
		} catch (Exception err) {
			ret = false;
			err.printStackTrace();
			if(ScreenStack.getInstance().peek().popup != null &&
					ScreenStack.getInstance().peek().popup.isOpen()){
				ScreenStack.getInstance().peek().popup.close();
			}
		}
		return ret;
	}

	/**
	 * 显示输入界面
	 *
	 * @param t
	 *            要编辑的输入项，为null时不处理
	 */
	public final void showScreen(
			unnamed.NumericInputField t) {
		// Each missing piece makes it a no-op; otherwise an InputTextBox for t replaces the canvas
		// on the display.
		if (t == null) {
			return;
		}
		if (canvas == null) {
			return;
		}

		if (display == null) {
			return;
		}
		nextScreen = new unnamed.InputTextBox(t, canvas, display);
		display.setCurrent(nextScreen);
	}


	/**
	 * 退出整个交易模块，清理占用的资源
	 */
	public static void release() {

		// 释放缓存的界面树栈
		unnamed.ScreenStack.getInstance().clear();

		// A failed save is printed and does not stop the garbage collection request.
		try {
			unnamed.StockDatabase.getInstance().saveStockRecords();
		} catch (Exception err) {
			err.printStackTrace();
		}
		
		System.gc();
	}

	/**
	 * 重启交易
	 */
	public static void restartTrade() {
		// Both timers are cancelled and dirty and selectedIndex reset before restarting;
		// trade_in_type 9 makes enter drop the canvas and skip authentication.
		unnamed.StockDatabase.getInstance().tertiaryTimer.cancel();
		unnamed.StockDatabase.getInstance().primaryTimer.cancel();
		unnamed.StockDatabase.getInstance().dirty = false;
		unnamed.StockDatabase.getInstance().selectedIndex = 0;
			Hashtable startParams = new Hashtable();

			startParams.put("trade_in_type", "9");
			startParams.put("conn_type", unnamed.StockDatabase.getInstance().flag + "");
		
        System.gc();
		StockMlet.getInstance().startTrade(startParams);
	}


	/**
	 * Null until enter has set instance.
	 */
	public static TradeCanvas getCanvas() {
		if (instance == null) {
			return null;
		}
		return instance.canvas;
	}

	public static TradeController getInstance() {
		return instance;
	}
	/**
	 * Authentication callback; it clears loading and running on the canvas, then opens the order
	 * page when dirty, page 16 without showChart, page 14 when maxHoldings is 0, and otherwise
	 * page 1 through reloadPage.
	 */
	public final void onResponse(Packet pkg) {
		getCanvas().loading = false;
		getCanvas().running = false;
		if (StockDatabase.getInstance().dirty) {
			openOrderPage();
		} else if (!StockDatabase.getInstance().showChart) {
			getCanvas().showPage(
					(short) 16,
					false, null);
		} else if (StockDatabase.getInstance().maxHoldings== 0) {
			getCanvas().showPage(
					(short) 14,
					false, null);
		} else {
			getCanvas().reloadPage();
		}
	}

}
