package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.DeviceReq;
import com.talbeto.common.config.AppConfig;

/**
 * Reports the device identifiers (a JSON object) once after login.
 */
public class DeviceApi implements HttpService {
    private DeviceReq req = new DeviceReq();

    public DeviceApi(String deviceJson) {
        req.setDevice(deviceJson);
    }

    @Override
    public void sendRequest(Response response) {
        req.setUid(AppConfig.getUid());
        HttpUtils.post(req, Boolean.class, ApiUtils.getDeviceUrl(), response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        HttpUtils.post(request, Boolean.class, ApiUtils.getDeviceUrl(), response);
    }
}
