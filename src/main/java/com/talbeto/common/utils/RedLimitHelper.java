/*
 * Keeps the server's limit settings in the static redLimitResult, which RealNameHelper reads. init
 * loads the copy cached in AppConfig, and fetchRedLimit refreshes it. A fetch first makes sure the
 * device info has been reported, then requests the limits and stores a non-null result both in
 * memory and in AppConfig. It retries every 3000 ms on errors or empty data, and the volatile
 * updating flag stops a second fetch from starting while one is in flight.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.DeviceApi;
import com.talbeto.common.apis.RedLimitApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

public class RedLimitHelper {

    private static final String TAG = RedLimitHelper.class.getSimpleName();

    public static RedLimitResult redLimitResult;

    private static volatile boolean updating = false;

    public static void init() {
        try {
            if (redLimitResult == null) {
                // Loads the cached JSON only when nothing is in memory, so an already fetched
                // result is not overwritten; a parse failure leaves the field null.
                redLimitResult = JSONObject.parseObject(AppConfig.getRedLimit(), RedLimitResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports device identifiers once; the AppConfig flag marks the report as done. finishCallback
     * runs right away when already reported, otherwise only after a true status. An error retries
     * the report every 3000 ms while updating stays true. On a false status it is not run, and
     * updating stays true.
     */
    private static void updateDeviceInfo(final Runnable finishCallback) {
        try {
            // The report is sent until one true response sets the flag in AppConfig; after that,
            // each call goes straight to the callback.
            if (!AppConfig.isDeviceInfoReported()) {
                //send device info
                AppApplication application = AppApplication.getInstance();
                JSONObject obj = new JSONObject();
                String id = CommonUtils.getDeviceId(application);
                String imei = DeviceUtils.getIMEI(application);
                String oaid = AppApplication.oaid;
                String androidid = CommonUtils.getAndroidId(application);
                obj.put("id", id);
                // os_type is always 0 and goes with the OS release; imei, oaid and androidid are
                // added only when non-empty.
                obj.put("os_type", 0);
                obj.put("os_version", Build.VERSION.RELEASE);
                if (!TextUtils.isEmpty(imei)) {
                    obj.put("imei", imei);
                }
                if (!TextUtils.isEmpty(oaid)) {
                    obj.put("oaid", oaid);
                }
                if (!TextUtils.isEmpty(androidid)) {
                    obj.put("androidid", androidid);
                }
                obj.put("gtype", AppApplication.unityParam.getGtype());
                obj.put("brand", Build.BRAND);
                obj.put("model", Build.MODEL);

                DeviceApi api = new DeviceApi(obj.toJSONString());

                api.sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult responseResult) {
                        try {
                            Boolean status = null;
                            // data is read only for CODE_OK. A data value that is not a Boolean
                            // throws here, and the catch logs it.
                            if (responseResult.getCode() == CommonConsts.CODE_OK) {
                                status = (Boolean) responseResult.getData();
                            }
                            if (status != null && status) {
                                // callback
                                AppConfig.setDeviceInfoReported();
                                if (finishCallback != null) {
                                    finishCallback.run();
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "device api onsuccess handle error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Integer code, String err) {
                        Logger.error(TAG, "err:" + err);
                        // new Handler() binds to the looper of the thread running this callback,
                        // so the retry runs there after 3000 ms with the same finishCallback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateDeviceInfo(finishCallback);
                            }
                        }, 3000);
                    }
                });
            } else {
                // callback
                if (finishCallback != null) {
                    finishCallback.run();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "device info exception:" + e.getMessage());
        }
    }

    public static void fetchRedLimit(final Integer cpm) {
        // A fetch already in progress makes this call a no-op; only the response handlers in
        // _fetchRedLimit clear the flag.
        if (updating) {
            return;
        }
        updating = true;
        //fetch red limit data
        updateDeviceInfo(new Runnable() {
            @Override
            public void run() {
                _fetchRedLimit(cpm);
            }
        });
    }

    private static void _fetchRedLimit(final Integer cpm) {
        RedLimitApi api = new RedLimitApi();
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                // For a code other than CODE_OK nothing changes and updating stays true, so later
                // fetchRedLimit calls return at once.
                if (responseResult.getCode() == CommonConsts.CODE_OK) {
                    RedLimitResult data = (RedLimitResult) responseResult.getData();
                    // Cleared before any retry is posted, because the retry goes through
                    // fetchRedLimit, which would otherwise return at once.
                    updating = false;
                    if (data != null) {
                        //valid
                        redLimitResult = data;
                        // Persisting the result lets init restore it on the next start.
                        AppConfig.setRedLimit(JSONObject.toJSONString(redLimitResult));
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchRedLimit(cpm);
                            }
                        }, 3000);
                    }
                }
            }

            @Override
            public void onError(Integer code, String err) {
                updating = false;
                // Each retry re-enters fetchRedLimit, which checks the device report again before
                // requesting the limits.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchRedLimit(cpm);
                    }
                }, 3000);
            }
        });
    }

}
