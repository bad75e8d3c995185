/*
 * Stand-in for the Unity engine's UnityPlayer: the two static members HddUnityHelper reaches by
 * reflection. The messages it is sent are recorded and printed, as the game's objects would get
 * them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("[Unity] UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
