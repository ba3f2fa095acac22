/*
 * Left-aligned alert that adds a third button slot.
 */
package com.dorvivia.game.app;

import android.view.Gravity;

/** Text from the start, buttons at the end; a third button sits between the other two. */
public class AlertAndroid extends Alert<AlertAndroid> {

    public AlertAndroid() {
        super(Gravity.START);
    }

    /**
     * IGNORE is slot 1, so this button always sits between the negative and positive buttons.
     */
    public AlertAndroid setIgnoreButton(String text, OnAlertClickListener listener) {
        return button(IGNORE, text, listener);
    }
}
