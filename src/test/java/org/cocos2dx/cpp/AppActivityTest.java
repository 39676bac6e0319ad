/*
 * Sends the native game's numbered requests to AppActivity through JavaBridge and checks the
 * dialogs, toasts, intents, files and NativeGame.received replies that follow. Each test gets a
 * new activity with BLE reported present and an empty received list, and ends by taking the
 * activity through pause, stop and destroy and resetting FitBleKit. Helpers find views in the
 * newest showing dialog through Start.collect, turn WheelViews and tap buttons, idling the main
 * looper after each send and tap so posted replies arrive before the asserts. Replies are code,
 * status and payload joined by spaces, and each dialog picker follows its answer with a 6 message
 * carrying its msg name.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.adapter.JavaBridge;
import com.al.lib.ALHelper;
import com.belnolix.devicelib.FitBleKit;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.bigkoo.pickerview.lib.WheelView;
import com.zentara.icoach.R;

import org.cocos2dx.host.NativeGame;
import org.cocos2dx.host.Start;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's request jobs other than Bluetooth, sent as the native game sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> app;
    private AppActivity activity;

    @Before
    public void startApp() {
        NativeGame.received.clear();
        // Set before setup so the feature is already reported when the activity is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        app = Robolectric.buildActivity(AppActivity.class).setup();
        activity = app.get();
    }

    /**
     * The app ends as on exit, so the device library is set up afresh for the next test.
     */
    @After
    public void endApp() {
        app.pause().stop().destroy();
        FitBleKit.getInstance().resetSDK();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(int type, int status, String... keysAndValues) {
        JavaBridge.sendMessageFromNative(type, status, keysAndValues);
        idle();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null once the newest dialog is dismissed, so assertNull(dialog()) shows it
        // closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static List<View> views(String name) {
        List<View> found = new ArrayList<>();
        // Start.collect adds the views under the dialog's decor view that match name; wheel relies
        // on a null name yielding the dialog's WheelViews in tree order.
        Start.collect(dialog().getWindow().getDecorView(), found, name);
        return found;
    }

    private static void tap(String name) {
        // Clicks the first match; throws IndexOutOfBoundsException if no view in the dialog
        // matches.
        views(name).get(0).performClick();
        idle();
    }

    /**
     * The index counts among the dialog's WheelViews in view-tree order, so 0, 1 and 2 are the
     * left, middle and right columns as the replies show.
     */
    private static void wheel(int index, int position) {
        ((WheelView) views(null).get(index)).setCurrentItem(position);
    }

    /**
     * Title, content and middle-button texts, each followed by '|', compared as one string.
     */
    private static String texts() {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.title, R.id.content, R.id.middle}) {
            out.append(((TextView) dialog().findViewById(id)).getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void birthPickerRepliesTheChosenDateThenItsDismissal() {
        send(1, 0, "date", "1990-05-20", "msg", "birthday", "limit", "1");
        // Day wheel position 9 becomes day 10 in the reply, so positions count from day 1.
        wheel(2, 9);
        tap("tv_finish");
        // First 10001 with msgName and the chosen date as JSON, then 6 with the msg name as the
        // dialog closes.
        assertEquals(List.of("10001 0 {\"msgName\":\"birthday\",\"date\":\"1990-05-10\"}", "6 0 birthday"), NativeGame.received);
        assertNull(dialog());
    }

    @Test
    public void addressPickerRepliesProvinceCityAndArea() throws Exception {
        // Lets start-up work run for a second, then waits for the activity's background thread so
        // whatever it loads is ready before request 2 opens the picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((Thread) ReflectionHelpers.getField(activity, "thread")).join();
        send(2, 0);
        wheel(0, 1);
        wheel(1, 1);
        wheel(2, 1);
        tap("确定");
        // Position 1 on each wheel gives province, city and area joined by '-'; the 6 reply has an
        // empty payload.
        assertEquals(List.of("10002 0 广东省-深圳市-南山区", "6 0 "), NativeGame.received);
    }

    @Test
    public void genderPickerRepliesOneBasedAndCancelOnlyDismisses() {
        send(3, 0, "gender", "0");
        wheel(0, 1);
        tap("确定");
        send(3, 0, "gender", "1");
        tap("取消");
        // Wheel position 1 is replied as 2, so the value is one-based; cancel sends no 10003, only
        // the 6 dismissal.
        assertEquals(List.of("10003 0 2", "6 0 ", "6 0 "), NativeGame.received);
    }

    @Test
    public void loadALRepliesAndItsSettingsAndDialogWork() {
        send(4, 0);
        // Request 4 is answered with its own code and an empty payload.
        assertEquals(List.of("4 0 "), NativeGame.received);

        ALHelper.setIntegerForKey("level", 3);
        assertEquals(3, ALHelper.getIntegerForKey("level", 0));
        assertEquals("com.zentara.icoach", ALHelper.getALPackageName());
        assertEquals("1.2.0", ALHelper.getALAppVersion());
        // showDialog is private and static, so it is reached by reflection with a title and a
        // message.
        ReflectionHelpers.callStaticMethod(ALHelper.class, "showDialog",
                ReflectionHelpers.ClassParameter.from(String.class, "提示"),
                ReflectionHelpers.ClassParameter.from(String.class, "AL已就绪"));
        idle();
        // The message text appears as exactly one view in the shown dialog.
        assertEquals(1, views("AL已就绪").size());
    }

    @Test
    public void staticsThatNeedTheRunningAppAnswer() throws Exception {
        assertEquals("1.2.0", JavaBridge.getAppVersion());
        assertEquals("com.zentara.icoach", JavaBridge.getAppPackageName());

        // The second array element becomes the file name under the files directory and is also the
        // text encoded.
        String path = JavaBridge.generateQRCode(new String[]{"coach", "qr.jpg"});
        assertEquals(activity.getFilesDir() + "/qr.jpg", path);
        Bitmap qr = decode(path);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing decodes the saved bitmap from its ARGB pixels to confirm it holds a readable QR
        // code with that text.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("qr.jpg", new QRCodeReader().decode(image).getText());
        // A one-element array gets an empty string instead of a path.
        assertEquals("", JavaBridge.generateQRCode(new String[]{"coach"}));
    }

    @Test
    public void logoutDialogShowsOnceAndRepliesWhenClosed() {
        send(7, 1);
        Dialog first = dialog();
        // A second status-1 request while the dialog shows opens no new one; the same dialog
        // stays.
        send(7, 1);
        assertEquals(first, dialog());
        assertEquals("退出登录|登录已失效，请重新登录|确定|", texts());
        tap("确定");
        // Closing replies 10004 with an empty payload.
        assertEquals(List.of("10004 0 "), NativeGame.received);
        assertNull(dialog());
        // Status 2 shows no dialog.
        send(7, 2);
        assertNull(dialog());
    }

    @Test
    public void backKeyShowsTheToastAndASecondPressWithinTwoSecondsExits() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send(8, 0);
        assertEquals(activity.getString(R.string.exit_name), ShadowToast.getTextOfLatestToast());
        // The presses are 2500 ms apart, more than two seconds, so the second shows the toast
        // again instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        send(8, 0);
        assertEquals(2, ShadowToast.shownToastCount());

        // After trapExit the exit is expected to surface as a SecurityException naming status 0.
        // The finally block removes the security manager again for the tests that follow.
        Start.trapExit();
        try {
            // A third press right after the second falls within two seconds and exits.
            send(8, 0);
            fail("a second press within 2 s exits");
        } catch (SecurityException exit) {
            assertEquals("app exits with status 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void alertDialogShowsTheMessage() {
        send(9, 0, "msg", "网络异常");
        assertEquals("提示|网络异常|确定|", texts());
        tap("确定");
        assertNull(dialog());
    }

    @Test
    public void bluetoothPermissionsAreAskedOnlyWhenMissing() {
        // Without either permission, request 12 asks for storage and fine location with request
        // code 1.
        send(12, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        assertEquals(1, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        send(12, 0);
        // Once both are granted, no new request is made and the last one is still the same object.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void screenVibrationAndSettingsRequests() {
        // 17 sets FLAG_KEEP_SCREEN_ON and 18 clears it; 19 starts the Bluetooth settings screen
        // and 20 vibrates for 500 ms.
        send(17, 0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        send(18, 0);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        send(19, 0);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        send(20, 0);
        assertEquals(500, shadowOf((android.os.Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
    }

    private static void writeImage(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void avatarFromTheGalleryLandsAtTheAskedPath() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send(21, 0, "avatar", "me.jpg");
        // Request 21 opens a source-choice dialog, and the gallery button starts an
        // ACTION_GET_CONTENT pick.
        tap("图库");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        writeImage(picked, 600, 400);
        // The pick result is fed back as a file URI to a 600x400 PNG.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        String path = activity.getFilesDir() + "/me.jpg";
        assertEquals(List.of("10011 0 " + path), NativeGame.received);
        Bitmap avatar = decode(path);
        // The avatar is scaled to 256 by 256 regardless of source size and stored under the
        // requested name.
        assertEquals(256, avatar.getWidth());
        assertEquals(256, avatar.getHeight());
    }

    @Test
    public void idPhotoFromTheCameraRepliesWithTheIdAndNeverFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // photoId 12 goes into the file name photo_12.jpg and into the reply's status field.
        send(22, 0, "photoId", "12");
        tap("相机");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The camera is expected to write to a content URI the activity supplies; the test fills
        // it with a 2000x1500 PNG.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        String path = activity.getFilesDir() + "/photo_12.jpg";
        assertEquals(List.of("10012 12 " + path), NativeGame.received);
        assertEquals(1536, decode(path).getHeight());
        // No log message may start with takeFail anywhere in the capture.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.startsWith("takeFail"));
        }
    }

    @Test
    public void classTimePickerRepliesTheDateWithItsCalendarMonth() {
        // A 30-minute interval between 08:00 and 12:00 with 09:30 preset.
        send(102, 0, "minTime", "2018-06-03 08:00", "time", "2018-06-03 09:30", "maxTime", "2018-06-03 12:00",
                "msgName", "classTime", "interval", "30");
        tap("确定");
        // The month stays 6, not shifted as a zero-based calendar month would be, and the fields
        // lose their leading zeros; index is 0.
        assertEquals(List.of("105 0 {\"msgName\":\"classTime\",\"time\":\"2018-6-3 9:30\",\"index\":0}", "6 0 classTime"),
                NativeGame.received);
    }

    @Test
    public void classDatePickerRepliesTheDate() {
        // Reply code 105 carries the date in the same form it was given.
        send(103, 0, "time", "2018-06-03", "msgName", "classDate");
        tap("tv_finish");
        assertEquals(List.of("105 0 {\"msgName\":\"classDate\",\"time\":\"2018-06-03\"}", "6 0 classDate"), NativeGame.received);
    }

    @Test
    public void listPickerRepliesTheChoiceAndNeedsAllItsKeys() {
        send(104, 0, "msgName", "duration", "defIdx", "1");
        // Without vValueList, vkeyList and tag, no dialog opens.
        assertNull(dialog());
        send(104, 0, "vValueList", "{\"vValueList\":[\"30分钟\",\"45分钟\",\"60分钟\"]}", "msgName", "duration",
                "defIdx", "1", "vkeyList", "{}", "tag", "1");
        tap("确定");
        // select1 is 1, the defIdx, because the wheel was not turned.
        assertEquals(List.of("104 0 {\"msgName\":\"duration\",\"select1\":1,\"index\":0}", "6 0 duration"), NativeGame.received);
    }

    @Test
    public void twoColumnPickerRepliesBothPositions() {
        send(105, 0, "vkeyList", "{\"vkeyList\":[\"上午\",\"下午\"]}", "vValueList", "{\"vValueList\":[[\"8点\",\"9点\"],[\"14点\",\"15点\"]]}",
                "msgName", "slot", "leftSpace", "0", "rightSpace", "0", "leftDefIndex", "1", "rightDefIndex", "0",
                "linkCharacter", "-", "multType", "1");
        // Only the second wheel moves, to 1; the first stays at leftDefIndex 1, so the reply is
        // 1|1.
        wheel(1, 1);
        tap("确定");
        assertEquals(List.of("105 0 {\"msgName\":\"slot\",\"time\":\"1|1\"}", "6 0 slot"), NativeGame.received);
    }
}
