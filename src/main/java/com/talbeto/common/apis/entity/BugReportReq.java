package com.talbeto.common.apis.entity;

public class BugReportReq extends BaseReq {
    private String report;
    private String devinfo;

    public void setReport(String report) {
        this.report = report;
    }

    public void setDevinfo(String devinfo) {
        this.devinfo = devinfo;
    }
}
