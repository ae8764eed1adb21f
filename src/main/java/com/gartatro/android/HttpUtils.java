package com.gartatro.android;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters over HTTPS and returns the response body as text.
 */
public class HttpUtils {

	private static final int TIMEOUT = 10000;

	/**
	 * Returns the body with its line breaks dropped, or null when the server answers with an
	 * error status. A timeout throws ConnectTimeoutException.
	 */
	public static String requestHttpsPost(String url, Map<String, String> params) throws IOException {
		return request(url, params, false);
	}

	/**
	 * Same as requestHttpsPost, but the body is returned as it came, spaces and line breaks
	 * included.
	 */
	public static String requestHttpsPostAllowSpace(String url, Map<String, String> params) throws IOException {
		return request(url, params, true);
	}

	private static String request(String url, Map<String, String> params, boolean allowSpace) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();

			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			StringBuilder response = new StringBuilder();
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				response.append(buffer, 0, count);
			}
			reader.close();
			return allowSpace ? response.toString() : response.toString().replaceAll("[\r\n]", "");
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		} finally {
			connection.disconnect();
		}
	}
}
