/*
 * One manifest activity that builds the Dynamic subclass named in its intent extra and forwards
 * onCreate and back presses to it; it forwards no other callbacks. The Dynamic reaches the host
 * through its field that and its wrapper methods.
 */
package com.dorvivia.game.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvivia.game.Constants;

/**
 * A manifest activity that hosts a {@link Dynamic} named in its intent, so screens of the SDK need
 * no manifest entry of their own. The dynamic screen acts on the host through the calls below.
 */
public class Dctivity extends Activity {

    private Dynamic mDynamic;

    public static Intent dynamicIntent(Context context, Class<? extends Dynamic> target) {
        return new Intent(context, Dctivity.class).putExtra(Constants.KEY_TARGET_ACTIVITY, target.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure finishes the activity at once: a missing extra, an unknown class, a
            // class that isn't a Dynamic, or a constructor that can't be called without arguments.
            mDynamic = (Dynamic) Class.forName(getIntent().getStringExtra(Constants.KEY_TARGET_ACTIVITY),
                    true, getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
            return;
        }
        // that is set before onCreate runs, so the dynamic screen can call setContentView and the
        // other wrappers from its own onCreate.
        mDynamic.that = this;
        mDynamic.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // If creation failed, mDynamic is null and back is handled by the activity as usual.
        if (mDynamic != null) {
            mDynamic.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls super directly, so Dynamic's default back handling doesn't loop back into
     * onBackPressed above; the nested class can call this method even though it is private.
     */
    private void hostBackPressed() {
        super.onBackPressed();
    }

    public abstract static class Dynamic {

        /** The hosting activity. */
        protected Dctivity that;

        public Activity getActivity() {
            return that;
        }

        public void onCreate(Bundle savedInstanceState) {
        }

        /** By default the host handles back as any activity does. */
        public void onBackPressed() {
            that.hostBackPressed();
        }

        public void setContentView(View view) {
            that.setContentView(view);
        }

        public void setResult(int resultCode) {
            that.setResult(resultCode);
        }

        public void finish() {
            that.finish();
        }

        public void overridePendingTransition(int enterAnim, int exitAnim) {
            that.overridePendingTransition(enterAnim, exitAnim);
        }

        public void startActivity(Intent intent) {
            that.startActivity(intent);
        }
    }
}
