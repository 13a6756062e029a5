package com.norbevik.util;

import com.norbevik.exception.BusinessException;
import com.norbevik.exception.TransportException;
import com.norbevik.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application's own server, and the one HTTP client every web request goes through.
 */
public class ServerClient {

	public static String TEST_SERVER_ADDR = "http://parker.norbevik.com/";

	/**
	 * System property; when set (e.g. "http://127.0.0.1:8123") it replaces the scheme, host and
	 * port of every web address, and the SNTP query goes to its host and port number.
	 */
	public static final String SERVER_PROPERTY = "parker.server";

	public static final int TIMEOUT = 30000;

	/**
	 * Posts params form-encoded. A failure is only logged, under tag.
	 * 
	 * @return the answer body, or null when the request failed
	 */
	public static String sendDataToServer(String url, Map<String, String> params, String tag, int timeout) {
		try {
			return request(url, params, timeout);
		} catch (TransportException e) {
			PLog.e(tag, "can't send data to server", e);
			return null;
		}
	}

	/**
	 * GET when params is null, else a form-encoded POST.
	 * 
	 * @throws TransportException when the server can't be reached or answers with an HTTP error
	 */
	public static String request(String url, Map<String, String> params, int timeout) throws TransportException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address(url)).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> param : params.entrySet()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new TransportException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new TransportException("can't reach " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Requests url and parses the JSON answer.
	 * 
	 * @throws BusinessException when the answer is not JSON or the parser fails on it
	 */
	public static <T extends Serializable> T request(String url, Map<String, String> params, JSONParser<T> parser)
			throws BusinessException, TransportException {
		String body = request(url, params, TIMEOUT);
		try {
			return parser.parse(new JSONObject(body));
		} catch (JSONException | RuntimeException e) {
			throw new BusinessException("bad answer from " + url + ": " + e);
		}
	}

	/**
	 * @return url, with its scheme, host and port replaced by the server property when it is set
	 */
	public static String address(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
