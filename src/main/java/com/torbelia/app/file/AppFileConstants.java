/*
 * Shared storage constants: a directory name, file suffix and tag for each media kind, the
 * platform separators, and the size and thread name of the file worker pool.
 */
package com.torbelia.app.file;

public class AppFileConstants {
	
	public static final String LINE_SEP = System.getProperty("line.separator");
	
	public static final String PATH_SEP = System.getProperty("file.separator");

	/**
	 * The accessors append this suffix only for the voice tag; image and APK names are stored as
	 * given.
	 */
	public static final String GW_VOICE_FILE_POSTFIX = ".mp3";
	
	public static final String GW_VOICE_DATA_PATH = "com.torbelia.app.voice";
	
	public static final String GW_VOICE_TAG = "gw-voice";
	
	public static final String GW_IMAGE_FILE_POSTFIX = ".jpg";
	
	public static final String GW_IMAGE_DATA_PATH = "com.torbelia.app.image";
	
	public static final String GW_IMAGE_TAG = "gw-image";
	
	public static final String GW_APK_DATA_PATH = "com.torbelia.app.apk";
	
	public static final String GW_APK_TAG = "gw-apk";
	
	public static final String GW_APK_FILE_POSTFIX = ".apk";
	
	public static final int FILE_THREAD_POOL_SIZE = 2;
	
	public static final String FILE_OPERATION_EXECUTOR_NAME = "file excutor";
}
