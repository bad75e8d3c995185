package com.talbeto.common.apis.entity;

/**
 * Device-id login. hash is the MD5 LoginApi computes over gtype and the device id.
 */
public class DeviceIdLoginReq extends BaseReq {
    private String deviceid;
    private String muid;
    private Boolean isnew;
    private String hash;

    public DeviceIdLoginReq() {
    }

    public DeviceIdLoginReq(String channel, String deviceid, String muid, boolean isnew) {
        setChannel(channel);
        this.deviceid = deviceid;
        this.muid = muid;
        this.isnew = isnew;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
