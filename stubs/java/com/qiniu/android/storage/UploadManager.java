// Stand-in for the Qiniu SDK's UploadManager: uploads go to the address in uploadUrl (the project's stand-in server), not to Qiniu's hosts.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a file's raw bytes in a POST to uploadUrl + "?token=" + token, on a thread of its own.
 */
public class UploadManager {

    /**
     * Where uploads go: a setting, pointed at the stand-in server on this machine.
     */
    public static String uploadUrl = "http://127.0.0.1:8730/upload";

    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The handler is called on the main thread with the server's JSON reply, or with null and a
     * ResponseInfo that says what failed. options is not used.
     */
    public void put(final String filePath, final String key, final String token,
            final UpCompletionHandler completionHandler, Object options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            uploadUrl + "?token=" + URLEncoder.encode(String.valueOf(token), "UTF-8")).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");

                    File file = new File(filePath);
                    conn.setFixedLengthStreamingMode(file.length());
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        copy(in, out);
                    }

                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            response = new JSONObject(readText(in));
                        }
                        info = new ResponseInfo(status, null);
                    } else {
                        InputStream err = conn.getErrorStream();
                        info = new ResponseInfo(status, err == null ? "HTTP " + status : readText(err));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }

                final ResponseInfo finalInfo = info;
                final JSONObject finalResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, finalInfo, finalResponse);
                    }
                });
            }
        }, "UploadManager").start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toString("UTF-8");
    }
}
