package com.talbeto.common;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.ThirdPartySDKHelper;

import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AppApplication extends Application {
    public static final String UNITY_PARAM_FILE = "unity_param.json";

    private static AppApplication instance;
    public static UnityParam unityParam;
    public static volatile String appver;
    public static volatile String oaid;
    /**
     * Set by the game to hear when the app goes to the foreground or background.
     */
    public static ForegroundCallbacks.Listener foregroundCallbacksListener;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        unityParam = loadUnityParam();
        appver = CommonUtils.getSoftwareVersionName(this);
        ThirdPartySDKHelper.initNoPrivacy(this);
        x.Ext.init(this);
    }

    private UnityParam loadUnityParam() {
        try (InputStream in = getAssets().open(UNITY_PARAM_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSONObject.parseObject(out.toString("UTF-8"), UnityParam.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + UNITY_PARAM_FILE, e);
        }
    }
}
