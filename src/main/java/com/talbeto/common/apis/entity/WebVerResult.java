package com.talbeto.common.apis.entity;

public class WebVerResult {
    private String webver;
    private String url;

    public String getWebver() {
        return webver;
    }

    public void setWebver(String webver) {
        this.webver = webver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
