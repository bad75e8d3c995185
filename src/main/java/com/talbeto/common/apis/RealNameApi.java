/*
 * Submits a real-name check of a name and a code for the current user. The uid is read when the
 * object is built, and the server's answer is parsed as a Boolean.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.RealNameReq;
import com.talbeto.common.config.AppConfig;

/* 提交实名认证 */
public class RealNameApi implements HttpService {
    private static final String TAG = RealNameApi.class.getSimpleName();
    private RealNameReq baseReq;

    public RealNameApi(String name, String code) {
        baseReq = new RealNameReq();
        baseReq.setUid(AppConfig.getUid());
        baseReq.setName(name);
        baseReq.setCode(code);
    }

    @Override
    public void sendRequest(Response response) {
        HttpUtils.post(baseReq,  Boolean.class, ApiUtils.getRealNameUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        // The request must be a RealNameReq. Its uid is refreshed from AppConfig before it is
        // sent.
        baseReq = (RealNameReq)request;
        baseReq.setUid(AppConfig.getUid());
        HttpUtils.post(request,  Boolean.class, ApiUtils.getRealNameUrl(), response);
    }
}
