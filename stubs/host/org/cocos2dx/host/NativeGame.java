package org.cocos2dx.host;

import com.adapter.JavaBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game (the C++ part of the app, not in this repository) as the receiver
 * of JavaBridge.sendMessageToNative: a Robolectric shadow of that native method. Every message is
 * recorded as "TYPE STATUS DATA" and printed as "native <- TYPE STATUS DATA".
 */
@Implements(JavaBridge.class)
public class NativeGame {
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void sendMessageToNative(int type, int status, String data) {
        String message = type + " " + status + " " + data;
        received.add(message);
        System.out.println("native <- " + message);
    }
}
