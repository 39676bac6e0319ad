package org.cocos2dx.lib;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Cocos2d-x engine's helper, which is not served: only the writable path.
 */
public class Cocos2dxHelper {
    private static String sWritablePath;

    static void init(Context context) {
        sWritablePath = context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The game's writable folder, ending with a separator, since callers append file names to it.
     */
    public static String getCocos2dxWritablePath() {
        return sWritablePath;
    }
}
