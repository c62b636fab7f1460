package com.torbelia.app.http.data;

/**
 * The response of a binary request: the raw bytes of the body instead of its text.
 */
public class BytesResponseEntity extends ResponseEntity {

	private byte[] bytesContent;

	public byte[] getBytesContent() {
		return bytesContent;
	}

	public void setBytesContent(byte[] bytesContent) {
		this.bytesContent = bytesContent;
	}
}
