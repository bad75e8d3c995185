/*
 * Fetches limit data as a RedLimitResult. The request is rebuilt on every send, so the uid, game
 * type and channel always match the current AppConfig and app state.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.RedLimitReq;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;

public class RedLimitApi implements HttpService {

    private RedLimitReq req;

    @Override
    public void sendRequest(Response response) {
        req = new RedLimitReq();
        req.setUid(AppConfig.getUid());
        req.setGtype(AppApplication.unityParam.getGtype());
        req.setChannel(CommonUtils.getChannel());
        HttpUtils.post(req, RedLimitResult.class, ApiUtils.getRedLimitUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        // The given request is posted unchanged, with no uid or channel added.
        HttpUtils.post(request, RedLimitResult.class, ApiUtils.getRedLimitUrl(), response);
    }
}
