/*
 * Sends HTTP GET and form-encoded POST requests on a shared cached thread pool and gives the
 * outcome to a SdkAsyncHttpStandardResponseHandler on the main looper. get and post both turn the
 * parameter map into a form string with encode. send then opens an HttpURLConnection on a pool
 * thread and collects the status, the first value of each header and the body. It posts a single
 * Runnable to the main thread, which calls onSuccess or onFailure and then always onFinish.
 * Requests share nothing but the pool.
 */
package com.daldara.game.common;

import android.os.Handler;
import android.os.Looper;

import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP GET and form POST off the main thread. The handler hears on the main looper: onSuccess for a
 * 2xx answer, onFailure (body empty when there is none) otherwise, then onFinish.
 */
public class TwitterRestClient {
    /**
     * A cached pool makes threads as requests need them and reuses idle ones, with no upper limit
     * on concurrent requests.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void get(String url, Map<String, String> params, SdkAsyncHttpStandardResponseHandler handler) {
        String query = encode(params);
        send("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
    }

    public static void post(String url, Map<String, String> params, SdkAsyncHttpStandardResponseHandler handler) {
        // Even an empty map gives "" and not null, so a POST always sets doOutput and the form
        // content type, and may send an empty body.
        send("POST", url, encode(params), handler);
    }

    /**
     * Null values are skipped and a null map gives "". Keys and values are URL-encoded as UTF-8,
     * so {a="b c"} gives "a=b+c". Pair order follows the map's iteration order.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        form.append(form.length() == 0 ? "" : "&")
                                .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e); // UTF-8 is always there
            }
        }
        return form.toString();
    }

    private static void send(final String method, final String url, final String form,
                             final SdkAsyncHttpStandardResponseHandler handler) {
        // The Handler is bound to the main looper whatever thread calls get or post, so the
        // handler's methods always run on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // If the connection fails before any response, status stays 0 and body stays
                // empty. onFailure then gets code 0, an empty array and the thrown exception.
                int status = 0;
                Map<String, String> headers = new HashMap<String, String>();
                byte[] body = new byte[0];
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each 10-second limit ends in the catch below, which makes the timeout the
                    // failure passed to onFailure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(method);
                    if (form != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = connection.getResponseCode();
                    // HttpURLConnection reports the status line under a null key, which is
                    // skipped. For a repeated header only its first value is kept.
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (header.getKey() != null) {
                            headers.put(header.getKey(), header.getValue().get(0));
                        }
                    }
                    // Statuses below 400 are read from the input stream, others from the error
                    // stream. The error stream may be null, and the body then stays empty.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        body = readAll(in);
                    }
                    // Anything outside 200..299 is a failure even when a body was read, for
                    // example a 304 or a redirect that was not followed.
                    if (status < 200 || status > 299) {
                        error = new IOException("HTTP " + status);
                    }
                } catch (Throwable e) {
                    error = e;
                }
                final int code = status;
                final byte[] data = body;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The finally makes onFinish run even when onSuccess or onFailure throws;
                        // that exception still propagates on the main thread after it.
                        try {
                            if (failure == null) {
                                handler.onSuccess(code, headers, data);
                            } else {
                                handler.onFailure(code, headers, data, failure);
                            }
                        } finally {
                            handler.onFinish();
                        }
                    }
                });
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at end of stream; try-with-resources closes the stream on
            // success and on error alike.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
