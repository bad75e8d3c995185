package com.talbeto.common.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.talbeto.common.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The runtime permissions the splash asks for. Audit channels (app-store review builds) ask for
 * them one at a time, each only once.
 */
public class PermissoinHelper {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private static final List<String> AUDIT_CHANNELS = Arrays.asList("90001", "90002", "90003");

    public static boolean isAuditChannel(String channel) {
        return AUDIT_CHANNELS.contains(channel);
    }

    public static List<String> getAllUnGrantedPermission(Context context, String channel) {
        List<String> list = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * The first permission neither granted nor asked before (AppConfig.getReqPermission), or null.
     */
    public static String getNextUnGrantedPermission(Context context, String channel) {
        for (String permission : getAllUnGrantedPermission(context, channel)) {
            if (AppConfig.getReqPermission(permission) == 0) {
                return permission;
            }
        }
        return null;
    }
}
