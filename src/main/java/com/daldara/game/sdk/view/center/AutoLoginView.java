/*
 * Holds only the listener interface that is called when the user switches account.
 */
package com.daldara.game.sdk.view.center;

/** Daldara's signed-in account view; its switch-account step is heard through OnSwitchAccountListener. */
public class AutoLoginView {

    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }
}
