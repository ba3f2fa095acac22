/*
 * Runs startActivityForResult for a caller through a helper activity. Builder stores itself in the
 * static WAITERS map under a fresh number, then starts Rctivity with the target intent, the
 * request code and that number as extras. Rctivity launches the target, and when a result with the
 * matching request code arrives it removes the Builder by its number and calls the result
 * consumer. If either launch fails, the entry is removed and the error consumer is called instead.
 * The map is shared by all callers and guarded by its own lock.
 */
package com.dorvivia.game.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivia.game.function.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * A manifest activity that starts an intent for a result and hands that result to a consumer, so
 * a caller needs no onActivityResult of its own.
 */
public class Rctivity extends Activity {

    private static final String KEY_INTENT = "rctivity.intent";
    private static final String KEY_REQUEST = "rctivity.request";
    private static final String KEY_WAITER = "rctivity.waiter";
    /**
     * Builders waiting for a result, keyed by the number carried in the KEY_WAITER extra. An entry
     * leaves only through take, and only the first take gets the builder, so each consumer is
     * called at most once per start.
     */
    private static final Map<Integer, Builder> WAITERS = new HashMap<>();
    /**
     * Last number handed out. The first start gets 1, so 0, the default read from the extra, never
     * matches a waiter.
     */
    private static int sNextWaiter;

    public static final class ActivityResult {
        private final int mResultCode;

        ActivityResult(int resultCode) {
            mResultCode = resultCode;
        }

        public boolean isOk() {
            return mResultCode == Activity.RESULT_OK;
        }
    }

    public static final class Builder {
        private final Consumer<ActivityResult> mResult;
        private final Consumer<Throwable> mError;

        private Builder(Consumer<ActivityResult> result, Consumer<Throwable> error) {
            mResult = result;
            mError = error;
        }

        public static Builder waitForResult(Consumer<ActivityResult> result, Consumer<Throwable> error) {
            return new Builder(result, error);
        }

        /** Starts intent from activity; its result goes to the result consumer, a failure to start to the error one. */
        public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
            int waiter;
            synchronized (WAITERS) {
                waiter = ++sNextWaiter;
                WAITERS.put(waiter, this);
            }
            try {
                activity.startActivity(new Intent(activity, Rctivity.class).putExtra(KEY_INTENT, intent)
                        .putExtra(KEY_REQUEST, requestCode).putExtra(KEY_WAITER, waiter));
                // Zero for both animations keeps the hop through Rctivity out of sight.
                activity.overridePendingTransition(0, 0);
            } catch (Throwable e) {
                // Removes the entry so the map keeps no builder whose Rctivity never started.
                take(waiter);
                mError.accept(e);
            }
        }
    }

    private static Builder take(int waiter) {
        synchronized (WAITERS) {
            return WAITERS.remove(waiter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation launches the target. A recreated activity, whose
        // savedInstanceState is not null, keeps waiting for the result it already requested.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(getIntent().getParcelableExtra(KEY_INTENT),
                        getIntent().getIntExtra(KEY_REQUEST, 0));
            } catch (Throwable e) {
                finish();
                Builder builder = take(getIntent().getIntExtra(KEY_WAITER, 0));
                if (builder != null) {
                    builder.mError.accept(e);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored. The code compared here is the one the
        // Builder passed in as an extra.
        if (requestCode == getIntent().getIntExtra(KEY_REQUEST, 0)) {
            finish();
            overridePendingTransition(0, 0);
            // take removes the builder, so a second delivery of the same result finds null and
            // calls nothing.
            Builder builder = take(getIntent().getIntExtra(KEY_WAITER, 0));
            if (builder != null) {
                builder.mResult.accept(new ActivityResult(resultCode));
            }
        }
    }
}
