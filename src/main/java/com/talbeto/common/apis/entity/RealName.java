package com.talbeto.common.apis.entity;

/**
 * The real-name record RealNameDialog stores as JSON.
 */
public class RealName {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
