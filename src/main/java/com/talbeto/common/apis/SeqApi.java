package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.BaseReq;
import com.talbeto.common.config.AppConfig;

/**
 * Fetches the last event sequence number the server has for this uid.
 */
public class SeqApi implements HttpService {
    private BaseReq req = new BaseReq();

    @Override
    public void sendRequest(Response response) {
        req.setUid(AppConfig.getUid());
        req.setGtype(AppApplication.unityParam.getGtype());
        HttpUtils.post(req, Integer.class, ApiUtils.getSeqUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        HttpUtils.post(request, Integer.class, ApiUtils.getSeqUrl(), response);
    }
}
