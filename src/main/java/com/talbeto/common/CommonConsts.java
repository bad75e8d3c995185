package com.talbeto.common;

import com.talbeto.common.activity.WebActivity;
import com.talbeto.hddunity.R;

public class CommonConsts {
    /** Set from the build's debuggable flag by SplashActivity; picks api_host_debug over api_host_release. */
    public static boolean DEBUG = false;

    /** Answer codes of the game's API server. */
    public static final int CODE_OK = 0;
    public static final int CODE_BLACK_USER = 1003;

    /** The activity that shows a web page (extras: url, title, bar). */
    public static final Class<?> NewWebClass = WebActivity.class;

    public static final int LAYOUT_activity_splash = R.layout.activity_splash;
    public static final int LAYOUT_dialog_privacy = R.layout.dialog_privacy;
    public static final int LAYOUT_dialog_realname = R.layout.dialog_realname;
    public static final int STYLE_loading_dialog = R.style.loading_dialog;
    public static final int COLOR_color_1 = R.color.color_1;
    public static final int ANIM_start_activity_enter = R.anim.start_activity_enter;
    public static final int ANIM_start_activity_exit = R.anim.start_activity_exit;

    public static final int ID_splash_logo = R.id.splash_logo;
    public static final int ID_splash_ad_container = R.id.splash_ad_container;
    public static final int ID_tv_content = R.id.tv_content;
    public static final int ID_tv_cancel = R.id.tv_cancel;
    public static final int ID_tv_agree = R.id.tv_agree;
    public static final int ID_input_layout = R.id.input_layout;
    public static final int ID_fail_layout = R.id.fail_layout;
    public static final int ID_success_layout = R.id.success_layout;
    public static final int ID_real_submit = R.id.real_submit;
    public static final int ID_close_input_btn = R.id.close_input_btn;
    public static final int ID_close_fail_btn = R.id.close_fail_btn;
    public static final int ID_close_success_btn = R.id.close_success_btn;
    public static final int ID_success_count = R.id.success_count;
    public static final int ID_fail_prompt = R.id.fail_prompt;
    public static final int ID_fail_to_update = R.id.fail_to_update;
    public static final int ID_agreement_notice = R.id.agreement_notice;
    public static final int ID_checkBox = R.id.checkBox;
    public static final int ID_username = R.id.username;
    public static final int ID_idcode = R.id.idcode;

    /** Ad positions; the key is the position's name in the system config. */
    public enum AdPosition {
        Pos_Red_Splash("red_splash");

        private final String key;

        AdPosition(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
