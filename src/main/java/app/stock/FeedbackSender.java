/*
 * Runs the feedback submission on its own thread: it posts the form text built by
 * FeedbackScreen.buildPostData and passes the outcome back through
 * FeedbackScreen.handleSubmitResult. Strings.level chooses a direct URL or a gateway address that
 * needs the X-Online-Host header. An HTTP 200 reply delivers the trimmed body, while another
 * status or an IOException delivers "0". startRefresh and stopRefresh bracket the whole exchange.
 */
package app.stock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class FeedbackSender extends Thread {
	private boolean busy;
	private final FeedbackScreen listener;

	FeedbackSender(FeedbackScreen listener) {
		this.listener = listener;
		this.busy = false;
	}

	public final void run() {
		HttpConnection connection = null;
		InputStream stream = null;
		this.listener.startRefresh();
		String url;
		// levels 0 and 2 go through a gateway proxy with the real host in X-Online-Host
		if (Strings.level != 0 && Strings.level != 2) {
			url = "http://m.feedback.example/Feedback/insertfeedback.aspx";
		} else if (Strings.level == 0) {
			url = "http://10.0.0.172:80";
		} else {
			url = "http://10.0.0.200:80";
		}

		try {
			// Mode 3 is Connector.READ_WRITE, needed to send the body and read the reply; true
			// asks for timeout exceptions.
			connection = (HttpConnection) Connector.open(url, 3, true);
			connection.setRequestMethod("POST");
			if (Strings.level == 0 || Strings.level == 2) {
				connection.setRequestProperty("X-Online-Host", "m.feedback.example/Feedback/insertfeedback.aspx");
			}

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("User-Agent", "Java");
			connection.setRequestProperty("Accept", "*/*");
			String postData = FeedbackScreen.buildPostData(this.listener);
			// Content-Length must count UTF-8 bytes, not characters, so the body is encoded before
			// the header is set.
			byte[] body = postData.getBytes("UTF-8");
			connection.setRequestProperty("Content-Length", Integer.toString(body.length));
			connection.setRequestProperty("Connection", "Close");
			OutputStream out;
			(out = ((OutputConnection) connection).openOutputStream()).write(body);
			out.flush();
			int responseCode;
			if ((responseCode = connection.getResponseCode()) == 200) {
				stream = ((InputConnection) connection).openDataInputStream();
				int length;
				if ((length = (int) ((ContentConnection) connection).getLength()) < 0) {
					// getLength returns -1 when the server sends no length, so a 10000-character
					// buffer is used instead.
					length = 10000;
				}

				StringBuffer buffer = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
				char[] chars = new char[length];
				int offset = 0;

				int read;
				// Reads until end of stream or until the buffer is full; a reply longer than
				// length characters is cut there, because a zero-length read returns 0 and ends
				// the loop.
				while ((read = reader.read(chars, offset, length - offset)) > 0) {
					buffer.append(chars, offset, read);
					offset += read;
				}

				reader.close();
				String response = buffer.toString().trim();
				FeedbackScreen.handleSubmitResult(this.listener, response);
				// The finally block still runs after this return, closing the stream and
				// connection and calling stopRefresh.
				return;
			}

			FeedbackScreen.handleSubmitResult(this.listener, "0");
		} catch (IOException e) {
			FeedbackScreen.handleSubmitResult(this.listener, "0");
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}

				if (connection != null) {
					((Connection) connection).close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.listener.stopRefresh();
		}

	}
}
