/*
 * Collects settings through chained setters, which return the concrete subclass through self(),
 * and builds a fresh Dialog from them on each show: the title, the body added by content(), then a
 * row of buttons in slot order. Subclasses choose text gravity through the constructor and may
 * override content(). The built dialog is kept in mDialog for dismiss and for the next show, and
 * listeners are read only when their event fires.
 */
package com.dorvivia.game.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog built in code: title, content, up to three buttons (an empty text means no button).
 * A button click calls its listener, then dismisses the dialog. Setters return the alert itself.
 */
public abstract class Alert<T extends Alert<T>> {

    public interface OnAlertClickListener {
        void onClick(View v, Alert alert);
    }

    public interface OnAlertDismissListener {
        void onDismiss(DialogInterface dialog, Alert alert);
    }

    public interface OnAlertCancelListener {
        void onCancel(DialogInterface dialog, Alert alert);
    }

    /** Button slots, left to right. */
    static final int NEGATIVE = 0, IGNORE = 1, POSITIVE = 2;
    /**
     * Fill colours per slot index: negative, ignore, positive. Pressed buttons use darker() of the
     * same colour.
     */
    private static final int[] BUTTON_COLORS = {0xFF9E9E9E, 0xFFFF9800, 0xFF2196F3};

    private final int mGravity;
    /**
     * Button text and listener arrays are indexed by the same slot; a null or empty text leaves
     * that slot without a button.
     */
    private final String[] mButtons = new String[3];
    private final OnAlertClickListener[] mClicks = new OnAlertClickListener[3];
    protected String mTitle = "";
    protected int mTitleColor = 0xFF222222;
    private String mContent = "";
    private int mContentColor = 0xFF444444;
    private boolean mHtml;
    private float mAlpha = 0.5F;
    private int mBackgroundColor = Color.WHITE;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mBackPressable = true;
    private OnAlertDismissListener mDismissListener;
    private OnAlertCancelListener mCancelListener;
    /**
     * The dialog from the latest show; null until the first show.
     */
    private Dialog mDialog;

    /**
     * Only subclasses in this package can build an alert. CENTER gravity also makes the buttons
     * share the width equally.
     */
    Alert(int gravity) {
        mGravity = gravity;
    }

    /**
     * The cast holds because each subclass declares itself as T, as AlertAndroid, AlertApple,
     * AlertLoading and AlertProgress do.
     */
    @SuppressWarnings("unchecked")
    final T self() {
        return (T) this;
    }

    public T setTitle(String title) {
        mTitle = title;
        return self();
    }

    public T setTitle(String title, int color) {
        // The colour is set before the title, and the title goes through the one-argument setter.
        mTitleColor = color;
        return setTitle(title);
    }

    public T setContent(String content) {
        // Keeps the current content colour and always turns HTML off.
        return setContent(content, mContentColor, false);
    }

    /** With html, the content is read as HTML markup. */
    public T setContent(String content, int color, boolean html) {
        mContent = content;
        mContentColor = color;
        mHtml = html;
        return self();
    }

    public T setPositiveButton(String text, OnAlertClickListener listener) {
        return button(POSITIVE, text, listener);
    }

    public T setNegativeButton(String text, OnAlertClickListener listener) {
        return button(NEGATIVE, text, listener);
    }

    /**
     * Package-private so subclasses can fill other slots, such as IGNORE in AlertAndroid; calling
     * again for a slot replaces its text and listener.
     */
    final T button(int slot, String text, OnAlertClickListener listener) {
        mButtons[slot] = text;
        mClicks[slot] = listener;
        return self();
    }

    /** How much the screen behind the dialog is dimmed, 0 to 1. */
    public T setAlpha(float alpha) {
        mAlpha = alpha;
        return self();
    }

    public T setBackgroundColor(int color) {
        mBackgroundColor = color;
        return self();
    }

    public T setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return self();
    }

    /** Whether the back key cancels the dialog. */
    public T setBackPressable(boolean pressable) {
        mBackPressable = pressable;
        return self();
    }

    public T setOnAlertDismissListener(OnAlertDismissListener listener) {
        mDismissListener = listener;
        return self();
    }

    public T setOnAlertCancelListener(OnAlertCancelListener listener) {
        mCancelListener = listener;
        return self();
    }

    /**
     * Shows the dialog on the activity; the tag is set on its content view. Showing again first
     * closes the dialog shown before, without calling the dismiss listener.
     */
    public T show(Activity activity, String tag) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setTag(tag);
        // Sizes are given in dp and converted to pixels; at density 2.0 the 16 dp padding becomes
        // 32 px.
        int pad = dp(activity, 16);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(dp(activity, 260));
        root.setBackground(shape(mBackgroundColor));
        // TextUtils.isEmpty covers null too, so a null or empty title adds no header at all.
        if (!TextUtils.isEmpty(mTitle)) {
            root.addView(text(activity, mTitle, mTitleColor, 18));
        }
        // The subclass hook runs after the title has been added, so a body inserted at index 0
        // lands above the title.
        content(activity, root);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(mGravity == Gravity.CENTER ? Gravity.CENTER : Gravity.END);
        // Slots run 0 to 2, which puts negative, ignore and positive from left to right.
        for (int slot = 0; slot < 3; slot++) {
            if (!TextUtils.isEmpty(mButtons[slot])) {
                // With width 0 and weight 1, the buttons split the row equally, e.g. two buttons
                // take half each; with wrap-content and weight 1, each takes its text width plus
                // an equal share of the space left.
                row.addView(button(activity, slot), new LinearLayout.LayoutParams(
                        mGravity == Gravity.CENTER ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // An alert with no buttons adds no row, so no empty gap is left at the bottom.
        if (row.getChildCount() > 0) {
            root.addView(row);
        }
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        // setCancelable must come second, because setCanceledOnTouchOutside(true) also makes the
        // dialog cancelable; with back disabled, outside touches then stop cancelling too.
        dialog.setCancelable(mBackPressable);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the rounded shape drawn by the root layout
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(mAlpha);
        // The listener field is read when the dialog closes, so a listener set after show still
        // runs; cancelling a dialog also dismisses it, so cancel is followed by dismiss.
        dialog.setOnDismissListener(d -> {
            if (mDismissListener != null) mDismissListener.onDismiss(d, this);
        });
        dialog.setOnCancelListener(d -> {
            if (mCancelListener != null) mCancelListener.onCancel(d, this);
        });
        // Stored before showing, so dismiss() and the next show always act on this dialog.
        mDialog = dialog;
        dialog.show();
        return self();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /** Adds the body between title and buttons: the content text unless a subclass differs. */
    void content(Context context, LinearLayout root) {
        if (!TextUtils.isEmpty(mContent)) {
            TextView view = text(context, mContent, mContentColor, 15);
            if (mHtml) {
                // The view first gets the plain text from text(), and here that text is replaced
                // with the parsed HTML.
                view.setText(Html.fromHtml(mContent, Html.FROM_HTML_MODE_LEGACY));
            }
            root.addView(view);
        }
    }

    /**
     * Shared by subclasses: the text follows the alert's gravity, and a 12 dp bottom padding
     * separates stacked views.
     */
    final TextView text(Context context, String text, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sp);
        view.setGravity(mGravity);
        view.setPadding(0, 0, 0, dp(context, 12));
        return view;
    }

    private Button button(Context context, final int slot) {
        Button button = new Button(context);
        button.setText(mButtons[slot]);
        button.setTextColor(Color.WHITE);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(darker(BUTTON_COLORS[slot])));
        states.addState(new int[0], shape(BUTTON_COLORS[slot]));
        button.setBackground(states);
        // The click listener runs before the dismiss, so it still sees the open dialog; every
        // click closes the dialog, which also fires the dismiss listener.
        button.setOnClickListener(v -> {
            if (mClicks[slot] != null) mClicks[slot].onClick(v, this);
            dismiss();
        });
        return button;
    }

    private static int darker(int color) {
        // Each channel is scaled by 3/4 with integer division and alpha is dropped, making the
        // colour opaque; 0xFF2196F3 gives red 33→24, green 150→112, blue 243→182.
        return Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }

    private static GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // The radius is 12 pixels, not dp, so the corners look smaller on denser screens.
        shape.setCornerRadius(12);
        return shape;
    }

    static int dp(Context context, int dp) {
        // The cast truncates: 5 dp at density 1.5 gives 7.5, which becomes 7 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
