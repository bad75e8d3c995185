package com.talbeto.common.apis.entity;

/**
 * Login answer: the uid, its token, the province and, for a new user, the registration gift.
 */
public class RegistResult {
    private String id;
    private String atoken;
    private String province;
    private Gift gift;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAtoken() {
        return atoken;
    }

    public void setAtoken(String atoken) {
        this.atoken = atoken;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public static class Gift {
        private Integer money;

        public Integer getMoney() {
            return money;
        }

        public void setMoney(Integer money) {
            this.money = money;
        }
    }
}
