/*
 * Wraps the WeChat Open SDK in static methods that all share one IWXAPI instance held in msgApi.
 * initWeixin has to run first, with a non-empty app id from the application's unityParam, because
 * it is the only place msgApi is created. Until then isWeixinInstalled reports false, and
 * startWeixinAuth and sharePage have no API object to send through. Each send stamps its request
 * with the current time.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinHelper {
    /**
     * Stays null until initWeixin sees a non-empty app id, and once set it is shared by every
     * method here.
     */
    public static IWXAPI msgApi;

    public static boolean isWeixinInstalled() {
        if (msgApi != null) {
            return msgApi.isWXAppInstalled();
        }
        return false;
    }

    public static void startWeixinAuth() {
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The millisecond timestamp gives each auth request its own state value.
        req.state = String.valueOf(System.currentTimeMillis());
        msgApi.sendReq(req);
    }

    public static void sharePage(String openid, String share_page_url, String title, String desc, Bitmap bmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share_page_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Adding the millisecond time to the "webpage" prefix gives each share request its own
        // transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.userOpenId = openid;
        msgApi.sendReq(req);
    }

    public static void initWeixin(Context c) {
        if (!TextUtils.isEmpty(AppApplication.unityParam.getWeixin_appid())) {
            // The third argument turns on the SDK's signature check, and the same app id is then
            // registered with WeChat.
            msgApi = WXAPIFactory.createWXAPI(c, AppApplication.unityParam.getWeixin_appid(), true);
            msgApi.registerApp(AppApplication.unityParam.getWeixin_appid());
        }
    }
}
