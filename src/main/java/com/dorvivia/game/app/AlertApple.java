/*
 * Centred alert with the default content and two buttons.
 */
package com.dorvivia.game.app;

import android.view.Gravity;

/** Centred title and text, buttons sharing the width. */
public class AlertApple extends Alert<AlertApple> {

    public AlertApple() {
        super(Gravity.CENTER);
    }
}
