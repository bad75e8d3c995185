/*
 * Checks the web content version against the app version. The constructor fills a WebVerReq with
 * both versions and the game type. Each sendRequest posts it to the web_version URL and parses the
 * reply as a WebVerResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.WebVerReq;
import com.talbeto.common.apis.entity.WebVerResult;

public class WebVerApi implements HttpService {

    private WebVerReq req = new WebVerReq();

    public WebVerApi(String appver, String webver) {
        req.setWebver(webver);
        req.setAppver(appver);
        req.setGtype(AppApplication.unityParam.getGtype());
    }

    @Override
    public void sendRequest(Response response) {
        HttpUtils.post(req, WebVerResult.class, ApiUtils.getWebVerUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        HttpUtils.post(request, WebVerResult.class, ApiUtils.getWebVerUrl(), response);
    }
}
