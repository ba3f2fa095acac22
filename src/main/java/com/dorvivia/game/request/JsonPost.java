/*
 * post wraps send in fromCallable, so the request runs on the subscriber's subscribeOn scheduler,
 * or on the subscribing thread when none is set. send encodes the body as a form, posts it with
 * the headers, and rejects any status that is not 2xx. It reads the whole reply as UTF-8 for the
 * parser. Any IOException or parse failure reaches onError.
 */
package com.dorvivia.game.request;

import com.dorvivia.game.jackson.Jackson;
import com.dorvivia.game.jackson.JacksonParser;
import com.dorvivia.game.rxlite.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One form POST (headers and body of a RequestMap) whose JSON answer is parsed into a bean; the
 * parser keeps it in JacksonManager. Nothing is sent until the observable is subscribed.
 */
public final class JsonPost {

    public static <T extends Jackson> Observable<T> post(final String url, final Map<String, String> headers,
                                                        final Map<String, String> body, final Class<T> type) {
        // Every subscribe calls the callable again, so subscribing twice sends the request twice.
        return Observable.fromCallable(() -> JacksonParser.parser(send(url, headers, body), type));
    }

    private static String send(String url, Map<String, String> headers, Map<String, String> body) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            // Entries are joined with '&' in the map's iteration order. For example {a=1, b=x y}
            // becomes "a=1&b=x+y", because URLEncoder encodes a space as a plus.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect limit is 10 seconds and the read limit 15 seconds. A slow server reaches
            // onError as a timeout exception.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This is set before the custom headers, so a Content-Type in the header map replaces
            // it.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Integer division sorts statuses by hundreds. For example 204 gives 2 and passes with
            // an empty body, while 302 gives 3 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            // The reply is read in chunks of 4096 bytes until -1 and decoded once at the end, so a
            // multi-byte character split across two chunks stays whole.
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, read);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs on success and on every failure above, so the connection is always released.
            connection.disconnect();
        }
    }
}
