/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as hex.
 */
package com.go.core.utils.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
 */
public class DeferMD5Impl implements DeferMD5 {

	private static final DeferMD5Impl INSTANCE = new DeferMD5Impl();

	public static DeferMD5 get() {
		return INSTANCE;
	}

	@Override
	public String md5(String originStr) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(originStr.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff reads the byte as 0 to 255, and %02x pads to two digits, so 16
				// bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
