/*
 * Starts the app's third-party services in a fixed order. initNoPrivacy only sets up preferences.
 * init runs at most once per process: it opens the file logger first so later steps can log,
 * starts WeixinHelper in every process, and only in the main process starts analytics, the ad SDK
 * and the foreground/background listener. Helper methods find the current process name and log the
 * MD5 of the package's signing certificate.
 */
package com.talbeto.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.talbeto.common.AppApplication;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.config.AppConfig;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPartySDKHelper {

    private static final String TAG = ThirdPartySDKHelper.class.getSimpleName();

    public volatile static boolean isX5Finish = false;

    private volatile static String mmkv_dir = null;
    private static boolean inited = false;
    private static Long start = null;
    public static void initNoPrivacy(Context context) {
        initPref(context);
    }

    private static void initPref(Context context) {
        AppPreferences.initPreferences(context);
    }

    public static void init(Context context) {
        // The flag turns every later call in this process into a no-op.
        if (inited) return;
        inited = true;

        //初始化log
        Logger.init();

        initWeixin(context);

        // Only the main process starts analytics, ads and lifecycle tracking; the app's other
        // processes skip them.
        if (UMUtils.isMainProgress(context)) {
            initUMShare(context);
            initAd(context);
            initActivityLifeCycleCallback();
        }
    }

    public static void initAd(Context context) {
        // Uses the ad app id and key from unityParam; network debug logging is turned on only when
        // CommonConsts.DEBUG is set.
        ATSDK.init(context, AppApplication.unityParam.getTopon_id(), AppApplication.unityParam.getTopon_key());

        if (CommonConsts.DEBUG) {
            ATSDK.setNetworkLogDebug(true);
        }

        // From Android P on, WebView will not share one data directory between processes, so each
        // non-main process gets its own suffix named after the process. The call must come before
        // that process uses WebView, or it throws, and the empty catch ignores that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!context.getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                }
            }
        }

        String channel = CommonUtils.getChannel();
        Map<String, Object> extrasMap = new HashMap<>();
        extrasMap.put("channel", channel);
        // The channel is passed to the ad SDK as a custom field.
        ATSDK.initCustomMap(extrasMap);
    }

    private static void initUMShare(final Context context) {

        if (CommonConsts.DEBUG) {
            UMConfigure.setLogEnabled(true);//设置打开日志
        }
        // UMConfigure.init runs on a new thread, so the rest of this method does not wait for it;
        // log enabling above is set before the thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UMConfigure.init(context, AppApplication.unityParam.getUmeng_app_key(), AnalyticsConfig.getChannel(context), UMConfigure.DEVICE_TYPE_PHONE, "");
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                MobclickAgent.setCatchUncaughtExceptions(true);
            }
        }).start();

        AppConfig.setChannel(CommonUtils.getChannel());

        // These lines use error level, so they are written even when LOG_LEVEL is LEVEL_WARNING or
        // LEVEL_ERROR.
        Logger.error(TAG, "-=====================================================================");
        PackageManager pManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String pkgName = AppApplication.unityParam.getPackage_name();
        try {
            packageInfo = pManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                Logger.error(TAG, "信息为 null, 包名 = " + pkgName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "包名没有找到...");
        }

        if (packageInfo != null) {
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed; MyMd5.encryptionMD5 turns its bytes into the
            // logged value.
            byte[] cert = signatures[0].toByteArray();
            String pkgSign = MyMd5.encryptionMD5(cert);
            Logger.error(TAG, "======包签名3:" + pkgSign);
        }
    }

    /**
     * Matches this process's pid against the running processes. It returns null if the list is
     * unavailable, no entry matches, or the lookup throws.
     */
    private static String getProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            if (infos == null) {
                return null;
            }
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
                if (appProcess.pid == pid && appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void initWeixin(Context context) {
        WeixinHelper.initWeixin(context);
    }

    private static void initActivityLifeCycleCallback() {
        ForegroundCallbacks.init(AppApplication.getInstance());
        // The listener field is read at each event, so AppApplication.foregroundCallbacksListener
        // may be set or replaced after this registration; while it is null, events are ignored.
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                if (AppApplication.foregroundCallbacksListener != null) {
                    AppApplication.foregroundCallbacksListener.onBecameForeground();
                }
            }

            @Override
            public void onBecameBackground() {
                if (AppApplication.foregroundCallbacksListener != null) {
                    AppApplication.foregroundCallbacksListener.onBecameBackground();
                }
            }
        });
    }

}
