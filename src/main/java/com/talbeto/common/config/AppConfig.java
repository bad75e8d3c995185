/*
 * Static accessors that keep app state in AppPreferences, each under a fixed private key:
 * permission request counts, first-run markers, channel, activation and registration times, the
 * real-name record, reward counters, uid, token, province, sequence number and a cached system
 * config. Most methods read or write one key directly. Two do more: the per-permission counter
 * reads and then writes back an incremented value, and the system config is stored as a fastjson
 * JSON string and parsed back into SystemConfigResult. Callers reach the keys only through these
 * methods, and clearLocalConfig hands the wipe to AppPreferences.clearAllConfig.
 */
package com.talbeto.common.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.apis.entity.SystemConfigResult;

public class AppConfig {
    /**
     * Keys for AppPreferences entries; changing a value leaves data already saved under the old
     * key unread.
     */
    private static final String REQ_PERMISSION = "REQ_PERMISSION";
    private static final String FIRST_PERMISSION = "FIRST_PERMISSION";
    private static final String FIRST_ENTER = "FIRST_ENTER";
    private static final String DEVICE_CODE = "device_code";
    private static final String ACTIVE_TIME = "ACTIVE_time";
    private static final String CHANNEL = "channel";
    private static final String ADGROUP = "adgroup";
    private static final String DEVICE_INFO = "device_info_update";
    private static final String REAL_NAME = "real_name";
    private static final String REGISTER_TIME = "register_time";
    private static final String UID_KEY = "uid";
    private static final String A_TOKEN_KEY = "A-Token-Header";
    private static final String PROVINCE_KEY = "province";
    private static final String REG_GIFT = "reg_gift";
    private static final String RED_LIMIT = "red_limit";
    private static final String SYSTEM_CONFIG = "system_config";
    private static final String SYSTEM_CONFIG_TIME = "system_config_time";
    private static final String FIRST_IN = "first_in";
    private static final String VIDEO_COUNT = "video_count";
    private static final String FIRST_CPM = "first_cpm";
    private static final String INSPIRE_COUNT = "inspire_count";
    private static final String SEQ = "seq";
    private static final String GAMEDATA_PREFIX = "_M_";
    private static final String STORAGE_KEY_PREFIX = "storeage_prefix";

    private static final String USER_INFO = "user_info";




    // 是否第一次请求权限
    public static int getReqPermission(String id) {
        // Each permission id gets its own key joined with a dot, e.g. id "location" reads
        // "REQ_PERMISSION.location"; a missing value is reported as 0.
        Integer permission = AppPreferences.getIntegerValue(String.format("%s.%s", REQ_PERMISSION, id));
        return permission != null ? permission : 0;
    }

    public static void setReqPermission(String id) {
        // Adds one to the current count before storing, so the first call for an id stores 1 and
        // the second stores 2.
        int permission = getReqPermission(id);
        AppPreferences.setIntegerValue(String.format("%s.%s", REQ_PERMISSION, id), ++permission);
    }

    public static boolean isFirstEnterApp(String version) {
        String origin = AppPreferences.getStringValue(FIRST_ENTER);
        // True when version is null or differs from the version last saved, so a new version counts
        // as a first entry again.
        return version == null || !version.equals(origin);
    }

    public static void saveFirstEnterApp(String version) {
        // Stores the version that isFirstEnterApp compares against, so later launches of this same
        // version are no longer first entries.
        AppPreferences.setStringValue(FIRST_ENTER, version);

    }
    public static boolean isFirstPermission() {
        // True until saveFirstPermission has stored its marker, that is, while the stored value is
        // null or empty.
        String permission = AppPreferences.getStringValue(FIRST_PERMISSION);
        return TextUtils.isEmpty(permission);
    }

    public static void saveFirstPermission() {
        AppPreferences.setStringValue(FIRST_PERMISSION, "1");
    }


    public static void setChannel(String value) {
        AppPreferences.setStringValue(CHANNEL, value);
    }

    public static String getChannel() {
        return AppPreferences.getStringValue(CHANNEL);
    }

    // 设置安装后数据发送状态
    public static void setDeviceInfoReported() {
        AppPreferences.setStringValue(DEVICE_INFO, "1");
    }

    public static boolean isDeviceInfoReported() {
        String stat = AppPreferences.getStringValue(DEVICE_INFO);
        // Only the exact string "1" written by setDeviceInfoReported reads as true.
        return "1".equals(stat);
    }

    // 设置激活时间
    public static void setActiveTime(String value) {
        AppPreferences.setStringValue(ACTIVE_TIME, value);
    }

    public static String getActiveTime() {
        return AppPreferences.getStringValue(ACTIVE_TIME);
    }



    // 实名认证
    public static void setRealName(String user) {
        // After a successful check, RealNameDialog stores a JSON object with "name" and "code"
        // fields here.
        AppPreferences.setStringValue(REAL_NAME, user);
    }

    public static String getRealName() {
        return AppPreferences.getStringValue(REAL_NAME);
    }

    public static void setRegisterTime(String time) {
        AppPreferences.setStringValue(REGISTER_TIME, time);
    }


    public static String getRegisterTime() {
        return AppPreferences.getStringValue(REGISTER_TIME);
    }

    public static void setRedLimit(String value) {
        AppPreferences.setStringValue(RED_LIMIT, value);
    }

    public static String getRedLimit() {
        return AppPreferences.getStringValue(RED_LIMIT);
    }


    // 激励存储

    public static void setVideoCount(int count) {
        AppPreferences.setIntegerValue(VIDEO_COUNT, count);
    }

    public static int getVideoCount() {
        return AppPreferences.getIntegerValue(VIDEO_COUNT);
    }

    public static void setFirstCpm(int time) {
        AppPreferences.setIntegerValue(FIRST_CPM, time);
    }

    public static Integer getFirstCpm() {
        // Unlike getVideoCount and getInspireCount, this returns the boxed Integer just as
        // AppPreferences gives it, without unboxing.
        return AppPreferences.getIntegerValue(FIRST_CPM);
    }

    public static void setInspireCount(int count) {
        AppPreferences.setIntegerValue(INSPIRE_COUNT, count);
    }

    public static int getInspireCount() {
        return AppPreferences.getIntegerValue(INSPIRE_COUNT);
    }


    // UID
    public static void setUid(String value) {
        AppPreferences.setStringValue(UID_KEY, value);
    }

    public static String getUid() {
        return AppPreferences.getStringValue(UID_KEY);
    }

    // TOKEN
    public static void setToken(String value) {
        AppPreferences.setStringValue(A_TOKEN_KEY, value);
    }

    public static String getToken() {
        return AppPreferences.getStringValue(A_TOKEN_KEY);
    }

    // PROVINCE
    public static void setProvince(String value) {
        AppPreferences.setStringValue(PROVINCE_KEY, value);
    }

    public static String getProvince() {
        return AppPreferences.getStringValue(PROVINCE_KEY);
    }

    // REG_GIFT
    public static void setRegGift(String value) {
        AppPreferences.setStringValue(REG_GIFT, value);
    }

    public static String getRegGift() {
        return AppPreferences.getStringValue(REG_GIFT);
    }


    public static void setSeq(int seq) {
        AppPreferences.setIntegerValue(SEQ, seq);
    }

    public static int getSeq() {
        return AppPreferences.getIntegerValue(SEQ);
    }


    public static void saveSystemCfg(SystemConfigResult result) {
        // The whole result is serialized to one JSON string with fastjson, so only fields fastjson
        // writes and reads survive the round trip through getSystemConfig.
        AppPreferences.setStringValue(SYSTEM_CONFIG, JSONObject.toJSONString(result));
    }

    public static SystemConfigResult getSystemConfig() {
        String data = AppPreferences.getStringValue(SYSTEM_CONFIG);
        // If nothing has been stored (null or empty), this returns null instead of trying to
        // parse, so callers must handle null.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return JSONObject.parseObject(data, SystemConfigResult.class);
    }

    public static void setSystemConfigTime(long time) {
        // Kept under its own long-valued key, apart from the config JSON; saveSystemCfg does not
        // touch it, so callers set the two separately.
        AppPreferences.setLongValue(SYSTEM_CONFIG_TIME, time);
    }

    public static long getSystemConfigTime() {
        return  AppPreferences.getLongValue(SYSTEM_CONFIG_TIME);
    }

    public static void setDeviceCode(String code) {
        AppPreferences.setStringValue(DEVICE_CODE, code);
    }

    public static String getDeviceCode() {
        return AppPreferences.getStringValue(DEVICE_CODE);
    }

    public static void clearLocalConfig() {
        // The public way to wipe stored preferences; it passes through the private clearAll, which
        // hands the whole job to AppPreferences.clearAllConfig.
        clearAll();
    }


    private static void clearAll() {
        AppPreferences.clearAllConfig();
    }

}
