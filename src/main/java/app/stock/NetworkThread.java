/*
 * Runs one page's request loop on a background thread: each pass asks the page what to send, posts
 * it over HTTP and gives the reply back to the page. sendAndReceive chooses the URL and headers
 * from the Strings settings and the page's subtype. Except for subtype 3, it writes a SessionState
 * header before the page's own body, then reads a 12-byte reply header and a body of the announced
 * length. The body goes to page.readFrom or parseLoginResponse. run loops until page is null or
 * page.waiting is set, and errors switch Strings.index between the primary and backup server.
 */
package app.stock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final public class NetworkThread extends Thread
{
	/**
	 * Number of run loops currently executing across all instances.
	 */
	private static int	activeThreads	= 0;
	private static int	responseCount	= 0;
	/**
	 * Total reply body bytes across all threads, added only for complete replies.
	 */
	private static int	bytesReceived	= 0;

	protected BasePage	page			= null;
	/**
	 * When set, the next successful exchange skips the idle wait, so another request goes out at
	 * once; the flag is then cleared.
	 */
	protected boolean	retryPending	= false;
	private int			retryCount		= 0;
	/**
	 * False after a non-200 status or an exception, true after sendAndReceive reports a reply the
	 * page accepted.
	 */
	protected static boolean	online			= true;
	/**
	 * Consecutive failed exchanges; it is reset by a complete reply and after the failure notice
	 * is shown.
	 */
	private static int	errorCount=0;

	public final void run()
	{
		activeThreads++;
		try
		{
			while (page != null && !page.waiting)
			{
				if (sendAndReceive())
				{
					online = true;
					if (retryPending)
					{
						retryPending = false;
					} else
					{
						retryCount = 0;
						// Idles getMode() seconds in one-second steps, e.g. 5 gives up to five
						// sleeps, and checks waiting each second so a stop takes effect within a
						// second.
						while (page != null
								&& !page.waiting
								&& retryCount++ < page.getMode())
						{
							Thread.sleep(1000);
						}
					}
				} else
				{
					// After an unaccepted exchange, waits one second before trying again.
					if (page != null && !page.waiting)
					{
						Thread.sleep(1000);
					}
				}
			}
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}

		// Also reached after the catch, so the count drops even when the loop ends by exception.
		activeThreads--;
	}

	/**
	 * Returns true only when page.readFrom accepted a reply; login replies and failures return
	 * false.
	 */
	private boolean sendAndReceive() throws IOException
	{
		boolean		flag	= false;
		short 			subType = 0;
		short 			state 	= 0;
		int 		kind 	= 0;

		if (page != null)
		{
			// A page that is enabled while Strings.enabled is false first sends a login request:
			// state 103, subtype 1, with its length from Screen.getRequestLength.
			if (page.isEnabled()
					&& !Strings.enabled)
			{
				state = 103;
				
				subType = 1;

				kind = Screen.getRequestLength();
			} else
			{
				state = page.getState();

				subType = page.getSubType();

				kind = page.getKind();
				if(page instanceof ChartScreen)
System.out.println("dev>>>>>>>nDataLength====" + kind);
			}
		}

		// State 0 means nothing to send; setting waiting makes run leave its loop.
		if (state == 0)
		{
			page.waiting = true;

			return false;
		}

		if (page != null)
		{
			page.startRefresh();
		}

		HttpConnection	httpconnection	= null;
		InputStream		inputstream		= null;
		OutputStream 		outputstream 	= null;
		String url = null;

		try
		{

			// Levels 0 and 2 send to a fixed address on port 80 and name the real host in the
			// X-Online-Host header set below. Otherwise, subtype 0 uses the primary or backup
			// server by Strings.index, subtype 3 a fixed external form endpoint, and other
			// subtypes alternate between two quote hosts by parityBit.
			if(Strings.level == 0 || Strings.level == 2)
			{
				if(Strings.level == 0)
				   url = "http://" + "10.0.0.172" + ":" + "80";
				else
				   url = "http://" + "10.0.0.200" + ":" + "80";
				
				if (subType == 3)
					url = url + "/szx_wap/wapgatewaypaydispatch.do";
			}
			
			else if(subType == 0)
			{
				if(Strings.index == 0)
				   url = "http://" + Strings.serverAddress;
				else
				   url = "http://" + Strings.serverAddressBackup;
			}
			else if (subType == 3)
				url = "http://wap.99bill.com/szx_wap/wapgatewaypaydispatch.do";  
			else 
			{
				if(Strings.parityBit == 0)
				   url = "http://" + "mobile1.quotes.example" + ":" + "80";
				else
				   url = "http://" + "mobile2.quotes.example" + ":" + "80";
			}
			
			// Mode 3 is Connector.READ_WRITE, since the request is written and the reply read on
			// one connection.
			httpconnection = (HttpConnection) Connector.open(url, 3, true); 

			httpconnection.setRequestMethod("POST"); 
			
			if(Strings.level == 0 || Strings.level == 2)
			{
				if(subType == 0)
				{
					if(Strings.index == 0)
					   httpconnection.setRequestProperty("X-Online-Host", Strings.serverAddress);
                    else
                       httpconnection.setRequestProperty("X-Online-Host", Strings.serverAddressBackup);
				}
				else if (subType == 3)
					httpconnection.setRequestProperty("X-Online-Host", "wap.99bill.com");
				else
				{
					String str = "";
					if(Strings.parityBit == 0)
						str = "mobile1.quotes.example"+ ":" + "80";
				    else
				    	str = "mobile2.quotes.example"+ ":" + "80";
					httpconnection.setRequestProperty("X-Online-Host", str);
				}
			}

			// Subtype 3 sends a form-encoded body of exactly kind bytes with no SessionState
			// header; others add the header, e.g. RECORD_SIZE + 8 for an ItemListScreen request.
			if (subType == 3) {
				httpconnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpconnection.setRequestProperty("Content-Length",
						Integer.toString(kind));
			} else {

				httpconnection.setRequestProperty("Content-Type",
						"application/octet-stream");

				httpconnection.setRequestProperty("Content-Length",
						Integer.toString(SessionState.RECORD_SIZE + kind));
			}

			httpconnection.setRequestProperty("Connection", "Close");

			outputstream = ((OutputConnection) httpconnection)
					.openOutputStream();

			DataOutputStream dataoutputstream = new DataOutputStream(
					outputstream);

			SessionState sessionstate = new SessionState();

			// Request header fields: a fixed signature, Strings.magicNumber, the page state and
			// the body length.
			if (subType < 3) {

				sessionstate.kind = 12578;

				sessionstate.offset = Strings.magicNumber;

				sessionstate.level = state;

				sessionstate.count = kind;

				sessionstate.writeTo(dataoutputstream);
			}

			if (page != null)
			{
				if (subType == 1)
				{
					page.writeLoginRequest(dataoutputstream);
				} else
				{
					page.writeTo(dataoutputstream);
				}
			}

			int i;
			// Any status other than 200 marks the thread offline, switches to the other server and
			// shows a notice; waiting is set so run stops. Status 504 gets a timeout text, and
			// other codes above 200 include the code.
			if ((i = httpconnection.getResponseCode()) != 200)
			{
				online = false;
				if (page != null
						&& !page.waiting)
				{
					if(Strings.index == 0)
					   Strings.index = 1;
					else
					   Strings.index = 0;
					
					String message = "";

					if (i == 504)
						message = "网络连接超时, 请检查您的网络设置, 或稍候重试!\r\n";
					else if (i > 200)
						message = "网络连接失败, 请检查您的网络设置, 或稍候重试!\r\n错误号: " + Integer.toString(i);
					else
						message = "网络连接失败, 请检查您的网络设置, 或稍候重试!";

					if (message.length() > 0)
					{
					    if (page != null)
					    {
					    	page.connecting = false;
					    }

						page.waiting = true;
						Screen.sendRequest(message, page, 200);
					}
				}
			} else if (page != null
					&& !page.waiting)
			{
				inputstream = ((InputConnection) httpconnection)
						.openInputStream();

				// Subtype 3 replies have no SessionState header and go straight to readFrom.
				if (subType == 3)
				{
					DataInputStream datainputstream = new DataInputStream(
							inputstream);

					if (page.readFrom(datainputstream, this))
					{
						flag = true;
					}
				} else
				{
					i = 0;

					byte abyte0[] = new byte[12];
					int read;

					// read may return fewer bytes than asked, so it loops until all 12 header
					// bytes arrive, the stream ends, or the page stops waiting for them.
					while (i < 12
							&& (read = inputstream.read(abyte0, i, 12 - i)) > 0
							&& !page.waiting)
					{
						i += read;
					}
					if (i == 12 && !page.waiting)
					{
						ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
								abyte0);

						sessionstate.readFrom(new DataInputStream(
								bytearrayinputstream));

						// the reply must carry the signature and answer this request
						if (sessionstate.kind == 12578
								&& sessionstate.level == state + 1
								&& sessionstate.count >= 0) {

							int received = 0;

							ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
							byte chunk[] = new byte[1024];
							int readBody;

							// Reads in chunks of at most 1024 bytes and never past the announced
							// count, e.g. count 2500 reads 1024, 1024, then 452.
							while (received < sessionstate.count
									&& (readBody = inputstream.read(chunk, 0,
											Math.min(chunk.length, sessionstate.count - received))) > 0
									&& !page.waiting)
							{
								bodyStream.write(chunk, 0, readBody);
								received += readBody;
							}
							byte body[] = bodyStream.toByteArray();
							// A short body, from an early end of stream or a stop request, is
							// dropped without parsing.
							if (received == sessionstate.count && !page.waiting)
							{
								ByteArrayInputStream bytearrayinputstream1 = new ByteArrayInputStream(
										body);

								DataInputStream datainputstream1 = new DataInputStream(
										bytearrayinputstream1);

								if (page != null)
								{
									// Login exchanges (subtype 1) and states below 100 go to
									// parseLoginResponse; the rest are page data.
									if (subType != 1 && state >= 100)
									{
										if (page.readFrom(datainputstream1, this))
										{
											flag = true;
										}
									} else
									{
										page.parseLoginResponse(datainputstream1,
												this);
									}
								}

								errorCount = 0;
								responseCount++;

								bytesReceived += received;
								
								if (page != null)
							    {
									page.connecting = false;
									
							        MainCanvas.instance.repaintList();

							        // After accepted data for a contract other than the one in
							        // sortBuffer[10], a page that is loading or ready may start
							        // one follow-up AccountScreen request. Its kind and a
							        // sortBuffer slot from 0 to 9 are chosen by page type.
							        if(flag && page.dataSet != null && Strings.sortBuffer[10] != page.dataSet.contractId &&
							        	(page.loading || page.ready))
							        {
							        	int nKind = 0;
							        	int bPos  = -1;
							            if(page instanceof TrendChart && ((TrendChart)page).showAxis)
							            {
							            	nKind = 214;
							            	
							            	bPos = 0;
							            } 
							            else if(page instanceof ChartScreen)
							            {
							            	// View mode 1 leaves bPos at -1, so no follow-up is
							            	// sent.
							            	if(((ChartScreen)page).viewMode == 1)
							            	{
							            		
							            	} else if(((ChartScreen)page).indicatorType2 == 8)
							            	{
							            		nKind = 215;
							            		
							            		bPos = 1;
							            	}
							            	else if(((ChartScreen)page).indicatorType2 == 9)
							            	{
							            		nKind = 216;
							            		
							            		bPos = 2;
							            	}
							            	else if(((ChartScreen)page).indicatorType2 == 10)
							            	{
							            		nKind = 217;
							            		
							            		bPos = 3;
							            	}
							            	else if(((ChartScreen)page).indicatorType2 == 11)
							            	{
							            		nKind = 222;
							            		
							            		bPos = 4;
							            	}
							            	else if(((ChartScreen)page).indicatorType2 == 12)
							            	{
							            		nKind = 221;
							            		
							            		bPos = 5;
							            	}
							            	else if(((ChartScreen)page).indicatorType2 == 2 && page.loading)
							            	{
							            		nKind = 209;
							            		
							            		bPos = 6;
							            	}
							            } else if(page instanceof StatsScreen)
							            {
							            	nKind = 218;
							            	
							            	bPos = 7;
							            } else if(page instanceof TradeScreen)
							            {
							            	nKind = 219;
							            	
							            	bPos = 8;
							            } else if(page instanceof StockListScreen)
							            {
							            	nKind = 220;
							            	
							            	bPos = 9;
							            }
							            
							            // Only an unused slot (value 0 or less) launches the
							            // request; setting it to 1 blocks further launches for
							            // that page type from here.
							            if(bPos >= 0 && Strings.sortBuffer[bPos] <= 0)
							            {
							            	 Strings.sortBuffer[10] = page.dataSet.contractId;
							            	 
							            	 AccountScreen accountscreen = new AccountScreen(page, nKind, 0, "");
							            	 
							            	 accountscreen.startLoading();
							            	 
							            	 Strings.sortBuffer[bPos] = 1;
							            }
							        }
							    }
							}
						}
					}
				}

				// Pairs with startRefresh above, but only on the path where the status was 200.
				if (page != null)
					page.stopRefresh();
			}
		} catch (Exception exception)
		{
			online = false;

			// Exceptions for pages other than NewsPage and TickerScreen count as errors and switch
			// servers each time. On the fourth in a row (errorCount > 3), the exception text is
			// shown, waiting is set, the count resets and parityBit moves to the other quote host.
			if (page != null && !(page instanceof NewsPage) && !(page instanceof TickerScreen))
		    {
                errorCount ++;
                if(Strings.index == 0)
                    Strings.index = 1;
                else
                    Strings.index = 0;
                
              if (errorCount > 3)
              {
				String message = "连接服务器失败:"
					+ exception.getMessage() + "请检查:\r\n(1).请确认插入SIM卡并能正常联网。\r\n(2)GPRS是否开通。或者按照说明书检查接入点设置。\r\n(3).请在选项中选择对应内容改变后重试。";
				
                {
                	message = message + "\r\n(4).请致电手机厂商客服，检查手机联网情况。\r\n(5).请致电10086，检查手机联网情况。";
                }

				if (page != null)
				{
					page.connecting = false;
				}

				page.waiting = true;
				Screen.sendRequest(message, page, 200);
				
				errorCount = 0;
				
				Strings.parityBit = (Strings.parityBit + 1) % 2;
              }
		    }
		} finally
		{
			// Closes the streams and the connection on every path; an IOException from close
			// leaves sendAndReceive and ends run's loop through its catch.
			if (inputstream != null)
				inputstream.close();
			if (outputstream != null)
				outputstream.close();
			if (httpconnection != null)
			   ((Connection) httpconnection).close();
		}

		return flag;
	}
}
