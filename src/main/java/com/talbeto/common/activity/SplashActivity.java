/*
 * Runs the app's launch screen: a consent dialog on the first launch of each version, then runtime
 * permission requests, then init(), which checks or gets a login token while a splash ad loads at
 * the same time. Network callbacks set mTokenValid and the ad listener sets adFinish. gotoMain
 * re-checks every 500 ms until both are true, or until the expireTime deadline forces adFinish. It
 * then starts the activity named by AppApplication.unityParam and finishes. With EXTRA_ONLY_SHOW,
 * login is skipped and the screen closes once the ad is done. Every retry, poll and timeout goes
 * through one Handler, which onDestroy clears.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.AppVerApi;
import com.talbeto.common.apis.EchoApi;
import com.talbeto.common.apis.EventApi;
import com.talbeto.common.apis.LoginApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.SeqApi;
import com.talbeto.common.apis.SystemConfigApi;
import com.talbeto.common.apis.entity.AppVerResult;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.hddunity.HddUnityHelper;
import com.talbeto.hddunity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing ATSplashExListener lets the splash ad SDK report load, show, click and dismiss
 * events straight to this activity, which turns them into the adFinish flag and the expireTime
 * deadline.
 */
public class SplashActivity extends Activity implements ATSplashExListener {

    private static final String TAG = "SplashActivity";

    private Context mContext;
    private ImageView splash_logo;

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity. It is shared by login retries, gotoMain polls and ad checks, which lets one
     * removeCallbacksAndMessages(null) cancel them all.
     */
    private Handler handler = new Handler();
    public final static String EXTRA_ONLY_SHOW = "EXTRA_ONLY_SHOW";
    /**
     * When true, init skips helper setup and login, and gotoMain just finishes once adFinish
     * holds, without starting the main activity.
     */
    private boolean onlyShow = false;

    /**
     * Set true only after an EchoApi or LoginApi response with CODE_OK. Unless onlyShow is set,
     * gotoMain will not leave the splash without it, and onResume uses it to restart the hand-off.
     */
    private boolean mTokenValid = false;
    private String gift = null;

    /**
     * Counts result rounds in the non-audit path that still left a needed permission ungranted.
     * Example: the first prompt comes from requestAllPermission, results 1 and 2 re-prompt, and
     * result 3 gives up and calls init, so the user sees at most three prompts.
     */
    private int alert_count = 0;

    private LinearLayout permissionDesc;
    private TextView permissionTitle;
    private TextView permissionBody;

    /**
     * Set from the version name in onCreate and used as the key for the first-launch consent
     * check.
     */
    public static volatile String appver;
    private HddUnityHelper unityHelper;
    private boolean adFinish = false; // 开屏广告加载失败 或展示完成
    /**
     * Epoch-millisecond deadline after which gotoMain treats the ad as done. init sets it 8000 ms
     * ahead, and onAdShow moves it to 6000 ms after the ad appears.
     */
    private Long expireTime = null;
    /**
     * Filled by fetchAppVer only on a CODE_OK response; otherwise it stays null.
     */
    private AppVerResult appVerResult = null;//版本更新接口返回
    private ATSplashAd splashAd = null;
    private FrameLayout container = null;
    /**
     * pos is the splash ad position config. ad is the entry chosen from its adconfig list, and it
     * is the one EventApi reports show and click events against.
     */
    private Pos pos = null;
    private AdParams ad = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("STARTRACE", "splash");
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(CommonConsts.LAYOUT_activity_splash);
        mContext = this;
        splash_logo = findViewById(CommonConsts.ID_splash_logo);
        splash_logo.setImageDrawable(CommonUtils.assets2Drawable(this, "splash_logo.png"));

        permissionDesc = findViewById(R.id.permission_desc);
        permissionTitle = findViewById(R.id.permission_title);
        permissionBody = findViewById(R.id.permission_body);
        // Hidden until showPermissionDesc finds a text for the permission being requested.
        permissionDesc.setVisibility(View.INVISIBLE);

        CommonConsts.DEBUG = CommonUtils.isApkInDebug(this);

        appver = CommonUtils.getSoftwareVersionName(mContext);
        fitAndroidP();

        Intent intent = getIntent();
        onlyShow = intent.getBooleanExtra(EXTRA_ONLY_SHOW, false);

        // The first launch of a version shows the consent dialog, whose agree button leads to
        // requestAllPermission. Later launches go straight to the permission step.
        if (AppConfig.isFirstEnterApp(appver)) {
            privacyDialog();
        } else {
            requestAllPermission();
        }

    }

    @TargetApi(Build.VERSION_CODES.P)
    private void fitAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Fills the explanation panel shown above the system prompt. Read and write storage share one
     * text. Any other permission leaves title empty, so the panel stays hidden.
     */
    private void showPermissionDesc(String permission) {
        permissionDesc.setVisibility(View.INVISIBLE);

        String title = "";
        String msg = "";
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            title = "请允许本软件获取您的电话状态的权限";
            msg = "为了保障您的账号与使用安全，基于您的授权我们可能会获取去您的电话状态，当您开启此权限后我们会读取您的手机识别码。您还可以通过“设置-隐私政策”查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，不授权该权限不影响您使用App；为了您更好的体验，建议您授权本权限。";
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            title = "请允许本软件使用“定位信息”权限";
            msg = "为了提供更贴近您所处的环境的服务，基于您的授权我们可能会获取去您的“定位信息”的权限。您还可以通过“设置-隐私政策”查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，不授权该权限不影响您使用App；为了您更好的体验，建议您授权本权限。";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            title = "请允许本软件使用“读写设备上的照片及文件”权限";
            msg = "为了保存您当前的数据并存储，并方便您进行反馈和具有更好的体验感，基于您的授权我们可能会获取您的“读写设备上的照片及文件”的权限。您还可以通过“设置-隐私政策”查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，不授权该权限不影响您使用App；为了您更好的体验，建议您授权本权限。";
        }
        if (!TextUtils.isEmpty(title)) {
            permissionDesc.setVisibility(View.VISIBLE);
            permissionTitle.setText(title);
            permissionBody.setText(msg);
        }
    }

    /**
     * The single permission asked for in the audit-channel flow. onRequestPermissionsResult
     * records it with AppConfig.setReqPermission before choosing the next one.
     */
    private String current_request_permission;

    /**
     * Audit channels ask for one ungranted permission at a time, each with its explanation panel.
     * Other channels ask for all of them in one prompt. In that path a lone ungranted
     * ACCESS_FINE_LOCATION is not requested: [ACCESS_FINE_LOCATION] goes straight to init, while
     * [READ_PHONE_STATE], or any two entries, triggers a prompt.
     */
    private void requestAllPermission() {
        String channel = CommonUtils.getChannel();
        if (PermissoinHelper.isAuditChannel(channel)) {
            current_request_permission = PermissoinHelper.getNextUnGrantedPermission(mContext, channel);
            if (TextUtils.isEmpty(current_request_permission)) {
                init();
            } else {
                showPermissionDesc(current_request_permission);
                ActivityCompat.requestPermissions(this, new String[]{current_request_permission}, 123);
            }
        } else {
            List<String> permissions = PermissoinHelper.getAllUnGrantedPermission(this, channel);
            if (permissions.size() > 1 || (permissions.size() == 1 && !permissions.get(0).equals(Manifest.permission.ACCESS_FINE_LOCATION))) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 123);
            } else {
                init();
            }
        }
    }

    private void privacyDialog() {
        // show() comes before setContentView, so the custom layout replaces the content the dialog
        // installs when it is first shown. The dialog cannot be cancelled, so only its two buttons
        // close it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(CommonConsts.LAYOUT_dialog_privacy);

            window.setGravity(Gravity.CENTER);

            TextView tv_content = window.findViewById(CommonConsts.ID_tv_content);
            TextView tv_cancel = window.findViewById(CommonConsts.ID_tv_cancel);
            TextView tv_agree = window.findViewById(CommonConsts.ID_tv_agree);

            SpannableStringBuilder style = new SpannableStringBuilder();

            // The clickable spans below cover characters 140–146 and 147–153 of this exact string.
            // Any change to the wording shifts those positions, so the offsets must be changed
            // with it.
            style.append("请您务必审慎阅读、充分理解此内容中“用户协议”和“隐私政策”各项条款，包括但不限于我们对您提供的服务内容和对您的个人信息的收集/保存/使用/保护等规则条款，以及您的用户权力等条款，我们深知个人信息对您的重要性，仅用于向您推荐个性化内容，我们会尽全力保护您个人信息安全。\n" + "您可以阅读《用户协议》和《隐私条款》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。\n");

            //设置文字拼接的样式 起始位置 结束位置 指定格式
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The first span opens a fixed address through CommonUtils.newUrl.
                    CommonUtils.newUrl(mContext, "https://docs.example/common/protocol.html", "", false, false, true, false);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(CommonConsts.COLOR_color_1));    //设置文字颜色
                    ds.setUnderlineText(false);      //取消下划线
                }
            }, 140, 146, 0);

            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The second span opens the address returned by CommonUtils.getPolicyUrl.
                    CommonUtils.newUrl(mContext, CommonUtils.getPolicyUrl(), "", false, false, true, false);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(CommonConsts.COLOR_color_1));    //设置文字颜色
                    ds.setUnderlineText(false);      //取消下划线
                }
            }, 147, 153, 0);


            //配置给TextView
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            // Without the LinkMovementMethod set just above, the spans would be drawn but taps
            // would not reach their onClick.
            tv_content.setText(style, TextView.BufferType.SPANNABLE);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining ends the process with System.exit(0). saveFirstEnterApp is never
                    // called on this path, so the consent step is not recorded.
                    alertDialog.cancel();
                    finish();
                    System.exit(0);

                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current version name is recorded before the permission step starts, so
                    // later launches of this version skip the dialog.
                    AppConfig.saveFirstEnterApp(CommonUtils.getSoftwareVersionName(mContext));
                    requestAllPermission();

                    alertDialog.cancel();
                }
            });

        }
    }

    @Override
    protected void onResume() {
        // When the user returns to the splash with a valid token, the gotoMain check starts again.
        // This runs next to any polls that are already pending.
        if (mTokenValid) {
            gotoMain();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending polls, login retries and ad checks, so none of them runs after the
        // splash is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Re-checks itself every 500 ms until its conditions hold. Example: init at t=0 sets
     * expireTime=8000. If no ad event arrives, the first poll after t=8000 sets adFinish, and the
     * main activity starts as soon as mTokenValid is also true. Several chains can be pending at
     * once, started by initAd, login, onResume or onAdDismiss.
     */
    private void gotoMain() {
        Logger.trace(TAG, "==gotoMain, adFinish:" + adFinish + " mTokenValid:" + mTokenValid);

        long current = System.currentTimeMillis();
        if (current > expireTime) {
            adFinish = true;
        }

        // In show-only mode the token does not matter; the screen only waits for the ad.
        if (onlyShow && adFinish) {
            finish();
        } else if (!onlyShow && mTokenValid && adFinish) {
            try {
                // Clears every other pending poll and retry before leaving, so none of them runs
                // against the finished activity.
                handler.removeCallbacksAndMessages(null);
                Log.e(TAG, "------------before start unity---------------:" + AppApplication.unityParam.getUnity_activity_class());
                Log.e(TAG, "------------oaid---------------:" + AppApplication.oaid);
                // The value from unityParam is passed to the Intent(String) constructor, so it is
                // used as an intent action, not as a class reference.
                Intent intent = new Intent(AppApplication.unityParam.getUnity_activity_class());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Log.e(TAG, "------------after start unity---------------");
                finish();
                // Sets custom enter and exit animations for the switch to the next screen.
                overridePendingTransition(CommonConsts.ANIM_start_activity_enter, CommonConsts.ANIM_start_activity_exit);
            } catch (Exception ex) {
                // A failed start is only logged. This branch does not schedule another poll.
                Log.e(TAG, "------------start unity error:" + ex.getMessage());
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoMain();
                }
            }, 500);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String channel = CommonUtils.getChannel();
        if (PermissoinHelper.isAuditChannel(channel)) {
            AppConfig.setReqPermission(current_request_permission);
            current_request_permission = PermissoinHelper.getNextUnGrantedPermission(mContext, channel);
            if (TextUtils.isEmpty(current_request_permission)) {
                init();
            } else {
                showPermissionDesc(current_request_permission);
                ActivityCompat.requestPermissions(this, new String[]{current_request_permission}, 123);
            }
        } else {
            List<String> unGrantedPermissions = PermissoinHelper.getAllUnGrantedPermission(this, channel);
            if (unGrantedPermissions.size() > 1 || (unGrantedPermissions.size() == 1 && !unGrantedPermissions.get(0).equals(Manifest.permission.ACCESS_FINE_LOCATION))) {
                // Counts one more round that left a needed permission ungranted; see the field for
                // the three-prompt example.
                alert_count++;
                if (alert_count >= 3) {
                    init();
                } else {
                    ActivityCompat.requestPermissions(this, unGrantedPermissions.toArray(new String[unGrantedPermissions.size()]), 123);
                }
            } else {
                init();
            }
        }

    }

    /**
     * Clears the stored uid, then logs in with the device id and muid. A CODE_OK response with
     * data stores uid, token and province, starts the background fetches and schedules gotoMain. A
     * null body or any other code retries after 500 ms, with no limit on the number of tries.
     */
    private void doLogin() {
        AppConfig.setUid("");
        String device_id = CommonUtils.getDeviceId(mContext);
        String muid = CommonUtils.getMuid(mContext);
        new LoginApi(device_id, muid).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (result.getCode() == CommonConsts.CODE_OK) {

                    RegistResult reg = (RegistResult) result.getData();
                    // The register time is stored for every CODE_OK response, even when the body
                    // turns out to be null.
                    AppConfig.setRegisterTime(String.valueOf(System.currentTimeMillis()));
                    if (reg != null) {
                        mTokenValid = true;
                        AppConfig.setUid(reg.getId());
                        AppConfig.setToken(reg.getAtoken());
                        AppConfig.setProvince(reg.getProvince());

                        RedLimitHelper.fetchRedLimit(null);
                        fetchSeq();
                        fetchSystemConfig();
                        // The gift is stored only when both the gift and its money value are
                        // present. The amount is kept as its string form.
                        if (reg.getGift() != null && reg.getGift().getMoney() != null) {
                            gift = reg.getGift().getMoney() + "";
                            AppConfig.setRegGift(gift);
                        }
                        fetchAppVer();
                    }
                }

                if (!mTokenValid) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doLogin();
                        }
                    }, 500);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain();
                        }
                    }, 500);
                }
            }

            @Override
            public void onError(Integer code, final String msg) {
                // Blocked accounts get the exit dialog, posted through the handler. Every other
                // error, and a null code, retries the login.
                if (code != null && code == CommonConsts.CODE_BLACK_USER) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            warnBlackUser();
                        }
                    }, 1);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doLogin();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Called when permission requests are done or abandoned. It starts the 8000 ms ad deadline.
     * Unless onlyShow is set, it sets up the helpers and checks the saved uid and token with
     * EchoApi, or logs in when either is empty. initAd runs right after, so the ad loads while
     * login is still in flight.
     */
    private void init() {
        permissionDesc.setVisibility(View.INVISIBLE);
        expireTime = System.currentTimeMillis() + 8000;
        if (!onlyShow) {
            RedLimitHelper.init();
            ThirdPartySDKHelper.init(getApplication());

            // Reset so a token left from earlier does not count until the echo check confirms it.
            mTokenValid = false;
            if (!TextUtils.isEmpty(AppConfig.getUid()) && !TextUtils.isEmpty(AppConfig.getToken())) {
                new EchoApi().sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult result) {
                        // CODE_OK keeps the saved token and starts the same fetches as a fresh
                        // login, but it does not refresh the registration gift.
                        if (result.getCode() == CommonConsts.CODE_OK) {
                            mTokenValid = true;

                            RedLimitHelper.fetchRedLimit(null);
                            fetchSeq();
                            fetchSystemConfig();
                            fetchAppVer();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoMain();
                                }
                            }, 500);
                        } else if (result.getCode() == CommonConsts.CODE_BLACK_USER) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    warnBlackUser();
                                }
                            }, 1);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doLogin();
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        // Any transport error falls back to a fresh login rather than retrying the
                        // echo check.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doLogin();
                            }
                        }, 500);
                    }
                });
            } else {
                doLogin();
            }
        }
        initAd();
    }


    /**
     * The only button exits the process, and setCancelable(false) blocks back-press, so the user
     * cannot continue past this dialog.
     */
    private void warnBlackUser() {
        new AlertDialog.Builder(SplashActivity.this).setTitle("帐号异常").setMessage("您的帐号存在违规操作，已被停用!").setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        }).show().setCancelable(false);
    }


    /**
     * Keeps the version result only on CODE_OK. Errors are dropped without a retry.
     */
    private void fetchAppVer() {
        new AppVerApi(CommonUtils.getChannel()).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (result.getCode() == CommonConsts.CODE_OK) {
                    appVerResult = (AppVerResult) result.getData();
                }
            }

            @Override
            public void onError(Integer code, String msg) {
            }
        });
    }


    /**
     * Stores the response data, cast to Integer, in AppConfig when the code is CODE_OK.
     */
    private void fetchSeq() {
        new SeqApi().sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (result.getCode() == CommonConsts.CODE_OK) {
                    AppConfig.setSeq((Integer) result.getData());
                }
            }

            @Override
            public void onError(Integer code, String msg) {
            }
        });
    }


    /**
     * Fetches again only when nothing is cached or more than config_refresh seconds have passed,
     * with times in seconds. Example: last=1000 and config_refresh=3600. At time=4700, 3700 > 3600
     * so it fetches. At time=4500 the cached copy is kept. The time taken before the request is
     * saved on success.
     */
    private void fetchSystemConfig() {
        long time = System.currentTimeMillis() / 1000;
        long last = AppConfig.getSystemConfigTime();
        SystemConfigResult old = AppConfig.getSystemConfig();
        if (old == null || (time - last > old.getConfig_refresh())) {
            final String appVer = CommonUtils.getSoftwareVersionName(mContext);
            new SystemConfigApi(appVer).sendRequest(new Response() {
                @Override
                public void onSuccess(ResponseResult result) {
                    Logger.trace(TAG, "sysconfig ok:");
                    if (result.getCode() == CommonConsts.CODE_OK) {
                        Logger.trace(TAG, "sysconfig ok 1:");
                        SystemConfigResult config = (SystemConfigResult) result.getData();
                        Logger.trace(TAG, "sysconfig ok save");
                        AppConfig.saveSystemCfg(config);
                        AppConfig.setSystemConfigTime(time);
                    }
                }

                @Override
                public void onError(Integer code, String msg) {
                    Logger.error(TAG, "sysconfig error:" + msg);
                }
            });
        }
    }


    private void initAd() {
        // Reads whatever system config AppConfig holds right now. It does not wait for the fetch
        // started after login.
        SystemConfigResult config = AppConfig.getSystemConfig();
        if (config != null) {
            pos = config.getPos(CommonConsts.AdPosition.Pos_Red_Splash.getKey());
        }

        // With no configured splash position, a default is built: one ad with weight 100, show
        // rate 100 and all reports on. One specific channel uses the CSJMsdk_Splash sub-type with
        // an empty code. All others use the TopOn_Splash sub-type with the default code from
        // unityParam.
        if (pos == null) {
            pos = new Pos();
            pos.setReport_click(true);
            pos.setReport_show(true);
            pos.setReport_finish(true);
            pos.setShow_rate(100);
            pos.setName(CommonConsts.AdPosition.Pos_Red_Splash.getKey());
            ArrayList<AdParams> list = new ArrayList<>();
            ad = new AdParams();
            if ("90154".equals(CommonUtils.getChannel())) {
                ad.setCode("");
                ad.setType("E");
                ad.setSub_type(Pos.AdSubType.CSJMsdk_Splash.getKey());
            } else {
                ad.setCode(AppApplication.unityParam.getDefault_splash_code());
                ad.setType("N");
                ad.setSub_type(Pos.AdSubType.TopOn_Splash.getKey());
            }
            ad.setWeight(100);
            list.add(ad);
            pos.setAdconfig(list);
        } else {
            // The first ad config stands in ad until the weighted pick below replaces it. An empty
            // list leaves ad null, so no ad is shown, and only the deadline in gotoMain ends the wait.
            if (pos.getAdconfig() != null && pos.getAdconfig().size() > 0) {
                ad = pos.getAdconfig().get(0);
            }
        }

        // The first gotoMain check comes 3000 ms after the ad starts; later checks repeat every
        // 500 ms until the hand-off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMain();
            }
        }, 3000);

        // 展示广告
        if (pos != null && ad != null
                && !pos.doAdShowWithWeight(new Pos.AdShowHandler() {
            @Override
            public boolean show(Pos pos, AdParams ad) {
                // The weighted pick replaces ad with the chosen entry before loading, so later
                // show and click events report against it. If doAdShowWithWeight returns false,
                // adFinish is set so gotoMain does not wait for an ad.
                SplashActivity.this.ad = ad;
                return innerLoadAd();
            }
        })) {
            adFinish = true;
        }
    }


    /**
     * Locks the screen to its current orientation (sensor variant) and sizes the ad container to
     * match. Landscape uses 90% of the width and the full height. Portrait or undefined uses the
     * full width and 85% of the height. Example: 1080×2400 portrait gives a 1080×2040 container.
     */
    private boolean innerLoadToponAd() {
        Log.e("STARTRACE", "initad");
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //设置横屏
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //设置竖屏
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //设置竖屏
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85);
        }
        splashAd = new ATSplashAd(this, ad.getCode(), this, 5000, AppApplication.unityParam.getDefault_splash_json());
        Map<String,Object> localExtra = new HashMap<>();
        // Sends the container size computed above to the ad as local extras, so the creative fits
        // that area.
        localExtra.put("key_width",container.getLayoutParams().width);//开屏广告width
        localExtra.put("key_height",container.getLayoutParams().height);//开屏广告height
        splashAd.setLocalExtra(localExtra);
        // An ad that is already cached is shown at once. Otherwise loadAd starts, and onAdLoaded
        // then hands off to checkToShowAd.
        if (splashAd.isAdReady()) {
            container.setVisibility(View.VISIBLE);
            splashAd.show(this, container);
        }  else {
            splashAd.loadAd();
        }

        ATSplashAd.checkSplashDefaultConfigList(this,ad.getCode(), null);

        // Always reports success to the weighted pick, so initAd never sets adFinish from this
        // path. A failed load arrives instead through onNoAdError.
        return true;
    }

    private boolean innerLoadAd() {
        // Makes the root content view visible and finds the container before loading. Both ad
        // paths need container.
        View view = this.findViewById(android.R.id.content);
        view.setVisibility(View.VISIBLE);
        container = findViewById(CommonConsts.ID_splash_ad_container);

        if (Pos.AdSubType.CSJMsdk_Splash.getKey().equals(ad.getSub_type())) {
            return innerLoadCsjMsdkAd();
        } else {
            return innerLoadToponAd();
        }
    }


    private void checkToShowAd() {
        // Stops polling once the ad is dismissed, has failed, or its deadline has passed in
        // gotoMain.
        if (adFinish) {
            return;
        }

        // 确保在前台时展示开屏广告
        if (splashAd.isAdReady() && ForegroundCallbacks.get().isForeground()) {
            splashAd.show(this, container);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkToShowAd();
                }
            }, 50);
        }
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
        Log.i(TAG, "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + b);
    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
        Log.e("STARTRACE", "onDownloadConfirm");
        Logger.trace(TAG, "onDownloadConfirm");
    }


    @Override
    public void onAdLoaded(boolean b) {
        // The boolean passed in by the SDK is only logged; checkToShowAd decides whether to show.
        Log.e("STARTRACE", "adLoaded:" + b);
        Logger.trace(TAG, "onAdLoaded:" + b);
        checkToShowAd();
    }

    @Override
    public void onAdLoadTimeout() {
        Log.e("STARTRACE", "onAdLoadTimeout");
        Logger.trace(TAG, "onAdLoadTimeout");
    }

    @Override
    public void onNoAdError(AdError adError) {
        Logger.trace(TAG, "onNoAdError");
        // The next gotoMain poll sees this and no longer waits for the ad.
        adFinish = true;
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        // Moves the deadline to 6000 ms after the ad appears. Example: shown at t=4000, the
        // deadline becomes 10000 instead of 8000, so the ad is not cut off early.
        Log.e("STARTRACE", "adShow");
        Logger.trace(TAG, "onAdShow");
        expireTime = System.currentTimeMillis() + 6000;
        EventApi.triggerEvent(pos, ad, Pos.AdAction.Show);
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        Logger.trace(TAG, "onAdClick");
        // Reports the click against the position and the ad chosen in initAd.
        EventApi.triggerEvent(pos, ad, Pos.AdAction.Click);
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        adFinish = true;

        if (atSplashAdExtraInfo != null) {
            if (atSplashAdExtraInfo.getAtSplashEyeAd() != null) {
                atSplashAdExtraInfo.getAtSplashEyeAd().destroy();
            }
        }
        gotoMain();
    }


    // == pangle ==
    private boolean innerLoadCsjMsdkAd() {

        return true;
    }

}
