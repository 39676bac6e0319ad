package com.belnolix.devicelib.utils.timerEvent;

/**
 * Called on the main thread when a BleTimerUtil timer fires.
 */
public interface TimerEventCallback {

    void onTimeCallback();
}
