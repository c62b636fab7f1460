// Stand-in for the Qiniu SDK's ResponseInfo: the upload goes to the project's stand-in server, not to Qiniu's hosts.
package com.qiniu.android.http;

/**
 * How an upload request ended: the HTTP status code (-1 when no answer came) and, on failure,
 * what went wrong.
 */
public class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }
}
