package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.JavaBridge;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.utils.HexUtil;
import com.bigkoo.pickerview.lib.WheelView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the app under Robolectric as Android runs it (AppActivity created and resumed on
 * a device that reports Bluetooth LE, switched on) and plays the native game's part from a plain-text script
 * (-Dscript=FILE, default stubs/host/default.script). Script lines:
 * <pre>
 * TYPE STATUS key=value ...   a request to JavaBridge.sendMessageFromNative (a value may hold spaces)
 * wait MS                     lets the app run that long, on the device's clock and in real time
 * call Class.method arg ...   a static the game calls (JavaBridge, ALHelper); one String[] takes all args
 * ui wheel N POS              turns the N-th wheel (0-based) of the showing picker to POS
 * ui tap NAME                 taps the view whose text or id name is NAME (dialog first, then the screen)
 * ui back                     the back key on the showing dialog
 * grant | deny                answers the app's last permission request
 * photo W H | photo cancel    answers the last gallery or camera request with a new W x H image, or cancels it
 * device ADDRESS NAME         an armband (the stand-in Peripheral) named NAME advertises at ADDRESS (again)
 * device quiet                the armband stops advertising
 * device heartrate BPM        the armband sends a heart-rate measurement
 * bluetooth off | bluetooth on  the system switches Bluetooth off or on
 * open CLASS key=value ...    Android starts the activity or service CLASS with these string extras; an
 *                             activity is the screen from then on
 * </pre>
 * What the app does is printed: "native &lt;- TYPE STATUS DATA" for each message to the game,
 * "armband &lt;- CMD/KEY VALUE" for each message the armband gets (value in hex), and screen,
 * toast, started-activity and service, notification, track, window, vibration and permission changes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private Application app;
    private Activity activity;
    private Dialog shownDialog;
    private int shownToasts;
    private boolean keepScreenOn;
    private long vibratedMs;
    private ShadowActivity.PermissionsRequest permissionsRequest;
    private Intent permissionsIntent;
    private Intent photoRequest;
    private Peripheral band;
    private String bandAddress;
    private int shownDeviceMessages;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric plays no sound: every track is taken to last a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The device's clock shows the time of day; from here on it moves as the script lets the app run.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("app: AppActivity created and resumed");
        report();
        String script = System.getProperty("script", "stubs/host/default.script");
        trapExit();
        try {
            for (String line : Files.readAllLines(Paths.get(script))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                step(line.split("\\s+"));
                shadowOf(Looper.getMainLooper()).idle();
                report();
            }
        } catch (SecurityException exit) {
            System.out.println("app: " + exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /**
     * Until the security manager is cleared, System.exit throws a SecurityException saying
     * "app exits with status N" instead of ending the JVM.
     */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("app exits with status " + status);
            }
        });
    }

    private void step(String[] words) throws Exception {
        switch (words[0]) {
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                // Threads the app starts get that time too, as on a device.
                Thread.sleep(Long.parseLong(words[1]));
                break;
            case "call":
                call(words[1], Arrays.copyOfRange(words, 2, words.length));
                break;
            case "ui":
                ui(words);
                break;
            case "grant":
            case "deny":
                String[] permissions = permissionsRequest.requestedPermissions;
                int[] results = new int[permissions.length];
                if (words[0].equals("grant")) {
                    shadowOf(app).grantPermissions(permissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // Android answers the request's intent, which also ends the activity's pending request.
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                shadowOf(activity).receiveResult(permissionsIntent, Activity.RESULT_OK, answer);
                break;
            case "photo":
                photo(words);
                break;
            case "device":
                device(words);
                break;
            case "bluetooth":
                Peripheral.switchBluetooth(words[1].equals("on"));
                break;
            case "open":
                open(words[1], pairs(words));
                break;
            default:
                JavaBridge.sendMessageFromNative(Integer.parseInt(words[0]), Integer.parseInt(words[1]),
                        pairs(words).toArray(new String[0]));
        }
    }

    /**
     * The key=value words from the third on, as keys and values in turn; a word without "key=" goes on
     * the value before it.
     */
    private static List<String> pairs(String[] words) {
        List<String> pairs = new ArrayList<>();
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0 && words[i].substring(0, eq).matches("\\w+")) {
                pairs.add(words[i].substring(0, eq));
                pairs.add(words[i].substring(eq + 1));
            } else {
                pairs.set(pairs.size() - 1, pairs.get(pairs.size() - 1) + " " + words[i]);
            }
        }
        return pairs;
    }

    /** Android starts the activity or service className with these string extras. */
    private void open(String className, List<String> extras) throws Exception {
        Class<?> type = Class.forName(className);
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.size(); i += 2) {
            intent.putExtra(extras.get(i), extras.get(i + 1));
        }
        if (Service.class.isAssignableFrom(type)) {
            runService(intent);
            return;
        }
        activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        System.out.println("app: " + type.getSimpleName() + " created and resumed");
        System.out.println("screen: [" + out + "]");
        ViewPager pager = pager(activity.getWindow().getDecorView());
        if (pager != null && pager.getAdapter().getCount() > 0) {
            int page = pager.getCurrentItem();
            System.out.println("screen: page " + (page + 1) + " of " + pager.getAdapter().getCount()
                    + " \"" + pager.getAdapter().getPageTitle(page) + "\"");
        }
    }

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = pager(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }

    /**
     * Android creates and starts the service; its foreground notification and the tracks it plays are
     * printed.
     */
    private static void runService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        System.out.println("app: service " + type.getSimpleName() + " runs");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        if (notification != null) {
            System.out.println("screen: notification \"" + shadowOf(notification).getContentTitle() + "\"");
        }
        for (Field field : type.getDeclaredFields()) {
            if (field.getType() == MediaPlayer.class) {
                field.setAccessible(true);
                MediaPlayer player = (MediaPlayer) field.get(service);
                System.out.println("device: track playing " + player.isPlaying() + ", looping " + player.isLooping());
            }
        }
    }

    private void call(String target, String[] args) throws Exception {
        String className = target.substring(0, target.indexOf('.'));
        String methodName = target.substring(target.indexOf('.') + 1);
        Class<?> type = Class.forName(className.equals("ALHelper") ? "com.al.lib.ALHelper" : "com.adapter." + className);
        for (Method method : type.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            boolean takesArray = params.length == 1 && params[0] == String[].class;
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())
                    || (!takesArray && params.length != args.length)) {
                continue;
            }
            Object[] values = new Object[params.length];
            if (takesArray) {
                values[0] = args;
            } else {
                for (int i = 0; i < params.length; i++) {
                    values[i] = value(params[i], args[i]);
                }
            }
            method.setAccessible(true);
            Object result = method.invoke(null, values);
            System.out.println("native -> " + target + " = " + (method.getReturnType() == void.class ? "done" : result));
            return;
        }
        throw new IllegalArgumentException("No static " + target + " with " + args.length + " arguments");
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    private void device(String[] words) {
        if (words[1].equals("quiet")) {
            band.advertise(false);
        } else if (words[1].equals("heartrate")) {
            band.sendHeartRate(Integer.parseInt(words[2]));
        } else {
            String name = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
            if (!words[1].equals(bandAddress)) {
                band = new Peripheral(DeviceType.ArmBand, words[1], name);
                bandAddress = words[1];
                shownDeviceMessages = 0;
            }
            band.advertise(true);
        }
    }

    private void photo(String[] words) throws Exception {
        if (words[1].equals("cancel")) {
            shadowOf(activity).receiveResult(photoRequest, Activity.RESULT_CANCELED, null);
            return;
        }
        // The camera writes to the content Uri it was handed; the gallery answers with a file of its own.
        Uri output = photoRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File image = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = output != null ? app.getContentResolver().openOutputStream(output) : new FileOutputStream(image)) {
            Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30, 120, 200));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(photoRequest, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(image)));
    }

    private void ui(String[] words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        View root = inDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (words[1].equals("back") && inDialog) {
            dialog.onBackPressed();
        } else if (words[1].equals("wheel")) {
            List<View> wheels = new ArrayList<>();
            collect(root, wheels, null);
            ((WheelView) wheels.get(Integer.parseInt(words[2]))).setCurrentItem(Integer.parseInt(words[3]));
        } else if (words[1].equals("tap")) {
            List<View> views = new ArrayList<>();
            collect(root, views, words[2]);
            views.get(0).performClick();
        }
    }

    /**
     * Visible wheels when name is null, else visible views whose text or id name is name.
     */
    public static void collect(View view, List<View> found, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (name == null ? view instanceof WheelView : name.equals(idName(view))
                || view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof WheelView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, name);
            }
        }
    }

    private static String idName(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Prints what changed on the screen and in the device since the last step.
     */
    private void report() throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
        }
        for (; band != null && shownDeviceMessages < band.received.size(); shownDeviceMessages++) {
            byte[] message = band.received.get(shownDeviceMessages);
            System.out.println("armband <- " + message[0] + "/" + message[2] + " "
                    + HexUtil.encodeHexStr(Arrays.copyOfRange(message, 5, message.length)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            StringBuilder out = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), out);
            System.out.println("screen: dialog [" + out + "]");
        } else if (shownDialog != null && !shownDialog.isShowing()) {
            System.out.println("screen: dialog closed");
        }
        shownDialog = dialog != null && dialog.isShowing() ? dialog : null;
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) {
            System.out.println("screen: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_GET_CONTENT.equals(started.getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) {
                photoRequest = started;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                permissionsIntent = started;
            } else {
                System.out.println("app: starts " + started);
            }
        }
        boolean screenOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        if (screenOn != keepScreenOn) {
            keepScreenOn = screenOn;
            System.out.println("window: keep screen on " + screenOn);
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (shadowOf(vibrator).getMilliseconds() != vibratedMs) {
            vibratedMs = shadowOf(vibrator).getMilliseconds();
            System.out.println("device: vibrates " + vibratedMs + " ms");
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != permissionsRequest) {
            permissionsRequest = request;
            System.out.println("app: asks for permissions " + Arrays.toString(request.requestedPermissions)
                    + " (request " + request.requestCode + ")");
        }
    }
}
