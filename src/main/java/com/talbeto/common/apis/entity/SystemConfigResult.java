package com.talbeto.common.apis.entity;

import com.talbeto.common.manager.vo.Pos;

import java.util.List;

/**
 * System config: how long it stays fresh (seconds) and the ad positions.
 */
public class SystemConfigResult {
    private long config_refresh;
    private List<Pos> ad_pos;

    public long getConfig_refresh() {
        return config_refresh;
    }

    public void setConfig_refresh(long config_refresh) {
        this.config_refresh = config_refresh;
    }

    public List<Pos> getAd_pos() {
        return ad_pos;
    }

    public void setAd_pos(List<Pos> ad_pos) {
        this.ad_pos = ad_pos;
    }

    /**
     * The position with this name, or null.
     */
    public Pos getPos(String name) {
        if (ad_pos != null) {
            for (Pos pos : ad_pos) {
                if (name.equals(pos.getName())) {
                    return pos;
                }
            }
        }
        return null;
    }
}
