package com.garnorio.ccpay.http.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST to the CC server, whose address is the manifest meta-data "cc.server". Runs off the
 * main thread; the answer ({"code", "msg", "data"}) comes back to the listener on the main thread.
 */
abstract class CcRequest {
    private final Context context;
    private final String path;
    private final RequestListener listener;
    final Map<String, String> params = new LinkedHashMap<>();

    CcRequest(Context context, String path, RequestListener listener) {
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    public void postRequest() {
        final Handler main = new Handler(context.getMainLooper());
        final String server = serverAddress(context);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                String msg;
                try {
                    JSONObject answer = new JSONObject(post(server + path));
                    msg = answer.optString("msg");
                    if (answer.optInt("code", -1) == 0) {
                        data = answer.optJSONObject("data");
                        if (data == null) data = new JSONObject();
                    }
                } catch (Exception e) {
                    msg = String.valueOf(e.getMessage());
                }
                final JSONObject result = data;
                final String message = msg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) listener.onSuccess(result);
                        else listener.onFailure(message);
                    }
                });
            }
        }, "CcRequest");
        worker.setDaemon(true);
        worker.start();
    }

    private String post(String url) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            byte[] body = in.readAllBytes();
            return new String(body, StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static String serverAddress(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("cc.server", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
