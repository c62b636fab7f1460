/*
 * Declares binary file operations that take a tag naming the kind of media; reads and writes
 * report their results through an AppFileObserver rather than a return value.
 */
package com.torbelia.app.file;

import com.go.core.data.BinaryRawData;

public interface AppFileAccessor {
	
	public void readBinaryFile(String fileName, final AppFileObserver observer, String tag);
	
	public void writeBinaryFile(BinaryRawData data, final AppFileObserver observer, String tag);
	
	public boolean checkBinaryFileExist(String fileName, String tag);
	
	public void deleteFile(String fileName);
	
	public int getAllFilesNumber();
	
    public void clearAllFiles();
	
}
