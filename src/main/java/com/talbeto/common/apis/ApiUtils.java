/*
 * Builds the full server URL for each backend endpoint by appending a fixed API path to a host
 * taken from AppApplication.unityParam. CommonConsts.DEBUG picks either the debug host or the
 * release host. The host is read on every call, so unityParam must be set before any URL is
 * requested. The Api classes in this package pass these URLs to HttpUtils.post. The path is joined
 * by plain concatenation, so a host that ends in a slash gives a doubled slash.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;

public class ApiUtils {

    public static String getWebVerUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/multigames/web_version";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/multigames/web_version";
        }
        return url;
    }

    /**
     * Version info endpoint, which AppVerApi posts to.
     */
    public static String getAppVerUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/multigames/version_info";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/multigames/version_info";
        }
        return url;
    }

    /**
     * System config endpoint, which SystemConfigApi posts to.
     */
    public static String getSystemCfgUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/multigames/sys_config";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/multigames/sys_config";
        }
        return url;
    }

    /**
     * OAuth2 session endpoint, where LoginApi posts its device-id login form.
     */
    public static String getLoginUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/sessions/create_oauth2";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/sessions/create_oauth2";
        }
        return url;
    }

    /**
     * Event endpoint, which EventApi uses for every ad action that passes its filter.
     */
    public static String getEventUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/multigames/event";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/multigames/event";
        }
        return url;
    }

    public static String getDeviceUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/user/device";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/user/device";
        }
        return url;
    }

    public static String getEchoUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/user/echo";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/user/echo";
        }
        return url;
    }

    /**
     * Limit endpoint used by RedLimitApi.
     */
    public static String getRedLimitUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/red/fetch_limit";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/red/fetch_limit";
        }
        return url;
    }

    /**
     * BugReportApi posts here, either as a plain form or as a multipart upload.
     */
    public static String getBugReportUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/multigames/bug_report";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/multigames/bug_report";
        }
        return url;
    }

    /* 实名认证 */
    public static String getRealNameUrl() {
        // RealNameApi posts the name and code to this URL.
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/user/real_auth";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/user/real_auth";
        }
        return url;
    }

    /* 获取流水序列号 */
    public static String getSeqUrl() {
        String url;
        if (CommonConsts.DEBUG) {
            url = AppApplication.unityParam.getApi_host_debug() + "/api/v1/multigames/seq";
        } else {
            url = AppApplication.unityParam.getApi_host_release() + "/api/v1/multigames/seq";
        }
        return url;
    }
}
