package org.cocos2dx.host;

import android.content.Context;
import android.content.res.AssetManager;

import com.al.lib.ALHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of AL (in the game's native library, not in this repository): a
 * Robolectric shadow that binds ALHelper.nativeALSetContext.
 */
@Implements(ALHelper.class)
public class NativeAL {

    @Implementation
    protected static void nativeALSetContext(Context context, AssetManager assetManager) {
        System.out.println("native: AL bound to " + context.getPackageName());
    }
}
