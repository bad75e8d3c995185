package com.talbeto.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.config.HddConfig;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();
    /** The manifest meta-data that names the channel; the analytics SDK reads the same one. */
    private static final String CHANNEL_META = "UMENG_CHANNEL";
    /** HddConfig key of the device id, so that it outlives a reinstall. */
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String POLICY_URL = "https://img.example/common/policy.html";

    /**
     * The channel from the manifest's meta-data, "" when it has none.
     */
    public static String getChannel() {
        try {
            Context context = AppApplication.getInstance();
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object channel = meta == null ? null : meta.get(CHANNEL_META);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device id: the one in AppConfig, else the one kept in HddConfig, else a new one. It is
     * kept in both.
     */
    public static String getDeviceId(Context context) {
        String id = AppConfig.getDeviceCode();
        if (TextUtils.isEmpty(id)) {
            id = HddConfig.get(DEVICE_ID_KEY);
        }
        if (TextUtils.isEmpty(id)) {
            id = DeviceUtils.toMD5(getAndroidId(context) + UUID.randomUUID());
        }
        AppConfig.setDeviceCode(id);
        if (!id.equals(HddConfig.get(DEVICE_ID_KEY))) {
            HddConfig.save(DEVICE_ID_KEY, id);
        }
        return id;
    }

    /**
     * MD5 of the IMEI, or of the Android id when there is no IMEI.
     */
    public static String getMuid(Context context) {
        String imei = DeviceUtils.getIMEI(context);
        return DeviceUtils.toMD5(TextUtils.isEmpty(imei) ? getAndroidId(context) : imei);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSoftwareVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.error(TAG, "version name:" + e.getMessage());
            return "";
        }
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The external storage root, "" when it is not mounted.
     */
    public static String getExternalStoragePath() {
        if (!isExternalStorageWriteable()) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void checkDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes what the folder holds, and the folder itself when deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    public static Drawable assets2Drawable(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return Drawable.createFromStream(in, fileName);
        } catch (Exception e) {
            Logger.error(TAG, "assets2Drawable " + fileName + ":" + e.getMessage());
            return null;
        }
    }

    public static String getPolicyUrl() {
        return POLICY_URL;
    }

    /**
     * Opens url in the web activity, with a title bar showing title when bar is true. The callers'
     * full-screen, landscape and clear-top choices are not used by the web activity.
     */
    public static void newUrl(Context context, String url, String title, boolean fullScreen, boolean landscape, boolean bar, boolean clearTop) {
        Intent intent = new Intent(context, CommonConsts.NewWebClass);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("bar", bar);
        context.startActivity(intent);
    }
}
