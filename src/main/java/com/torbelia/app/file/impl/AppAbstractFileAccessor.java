/*
 * Base for file accessors: subclasses supply reading and writing, and the helpers here turn a tag
 * into a directory, a stored file name and a success callback. Observer callbacks are posted
 * through UiThreadRunnableThrower. Tags are compared ignoring case, and a null or unknown tag
 * gives an empty path or name, a null directory and no callback. The existence check returns false
 * unless a subclass overrides it.
 */
package com.torbelia.app.file.impl;

import com.go.core.data.BinaryRawData;
import com.go.core.logging.Logs;
import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.file.AppFileAccessor;
import com.torbelia.app.file.AppFileConstants;
import com.torbelia.app.file.AppFileObserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AppAbstractFileAccessor implements AppFileAccessor {

	/**
	 * Size of each chunk a read copies into memory: 1 MiB.
	 */
	protected static final int READ_BUFFER_SIZE = 1 * 1024 * 1024;
	
	public abstract void readBinaryFile(String fileName, final AppFileObserver observer, String tag);
	
	public abstract void writeBinaryFile(BinaryRawData data, final AppFileObserver observer, String tag);
	
	public boolean checkBinaryFileExist(String fileName, String tag) { return false; }
	
	/**
	 * Uses the voice read-failure callback whatever the tag was; the observer must not be null, or
	 * the posted task throws when it runs.
	 */
	protected void notiyfNotFindTargetFile(final AppFileObserver observer) {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				observer.onReadGwVoiceDataFailed("No binary File");
				
			}
		});
	}
	
	/**
	 * Posts only the callback that matches the tag; an unknown tag posts nothing.
	 */
	protected void notifyObserverByTag(final AppFileObserver observer, String tag) {
		// writes may be requested without an observer
		if(observer == null) {
			return;
		}
		if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_VOICE_TAG)) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					observer.onWriteGwVoiceDataIntoFile();
				}
			});
		} else if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_IMAGE_TAG)) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					observer.onWriteGwImageDataIntoFile();
				}
			});
		} else if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_APK_TAG)) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					observer.onWriteGwApkDataIntoFile();
				}
			});
		}
	}
	
	/**
	 * Returns the canonical root, the tag's directory and a trailing separator, so root /data/x
	 * with the image tag gives /data/x/com.torbelia.app.image/. An I/O error or an unknown tag
	 * returns an empty string.
	 */
	protected String getTargetPath(File rootPath, String tag) {
		String path = "";
		try {
			if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_VOICE_TAG)) {
				path = rootPath.getCanonicalPath() + AppFileConstants.PATH_SEP + AppFileConstants.GW_VOICE_DATA_PATH + AppFileConstants.PATH_SEP;
			} else if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_IMAGE_TAG)) {
			    path = rootPath.getCanonicalPath() + AppFileConstants.PATH_SEP + AppFileConstants.GW_IMAGE_DATA_PATH + AppFileConstants.PATH_SEP;
		    } else if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_APK_TAG)) {
		    	path = rootPath.getCanonicalPath() + AppFileConstants.PATH_SEP + AppFileConstants.GW_APK_DATA_PATH + AppFileConstants.PATH_SEP;
		    }
		} catch (IOException ex) {
			Logs.error(ex.toString());
		}
		return path;
	}
	
	/**
	 * Voice names get .mp3 appended, so "a" becomes "a.mp3"; image and APK names are kept as
	 * given, and any other tag gives an empty string.
	 */
	protected String getTargetFileName(String originName, String tag) {
		String fileName = "";
		try {
			if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_VOICE_TAG)) {
				fileName = originName + AppFileConstants.GW_VOICE_FILE_POSTFIX;
			} else if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_IMAGE_TAG)) {
			    fileName = originName;
		    } else if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_APK_TAG)) {
		    	fileName = originName;
		    }
		} catch (Exception ex) {
			Logs.error(ex.toString());
		}
		return fileName;
	}
	
	/**
	 * Has no APK branch, so the APK tag returns null, just as an unknown tag does.
	 */
	protected File getMediaFileByTag(File rootPath, String tag) {
		File mediaDir = null;
		if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_VOICE_TAG)) {
			mediaDir = new File(rootPath, AppFileConstants.GW_VOICE_DATA_PATH);
		} else if(tag != null && tag.equalsIgnoreCase(AppFileConstants.GW_IMAGE_TAG)) {
			mediaDir = new File(rootPath, AppFileConstants.GW_IMAGE_DATA_PATH);
	    }
		return mediaDir;
	}
	
	/**
	 * Closes each non-null stream on its own, so a failure on one is logged and does not stop the
	 * other from closing; either argument may be null.
	 */
	protected void closeInputResource(FileInputStream fis, DataInputStream dis) {
		if(fis != null) {
			try {
				fis.close();
			} catch (IOException ex) {
				Logs.error(ex.toString());
			}
		}
		if(dis != null) {
			try {
				dis.close();
			} catch (IOException ex) {
				Logs.error(ex.toString());
			}
		}
	}
	
	/**
	 * Same pattern for output: each non-null stream is closed separately, and errors are only
	 * logged.
	 */
	protected void closeOutputResource(FileOutputStream fos, DataOutputStream dos) {
		if(fos != null) {
			try {
				fos.close();
			} catch (IOException ex) {
				Logs.error(ex.toString());
			}
		}
		if(dos != null) {
			try {
				dos.close();
			} catch (IOException ex) {
				Logs.error(ex.toString());
			}
		}
	}
	
}
