package com.go.core.utils;

/**
 * Null-safe string checks and comparisons.
 */
public final class Strings {

	private Strings() {
	}

	public static boolean notNullOrEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean nullOrEmpty(String s) {
		return !notNullOrEmpty(s);
	}

	/**
	 * XML names: equal when both are the same text, never when either is null or empty.
	 */
	public static boolean equalNames(String a, String b) {
		return notNullOrEmpty(a) && a.equals(b);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
