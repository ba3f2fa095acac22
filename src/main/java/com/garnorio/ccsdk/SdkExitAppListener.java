/*
 * Single-method callback for an exit of the app.
 */
package com.garnorio.ccsdk;

public interface SdkExitAppListener {
    void onExitApp();
}
