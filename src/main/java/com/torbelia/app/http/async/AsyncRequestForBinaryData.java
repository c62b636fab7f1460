/*
 * Fetches raw bytes over HTTP. executeRequest takes a URL and an optional JSON string, and sends a
 * GET when the JSON is absent, null or empty and a POST with that JSON otherwise. Both paths open
 * an HttpURLConnection, let AppHttpUrlRequestCreator configure it, read the whole body into a
 * BytesResponseEntity and disconnect. Errors are logged and not rethrown, so the observer gets
 * onFinished with an entity whose bytes are unset. The result is null instead if the failure came
 * before the entity was created, for example on a malformed URL.
 */
package com.torbelia.app.http.async;

import android.util.Log;

import com.torbelia.app.commons.AppByteUtil;
import com.torbelia.app.http.AppHttpRequestObserver;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.data.BytesResponseEntity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class AsyncRequestForBinaryData extends AsyncRequest<String, Integer, BytesResponseEntity> {

	private final static CharSequence CAPTCHA_TOKE_KEY = null;

	public AsyncRequestForBinaryData(AppHttpRequestObserver<BytesResponseEntity> observer) {
		super(observer);
	}

	private BytesResponseEntity getBinaryData(String strUrl) throws Exception {
		HttpURLConnection httpUrlConnection = null;
		BytesResponseEntity responseEntity = null;
		try {
			URL url = new URL(strUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			AppHttpUrlRequestCreator.createHttpGetRequest(httpUrlConnection);
			responseEntity = new BytesResponseEntity();
			storeCookieContentIntoResponseEntity(httpUrlConnection, responseEntity);
			// For HttpURLConnection this throws for an error status, so the catch below runs and
			// the entity is returned without bytes.
			InputStream input = httpUrlConnection.getInputStream();
			try {
				responseEntity.setBytesContent(AppByteUtil.readInputStreamToByteArray(input));
			} finally {
				if (input != null) {
					input.close();
				}
			}
		} catch (Exception e) {
			Log.e("Http error", e.toString());
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return responseEntity;
	}

	private BytesResponseEntity postWithUploadBinaryAndJson(String strUrl,
			String strJson) throws Exception {
		HttpURLConnection httpUrlConnection = null;
		BytesResponseEntity responseEntity = null;
		try {
			URL url = new URL(strUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			// Passes no binary attachments, unlike the JSON request.
			AppHttpUrlRequestCreator.createHttpPostRequest(strJson, httpUrlConnection, null, false);
			responseEntity = new BytesResponseEntity();
			storeCookieContentIntoResponseEntity(httpUrlConnection, responseEntity);
			InputStream input = httpUrlConnection.getInputStream();
			try {
				responseEntity.setBytesContent(AppByteUtil.readInputStreamToByteArray(input));
			} finally {
				if (input != null) {
					input.close();
				}
			}
		} catch (Exception e) {
			Log.e("Http error", e.toString());
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return responseEntity;
	}

	private void storeCookieContentIntoResponseEntity(HttpURLConnection httpURL, BytesResponseEntity responseEntity) {
		Map<String, List<String>> headerFields = httpURL.getHeaderFields();
		if (headerFields != null) {
			for (String key : headerFields.keySet()) {
				if ("set-cookie".equalsIgnoreCase(key)) {
					for (String str : headerFields.get(key)) {
						if (CAPTCHA_TOKE_KEY != null && str.contains(CAPTCHA_TOKE_KEY)) {
						}
					}
				}
			}
		}
	}

	@Override
	protected BytesResponseEntity executeRequest(String... params) throws Exception {
		BytesResponseEntity entity = null;
		// A request already cancelled returns null without touching the network. An empty params
		// array throws here; doInBackground stores that as generalException, and it becomes
		// onFailed(-2, ...).
		if (!isCancelled() && params != null) {
			String strUrl = params[0];
			String strJson = "";
			if (params.length > 1) {
				strJson = params[1];
			}
			// For example, (url) or (url, "") sends a GET, while (url, "{}") sends a POST with
			// "{}".
			if (strJson == null || strJson.isEmpty()) {
				entity = getBinaryData(strUrl);
			} else {
				entity = postWithUploadBinaryAndJson(strUrl, strJson);
			}
		}
		return entity;
	}

}
