package com.talbeto.common.apis.entity;

public class WebVerReq extends BaseReq {
    private String webver;
    private String appver;

    public void setWebver(String webver) {
        this.webver = webver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }
}
