/*
 * Callbacks for file results: a success callback for each media kind, a shared write-failure
 * callback, and callbacks for a finished read and a failed read.
 */
package com.torbelia.app.file;

import com.go.core.common.Observer;
import com.go.core.data.BinaryRawData;

public interface AppFileObserver extends Observer {
	
	public void onWriteGwVoiceDataIntoFile();
	
	public void onWriteGwImageDataIntoFile();
	
	public void onWriteGwApkDataIntoFile();
	
	public void onWriteBinaryDataIntoFileFailed(String reason);
	
	public void onReadGwVoiceDataFailed(String reason);
	
	public void onReadBinaryDataFromFile(BinaryRawData binaryData);
	
}
