/*
 * Stand-in for the jiuwan plug-in host (outside code that can't be had here): only what
 * com.jw.sdk.jiuqu uses.
 */
package com.jiuwan.sdk.callback;

public interface ExitListener {
    void onConfirm();

    void onCancel();
}
