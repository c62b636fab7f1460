/*
 * String-in, string-out contract for the encryption, hashing and key operations used here.
 * RsaCryptoUtil delegates to whichever implementation is installed, and Authentication reaches it
 * through that facade to decrypt, encrypt and build its public key.
 */
package com.go.core.common;

public interface RsaCryptoDef {

    public abstract String base64Decode(String sHaseKey);

    public abstract String decrypt(String sCryptPwd, String sHashKey);

    public abstract String encrypt(String sPwd, String sHashKey);

    public abstract String encryptPassword(String strPassword);

    public abstract String encryptPasswordByPublicKey(String strPassword,
            String strPublicKey);

    public abstract String encryptedByRealPublicKeyString(String strModuls,
            String strPublicExponent, String strPasswordd);

    public abstract String genFCKey();

    public abstract String getEncryptedPublicKey(String sExp, String sMod,
            String sHaseKey);

    public abstract String getMD5Hash(String str);

    public abstract String getSK(String sCryptKey, String sHashKey);

    public abstract void setPublicKey(String strPublicKey, String strModuls,
            String strPublicExponent);

}
