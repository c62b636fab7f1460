/*
 * Singleton that derives a public key from an encrypted string and produces encrypted, increasing
 * sequence keys, both through RsaCryptoUtil with HASH_KEY as the key. calculateKey decrypts its
 * input, cuts it into six fixed-length pieces, reorders them twice while inserting the current
 * time, and passes the joined result with exponent and module to getEncryptedPublicKey. The
 * sequence methods share one counter: getSequenceKey increments it, getTransactionID reads it and
 * setTransactionID overwrites it.
 */
package com.go.core.protocol;

import com.go.core.common.RsaCryptoUtil;

import java.util.Date;

/**
 * Class used to do the authentication.
 * 
 */
public class Authentication
{

    /**
     * Read in pull mode by editedByOrder: slot n takes input[order], and "ct" puts the current
     * time at slot n.
     */
    private static final String[] changeOrderArray =
    { "2", "ct", "0", "4", "1", "3" };

    /**
     * The static block joins these eight arrays in the order 0, 2, 4, 6, 1, 3, 5, 7, not in
     * numeric order.
     */
    private static final char[] HASH_KEY_CHARS_0 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '0' };

    private static final char[] HASH_KEY_CHARS_1 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '1' };

    private static final char[] HASH_KEY_CHARS_2 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '2' };

    private static final char[] HASH_KEY_CHARS_3 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '3' };

    private static final char[] HASH_KEY_CHARS_4 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '4' };

    private static final char[] HASH_KEY_CHARS_5 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '5' };

    private static final char[] HASH_KEY_CHARS_6 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '6' };

    private static final char[] HASH_KEY_CHARS_7 =
    { 'K', 'E', 'Y', '_', 'P', 'R', 'T', '7' };

    private static final Authentication instance = new Authentication();

    /**
     * Integer.toHexString adds no padding, but each value lies between 4096 and 65535, so each
     * gives four hex digits and module is 32 characters long.
     */
    private static final int[] moduleNumbers =
    { 35205, 47303, 42289, 30860, 64185, 12681, 35428, 52721 };

    /**
     * Read in push mode by initByOrder: input[n] goes to slot order, and "ct" fills the last slot,
     * so all six outputs get a value.
     */
    private static final String[] reInitOrderArray =
    { "1", "4", "0", "ct", "3", "2" };

    /**
     * Piece lengths, 45 characters in all; a shorter decrypted string makes substring throw
     * StringIndexOutOfBoundsException, and characters past 45 are ignored.
     */
    private static final int[] strLengthArray =
    { 4, 12, 8, 13, 4, 4 };

    public static final String HASH_KEY;

    private static final String module;

    public static void assemblyString(StringBuffer sb, char[] charArray)
    {
        for (char c : charArray)
        {
            sb.append(c);
        }
    }

    public static Authentication get()
    {
        return instance;
    }

    /**
     * Stays null until calculateKey has run; each later call replaces it.
     */
    private String publicKey;

    /**
     * Sent to getEncryptedPublicKey as the decimal string "11".
     */
    private final int exponent = 11;

    private long sequenceID = 0;
    static
    {
        final StringBuffer sb = new StringBuffer();
        assemblyString(sb, HASH_KEY_CHARS_0);
        assemblyString(sb, HASH_KEY_CHARS_2);
        assemblyString(sb, HASH_KEY_CHARS_4);
        assemblyString(sb, HASH_KEY_CHARS_6);
        assemblyString(sb, HASH_KEY_CHARS_1);
        assemblyString(sb, HASH_KEY_CHARS_3);
        assemblyString(sb, HASH_KEY_CHARS_5);
        assemblyString(sb, HASH_KEY_CHARS_7);
        HASH_KEY = sb.toString();

        final StringBuffer modBuf = new StringBuffer();
        for (int i : moduleNumbers)
        {
            modBuf.append(Integer.toHexString(i));
        }
        module = modBuf.toString();
    }

    private Authentication()
    {
    }

    /**
     * Calculates the secret key based on given encrypted string.
     * 
     * @param cryptedNumber encrypted number for calculating key.
     */
    public void calculateKey(String cryptedNumber)
    {
        final String cryptdNum = RsaCryptoUtil.decrypt(cryptedNumber, HASH_KEY);
        final String[] strArray = splitByLength(cryptdNum);
        // Trace with pieces p0..p5: initByOrder yields [p2, p0, p5, p4, p1, t] and editedByOrder
        // yields [p5, t2, p2, p1, p0, p4], so p3 and the first timestamp are dropped and the new
        // key is p5+t2+p2+p1+p0+p4, t2 being the second reordering's time.
        final String[] reInitArray = initByOrder(strArray, reInitOrderArray);
        final String[] originalStrArray = editedByOrder(reInitArray,
            changeOrderArray);
        final StringBuffer sb = new StringBuffer();
        for (String str : originalStrArray)
        {
            sb.append(str);
        }
        final String newHashKey = sb.toString();
        publicKey = getEncryptedPublicKey(Integer.toString(exponent), module,
            newHashKey);
    }

    public String getPublicKey()
    {
        return this.publicKey;
    }

    public String getSequenceKey()
    {
        // Incremented before encrypting, so the first key encrypts "1", and after
        // setTransactionID(41) the next one encrypts "42".
        sequenceID++;
        final String enSeIdStr = RsaCryptoUtil.encrypt(Long.toString(sequenceID),
            HASH_KEY);
        return enSeIdStr;
    }

    public long getTransactionID()
    {
        // Reads the counter without changing it: the value last set or last used for a sequence
        // key.
        return sequenceID;
    }

    public void setTransactionID(long trID)
    {
        this.sequenceID = trID;
    }

    /**
     * Arranges the elements of the input String [] by using the 
     *  order String [].
     * 
     * @param isDefaultOrder true if is used the order String [] to sort the elements of String []
     */
    private String[] arrangeByOrder(String[] inputStrArray,
            String[] orderStrArray, boolean isDefaultOrder)
    {
        // One Date per call, so every "ct" slot filled in the same call gets the same millisecond
        // string.
        final Date installDate = new Date();
        final int lenght = orderStrArray.length;
        final String[] outputStrArray = new String[lenght];

        for (int n = 0; n < lenght; n++)
        {
            if (orderStrArray[n].equals("ct"))
            {
                final String dateStr = Long.toString(installDate.getTime());
                // Push mode writes the time into the last slot whatever n is; pull mode writes it
                // at n.
                if (isDefaultOrder)
                    outputStrArray[lenght - 1] = dateStr;
                else
                    outputStrArray[n] = dateStr;
            }
            else
            {
                // Any entry other than "ct" must be a decimal index below the array length, or
                // parseInt or the array access throws.
                int order = Integer.parseInt(orderStrArray[n]);
                // Push mode scatters input[n] to slot order; pull mode gathers input[order] into
                // slot n.
                if (isDefaultOrder)
                    outputStrArray[order] = inputStrArray[n];
                else
                    outputStrArray[n] = inputStrArray[order];
            }
        }
        return outputStrArray;
    }

    /**
     * Adjust the order of the elements of String [] based on the input order.
     */
    private String[] editedByOrder(String[] inputStrArray,
            String[] orderStrArray)
    {
        return arrangeByOrder(inputStrArray, orderStrArray, false);
    }

    private String getEncryptedPublicKey(String strExponent, String strModuls,
            String strPassword)
    {
        return RsaCryptoUtil.getRsaCrypto().getEncryptedPublicKey(strExponent,
            strModuls, strPassword);
    }

    /**
     * Init the elements of the input String[] based on the order String[].
     */
    private String[] initByOrder(String[] inputStrArray, String[] orderStrArray)
    {
        return arrangeByOrder(inputStrArray, orderStrArray, true);
    }

    /**
     * Splits the input string by given length.
     */
    private String[] splitByLength(String input)
    {
        int startPos = 0;
        final int len = strLengthArray.length;
        final String[] outputArray = new String[len];

        for (int n = 0; n < len; n++)
        {
            final int lastPos = startPos;
            startPos += strLengthArray[n];
            outputArray[n] = input.substring(lastPos, startPos);
        }
        return outputArray;
    }
}
