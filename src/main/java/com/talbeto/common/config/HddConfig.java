/*
 * Stores small string values as single files named ".hddcfg_<key>". It prefers a per-app folder on
 * external storage and falls back to the app's cache directory. Both base paths are resolved once,
 * lazily, by initPaths and kept in static fields, and every save, get, remove and clearAll runs
 * while holding the shared lock object. save writes to one location, get reads the external copy
 * when it exists and the cache copy otherwise, and remove and clearAll act on both.
 */
package com.talbeto.common.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.FileUtils;

import java.io.File;

public class HddConfig {
    /**
     * Null until the first initPaths call. An empty string means external storage was not usable
     * at that moment, and because initPaths only checks for null, it is never tried again.
     */
    public static String sd_path;
    public static String cache_path;
    /**
     * Monitor shared by save, remove, get and clearAll.
     */
    public static String lock = "lock";

    public static String getDiskSdDir() {
        String sd_address = CommonUtils.getExternalStoragePath();
        if(TextUtils.isEmpty(sd_address) || !CommonUtils.isExternalStorageWriteable()) {
            return "";
        }
        // The folder depends on the game type, e.g. gtype "abc" gives "<external
        // root>/Hdd_abc/cfg".
        String hddPath = sd_address + "/Hdd_" + AppApplication.unityParam.getGtype() + "/cfg";
        File file = new File(hddPath);
        //判断app目录是否存在，不存在就创建
        if (!file.exists()) {
            file.mkdirs();
        }

        return hddPath;
    }

    private static void initPaths() {
        // Only the first call sets both paths; cache_path is filled in even when sd_path comes
        // back empty.
        if(sd_path == null) {
            sd_path = getDiskSdDir();
            cache_path = getDiskCacheDir();
        }
    }

    public static String getDiskCacheDir() {
        Context context = AppApplication.getInstance();
        String cachePath;
        // Uses the external cache when storage is mounted or cannot be removed, and the internal
        // cache directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    public static String getConfigPath(String parent, String key) {
        // e.g. parent "/data/x" and key "seq" give "/data/x/.hddcfg_seq".
        return String.format("%s/.hddcfg_%s", parent, key);
    }

    public static void save(String key, String value) {
        synchronized (HddConfig.lock) {
            HddConfig.initPaths();

            // Writes to exactly one place, and uses the cache directory only when no external path
            // was resolved.
            if (TextUtils.isEmpty(sd_path)) {
                FileUtils.writeFileData(HddConfig.getConfigPath(cache_path, key), value);
            }else {
                FileUtils.writeFileData(HddConfig.getConfigPath(sd_path, key), value);
            }
        }
    }

    public static void remove(String key) {
        synchronized (HddConfig.lock) {
            HddConfig.initPaths();
            String path = HddConfig.getConfigPath(cache_path, key);
            String sd_cfg = HddConfig.getConfigPath(sd_path, key);

            // Deletes both possible copies, so a leftover copy in the other location cannot be
            // returned by get afterwards.
            FileUtils.removeFile(path);
            FileUtils.removeFile(sd_cfg);
        }
    }

    public static String get(String key) {
        synchronized (HddConfig.lock) {
            HddConfig.initPaths();

            String path = HddConfig.getConfigPath(cache_path, key);
            String sd_cfg = HddConfig.getConfigPath(sd_path, key);

            // The external copy wins whenever its file exists; otherwise the cache copy is read,
            // and what a missing file gives back depends on FileUtils.readFileData.
            if(new File(sd_cfg).exists()) {
                return FileUtils.readFileData(sd_cfg);
            }else {
                return FileUtils.readFileData(path);
            }
        }
    }

    public static void clearAll() {
        // Any exception raised during deletion is printed and swallowed, so the caller is not told
        // when a clear did not finish.
        try {
            synchronized (HddConfig.lock) {
                HddConfig.initPaths();

                if(!TextUtils.isEmpty(sd_path)) {
                    CommonUtils.deleteFolderFile(sd_path, true);
                }

                if(!TextUtils.isEmpty(cache_path)) {
                    CommonUtils.deleteFolderFile(cache_path, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
