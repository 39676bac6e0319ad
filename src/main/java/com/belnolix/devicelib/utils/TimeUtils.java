package com.belnolix.devicelib.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Clock values in seconds. The devices keep local wall-clock seconds: epoch seconds plus the
 * zone offset, daylight saving included, as the managers' setUTC send it.
 */
public class TimeUtils {

    /**
     * Epoch seconds now (UTC).
     */
    public static long getNowTimeUtc() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Local wall-clock seconds now, the value sent to a device as its time.
     */
    public static long getLocalUTC() {
        return getNowTimeUtc() + getZoneOffset();
    }

    /**
     * The zone offset now, daylight saving included, in seconds, positive east of Greenwich
     * (UTC+8 gives 28800).
     */
    public static int getZoneOffset() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
    }
}
