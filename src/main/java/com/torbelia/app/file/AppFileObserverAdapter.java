/*
 * Implements every AppFileObserver callback as an empty method, so a caller can extend it and
 * override only the results it handles.
 */
package com.torbelia.app.file;

import com.go.core.data.BinaryRawData;

public class AppFileObserverAdapter implements AppFileObserver {

	@Override
	public void onWriteGwVoiceDataIntoFile() {
		
	}

	@Override
	public void onWriteGwImageDataIntoFile() {
		
	}
	
	@Override
	public void onWriteGwApkDataIntoFile() {
		
	}
	
	@Override
	public void onWriteBinaryDataIntoFileFailed(String reason) {
		
	}

	@Override
	public void onReadGwVoiceDataFailed(String reason) {
		
	}

	@Override
	public void onReadBinaryDataFromFile(BinaryRawData binaryData) {
		
	}
	
	

}
