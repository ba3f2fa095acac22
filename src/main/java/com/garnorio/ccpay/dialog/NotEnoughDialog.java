/*
 * Two-button dialog with a settable title, content and button labels; whichever button is tapped
 * closes the dialog and then tells the single listener whether it was the sure one.
 */
package com.garnorio.ccpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnorio.ccpay.R;

/**
 * 余额不足对话框：标题、内容、取消和确定按钮；点击任一按钮关闭对话框并通知监听
 */
public class NotEnoughDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onDialogClick(boolean sure);
    }

    private OnDialogClickListener listener;

    public NotEnoughDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android accepts window features only before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lion_dialog_cc);
        findViewById(R.id.lion_dialog_cc_cancel).setOnClickListener(this);
        findViewById(R.id.lion_dialog_cc_sure).setOnClickListener(this);
    }

    /**
     * The setters return the dialog for chaining and rely on the views the constructor inflated.
     */
    public NotEnoughDialog setDialogTitle(String title) {
        ((TextView) findViewById(R.id.lion_dialog_cc_title)).setText(title);
        return this;
    }

    public NotEnoughDialog setContent(String content) {
        ((TextView) findViewById(R.id.lion_dialog_cc_content)).setText(content);
        return this;
    }

    public NotEnoughDialog setCancelText(String text) {
        ((TextView) findViewById(R.id.lion_dialog_cc_cancel)).setText(text);
        return this;
    }

    public NotEnoughDialog setSureText(String text) {
        ((TextView) findViewById(R.id.lion_dialog_cc_sure)).setText(text);
        return this;
    }

    public NotEnoughDialog setOnDialogClickListener(OnDialogClickListener listener) {
        // Replaces any earlier listener; with null, a tap only closes the dialog.
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a listener can open another dialog
        // without this one still showing.
        dismiss();
        if (listener != null) listener.onDialogClick(v.getId() == R.id.lion_dialog_cc_sure);
    }
}
