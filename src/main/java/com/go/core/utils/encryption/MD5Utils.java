/*
 * Static helper that hands the string to the DeferMD5 returned by DeferMD5Impl.get().
 */
package com.go.core.utils.encryption;

public class MD5Utils {
	public static String md5Encrypt(String originStr){
		DeferMD5 deferMD5 = DeferMD5Impl.get();
		return  deferMD5.md5(originStr);
	}
}
