package com.talbeto.common.manager.vo;

import java.util.List;
import java.util.Random;

/**
 * An ad position of the system config: which actions are reported, the show rate in per cent,
 * the web param for events, and its ads with their weights.
 */
public class Pos {
    private static final Random random = new Random();

    private String name;
    private String param;
    private int show_rate;
    private boolean report_show;
    private boolean report_click;
    private boolean report_finish;
    private List<AdParams> adconfig;

    public enum AdAction {
        Show("show"), Click("click"), Finish("finish"), Close("close");

        private final String key;

        AdAction(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public enum AdSubType {
        CSJMsdk_Splash("csjm_splash"), TopOn_Splash("topon_splash");

        private final String key;

        AdSubType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public interface AdShowHandler {
        /**
         * Shows the picked ad; true when it is being shown.
         */
        boolean show(Pos pos, AdParams ad);
    }

    /**
     * Shows an ad of this position with a chance of show_rate per cent, picking one of the ads by
     * weight. False when none is shown.
     */
    public boolean doAdShowWithWeight(AdShowHandler handler) {
        if (adconfig == null || adconfig.isEmpty() || random.nextInt(100) >= show_rate) {
            return false;
        }
        int total = 0;
        for (AdParams ad : adconfig) {
            total += Math.max(ad.getWeight(), 0);
        }
        if (total <= 0) {
            return false;
        }
        int pick = random.nextInt(total);
        for (AdParams ad : adconfig) {
            pick -= Math.max(ad.getWeight(), 0);
            if (pick < 0) {
                return handler.show(this, ad);
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getShow_rate() {
        return show_rate;
    }

    public void setShow_rate(int show_rate) {
        this.show_rate = show_rate;
    }

    public boolean isReport_show() {
        return report_show;
    }

    public void setReport_show(boolean report_show) {
        this.report_show = report_show;
    }

    public boolean isReport_click() {
        return report_click;
    }

    public void setReport_click(boolean report_click) {
        this.report_click = report_click;
    }

    public boolean isReport_finish() {
        return report_finish;
    }

    public void setReport_finish(boolean report_finish) {
        this.report_finish = report_finish;
    }

    public List<AdParams> getAdconfig() {
        return adconfig;
    }

    public void setAdconfig(List<AdParams> adconfig) {
        this.adconfig = adconfig;
    }
}
