package com.talbeto.common.apis.entity;

public class DeviceReq extends BaseReq {
    private String device;

    public void setDevice(String device) {
        this.device = device;
    }
}
