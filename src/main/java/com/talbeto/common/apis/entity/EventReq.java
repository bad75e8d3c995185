package com.talbeto.common.apis.entity;

public class EventReq extends BaseReq {
    private String action;
    private String type;
    private String event;
    private String code;
    private String param;
    private Integer seq;
    private String hash;

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
