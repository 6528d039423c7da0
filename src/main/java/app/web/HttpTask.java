package app.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

import query.QueryResult;
import app.stock.BasePage;
import app.stock.MainCanvas;
import app.stock.Strings;

/**
 * Fetches a stock-picking list: an HTTP GET of the owner's request URL on its own thread. The reply is
 * {"total":N,"data":[{...},...]}; its rows go to the owner's handleEvent with the total.
 */
public class HttpTask extends Thread {
	public BasePage owner;

	public void run() {
		BasePage page = this.owner;
		String url = page.buildRequestUrl();
		if (url.length() == 0) {
			return;
		}
		HttpConnection connection = null;
		InputStream stream = null;
		page.startRefresh();
		try {
			// levels 0 and 2 go through a gateway proxy with the real host in X-Online-Host
			int hostEnd = url.indexOf('/', 7);
			String host = url.substring(7, hostEnd);
			if (Strings.level == 0) {
				url = "http://10.0.0.172:80" + url.substring(hostEnd);
			} else if (Strings.level == 2) {
				url = "http://10.0.0.200:80" + url.substring(hostEnd);
			}
			connection = (HttpConnection) Connector.open(url, Connector.READ, true);
			connection.setRequestMethod(HttpConnection.GET);
			if (Strings.level == 0 || Strings.level == 2) {
				connection.setRequestProperty("X-Online-Host", host);
			}
			connection.setRequestProperty("User-Agent", "Java");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Connection", "Close");
			int code = connection.getResponseCode();
			if (code != 200) {
				fail(page, "网络连接失败, 请检查您的网络设置, 或稍候重试!\r\n错误号: " + code);
				return;
			}
			stream = connection.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = stream.read(chunk)) > 0 && !page.waiting) {
				body.write(chunk, 0, read);
			}
			if (page.waiting) {
				return;
			}
			JSONObject reply = new JSONObject(new String(body.toByteArray(), "UTF-8"));
			QueryResult rows = new QueryResult(reply.getJSONArray("data"));
			page.handleEvent(new HttpEvent(rows), reply.optInt("total", rows.size()));
			MainCanvas.instance.repaintList();
		} catch (IOException e) {
			e.printStackTrace();
			fail(page, "网络连接失败, 请检查您的网络设置, 或稍候重试!");
		} catch (JSONException e) {
			e.printStackTrace();
			fail(page, "网络连接失败, 请检查您的网络设置, 或稍候重试!");
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			page.stopRefresh();
		}
	}

	private static void fail(BasePage page, String message) {
		if (!page.waiting) {
			page.waiting = true;
			BasePage.sendRequest(message, page, 200);
		}
	}
}
