/*
 * Logs the device in through the OAuth2 session endpoint. The constructor builds a
 * DeviceIdLoginReq from the channel, the device id and muid. sendRequest posts that request and
 * parses the reply as a RegistResult.
 */
package com.talbeto.common.apis;

import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.DeviceIdLoginReq;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.DeviceUtils;
import com.talbeto.common.utils.Logger;

/**
 * APP 登录
 *
 */
public class LoginApi implements HttpService {
    private static final String TAG = LoginApi.class.getSimpleName();
    // 登陆接口选项
    private DeviceIdLoginReq req;

    public LoginApi(String deviceid, String muid) {
        try {
            // The last argument is true only when AppConfig has no stored register time, which
            // marks a first-time registration.
            req = new DeviceIdLoginReq(CommonUtils.getChannel(), deviceid, muid, TextUtils.isEmpty(AppConfig.getRegisterTime()));
            req.setGtype(AppApplication.unityParam.getGtype());
            // The hash is an MD5 over the game type, the device id and a fixed key string joined
            // together.
            req.setHash(DeviceUtils.toMD5(AppApplication.unityParam.getGtype() + deviceid + "HASH_KEY_PLACEHOLDER"));
        } catch (Exception ex) {
            Logger.error(TAG, "login API fail:" + Logger.getExceptionStackTrace(ex));
            // On any failure an empty request is used instead, so req is not left null for
            // sendRequest.
            req = new DeviceIdLoginReq();
        }
    }

    @Override
    public void sendRequest(Response response) {
        HttpUtils.post(req, RegistResult.class, ApiUtils.getLoginUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        HttpUtils.post(request, RegistResult.class, ApiUtils.getLoginUrl(), response);
    }
}
