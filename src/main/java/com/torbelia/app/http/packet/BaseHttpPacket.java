/*
 * Base for packets that send an HTTP request through AppHttpUrlAccessor and keep the result on the
 * packet itself. The send methods build a URL from a root plus the subclass's getHttpURL() (or
 * take a full URL), pass an inner observer, and store the returned Task. If sending throws, the
 * error is recorded and the packet fires at once. The inner observers copy the response in through
 * onGetBinaryResponse or onGetJsonResponse, or record a failure through onError, and then call
 * fireAndDeallocTask. Subclasses override those hooks to keep their own data and read the error
 * fields and getJsonData afterwards.
 */
package com.torbelia.app.http.packet;

import com.go.core.common.Task;
import com.go.core.data.BinaryRawData;
import com.go.core.logging.Logs;
import com.go.core.protocol.packet.ProtocolPacket;
import com.torbelia.app.http.AppHttpContants;
import com.torbelia.app.http.AppHttpRequestObserver;
import com.torbelia.app.http.AppHttpUrlAccessor;
import com.torbelia.app.http.async.DummyTask;
import com.torbelia.app.http.data.BytesResponseEntity;
import com.torbelia.app.http.data.ResponseEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseHttpPacket extends ProtocolPacket {

	public static final int RESPONSE_ERROR_NETWORK = -2;

	public static final int RESPONSE_DATA_FORMAT_ERROR = 0;

	public static final int SEND_REQUEST_ERROR = 0;

	protected static final String RESPONSE_KEY = "r";

	private int errorCode;
	private String errorMsg;
	/**
	 * An AtomicBoolean, so the flag set by an observer callback stays visible to readers even if
	 * they run on different threads.
	 */
	private final AtomicBoolean httpAccessError = new AtomicBoolean(false);

	protected String jsonData;

	/**
	 * Starts as a DummyTask so a Task can be read before any request is sent; deallocTask sets it
	 * to null once the packet fires.
	 */
	protected Task task = new DummyTask();

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public boolean getHttpAccessError() {
		return httpAccessError.get();
	}

	public String getJsonData() {
		return jsonData;
	}

	public Task sendHttpRequestForBinary(final String postDataString) {
		try {
			// On success the accessor's Task replaces the field; on an exception the catch records
			// SEND_REQUEST_ERROR and fires, which nulls task, so the caller gets null back.
			task = AppHttpUrlAccessor.get().getBinaryData(getHttpBinaryURLRoot() + getHttpURL(), postDataString,
					new BytesResponseObserver());
		} catch (Exception excep) {
			Logs.error("[http request error]" + "->" + getHttpBinaryURLRoot() + getHttpURL() + " : "
					+ excep.getMessage());
			onError(SEND_REQUEST_ERROR, excep.getMessage());
			fireAndDeallocTask();
		}

		return task;
	}

	public Task sendHttpRequestForJson(final String postDataString) {
		// Defaults to a post with no attached files.
		return sendHttpRequestForJson(postDataString, "post", null);
	}

	public Task sendHttpRequestForJsonEx(final String url) {
		// Here the argument is a full URL, sent as a get with no files.
		return sendHttpRequestForJsonEx(url, "get", null);
	}

	public Task sendHttpRequestForJson(final String postDataString, final String type) {
		return sendHttpRequestForJson(postDataString, type, null);
	}

	public Task sendHttpRequestForJsonEx(final String url, final String type) {
		return sendHttpRequestForJsonEx(url, type, null);
	}

	/**
	 * Takes a full URL plus a body, sent as a post with no files.
	 */
	public Task sendHttpRequestForJsonEx1(final String url, final String postDataString) {
		return sendHttpRequestForJsonEx1(url, postDataString, "post", null);
	}

	public Task sendHttpRequestForJson(final String postDataString, final String type,
			final List<BinaryRawData> fileList) {
		try {
			Logs.debug("[http request]" + "->" + getHttpBinaryURLRoot() + getHttpURL() + " : " + postDataString);
			task = AppHttpUrlAccessor.get().getJsonData(getHttpJsonURLRoot() + getHttpURL(), postDataString, type,
					fileList, new JsonResponseObserver());
		} catch (Exception excep) {
			Logs.error("[http request error]" + "->" + getHttpJsonURLRoot() + getHttpURL() + " : "
					+ excep.getMessage());
			onError(SEND_REQUEST_ERROR, excep.getMessage());
			fireAndDeallocTask();
		}

		return task;
	}

	public Task sendHttpRequestForJsonEx(final String url, final String type, final List<BinaryRawData> fileList) {
		try {
			Logs.debug("[http request]" + "->" + url);
			// The url is used exactly as given, without the JSON root or getHttpURL(), and no body
			// is sent.
			task = AppHttpUrlAccessor.get().getJsonData(url, null, type, fileList, new JsonResponseObserver());
		} catch (Exception excep) {
			Logs.error("[http request error]" + "->" + getHttpJsonURLRoot() + getHttpURL() + " : "
					+ excep.getMessage());
			onError(SEND_REQUEST_ERROR, excep.getMessage());
			fireAndDeallocTask();
		}

		return task;
	}

	public Task sendHttpRequestForJsonEx1(final String url, final String postDataString, final String type,
			final List<BinaryRawData> fileList) {
		try {
			Logs.debug("[http request]" + "->" + getHttpBinaryURLRoot() + getHttpURL() + " : " + postDataString);
			// Combines the full URL of the Ex form with a posted body, so getHttpURL() plays no
			// part in the address.
			task = AppHttpUrlAccessor.get().getJsonData(url, postDataString, type, fileList, new JsonResponseObserver());
		} catch (Exception excep) {
			Logs.error("[http request error]" + "->" + getHttpJsonURLRoot() + getHttpURL() + " : "
					+ excep.getMessage());
			onError(SEND_REQUEST_ERROR, excep.getMessage());
			fireAndDeallocTask();
		}

		return task;
	}

	public void setErrorCode(final int errCode) {
		errorCode = errCode;
	}

	public void setErrorMsg(final String errMsg) {
		errorMsg = errMsg;
	}

	public void setHttpAccessError(final boolean error) {
		httpAccessError.set(error);
	}

	public void setJsonData(final String jsonData) {
		this.jsonData = jsonData;
	}

	protected void deallocTask() {
		task = null;
	}

	/**
	 * Firing comes before clearing, so task reads null once the packet has fired.
	 */
	protected void fireAndDeallocTask() {
		fire();
		deallocTask();
	}

	protected abstract String getHttpURL();

	protected String getHttpBinaryURLRoot() {
		return AppHttpContants.HTTP_REQUEST_URL_BINARY_ROOT;
	}

	protected String getHttpJsonURLRoot() {
		return AppHttpContants.HTTP_REQUEST_URL_JSON_ROOT;
	}

	/**
	 * Setting the access-error flag together with code and message lets subclasses branch on
	 * getHttpAccessError alone.
	 */
	protected void onError(int errorCode, String errorMsg) {
		setHttpAccessError(true);
		setErrorCode(errorCode);
		setErrorMsg(errorMsg);
	}

	protected void onGetBinaryResponse(final BytesResponseEntity responseEntity) {
	}

	/**
	 * The default handling keeps the raw content string, which getJsonData later returns.
	 */
	protected void onGetJsonResponse(final ResponseEntity responseEntity) {
		jsonData = responseEntity.getContent();
	}

	private class BytesResponseObserver extends AppHttpRequestObserver<BytesResponseEntity> {
		@Override
		public void onFailed(final int errorCode, final String errorMsg) {
			Logs.error("[http response]-" + "<" + getHttpBinaryURLRoot() + getHttpURL() + ", errorCode : " + errorCode
					+ ", message: " + errorMsg);
			BaseHttpPacket.this.onError(errorCode, errorMsg);
			fireAndDeallocTask();
		}

		@Override
		public void onFinished(final BytesResponseEntity responseEntity) {
			// A null entity skips the hook and does not fire, so task is kept.
			if (responseEntity != null) {
				onGetBinaryResponse(responseEntity);
				responseEntity.setCachedData(false);
				fireAndDeallocTask();
			}
		}
	}

	private class JsonResponseObserver extends AppHttpRequestObserver<ResponseEntity> {

		/**
		 * Volatile flag shared by onData and onFinished; if onData already handled the data,
		 * onFinished skips the hook but still fires.
		 */
		private volatile boolean hasParsed = false;

		@Override
		public void onData(final ResponseEntity data) {
			Logs.info("[http response]" + "-" + "<" + getHttpJsonURLRoot() + getHttpURL() + " : " + data.getContent());
			onGetJsonResponse(data);
			hasParsed = true;
		}

		@Override
		public void onFailed(final int errorCode, final String errorMsg) {
			Logs.error("[http response]-" + "<" + getHttpJsonURLRoot() + getHttpURL() + ", errorCode : " + errorCode
					+ ", message: " + errorMsg);

			// Substitute a network-error payload so listeners still receive a response
			ResponseEntity responseEntity = new ResponseEntity();
			// The substitute content carries RESPONSE_ERROR_NETWORK (-2) as its code, so readers
			// of jsonData see a failure code.
			String CachedStr = "\"code\":" + RESPONSE_ERROR_NETWORK + ",\"msg\":\"服务端不给力\",\"data\":\"";
			responseEntity.setContent(CachedStr);
			onGetJsonResponse(responseEntity);

			// Runs after the substitute is stored, so jsonData holds the substitute while the
			// error fields hold the real failure code and message.
			BaseHttpPacket.this.onError(errorCode, errorMsg);
			fireAndDeallocTask();
		}

		@Override
		public void onFinished(final ResponseEntity responseEntity) {
			if (!hasParsed) {
				hasParsed = true;
				onGetJsonResponse(responseEntity);
			}
			// Resets the cached flag after handling, then fires whether or not onData had already
			// stored the content.
			responseEntity.setCachedData(false);
			fireAndDeallocTask();
		}
	}
}
