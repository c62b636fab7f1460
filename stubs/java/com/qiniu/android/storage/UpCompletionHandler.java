// Stand-in for the Qiniu SDK's UpCompletionHandler: the upload goes to the project's stand-in server, not to Qiniu's hosts.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    /**
     * Called on the main thread when an upload ends: response is the server's JSON reply, or null
     * when the upload failed.
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
