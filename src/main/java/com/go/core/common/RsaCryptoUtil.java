/*
 * Static facade over one shared RsaCryptoDef: each helper forwards its arguments unchanged to the
 * current implementation and returns its result. setRsaCrypto replaces that implementation for
 * every caller in the process, including Authentication; until then it is a RsaCrytoImpl.
 */
package com.go.core.common;

public class RsaCryptoUtil
{

    public static String decrypt(String cryptPassword, String hashKey)
    {
        return getRsaCrypto().decrypt(cryptPassword, hashKey);
    }

    public static String encrypt(String password, String hashKey)
    {
        return getRsaCrypto().encrypt(password, hashKey);
    }

    public static String encryptPassword(String strPassword)
    {
        return getRsaCrypto().encryptPassword(strPassword);
    }

    public static String genFCKey()
    {
        return getRsaCrypto().genFCKey();
    }

    /**Get secure key*/
    public static String getSK(String cryptPassword, String randKey)
    {
        return getRsaCrypto().getSK(cryptPassword, randKey);
    }

    public static void setPublicKey(String strPublicKey, String strModuls,
            String strPublicExponent)
    {
        getRsaCrypto().setPublicKey(strPublicKey, strModuls, strPublicExponent);
    }

    public static RsaCryptoDef getRsaCrypto()
    {
        return rsaCrypto;
    }

    public static void setRsaCrypto(RsaCryptoDef rsaCrypto)
    {
        RsaCryptoUtil.rsaCrypto = rsaCrypto;
    }

    /**
     * Initialised when the class loads, before any static method can run, even though it is
     * declared last.
     */
    private static RsaCryptoDef rsaCrypto = new RsaCrytoImpl();

}
