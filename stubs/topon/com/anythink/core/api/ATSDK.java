/*
 * Stand-in for the TopOn ad SDK, which no package registry serves. Only the members that the
 * project calls; plain behaviour, no ad network behind it.
 */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    private static final String TAG = "ATSDK";
    public static Map<String, Object> customMap = new HashMap<>();

    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init " + appId);
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug " + debug);
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = new HashMap<>(map);
    }
}
