/*
 * Loads the system configuration for an app version. The game type and version are fixed at
 * construction. The uid and channel are read again on each sendRequest, so a config fetched after
 * login carries the new uid.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.SystemConfigReq;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;

public class SystemConfigApi implements HttpService {
    private SystemConfigReq req = new SystemConfigReq();

    public SystemConfigApi(String appVer) {
        req.setGtype(AppApplication.unityParam.getGtype());
        req.setApp_ver(appVer);
    }

    @Override
    public void sendRequest(Response response) {
        req.setUid(AppConfig.getUid());
        req.setChannel(CommonUtils.getChannel());
        HttpUtils.post(req, SystemConfigResult.class, ApiUtils.getSystemCfgUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        // The given request is sent as it is, without the uid and channel filled in.
        HttpUtils.post(request, SystemConfigResult.class, ApiUtils.getSystemCfgUrl(), response);
    }
}
