package com.talbeto.common.apis.entity;

public class SystemConfigReq extends BaseReq {
    private String app_ver;

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }
}
