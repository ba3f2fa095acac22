/*
 * Replaces the body with an indeterminate spinner in a chosen tint.
 */
package com.dorvivia.game.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** A spinning wheel over the title, no buttons. */
public class AlertLoading extends Alert<AlertLoading> {

    private int mLoadingColor = 0xFF008000;

    public AlertLoading() {
        super(Gravity.CENTER);
    }

    public AlertLoading setLoadingColor(int color) {
        mLoadingColor = color;
        // Returns this directly; it must be called before show, because the spinner is built with
        // the current colour during show.
        return this;
    }

    @Override
    void content(Context context, LinearLayout root) {
        ProgressBar wheel = new ProgressBar(context);
        wheel.setIndeterminateTintList(ColorStateList.valueOf(mLoadingColor));
        // Index 0 puts the wheel above the title, which show has already added.
        root.addView(wheel, 0);
    }
}
