// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: the permissions the gallery and
// camera calls need, asked with the library's own request code.
package org.devio.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final String TAG = "PermissionManager";
    /** The request code of the permissions asked here; results with other codes are not ours. */
    private static final int REQUEST_CODE = 2000;

    public enum TPermissionType {
        GRANTED, DENIED, WAIT
    }

    /**
     * The camera calls need CAMERA and WRITE_EXTERNAL_STORAGE, the gallery calls WRITE_EXTERNAL_STORAGE, the
     * others nothing (GRANTED). Missing permissions are requested and WAIT comes back.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        List<String> needed = new ArrayList<>();
        if (method.getName().startsWith("onPickFromCapture")) {
            needed.add(Manifest.permission.CAMERA);
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (method.getName().startsWith("onPickFromGallery")) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /** GRANTED or DENIED for our request code, WAIT for any other. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.WAIT;
        }
        // An interrupted request comes back with no results: nothing was granted.
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** GRANTED runs the call that waited for the permissions, DENIED fails it, WAIT does nothing. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED) {
            if (invokeParam != null) {
                try {
                    invokeParam.invoke();
                } catch (Throwable e) {
                    Log.e(TAG, "the call that waited for permissions failed", e);
                    listener.takeFail(null, "the call that waited for permissions failed: " + e);
                }
            }
        } else if (type == TPermissionType.DENIED) {
            listener.takeFail(null, "permission denied");
        }
    }
}
