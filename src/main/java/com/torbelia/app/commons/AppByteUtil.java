package com.torbelia.app.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads whole streams into byte arrays.
 */
public class AppByteUtil {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Reads input to its end. The stream is left open for the caller to close.
	 */
	public static byte[] readInputStreamToByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		return output.toByteArray();
	}

	/**
	 * Sends the request if it is not sent yet and reads the whole response body. An error status
	 * makes getInputStream throw.
	 */
	public static byte[] readHttpURLConnectionBytes(HttpURLConnection connection) throws IOException {
		InputStream input = connection.getInputStream();
		try {
			return readInputStreamToByteArray(input);
		} finally {
			input.close();
		}
	}
}
