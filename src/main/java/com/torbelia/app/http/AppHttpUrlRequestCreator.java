package com.torbelia.app.http;

import com.go.core.data.BinaryRawData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Builds the request strings and sets up the connections used by the async requests. Keys and
 * values are joined as given, nothing is URL-encoded here: callers encode the values that need
 * it before putting them in the map.
 */
public class AppHttpUrlRequestCreator {

	private static final String MULTIPART_BOUNDARY = "----AppHttpFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	/**
	 * Appends the parameters to url as a query, e.g. "p.php" with c=U and a=Login gives
	 * "p.php?c=U&a=Login" (in the map's order).
	 */
	public static String createGetRequestParams(String url, Map<String, String> params) {
		return url + "?" + createRequestParamsString(params);
	}

	/**
	 * Joins the parameters as "k=v&k=v", the form body of a POST.
	 */
	public static String createRequestParamsString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	public static void createHttpGetRequest(HttpURLConnection connection) throws IOException {
		connection.setRequestMethod("GET");
		setUpConnection(connection);
	}

	/**
	 * Sets up a POST and writes params as its body: form-urlencoded, or multipart/form-data with
	 * one part per parameter and per file when binaryDataList holds files. isJsonRequest tells a
	 * JSON request from a binary one; both are sent the same way.
	 */
	public static void createHttpPostRequest(String params, HttpURLConnection connection,
			List<BinaryRawData> binaryDataList, boolean isJsonRequest) throws IOException {
		connection.setRequestMethod("POST");
		setUpConnection(connection);
		connection.setDoOutput(true);
		byte[] body;
		if (binaryDataList == null || binaryDataList.isEmpty()) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body = params.getBytes("UTF-8");
		} else {
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
			body = createMultipartBody(params, binaryDataList);
		}
		connection.setFixedLengthStreamingMode(body.length);
		OutputStream output = connection.getOutputStream();
		try {
			output.write(body);
			output.flush();
		} finally {
			output.close();
		}
	}

	private static void setUpConnection(HttpURLConnection connection) {
		connection.setConnectTimeout(AppHttpContants.CONNECT_TIMEOUT);
		connection.setReadTimeout(AppHttpContants.READ_TIMEOUT);
		connection.setDoInput(true);
		connection.setUseCaches(false);
	}

	private static byte[] createMultipartBody(String params, List<BinaryRawData> binaryDataList) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String param : params.split("&")) {
			int index = param.indexOf('=');
			if (index <= 0) {
				continue;
			}
			writeString(body, "--" + MULTIPART_BOUNDARY + LINE_END);
			writeString(body, "Content-Disposition: form-data; name=\"" + param.substring(0, index) + "\"" + LINE_END);
			writeString(body, LINE_END + param.substring(index + 1) + LINE_END);
		}
		for (BinaryRawData binaryData : binaryDataList) {
			writeString(body, "--" + MULTIPART_BOUNDARY + LINE_END);
			writeString(body, "Content-Disposition: form-data; name=\"" + binaryData.getUploadedName()
					+ "\"; filename=\"" + binaryData.getFileName() + "\"" + LINE_END);
			writeString(body, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
			body.write(binaryData.getData());
			writeString(body, LINE_END);
		}
		writeString(body, "--" + MULTIPART_BOUNDARY + "--" + LINE_END);
		return body.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream output, String text) throws IOException {
		output.write(text.getBytes("UTF-8"));
	}
}
