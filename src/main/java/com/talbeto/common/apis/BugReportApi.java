/*
 * Posts a bug report, device info and an optional local file to the bug_report endpoint. The uid
 * is set only at send time, so it reflects whatever AppConfig holds at that moment.
 */
package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.BugReportReq;
import com.talbeto.common.config.AppConfig;

/**
 * 问题报告及文件上传
 */
public class BugReportApi implements HttpService {
    private static final String TAG = BugReportApi.class.getSimpleName();
    private String upfile;
    private BugReportReq baseReq = new BugReportReq();

    public BugReportApi(String report, String devinfo, String upfile) {
        baseReq.setGtype(AppApplication.unityParam.getGtype());
        baseReq.setReport(report);
        baseReq.setDevinfo(devinfo);
        this.upfile = upfile;
    }

    @Override
    public void sendRequest(Response response) {
        baseReq.setUid(AppConfig.getUid());
        // A non-empty upfile switches HttpUtils to a multipart upload whose reply is not
        // base64-decoded, and the result comes back as a String.
        HttpUtils.post(baseReq, String.class, ApiUtils.getBugReportUrl(), upfile, response);
    }

    @Override
    public <T> void sendRequest(T request, Response response) {
        // The request must be a BugReportReq, or this cast throws ClassCastException. The request
        // replaces the stored one, but the upfile from the constructor is still attached.
        baseReq = (BugReportReq) request;
        baseReq.setUid(AppConfig.getUid());
        HttpUtils.post(request, String.class, ApiUtils.getBugReportUrl(), upfile, response);
    }
}
