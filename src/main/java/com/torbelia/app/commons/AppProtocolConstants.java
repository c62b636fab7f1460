/*
 * Short string keys and result codes for protocol messages. OK "0" and FAILED "1" are the result
 * values. The rest are abbreviated attribute names for version, user fields, token, and word type
 * and content.
 */
package com.torbelia.app.commons;

public class AppProtocolConstants {

    public static final String OK = "0";
    public static final String FAILED = "1";

    public static final String RESULT = "r";
    public static final String ATTR_VERSION = "v";

    public static final String ATTR_USER_ID = "uid";
    public static final String ATTR_USER_EMAIL = "uemail";
    public static final String ATTR_USER_PHONE_NUM = "unumber";
    public static final String ATTR_USER_NAME = "uname";
    public static final String ATTR_USER_IS_STAFF = "ustaff";
    public static final String ATTR_USER_TOKEN = "token";

    public static final String ATTR_LW_WORD_TYPE = "wrdtp";
    public static final String ATTR_LW_WORD_CONTENT = "wrdctnt";
}
