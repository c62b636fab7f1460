/*
 * Downloads a binary from a caller-given URL and hands it to a MessageListener as install data,
 * together with the caller's AppFileObserver. The bytes arrive through onGetBinaryResponse and are
 * wrapped under binaryName.
 */
package com.torbelia.app.http.packet;

import android.util.Log;

import com.go.core.data.BinaryRawData;
import com.go.core.logging.Logs;
import com.go.core.protocol.listener.MessageListener;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.data.BytesResponseEntity;

public class GetHttpApkBinaryPacket extends BaseHttpPacket {

	private static final String TAG = GetHttpApkBinaryPacket.class.getName();

	private BinaryRawData data;

	private final String binaryName;

	private final String binaryUrl;

	private final AppFileObserver observer;

	public GetHttpApkBinaryPacket(final String binaryUrl, final String binaryName, final AppFileObserver observer) {
		this.observer = observer;
		this.binaryUrl = binaryUrl;
		this.binaryName = binaryName;
	}

	public BinaryRawData getData() {
		return data;
	}

	public AppFileObserver getObserver() {
		return observer;
	}

	/**
	 * On an access error the listener is not called, only a log line is written, so the observer
	 * hears nothing of the failure here.
	 */
	public void onEvent(final MessageListener listener) {
		if (getHttpAccessError()) {
			Log.e(TAG, "Http error");
		} else {
			listener.onReceiveGwApkInstallData(data, observer);
		}
	}

	public void setData(final BinaryRawData data) {
		this.data = data;
	}

	protected String getHttpURL() {
		return binaryUrl;
	}

	/**
	 * If wrapping throws, data stays unchanged and no access error is recorded, so onEvent still
	 * forwards it.
	 */
	protected void onGetBinaryResponse(final BytesResponseEntity responseEntity) {
		try {
			setData(new BinaryRawData(binaryName, responseEntity.getBytesContent()));
		} catch (final Exception ex) {
			Logs.error(ex.toString());
		}
	}
}
