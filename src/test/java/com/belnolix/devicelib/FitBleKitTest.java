/*
 * Checks the lifecycle FitBleKit gives the SDK under Robolectric. Initialisation is refused until
 * the package manager reports Bluetooth LE, and succeeds once it does. It then starts
 * BluetoothLeService in the foreground with a notification on a low-importance channel. resetSDK
 * stops that service and clears the stored context, after which a second reset reports false.
 */
package com.belnolix.devicelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belnolix.devicelib.base.control.manage.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FitBleKitTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void initStartsTheForegroundServiceAndResetStopsIt() {
        // With the bluetooth_le feature not yet declared, the one-argument initSDK throws instead
        // of returning false.
        assertThrows(RuntimeException.class, () -> FitBleKit.getInstance().initSDK(application));

        shadowOf(application.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        // The third argument is the notification channel id; the channel is looked up again by
        // this same id once the service is created.
        assertTrue(FitBleKit.getInstance().initSDK(application, null, "band_link", null));
        assertSame(application, FitBleKit.getContext());

        // Android creates the started service; here the test does what the system would.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
        ServiceController<BluetoothLeService> controller = Robolectric.buildService(BluetoothLeService.class, started).create();
        BluetoothLeService service = controller.get();
        // getInstance hands back the very object the controller created, so the kit and the test
        // work with one service.
        assertSame(service, BluetoothLeService.getInstance(application));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("band_link").getImportance());

        assertTrue(FitBleKit.getInstance().resetSDK());
        // resetSDK ends the service through stopSelf; destroy is then driven by hand, just as
        // create was.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertNull(shadowOf(application).getNextStartedService());
        assertThrows(RuntimeException.class, FitBleKit::getContext);
        // Once reset has run there is nothing left to undo, so a second call returns false, and
        // getContext above throws rather than returning null.
        assertFalse(FitBleKit.getInstance().resetSDK());
    }
}
