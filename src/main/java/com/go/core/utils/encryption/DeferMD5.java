/*
 * Contract with one md5 method that maps an input string to a result string.
 */
package com.go.core.utils.encryption;

public interface DeferMD5 {
	public String md5(String originStr);
}
