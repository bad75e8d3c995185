/*
 * Gives the Unity game a set of native calls for environment data, vibration, WeChat login and
 * sharing, web pages, logging and real-name and anti-addiction checks. It finds the Unity activity
 * by reading UnityPlayer.currentActivity through reflection and keeps it in a static field.
 * Results that arrive later are pushed back to Unity through UnitySendMessage. The real-name flow
 * runs at most once per process, guarded by the static real flag, and may schedule a dialog that
 * ends the process. A constructed instance must exist before that flow, because the constructor
 * creates the shared static handler that it uses.
 */
package com.talbeto.hddunity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.IStartWeixinAuth;
import com.talbeto.common.apis.IWeixinCallback;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.ImageUtil;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RealNameHelper;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.WeixinHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xutils.common.Callback;
import org.xutils.x;

public class HddUnityHelper {
    private final static String TAG = HddUnityHelper.class.getSimpleName();
    /**
     * Once a non-null activity is cached it is never looked up again.
     */
    private static Activity _unityActivity = null;
    /**
     * Reads the static currentActivity field, so the object passed to field.get is ignored. On any
     * reflection failure it prints the trace and returns null, and the cache stays null so the
     * next call tries again.
     */
    private static Activity getActivity() {
        if (_unityActivity==null) {
            try {
                Class<?> unity_player_class = Class.forName("com.unity3d.player.UnityPlayer");
                Field field = unity_player_class.getDeclaredField("currentActivity");
                _unityActivity = (Activity) field.get(unity_player_class);
            }
            catch (ClassNotFoundException ce) {
                ce.printStackTrace();
            }
            catch (IllegalAccessException ie) {
                ie.printStackTrace();
            }
            catch (NoSuchFieldException ne) {
                ne.printStackTrace();
            }
        }
        return _unityActivity;
    }

    public HddUnityHelper() {
        if (_unityActivity==null) {
            getActivity();
        }
        // Handler() binds to the Looper of the thread that constructs the first instance, and
        // every later delayed task posted through it runs on that thread.
        if (handler==null) {
            handler = new Handler();
        }
    }

    /**
     * Looks up UnitySendMessage on each call. A null args becomes an empty string. Returns true
     * only when the invoke finishes, and false after logging any exception.
     */
    boolean callUnity(String gameobject, String func, String args) {
        try {
            Logger.trace(TAG, String.format("callUnity, gameobject[%s], func[%s] args[%s]", gameobject, func, args));
            Class<?> unity_player_class  = Class.forName("com.unity3d.player.UnityPlayer");
            Method meth = unity_player_class.getMethod("UnitySendMessage", String.class, String.class, String.class);
            meth.invoke(unity_player_class, gameobject, func, (args == null ? "" : args));
            Logger.trace(TAG, "callUnity finish");
            return true;
        }
        catch (ClassNotFoundException e) {
            Logger.error(TAG,"callUnity error1:"+e.getMessage());
        }
        catch (NoSuchMethodException e) {
            Logger.error(TAG,"callUnity error2:"+e.getMessage());
        }
        catch (IllegalAccessException e) {
            Logger.error(TAG,"callUnity error3:"+e.getMessage());
        }
        catch (InvocationTargetException e) {
            Logger.error(TAG,"callUnity error4:"+e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            Logger.error(TAG,"callUnity error5:"+e.getMessage());
        }
        return false;
    }

    public String startWeixinAuth() {
        // The Unity activity has to implement IStartWeixinAuth. A failed cast is not caught here
        // and goes up to the caller.
        IStartWeixinAuth weixinAuth = (IStartWeixinAuth) getActivity();
        weixinAuth.startWeixinAuth(new IWeixinCallback() {
            @Override
            public void AuthResult(String code, String errMsg) {
                Logger.error(TAG, "AuthResult before call unity, errmsg:" + errMsg);
                // The code is forwarded whatever errMsg says, and a null code reaches Unity as an
                // empty string.
                callUnity("WeixinAuthReceiver","AuthResult",code);
            }
        });
        // Returns at once. The result comes later through WeixinAuthReceiver.AuthResult.
        return null;
    }

    public String getEnv() {
        try {
            String version = CommonUtils.getSoftwareVersionName(AppApplication.getInstance());
            JSONObject o = new JSONObject();
            o.put("debug", CommonConsts.DEBUG);
            o.put("uid", AppConfig.getUid());
            o.put("token",AppConfig.getToken());
            o.put("channel", CommonUtils.getChannel());
            o.put("appver",version);
            // The DEBUG flag chooses between the debug and release API hosts.
            o.put("server_url",CommonConsts.DEBUG?AppApplication.unityParam.getApi_host_debug():AppApplication.unityParam.getApi_host_release());
            // The registration gift is returned only once: it is cleared in config before being
            // added, so later getEnv calls leave it out until it is set again.
            String reggift = AppConfig.getRegGift();
            if (!TextUtils.isEmpty(reggift)) {
                AppConfig.setRegGift("");
                o.put("reggift",reggift);
            }
            // province and realname are added only when they are non-empty, so Unity must allow
            // for these keys being absent.
            String province = AppConfig.getProvince();
            if (!TextUtils.isEmpty(province)) {
                o.put("province",province);
            }
            String realname = AppConfig.getRealName();
            if (!TextUtils.isEmpty(realname)) {
                o.put("realname",realname);
            }
            o.put("policy_url",CommonUtils.getPolicyUrl());
            o.put("protocol_url","https://img.example/common/protocol.html");
            String json_content = o.toJSONString();
            Logger.trace(TAG,"getEnv return, appver:"+version);
            return json_content;
        }
        catch (Exception ex) {
            Logger.error(TAG,"getEnv error:"+ex.getMessage());
        }
        return null;
    }

    public String vibrateShort() {
        try {
            Activity activity = getActivity();
            if (activity!=null) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms pulse, and nothing happens when no activity is found.
                vibrator.vibrate(50);
            }
        }
        catch (Exception ex) {
            Logger.error(TAG,"vibrate error:"+ex.getMessage());
        }
        return null;
    }

    public String vibrateLong() {
        try {
            Activity activity = getActivity();
            if (activity!=null) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // A 500 ms pulse, the long version of vibrateShort.
                vibrator.vibrate(500);
            }
        }
        catch (Exception ex) {
            Logger.error(TAG,"vibrate error:"+ex.getMessage());
        }
        return null;
    }

    public String getRedLimit() {
        try {
            // Returns null when no red-limit result has been stored yet.
            if(RedLimitHelper.redLimitResult!=null){
                return JSONObject.toJSONString(RedLimitHelper.redLimitResult);
            }
        } catch (Exception ex) {
            Logger.error(TAG,"getRedLimit error:"+ex.getMessage());
        }
        return null;
    }

    public String getIMEI(){
        return null;
    }

    public String logout() {
        try {
            AppConfig.clearLocalConfig();
            // If getActivity() yields null, the exception is logged and System.exit is not
            // reached.
            getActivity().finish();
            System.exit(0);
        } catch (Exception ex) {
            Logger.error(TAG,"logout error:"+ex.getMessage());
        }
        return null;
    }

    private void doShare(final String openid, final String url, final String title, final String description, Drawable d) {
        // The bitmap is recycled as soon as sharePage returns, so it must not be used after this
        // call.
        Bitmap bitmap = ImageUtil.DrawableToBitmap(d);
        WeixinHelper.sharePage(openid,url,title,description,bitmap);
        if (bitmap!=null)
            bitmap.recycle();
    }

    public boolean share(final String openid, final String url, final String title, final String description, final String image) {
        try {
            // Only values starting with "http" are fetched, through the xUtils image loader. Empty
            // or other values fall back to the bundled logo.jpg asset.
            if (!TextUtils.isEmpty(image)&&image.startsWith("http")) {
                x.image().loadDrawable(image, null, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(final Drawable result) {
                        Handler handler = new Handler();
                        // The share is posted with a 1 ms delay on a Handler bound to the Looper
                        // of the thread running the callback.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                doShare(openid,url,title,description,result);
                            }
                        }, 1);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed image download shows a network-error toast, and nothing is
                        // shared.
                        Toast.makeText(getActivity(),"网络错误，请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                Drawable d = CommonUtils.assets2Drawable(getActivity(),"logo.jpg");
                doShare(openid,url,title,description,d);
            }
        } catch (Exception ex) {
            Logger.error(TAG,"share 失败:"+ex.getMessage());
        }
        // Only reports whether WeChat is installed. It does not mean a share happened, and with a
        // remote image the share has not even started yet.
        return WeixinHelper.isWeixinInstalled();
    }

    public void openUrlInNewWindow(String json) {
        try {
            // Expects an object with url and optional title and bar. Wrong value types throw
            // ClassCastException, which the catch below logs.
            JSONObject o = JSONObject.parseObject(json.toString());
            if (o != null) {
                String url = (String) o.get("url");
                String title = (String) o.get("title");
                Boolean bar = (Boolean) o.get("bar");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), CommonConsts.NewWebClass);
                    intent.putExtra("url", url);
                    // The extras are added only when present, so the web activity sees its own
                    // defaults otherwise.
                    if (bar != null) {
                        intent.putExtra("bar", bar);
                    }
                    if (title != null) {
                        intent.putExtra("title", title);
                    }
                    getActivity().startActivity(intent);
                    // The custom enter and exit animations replace the default transition and must
                    // follow startActivity.
                    getActivity().overridePendingTransition(CommonConsts.ANIM_start_activity_enter,CommonConsts.ANIM_start_activity_exit);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG,"openUrlInNewWindow, 打开新窗口失败:"+json.toString());
        }
    }

    public void logger(String level, String msg) {
        try {
            // Levels match without regard to case. Any other value, including null, is logged at
            // trace level.
            if ("error".equalsIgnoreCase(level)) {
                Logger.error(TAG,msg);
            } else if ("warn".equalsIgnoreCase(level)) {
                Logger.warn(TAG,msg);
            } else {
                Logger.trace(TAG,msg);
            }
        }
        catch (Exception ex) {
            Logger.error(TAG,"logger error:"+ex.getMessage());
        }
    }

    /**
     * Once true, both continueWithRealName methods return at once for the rest of the process.
     */
    private static boolean real = false;
    /**
     * The callback and activity of the splash screen, used in place of the Unity activity when
     * present.
     */
    private static Runnable splashCb = null;
    private static Activity splashActivity = null;
    private static Handler handler = null;

    public void continueWithRealNameInSplash(Activity activity, Runnable cb) {
        // A repeat call neither stores the new activity nor runs cb.
        if (real)
            return;

        splashActivity = activity;
        splashCb = cb;
        continueWithRealName();
    }

    public String continueWithRealName() {
        if (real)
            return null;

        // The flag is set before the dialog opens, so a second call while it is showing does
        // nothing.
        real = true;
        if (RealNameHelper.shouldRealAuth()) {
            Activity activity = HddUnityHelper.splashActivity==null?getActivity():HddUnityHelper.splashActivity;
            RealNameDialog.RealNameDialogListener listener = new RealNameDialog.RealNameDialogListener() {
                @Override
                public void onSuccessAuth() {
                    checkRealAuthTime();
                    // splashCb runs after a successful auth here, and at once in the no-auth branch.
                    if (splashCb!=null) {
                        splashCb.run();
                    }
                }
            };
            // Uses the static handler, so an instance must have been constructed before this
            // point.
            RealNameDialog realNameDialog = new RealNameDialog(activity, handler, listener);
            realNameDialog.show();

        } else {    //不需要实名认证则直接进入游戏
            checkRealAuthTime();
            if (splashCb!=null) {
                splashCb.run();
            }
        }
        return null;
    }

    private void showIndulgeDialog() {
        final Activity activity = HddUnityHelper.splashActivity==null?getActivity():HddUnityHelper.splashActivity;
        // The splash activity is chosen first, so the dialog appears even before Unity starts.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setTitle("应用温馨提示");
        String prompt = "根据国家防沉迷通知的相关要求，由于您是未成年人，仅能在周五、周六、周日以及法定节假日20时至21时进入应用。";
        // The server's young_game_prompt replaces the default text when a red-limit result holds
        // one.
        if (RedLimitHelper.redLimitResult!=null) {
            if (RedLimitHelper.redLimitResult.getYoung_game_prompt()!=null) {
                prompt = RedLimitHelper.redLimitResult.getYoung_game_prompt();
            }
        }
        builder.setMessage(prompt);
        // The dialog can't be dismissed. Its only button finishes both activities and exits the
        // process.
        builder.setCancelable(false);

        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Logger.error(TAG, "=------------DISMISSED-------");
                if (HddUnityHelper.splashActivity != null) {
                    try { HddUnityHelper.splashActivity.finish(); } catch (Exception error) {}
                }
                if (getActivity()!=null) {
                    try { getActivity().finish(); } catch (Exception error) {}
                }
                System.exit(0);
            }
        });

        final AlertDialog dialog = builder.create();
        // Showing is posted with a 1 ms delay on a Handler bound to the current thread's Looper.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                dialog.show();
            }
        }, 1);
    }

    /**
     * Does nothing when the user is not limited. Otherwise it shows the indulgence dialog now or
     * schedules it on the shared handler.
     */
    private void checkRealAuthTime() {
        if (RealNameHelper.shouldBeLimited()) {
            // getPlayTimeLeft gives seconds left in the allowed period, and zero or less means it is
            // already over. For example, 90 schedules the dialog after 90000 ms.
            int time = RealNameHelper.getPlayTimeLeft();
            if (time<=0) {
                showIndulgeDialog();
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showIndulgeDialog();
                }
            }, time * 1000);
        }
    }
}
