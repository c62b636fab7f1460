/*
 * Downloads an image from a caller-given URL and reports it to a MessageListener with the caller's
 * AppFileObserver. The bytes arrive through onGetBinaryResponse and are wrapped under binaryName.
 */
package com.torbelia.app.http.packet;

import com.go.core.data.BinaryRawData;
import com.go.core.logging.Logs;
import com.go.core.protocol.listener.MessageListener;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.data.BytesResponseEntity;

public class GetHttpImageBinaryPacket extends BaseHttpPacket {

	private BinaryRawData data;

	private final String binaryName;

	private final String binaryUrl;

	private final AppFileObserver observer;

	public GetHttpImageBinaryPacket(final String binaryUrl, final String binaryName, final AppFileObserver observer) {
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
	 * Failures reach the listener through onReceiveImageFileFailed with the code and message
	 * stored by onError.
	 */
	public void onEvent(final MessageListener listener) {
		if (getHttpAccessError()) {
			listener.onReceiveImageFileFailed(getErrorCode(), getErrorMsg());
		} else {
			listener.onReceiveImageFile(data, observer);
		}
	}

	public void setData(final BinaryRawData data) {
		this.data = data;
	}

	protected String getHttpURL() {
		return binaryUrl;
	}

	/**
	 * A wrapping exception is only logged, so data may stay null while onEvent still takes the
	 * success branch.
	 */
	protected void onGetBinaryResponse(final BytesResponseEntity responseEntity) {
		try {
			setData(new BinaryRawData(binaryName, responseEntity.getBytesContent()));
		} catch (final Exception ex) {
			Logs.error(ex.toString());
		}
	}
}
