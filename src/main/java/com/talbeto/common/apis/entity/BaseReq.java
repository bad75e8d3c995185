package com.talbeto.common.apis.entity;

/**
 * Fields common to the requests. HttpUtils sends every non-null field under its own name, so a
 * field's name is its name on the wire.
 */
public class BaseReq {
    private String uid;
    private String gtype;
    private String channel;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
