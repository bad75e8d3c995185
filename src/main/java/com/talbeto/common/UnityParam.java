package com.talbeto.common;

/**
 * The game's settings, read by AppApplication from assets/unity_param.json.
 */
public class UnityParam {
    private String gtype;
    private String api_host_debug;
    private String api_host_release;
    private String unity_activity_class;
    private String default_splash_code;
    private String default_splash_json;
    private String topon_id;
    private String topon_key;
    private String umeng_app_key;
    private String package_name;
    private String weixin_appid;

    public String getGtype() { return gtype; }
    public void setGtype(String gtype) { this.gtype = gtype; }
    public String getApi_host_debug() { return api_host_debug; }
    public void setApi_host_debug(String api_host_debug) { this.api_host_debug = api_host_debug; }
    public String getApi_host_release() { return api_host_release; }
    public void setApi_host_release(String api_host_release) { this.api_host_release = api_host_release; }
    public String getUnity_activity_class() { return unity_activity_class; }
    public void setUnity_activity_class(String unity_activity_class) { this.unity_activity_class = unity_activity_class; }
    public String getDefault_splash_code() { return default_splash_code; }
    public void setDefault_splash_code(String default_splash_code) { this.default_splash_code = default_splash_code; }
    public String getDefault_splash_json() { return default_splash_json; }
    public void setDefault_splash_json(String default_splash_json) { this.default_splash_json = default_splash_json; }
    public String getTopon_id() { return topon_id; }
    public void setTopon_id(String topon_id) { this.topon_id = topon_id; }
    public String getTopon_key() { return topon_key; }
    public void setTopon_key(String topon_key) { this.topon_key = topon_key; }
    public String getUmeng_app_key() { return umeng_app_key; }
    public void setUmeng_app_key(String umeng_app_key) { this.umeng_app_key = umeng_app_key; }
    public String getPackage_name() { return package_name; }
    public void setPackage_name(String package_name) { this.package_name = package_name; }
    public String getWeixin_appid() { return weixin_appid; }
    public void setWeixin_appid(String weixin_appid) { this.weixin_appid = weixin_appid; }
}
