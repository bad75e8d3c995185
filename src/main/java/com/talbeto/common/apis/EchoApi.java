package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.BaseReq;
import com.talbeto.common.config.AppConfig;

/**
 * Checks the stored token (sent in the token header) with the server.
 */
public class EchoApi implements HttpService {
    private BaseReq req = new BaseReq();

    @Override
    public void sendRequest(Response response) {
        req.setUid(AppConfig.getUid());
        req.setGtype(AppApplication.unityParam.getGtype());
        HttpUtils.post(req, Boolean.class, ApiUtils.getEchoUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        HttpUtils.post(request, Boolean.class, ApiUtils.getEchoUrl(), response);
    }
}
