/*
 * Singleton that routes media file operations to storage accessors and runs writes on worker
 * threads instead of the caller's. init builds the accessors, the worker pool and a message
 * listener, and the other methods rely on these being set. Incoming APK and image data from the
 * listener become queued writes. APK writes go to the external accessor when it exists and
 * otherwise to internal storage. Image writes, existence checks, deletion and clearing use
 * internal storage, and results reach callers through AppFileObserver callbacks.
 */
package com.torbelia.app.file;

import android.os.Environment;
import android.util.Log;

import com.go.core.common.Observer;
import com.go.core.data.BinaryRawData;
import com.go.core.logging.Logs;
import com.go.core.protocol.listener.MessageListenerManager;
import com.go.core.threads.FutherExcutors;
import com.go.core.threads.NamedThreadFactory;
import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.commons.AppMessageListenerAdapter;
import com.torbelia.app.file.impl.AppDefaultFileAccessor;
import com.torbelia.app.file.impl.AppSdCardFileAccessor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public class AppFileManager {
	
	/**
	 * Read by init, which sets it to false on its internal-storage branch, so a true value
	 * survives only when an external directory is available.
	 */
	public static boolean USE_SD_CARD_FOR_STORAGE = false;

	private static AppFileManager instance;

	/**
	 * Set by init only when the external storage directory exists; when non-null it selects
	 * external storage for APK writes and APK paths.
	 */
	private AppSdCardFileAccessor externalFileAccessor;

	private AppFileAccessor defaultFileAccessor;

	protected Executor fileExecutor;
	
	private BlockingQueue<Runnable> fileOperationQueue;

	/**
	 * Lazily creates the single instance, and synchronized so concurrent first calls share one
	 * object; it is not usable until init runs.
	 */
	public static synchronized AppFileManager get() {
		if (instance == null) {
			instance = new AppFileManager();
		}

		return instance;
	}

	private AppFileManager() {
		
	}

	/**
	 * Any exception, such as the one from a null accessor before init, is logged and the method
	 * returns false.
	 */
	public boolean checkImageFileExit(String fileName) {
		boolean ret = false;
		try {
			ret = defaultFileAccessor.checkBinaryFileExist(fileName, AppFileConstants.GW_IMAGE_TAG);
		} catch (Exception ex) {
			Logs.error(ex.toString());
		}
		return ret;
	}
	
    public void clearAllFiles() {
		defaultFileAccessor.clearAllFiles();
	}
    
    public void deleteFile(String fileName) {
    	defaultFileAccessor.deleteFile(fileName);
    }
	
	/**
	 * Builds the path without checking that the file exists. A name holding a separator, or equal
	 * to . or .., returns an empty string, while null passes and is appended as "null". Example:
	 * with an external accessor and "a.apk", the result is the canonical external dir, then
	 * /com.torbelia.app.apk/a.apk.
	 */
	public String getApkFilePath(String apkName) {
		String ret = "";
		if (apkName != null && !isPlainFileName(apkName)) {
			Logs.error("Invalid apk file name: " + apkName);
			return ret;
		}
		File rootPath = Environment.getExternalStorageDirectory();
		try {
			String path ;
	    	if (externalFileAccessor != null) {
	    		path = rootPath.getCanonicalPath() + AppFileConstants.PATH_SEP + AppFileConstants.GW_APK_DATA_PATH + AppFileConstants.PATH_SEP;
	    	} else {
	    		// The internal case uses the app files directory itself, with no APK subdirectory.
	    		path = AppContextUtil.getSharedContext().getFilesDir().getAbsolutePath() + AppFileConstants.PATH_SEP ;
	    	}
		    ret = path + apkName;
		} catch (IOException exc) {
			Log.e("fileMamnager", exc.getMessage());
		}
		return ret;
	}
	
	public void init() {
		File sdCard = Environment.getExternalStorageDirectory();
		// The internal accessor is created only on this branch, that is when the flag is false or
		// there is no external directory.
		if (!USE_SD_CARD_FOR_STORAGE || sdCard == null) {
			if(sdCard != null && sdCard.exists()) {
				externalFileAccessor = new AppSdCardFileAccessor();
			}
			defaultFileAccessor = new AppDefaultFileAccessor();
			USE_SD_CARD_FOR_STORAGE = false;
		}
		// Pending writes wait here; the queue's capacity is Integer.MAX_VALUE.
		fileOperationQueue = new LinkedBlockingQueue<Runnable>();
		fileExecutor = FutherExcutors.newFixedThreadPool(
				AppFileConstants.FILE_THREAD_POOL_SIZE, 
				new NamedThreadFactory(AppFileConstants.FILE_OPERATION_EXECUTOR_NAME),
				fileOperationQueue);
		MessageListenerManager.get().addListener(new FileMessageLisenter());
	}
	
	/**
	 * A null observer still writes, with no callbacks; data whose observer is not an
	 * AppFileObserver is not written at all.
	 */
	private class FileMessageLisenter extends AppMessageListenerAdapter {
		
		@Override
		public void onReceiveGwApkInstallData(BinaryRawData data,
				final Observer observer) {
			if(observer == null) {
				writeGwApkFile(data, null);
			} else if (observer instanceof AppFileObserver) {
				AppFileObserver fileObserver = (AppFileObserver)observer;
				writeGwApkFile(data, fileObserver);
			}
			
		}
		
		@Override
		public void onReceiveImageFile(BinaryRawData data, final Observer observer) {
			if(observer == null) {
				writeGwImageFile(data, null);
			} else if (observer instanceof AppFileObserver) {
				AppFileObserver fileObserver = (AppFileObserver)observer;
				writeGwImageFile(data, fileObserver);
			}
			
		}
	}
	
	/**
	 * Accepts only a bare name: "a.jpg" passes, "x/a.jpg" fails, as do . and .., either slash, and
	 * any name File would not return unchanged as its last element. Throws on null.
	 */
	private static boolean isPlainFileName(String name) {
		return !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.equals(new File(name).getName());
	}

	/**
	 * Runs on a pool thread. The name check is skipped when data or its name is null or empty, so
	 * the accessor handles those cases; the default accessor reports them as failures. A rejected
	 * name posts the failure callback through UiThreadRunnableThrower.
	 */
	public void writeGwApkFile(final BinaryRawData data, final AppFileObserver observer) {
		fileExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (data != null && data.getFileName() != null && !data.getFileName().isEmpty()
						&& !isPlainFileName(data.getFileName())) {
					Logs.error("Invalid apk file name: " + data.getFileName());
					if (observer != null) {
						UiThreadRunnableThrower.doThrow(new Runnable() {
							@Override
							public void run() {
								observer.onWriteBinaryDataIntoFileFailed("Invalid file name");
							}
						});
					}
					return;
				}
				if (externalFileAccessor != null) {
					externalFileAccessor.writeBinaryFile(data, observer,
							AppFileConstants.GW_APK_TAG);
				} else {
					defaultFileAccessor.writeBinaryFile(data, observer, AppFileConstants.GW_APK_TAG);
					
				}

			}
		});
	}
	
	/**
	 * Images always go to internal storage, with no name check here.
	 */
	public void writeGwImageFile(final BinaryRawData data, final AppFileObserver observer) {
		fileExecutor.execute(new Runnable() {
			@Override
			public void run() {
					defaultFileAccessor.writeBinaryFile(data, observer,
							AppFileConstants.GW_IMAGE_TAG);
					
				

			}
		});
	}
}
