/*
 * Keeps the content text, then adds a 0–100 progress bar and a status line in the title colour;
 * setProgress updates both once show has built them.
 */
package com.dorvivia.game.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The content, a progress bar and the bytes done out of the total. */
public class AlertProgress extends Alert<AlertProgress> {

    private ProgressBar mBar;
    private TextView mText;

    public AlertProgress() {
        super(Gravity.CENTER);
    }

    @Override
    void content(Context context, LinearLayout root) {
        // The parent's content text comes first, then the bar and the status line, each rebuilt on
        // every show.
        super.content(context, root);
        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBar.setMax(100);
        root.addView(mBar);
        mText = text(context, "", mTitleColor, 13);
        root.addView(mText);
    }

    public AlertProgress setProgress(float percent, long current, long total) {
        // Before show the views don't exist, so the call does nothing and the values are not kept
        // for later.
        if (mBar != null) {
            mBar.setProgress((int) percent);
            // The bar gets the percent truncated while the text keeps one decimal: 42.76, 427 and
            // 1000 give bar 42 and "42.8%  427/1000"; the format follows the default locale.
            mText.setText(String.format("%.1f%%  %d/%d", percent, current, total));
        }
        return this;
    }
}
