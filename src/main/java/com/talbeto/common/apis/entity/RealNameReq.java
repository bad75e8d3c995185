package com.talbeto.common.apis.entity;

public class RealNameReq extends BaseReq {
    private String name;
    private String code;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
