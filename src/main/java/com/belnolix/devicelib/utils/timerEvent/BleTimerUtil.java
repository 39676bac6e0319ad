package com.belnolix.devicelib.utils.timerEvent;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Delayed and repeating timers on the main thread, keyed by TimerEventType value. At most one
 * timer is pending per key: starting a key again replaces the pending one.
 */
public class BleTimerUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Map<TimerEventType, Runnable> timers = new HashMap<>();

    /**
     * Runs the callback after delayMs, and again every delayMs while repeat is true, until the key
     * is stopped or started again (also from inside the callback).
     */
    public static synchronized void startTimerMsg(final TimerEventType key, final long delayMs,
                                                  final boolean repeat, final TimerEventCallback callback) {
        stopTimerMsg(key);
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                synchronized (BleTimerUtil.class) {
                    if (timers.get(key) != this) {
                        return;
                    }
                    if (!repeat) {
                        timers.remove(key);
                    }
                }
                callback.onTimeCallback();
                synchronized (BleTimerUtil.class) {
                    if (timers.get(key) == this) {
                        handler.postDelayed(this, delayMs);
                    }
                }
            }
        };
        timers.put(key, timer);
        handler.postDelayed(timer, delayMs);
    }

    /**
     * Cancels the timer with an equal key; nothing happens when there is none.
     */
    public static synchronized void stopTimerMsg(TimerEventType key) {
        Runnable timer = timers.remove(key);
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
    }

    /**
     * Cancels every timer whose eventLen (the timer id) is eventId, for any device.
     */
    public static synchronized void stopProtocolTimer(int eventId) {
        Iterator<Map.Entry<TimerEventType, Runnable>> iterator = timers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TimerEventType, Runnable> entry = iterator.next();
            if (entry.getKey().getEventLen() == eventId) {
                handler.removeCallbacks(entry.getValue());
                iterator.remove();
            }
        }
    }
}
