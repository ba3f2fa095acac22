/*
 * Streams an HTTP GET response into file.part and renames it over the target only after the whole
 * body has been read, so a failed download does not replace an existing file. The blocking form
 * runs copy on the caller's thread. The listener form runs copy on the io scheduler and posts
 * onStart, progress, and then onCompleted or onError to the main scheduler. Responses outside 2xx
 * fail with an IOException.
 */
package com.dorvivia.game.compat;

import com.dorvivia.game.rxlite.scheduler.AndroidSchedulers;
import com.dorvivia.game.rxlite.scheduler.Scheduler;
import com.dorvivia.game.rxlite.scheduler.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file, through a temporary file that replaces the target when complete.
 */
public final class DownloadCompat {

    public interface DownloadListener {
        void onStart(long total);

        void onProgressChanged(long total, long current);

        void onCompleted(long size);

        void onError(Throwable e);
    }

    private static final DownloadCompat MANAGER = new DownloadCompat();

    public static DownloadCompat downloadManager() {
        return MANAGER;
    }

    /** Blocks until the file is written; call it off the main thread. */
    public void download(File file, String url) throws IOException {
        copy(file, url, null, null);
    }

    /** Downloads on a background thread; the listener is called on the main thread. */
    public void download(final File file, final String url, final DownloadListener listener) {
        final Scheduler main = AndroidSchedulers.mainThread();
        Schedulers.io().schedule(() -> {
            try {
                final long size = copy(file, url, listener, main);
                main.schedule(() -> listener.onCompleted(size));
            } catch (final Throwable e) {
                main.schedule(() -> listener.onError(e));
            }
        });
    }

    private long copy(File file, String url, final DownloadListener listener, Scheduler main) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Integer division maps 200 to 299 to 2, so a 304 or a 404 fails here.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // Without a Content-Length header this is -1. Then now stays -1, equal to the starting
            // percent, so no progress call is ever posted.
            final long total = connection.getContentLengthLong();
            if (listener != null) {
                main.schedule(() -> listener.onStart(total));
            }
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File part = new File(file.getPath() + ".part");
            long current = 0;
            // Starts at -1 so a known-length download reports on its first buffer, even at 0
            // percent.
            int percent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    current += read;
                    // One progress call per percent, not per buffer
                    int now = total > 0 ? (int) (current * 100 / total) : -1;
                    // For example, with total 100000, 8192 bytes read gives now 8 and 16384 gives
                    // 16. Each change posts one call.
                    if (listener != null && now != percent) {
                        percent = now;
                        // A copy of current, because the lambda can capture only an effectively
                        // final local.
                        final long done = current;
                        main.schedule(() -> listener.onProgressChanged(total, done));
                    }
                }
            }
            // This reads as (exists and delete fails) or (rename fails). The old target is removed
            // first because renameTo may not replace an existing file, and either failure throws.
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("can't write " + file);
            }
            return current;
        } finally {
            // Runs on success and on every failure, after try-with-resources has closed the
            // streams.
            connection.disconnect();
        }
    }
}
