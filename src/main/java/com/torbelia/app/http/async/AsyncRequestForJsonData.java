/*
 * Fetches text responses and decodes them as UTF-8 into a ResponseEntity. executeRequest reads
 * params as URL, JSON body and method name. A method of "get" in any case sends a plain GET;
 * anything else, including no method, sends a POST with the JSON and the attachments given to the
 * constructor. Unlike the binary request, exceptions propagate to AsyncRequest.doInBackground and
 * reach the observer as onFailed(-2, ...). The connection is disconnected in finally on every
 * path.
 */
package com.torbelia.app.http.async;

import com.go.core.data.BinaryRawData;
import com.torbelia.app.commons.AppByteUtil;
import com.torbelia.app.http.AppHttpRequestObserver;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.data.ResponseEntity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AsyncRequestForJsonData extends AsyncRequest<String, Integer, ResponseEntity> {
	/**
	 * Used only on the POST path; a GET ignores it.
	 */
	protected List<BinaryRawData> binaryRawDataList = null;
	public AsyncRequestForJsonData(AppHttpRequestObserver<ResponseEntity> observer,List<BinaryRawData> binaryDataList) {
		super(observer);
		binaryRawDataList  = binaryDataList;
	}

	private ResponseEntity getMetohdForJson(String strUrl) throws Exception {
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(strUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			AppHttpUrlRequestCreator.createHttpGetRequest(httpUrlConnection);
			ResponseEntity responseEntity = new ResponseEntity();
			String response = new String(AppByteUtil.readHttpURLConnectionBytes(httpUrlConnection), "UTF-8");
			responseEntity.setContent(response);
			return responseEntity;
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	private ResponseEntity postWithUploadBinaryAndJson(String strUrl, String strJson) throws Exception {
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(strUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			AppHttpUrlRequestCreator.createHttpPostRequest(strJson, httpUrlConnection, binaryRawDataList, true);
			ResponseEntity responseEntity = new ResponseEntity();
			String response = new String(AppByteUtil.readHttpURLConnectionBytes(httpUrlConnection), "UTF-8");
			responseEntity.setContent(response);
			return responseEntity;
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	@Override
	protected ResponseEntity executeRequest(String... params) throws Exception {
		ResponseEntity entity = null;
		if (!isCancelled() && params != null) {
			String strUrl = params[0];
			// A missing JSON argument becomes "" rather than null before it is passed to the POST.
			String strJson = "";
			if (params.length > 1) {
				strJson = params[1];
			}
			String method = "";
			if(params.length > 2){
				method = params[2];
			}
			// For example, (url, "{}", "GET") sends a GET and ignores "{}", while (url, "{}") has
			// method "" and sends a POST.
			if ("get".equalsIgnoreCase(method)) {
				entity = getMetohdForJson(strUrl);
			}else {
				entity = postWithUploadBinaryAndJson(strUrl, strJson);
			}

		}
		return entity;
	}

}
