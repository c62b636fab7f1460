/*
 * Shared HTTP settings for the app: address roots for binary, JSON, static image and avatar
 * requests, plus the key names and the timeout values.
 */
package com.torbelia.app.http;

public class AppHttpContants {
	/**
	 * The address roots are non-final statics, so other code can reassign them at runtime, while
	 * the key names and timeouts are final.
	 */
	public static String HTTP_REQUEST_URL_BINARY_ROOT = "https://cdn.app.example/";
	public static String HTTP_REQUEST_URL_JSON_ROOT = "https://client.app.example/";
	public static final String TOKEN_KEY = "token";
	public static final String DATA_KEY = "data";
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	public static final int READ_TIMEOUT = 20 * 1000;

	public static String HTTP_REQUEST_URL_ROOT_STATIC_IMAGE = "https://cdn.app.example/";
	public static String AVATAR_URL_PREFIX = "https://client.app.example/";
}
