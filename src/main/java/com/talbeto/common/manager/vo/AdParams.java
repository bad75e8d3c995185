package com.talbeto.common.manager.vo;

/**
 * One ad of a position: the ad network's code, its type and sub type, and its weight.
 */
public class AdParams {
    private String code;
    private String type;
    private String sub_type;
    private int weight;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
