// Stand-in for the Unity player (host program): keeps and logs each message sent to the Unity side.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent, as "object.method(argument)", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        synchronized (messages) {
            // Recorded only; Unity calls the named object's method.
            messages.add(message);
        }
        Log.i("UnityPlayer", "UnitySendMessage " + message);
    }
}
