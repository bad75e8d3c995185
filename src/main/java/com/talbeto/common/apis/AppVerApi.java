/*
 * Fetches app version info for a channel. The constructor fills an AppVerReq with the game type
 * and the channel. sendRequest posts it to the version_info URL and parses the reply as
 * AppVerResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.AppVerReq;
import com.talbeto.common.apis.entity.AppVerResult;

public class AppVerApi implements HttpService {

    private AppVerReq req = new AppVerReq();

    public AppVerApi(String channel) {
        req.setGtype(AppApplication.unityParam.getGtype());
        req.setChannel(channel);
    }

    @Override
    public void sendRequest(Response response) {
        HttpUtils.post(req, AppVerResult.class, ApiUtils.getAppVerUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        HttpUtils.post(request, AppVerResult.class, ApiUtils.getAppVerUrl(), response);
    }
}
