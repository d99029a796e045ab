/*
 * Performs a blocking HTTP GET with the connect and read timeouts from Constant, and returns the
 * whole response body decoded as UTF-8.
 */
package com.quavivio.obdcardoctor.util;

import com.quavivio.obdcardoctor.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionUtil {

	/** The body of a GET on url; throws on a failed connection or a status other than 200. */
	public String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Constant.HTTP_TIMEOUT);
		conn.setReadTimeout(Constant.SOCKET_TIMEOUT);
		try {
			// getResponseCode connects and sends the request, so a non-200 status throws before
			// any body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on any throw, so the connection is released either way.
			conn.disconnect();
		}
	}
}
