/*
 * Sends a byte payload as an HTTP POST on its own thread and hands the response stream to a
 * ResponseHandler. run loops until it succeeds: it opens the base URL plus client info in the
 * connection mode set by StockDatabase's flag, either through a gateway proxy or directly. It
 * checks for status 200 and passes the input to the listener. After a failure it moves to the next
 * entry of AppConfig.flags and tries again, up to four attempts in all, before showing an error in
 * a way chosen by retryState. It shares AppConfig.loggedIn and busy with other code, and close2
 * reads loggedIn to decide whether to keep the payload.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import cn.brilaria.TradeCanvas;
import cn.brilaria.TradeController;

public final class HttpWorker implements Runnable {

	private HttpConnection connection;
	private DataInputStream input;
	private boolean stopped = false;
	private byte[] data;
	private DataOutputStream output;
	private String baseUrl = "";
	private String info = "";
	private boolean lengthPrefixed = false;
	private boolean pending = false;
	private ResponseHandler listener = null;
	private boolean dataReady = false;
	private int retryState = 0;

	/**
	 * Starts at -1 so the first pass of run is attempt 0; on failure, values 0 to 2 index
	 * AppConfig.flags, and 3 or more ends retries with a message.
	 */
	private int attempt;
	private Thread worker;

	protected HttpWorker() {
		this.attempt = -1;
		this.info = TextUtil.buildClientInfo();
	}

	/**
	 * Drops the connection and input references without closing them, unlike close2.
	 */
	public final void resetState() {
		this.lengthPrefixed = false;
		this.pending = false;
		this.connection = null;
		this.input = null;
		this.dataReady = false;
	}

	/**
	 * Set data and listener before the thread starts, because run reads both on its first pass.
	 */
	public final void start2(byte[] data, ResponseHandler listener) {
		this.data = data;
		this.listener = listener;
		this.worker = new Thread(this);
		this.worker.start();
	}

	/**
	 * Does nothing unless a connection is held. Input, connection and output are closed in
	 * separate try blocks, so one failure does not skip the others.
	 */
	public final void close2() {
		if (isConnected()) {
			try {
				if (this.input != null) {
					this.input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (this.connection != null) {
					this.connection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (this.output != null) {
					this.output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The payload is kept only while loggedIn is true, which the failure path sets so that
			// the next attempt can resend it.
			if (AppConfig.loggedIn == false) {
				this.data = null;
			}
			this.connection = null;
			this.output = null;
			this.input = null;
			System.gc();
		}
	}

	private boolean isConnected() {
		return this.connection != null;
	}

	public final synchronized void run() {
		// Clears the shared flags that close2 and the failure path read later.
		AppConfig.loggedIn = false;
		AppConfig.busy = false;
		while (!this.stopped) {
			try {
				this.attempt++;
				// Read again on every pass, because the failure path replaces the flag with the
				// next entry of AppConfig.flags.
				byte mode = StockDatabase.getInstance().flag;
				if (!isConnected()) {
					try {
						String content = this.baseUrl;
						content = content + "&info=" + this.info;
						HttpConnection conn;

						if (mode == 0) {
							// Go through the gateway proxy; the real host is passed in X-Online-Host
							int http = content.indexOf('/', 7);

							conn = (HttpConnection) Connector
									.open("http://10.0.0.172:80/"
											+ content.substring(http + 1));
							conn.setRequestProperty("X-Online-Host",
									content.substring(7, http));
							conn.setRequestProperty("Content-Language",
									"en-US");
							conn.setRequestProperty("Connection",
									"Keep-Alive");
							conn.setRequestProperty("Content-Type",
									"application/octet-stream");
							conn.setRequestProperty("Accept",
									"application/octet-stream, */*");
							conn.setRequestProperty("User-Agent",
									"Nokia6610/1.0 (5.52) Profile/MIDP-1.0 Configuration/CLDC-1.0");
						} else if (mode == 1) {
							// Mode 3 is Connector.READ_WRITE, and true asks for timeout
							// exceptions.
							conn = (HttpConnection) Connector.open(
									content, 3, true);
							conn.setRequestProperty("Accept-Charset",
									"UTF-8");
							conn.setRequestProperty("Accept-Encoding",
									"UTF-8");
						} else if (mode == 2) {
							int http = content.indexOf('/', 7);

							conn = (HttpConnection) Connector
									.open("http://10.0.0.200:80/"
											+ content.substring(http + 1));
							conn.setRequestProperty("X-Online-Host",
									content.substring(7, http));
							conn.setRequestProperty("Content-Language",
									"en-US");
							conn.setRequestProperty("Connection",
									"Keep-Alive");
							conn.setRequestProperty("Content-Type",
									"application/octet-stream");
							conn.setRequestProperty("Accept",
									"application/octet-stream, */*");
							conn.setRequestProperty("User-Agent",
									"Nokia6610/1.0 (5.52) Profile/MIDP-1.0 Configuration/CLDC-1.0");
						} else {
							conn = ((HttpConnection) Connector.open(
									content, 3, true));
						}
						this.connection = conn;
						conn.setRequestMethod("POST");

						this.output = conn.openDataOutputStream();
						byte[] bytes = this.data;
						int length = this.data.length;
						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						DataOutputStream dataStream = new DataOutputStream(byteStream);
						try {
							// When lengthPrefixed is false, a four-byte big-endian length goes
							// before the data; when it is true, the data is sent as is.
							if (!this.lengthPrefixed) {
								dataStream.writeInt(length);
							}
							dataStream.write(bytes, 0, length);
							byte[] payload = byteStream.toByteArray();

							dataStream.close();

							byteStream.close();
							this.output.write(payload);
							String info = "发送成功----发送的实际长度：" + payload.length;
						} catch (Exception e) {
							dataStream.close();
							byteStream.close();
							// This is thrown inside the outer try, so the generic catch below
							// wraps it again with the timeout code.
							throw new Exception("通信错误，请重新启动程序。");
						}

						if (conn != null) {
							int responseCode;
							if ((responseCode = conn.getResponseCode()) != 200) {
								throw new MessageException("responseCode:"
										+ responseCode);
							}
							// On success the loop ends after this pass, and the counter returns to
							// -1.
							this.stopped = true;
							this.attempt = -1;
							conn.getProtocol();
						}
					} catch (ConnectionNotFoundException e) {
						throw new ConnectionNotFoundException("["
								+ AppConfig.codeUnauthorized + "] " + e.getMessage());
					} catch (MessageException e) {
						throw new MessageException(e.getMessage());
					} catch (Exception e) {
						throw new Exception(
								"[错误代码：" + AppConfig.codeTimeout + "]  " + e.getMessage());
					}
				}

				this.dataReady = false;

				// When a connection was already held, the code skips straight here to read the
				// response.
				if (this.connection != null) {
					this.input = new DataInputStream(this.connection
							.openInputStream());

					if (this.listener != null) {
						this.listener.handleResponse(this.input, this);
					}
					// loggedIn is cleared so that close2 releases the payload after a successful
					// exchange.
					AppConfig.loggedIn = false;
					close2();
				} else {
					break;
				}
			} catch (Exception e) {
				Exception ex = e;
				e.printStackTrace();

				this.dataReady = false;
				// A failure after the 200 check, such as one inside the listener, goes straight to
				// the final report because attempt is forced to 3.
				if (this.stopped) {
					this.stopped = false;
					this.attempt = 3;
				}

				if (!this.stopped) {
					// Attempts 0, 1 and 2 each switch to flags[attempt] and set loggedIn, so
					// close2 keeps the payload and the loop tries again; the next failure is
					// reported.
					if (this.attempt <= 2) {
						StockDatabase.getInstance().flag = AppConfig.flags[this.attempt];
						AppConfig.loggedIn = true;
					}

					if (this.attempt > 2) {
						AppConfig.loggedIn = false;
						// The exception text is added after the fixed message shown to the user.
						String message = "非常抱歉，连接服务器失败请稍后再试，如仍失败，请联系示例公司客服400-000-0000."
								+ ex.getMessage();

						// With retryState 2 a PageDialog popup is shown and the canvas is stopped;
						// any other value calls onFinish and shows a dialog over the current page.
						if (this.retryState == 2) {
							if (this.listener != null) {
								AppConfig.busy = true;
								TradeCanvas.popupTitle = "提示";
								TradeCanvas.popupMessage = message;
								TradeCanvas.popup = new PageDialog(
										TradeController
												.getCanvas());
								this.stopped = true;
								TradeController.getCanvas().running = false;
								this.attempt = -1;
							}
						} else {
							if (this.listener != null) {
								this.listener.onFinish();
							}

							// Any popup on the top screen is dismissed before the error dialog is
							// shown.
							if ((ScreenStack.getInstance().peek().popup != null)
									&& (ScreenStack.getInstance().peek().popup
											.isShowing())) {
								ScreenStack.getInstance().peek().popup
										.dismiss();
							}
							this.stopped = true;
							this.attempt = -1;
							TextUtil
									.showDialog(
											-1,
											"提示",
											message,
											(ResultListener) TradeController
													.getCanvas()
													.getCurrentPage());
						}
					}
				}
				// This only closes something if a connection was opened before the failure.
				close2();
			}
		}
	}

	/**
	 * This needs the object's monitor, which run holds for its whole loop, so it can only go ahead
	 * while run is not executing or is waiting on this object.
	 */
	private synchronized void signal() {
		this.dataReady = true;
		notify();
	}

	public final void startWorker() {
		new Thread(new RetryTask(this)).start();
	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public final void setLengthPrefixed(boolean lengthPrefixed) {
		this.lengthPrefixed = lengthPrefixed;
	}

	public final void clearPending() {
		this.pending = false;
	}

	public final int getRetryState() {
		return this.retryState;
	}

	public final void setRetryState(int retryCount) {
		this.retryState = retryCount;
	}

	/**
	 * These package-level hooks let other code read dataReady and call signal without touching
	 * private members.
	 */
	static boolean isDataReady(HttpWorker worker) {
		return worker.dataReady;
	}

	static void signalReady(HttpWorker worker) {
		worker.signal();
	}
}
