/*
 * Sends form fields to the CC server and delivers the parsed answer back on the main thread.
 * Subclasses add fields with put in their constructors. postRequest then encodes them, posts them
 * on a new daemon thread, and calls the listener once with either the data object or a message.
 */
package com.garnorio.ccpay.http.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A form POST to the CC server, whose address is the manifest meta-data "cc.server". Runs off the
 * main thread; the answer ({"code", "msg", "data"}) comes back to the listener on the main thread.
 */
abstract class CcRequest {
    private final Context context;
    private final String path;
    private final RequestListener listener;
    /**
     * Used only as a form encoder: appendQueryParameter percent-encodes each pair, and the encoded
     * query becomes the POST body.
     */
    private final Uri.Builder params = new Uri.Builder();

    CcRequest(Context context, String path, RequestListener listener) {
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    final void put(String key, String value) {
        // Null becomes an empty value, so the field is still sent.
        params.appendQueryParameter(key, value == null ? "" : value);
    }

    public void postRequest() {
        // Built from the context's main looper, so replies always land on the main thread whatever
        // thread calls this.
        Handler main = new Handler(context.getMainLooper());
        String url = serverAddress() + path;
        // With no fields the query is null, which goes out as an empty body.
        String form = params.build().getEncodedQuery();
        Thread worker = new Thread(() -> {
            JSONObject data = null;
            String msg;
            try {
                JSONObject answer = new JSONObject(post(url, form == null ? "" : form));
                msg = answer.optString("msg");
                // Only code 0 counts as success; a missing code reads as -1 and takes the failure
                // path with msg.
                if (answer.optInt("code", -1) == 0) {
                    // A success without "data" gives an empty object; a "data" that is not an
                    // object throws and becomes a failure carrying the exception message.
                    data = answer.has("data") ? answer.getJSONObject("data") : new JSONObject();
                }
            } catch (Exception e) {
                // Covers network errors, non-JSON bodies and an empty server address, where the
                // bare path is not a valid URL; a null exception message becomes the text "null".
                msg = String.valueOf(e.getMessage());
            }
            JSONObject result = data;
            String message = msg;
            main.post(() -> {
                if (result != null) listener.onSuccess(result);
                else listener.onFailure(message);
            });
        }, "CcRequest");
        worker.setDaemon(true);
        worker.start();
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws on an HTTP error status, so those responses also end in
            // onFailure.
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, read);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private String serverAddress() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Missing meta-data or a missing key yields "", which makes the request fail in post.
            return meta == null ? "" : meta.getString("cc.server", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
