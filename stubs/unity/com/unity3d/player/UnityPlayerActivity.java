/*
 * Stand-in for the game's Unity activity: it is UnityPlayer.currentActivity while it lives and,
 * as the game's own activity does, starts the WeChat auth for HddUnityHelper and hands WeChat's
 * answer to the kept callback.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.talbeto.common.apis.IStartWeixinAuth;
import com.talbeto.common.apis.IWeixinCallback;
import com.talbeto.common.utils.WeixinHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class UnityPlayerActivity extends Activity implements IStartWeixinAuth, IWXAPIEventHandler {
    private IWeixinCallback weixinCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    public void startWeixinAuth(IWeixinCallback iWeixinCallback) {
        weixinCallback = iWeixinCallback;
        WeixinHelper.startWeixinAuth();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * WeChat's answer to the auth request.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && weixinCallback != null) {
            weixinCallback.AuthResult(((SendAuth.Resp) resp).code, resp.errStr);
        }
    }
}
