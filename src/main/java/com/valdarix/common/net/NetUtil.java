/*
 * Blocking network helpers, meant for background threads. They cover form-encoded UTF-8 POSTs over
 * HttpURLConnection, a connectivity check, and one-line sends over a raw TCP socket.
 * sendDataByDbtClient tries the domain first and falls back to the ip, and the dbt.server system
 * property reroutes sends to an HTTP POST instead. Connect and read timeouts are 10 seconds.
 */
package com.valdarix.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valdarix.common.utils.TypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtil {
	/**
	 * Milliseconds; used as the HTTP connect and read timeouts and as the socket connect timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 同步POST表单请求（UTF-8），返回响应内容；失败时抛出异常
	 */
	public static String getUrlData(String url, Map<String, Object> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Example: {a=1, b=x y} gives a=1&b=x+y; pairs follow the map's iteration order, and keys
		// are encoded too.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(TypeUtil.ObjectToString(entry.getValue()), "UTF-8"));
		}
		return post(url, body.toString());
	}

	/**
	 * 当前联网类型："wifi"或"mobile"，没有网络返回""
	 */
	public static String checkNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected network that is not wifi, ethernet included, counts as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * 发送一行上报数据到domain:port，失败时改用ip:port；
	 * 设置了系统属性dbt.server（host:port）时改为POST到http://<dbt.server>/
	 */
	public static void sendDataByDbtClient(String data, String domain, String ip, int port) throws IOException {
		// With dbt.server set, the line goes as the body of an HTTP POST and the socket path is
		// skipped.
		String server = System.getProperty("dbt.server");
		if (!TextUtils.isEmpty(server)) {
			post("http://" + server + "/", data);
			return;
		}
		try {
			sendBySocket(data, domain, port);
		} catch (Exception e) {
			sendBySocket(data, ip, port);
		}
	}

	/**
	 * Writes data plus a newline as UTF-8 and closes; no reply is read, so success only means the
	 * bytes were written to the socket.
	 */
	private static void sendBySocket(String data, String host, int port) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			OutputStream os = socket.getOutputStream();
			os.write((data + "\n").getBytes("UTF-8"));
			os.flush();
		} finally {
			// Closes the socket on failure as well as on success.
			socket.close();
		}
	}

	/**
	 * Sends body and returns the whole response decoded as UTF-8; an HTTP error status makes
	 * getInputStream throw IOException.
	 */
	private static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			// Closing the output finishes the request body before the response is read.
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Runs on every path, including when reading or writing throws.
			conn.disconnect();
		}
	}
}
