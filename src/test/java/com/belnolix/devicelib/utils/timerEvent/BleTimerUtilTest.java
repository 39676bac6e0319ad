/*
 * Checks BleTimerUtil's keyed timers on the main Looper, which advance moves forward through
 * Robolectric's idleFor. A TimerEventType key is built from two ints and a MAC. The tests show
 * three behaviours: starting with an equal key cancels the pending timer, a repeating timer that
 * re-arms from its own callback fires once per period, and stopProtocolTimer cancels by the first
 * int across every MAC.
 */
package com.belnolix.devicelib.utils.timerEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleTimerUtilTest {

    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * Names of the callbacks in the order they fired; JUnit creates a new instance, and so a new
     * list, for each test.
     */
    private final List<String> fired = new ArrayList<>();

    private TimerEventCallback record(final String name) {
        return new TimerEventCallback() {
            @Override
            public void onTimeCallback() {
                fired.add(name);
            }
        };
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startingAnEqualKeyReplacesThePendingTimer() {
        BleTimerUtil.startTimerMsg(new TimerEventType(31, 1, MAC), 500, false, record("first"));
        BleTimerUtil.startTimerMsg(new TimerEventType(31, 1, MAC), 1000, false, record("second"));
        BleTimerUtil.startTimerMsg(new TimerEventType(31, 1, "other"), 500, false, record("other device"));
        advance(5000);
        // The first timer never fires because the second start with an equal key replaced it. The
        // other MAC's 500 ms timer fires before the replacement's 1000 ms one.
        assertEquals(List.of("other device", "second"), fired);
    }

    @Test
    public void repeatingTimerRearmedFromItsCallbackRunsOncePerPeriodUntilStopped() {
        final TimerEventType key = new TimerEventType(25, 4, MAC);
        BleTimerUtil.startTimerMsg(key, 5000, true, new TimerEventCallback() {
            @Override
            public void onTimeCallback() {
                fired.add("retry");
                BleTimerUtil.startTimerMsg(key, 5000, true, this);
            }
        });
        advance(15000);
        // Fires at 5000, 10000 and 15000 ms: three calls, so the repeat flag together with the
        // re-arm still gives one call per period.
        assertEquals(3, fired.size());
        // A new but equal key stops the timer, so key equality, not identity, decides.
        BleTimerUtil.stopTimerMsg(new TimerEventType(25, 4, MAC));
        advance(15000);
        assertEquals(3, fired.size());
    }

    @Test
    public void protocolTimersStopByIdForEveryDevice() {
        BleTimerUtil.startTimerMsg(new TimerEventType(30, 1, MAC), 500, false, record("a"));
        BleTimerUtil.startTimerMsg(new TimerEventType(30, 2, "other"), 500, false, record("b"));
        BleTimerUtil.startTimerMsg(new TimerEventType(31, 1, MAC), 500, false, record("ack timer"));
        BleTimerUtil.stopProtocolTimer(30);
        advance(1000);
        // Both timers with first value 30 are cancelled, whatever their MAC; the timer with 31
        // still fires.
        assertEquals(List.of("ack timer"), fired);
    }
}
