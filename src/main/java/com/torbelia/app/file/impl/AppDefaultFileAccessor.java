/*
 * File accessor backed by the app's private files directory, taken from the shared Context. Reads
 * load a whole file into memory, writes go to a temporary file that is then renamed, and clear,
 * count and delete scan the directory. Every file sits in one flat directory, so the tag changes
 * only the stored name and never the location. Observer results are posted through
 * UiThreadRunnableThrower, while the check, clear, count and delete methods log errors and do not
 * throw.
 */
package com.torbelia.app.file.impl;

import android.content.Context;
import android.util.Log;

import com.go.core.data.BinaryRawData;
import com.go.core.logging.Logs;
import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.file.AppFileObserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppDefaultFileAccessor extends AppAbstractFileAccessor {

    private static final String TAG = AppDefaultFileAccessor.class.getName();
	
	/**
	 * Opens the tag's mapped name, so voice "a" opens "a.mp3", but the returned data keeps the
	 * name as given. A missing file or a read error posts the read-failure callback, so the
	 * observer must not be null.
	 */
	@Override
	public void readBinaryFile(String fileName, final AppFileObserver observer, String tag) {
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			String targetFileName = getTargetFileName(fileName, tag);
			fis = AppContextUtil.getSharedContext().openFileInput(targetFileName);
		    dis = new DataInputStream(fis);
			byte[] readBuffer = new byte[READ_BUFFER_SIZE];
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    int count;
		    // Copies 1 MiB chunks until the end of the stream so the whole file ends up in one
		    // array.
		    while((count = dis.read(readBuffer)) != -1) {
		        bos.write(readBuffer, 0, count);
		    }
		    final BinaryRawData data = new BinaryRawData(fileName, bos.toByteArray());
		    UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					observer.onReadBinaryDataFromFile(data);
				}
			});
		} catch (IOException ex) {
			Logs.error(ex.toString());
			notiyfNotFindTargetFile(observer);
		} finally {
			closeInputResource(fis, dis);
		}
	}

	/**
	 * Null data, null bytes, or a null or empty name skip the write and post a failure when an
	 * observer is given; an empty byte array still writes an empty file.
	 */
	@Override
	public void writeBinaryFile(BinaryRawData data, final AppFileObserver observer, String tag) {
		if(data != null && data.getData() != null && data.getFileName() != null && !data.getFileName().isEmpty()) {
			String targetFileName = getTargetFileName(data.getFileName(),tag);
			FileOutputStream fos = null;
			DataOutputStream dos = null;
			// Set only after the rename succeeds, and it alone decides which callback is posted.
			boolean written = false;
			try {
				Context context = AppContextUtil.getSharedContext();
				// With no Context nothing is written, and the failure callback follows.
				if(context != null) {
					try {
						// written whole under a name of its own, then renamed in place: downloads of one
						// image may write it at the same time as it is read
						File part = File.createTempFile("part", null, context.getFilesDir());
						fos = new FileOutputStream(part);
				        dos = new DataOutputStream(fos);
				        dos.write(data.getData());
						dos.flush();
						// If the rename fails, the temporary file is deleted and the write is
						// reported as failed.
						if(!part.renameTo(context.getFileStreamPath(targetFileName))) {
							part.delete();
							throw new IOException("Can not rename file " + targetFileName);
						}
						written = true;
					} catch (Exception ex) {
						Log.e(TAG,ex.toString());
					}
				}
			} catch (Exception ex) {
				Logs.error(ex.toString());
			} finally {
				closeOutputResource(fos, dos);
			}
				
			if(written) {
				notifyObserverByTag(observer, tag);
			} else if(observer != null) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						observer.onWriteBinaryDataIntoFileFailed("Can not write binary data");
					}
				});
			}
		} else if(observer != null) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					observer.onWriteBinaryDataIntoFileFailed("Can not get binary data");
					
				}
			});
		}
	}

	/**
	 * A file counts as present when it opens for reading under the tag's mapped name; any failure,
	 * including a missing file or a null Context, returns false.
	 */
	@Override
	public boolean checkBinaryFileExist(String fileName, String tag) {
		boolean ret = true;
		FileInputStream fis = null;
		try {
			String targetFileName = getTargetFileName(fileName, tag);
			fis = AppContextUtil.getSharedContext().openFileInput(targetFileName);
			if(fis == null) {
				ret = false;
			}
		} catch (Exception ex) {
			Log.e(TAG,ex.toString());
			ret = false;
		} finally {
			closeInputResource(fis, null);
		}
		return ret;
	}

	/**
	 * Deletes every entry in the files directory, including files of all tags and leftover
	 * temporary files; a failed delete is ignored.
	 */
	@Override
	public void clearAllFiles() {
		try{
			Context context = AppContextUtil.getSharedContext();
			File fileDir = context.getFilesDir();
			if(fileDir.isDirectory()) {
				File[] files = fileDir.listFiles();
				for(File file: files) {
					file.delete();
				}
			}
		}catch (Exception ex) {
			Log.e(TAG,ex.toString());
		}
	}

	/**
	 * Counts every entry in the files directory, temporary files included; on any error it returns
	 * 0.
	 */
	@Override
	public int getAllFilesNumber() {
		int fileNum = 0;
		try{
			Context context = AppContextUtil.getSharedContext();
			File fileDir = context.getFilesDir();
			if(fileDir.isDirectory()) {
				File[] files = fileDir.listFiles();
				fileNum = files.length;
			}
		}catch (Exception ex) {
			Log.e(TAG,ex.toString());
		}
		return fileNum;
	}

	/**
	 * Compares the exact stored name with no tag mapping, so a voice file needs its .mp3 suffix.
	 * At most one file is deleted, and an unknown name does nothing.
	 */
	@Override
	public void deleteFile(String fileName) {
		try{
			Context context = AppContextUtil.getSharedContext();
			File fileDir = context.getFilesDir();
			if(fileDir.isDirectory()) {
				File[] files = fileDir.listFiles();
				for(File file: files) {
					String fileNameByDevice = file.getName();
					if(fileNameByDevice.equals(fileName)) {
						file.delete();
						break;
					}
				}
			}
		}catch (Exception ex) {
			Log.e(TAG,ex.toString());
		}
	}

}
