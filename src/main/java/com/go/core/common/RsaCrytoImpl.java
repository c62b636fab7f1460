/*
 * Default RsaCryptoDef that RsaCryptoUtil holds until setRsaCrypto replaces it. Every method
 * returns null and setPublicKey ignores its arguments, so while it is installed the RsaCryptoUtil
 * helpers return null, as does Authentication.getSequenceKey.
 */
package com.go.core.common;

public class RsaCrytoImpl implements RsaCryptoDef
{

    @Override
    public String base64Decode(String sHaseKey)
    {
        return null;
    }

    @Override
    public String decrypt(String sCryptPwd, String sHashKey)
    {
        return null;
    }

    @Override
    public String encrypt(String sPwd, String sHashKey)
    {
        return null;
    }

    @Override
    public String encryptPassword(String strPassword)
    {
        return null;
    }

    @Override
    public String encryptPasswordByPublicKey(String strPassword, String strPublicKey)
    {
        return null;
    }

    @Override
    public String encryptedByRealPublicKeyString(String strModuls, String strPublicExponent,
            String strPasswordd)
    {
        return null;
    }

    @Override
    public String genFCKey()
    {
        return null;
    }

    @Override
    public String getEncryptedPublicKey(String sExp, String sMod, String sHaseKey)
    {
        return null;
    }

    @Override
    public String getMD5Hash(String str)
    {
        return null;
    }

    @Override
    public String getSK(String sCryptKey, String sHashKey)
    {
        return null;
    }

    /**
     * Keeps no state; the key arguments are discarded.
     */
    @Override
    public void setPublicKey(String strPublicKey, String strModuls, String strPublicExponent)
    {
    }

}
