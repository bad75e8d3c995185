/*
 * The start: runs the app as a phone and the game would, in Robolectric, against the API server
 * stand-in on a free loopback port. Run it with: mvn -q test -Dtest=AppStart
 * It creates AppApplication, launches SplashActivity, answers the privacy dialog with Agree and
 * the permission requests with grants, waits for the Unity activity's action, then plays the
 * game's scripts against HddUnityHelper. It prints what each screen shows and each call returns.
 */
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.hddunity.HddUnityHelper;
import com.talbeto.hddunity.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(new File("stubs/server/settings.json"));
        String host = server.start();
        say("API server stand-in at " + host);
        AppApplication.unityParam.setApi_host_debug(host);
        AppApplication.unityParam.setApi_host_release(host);

        // What a phone has and Robolectric does not: mounted storage and a signed package.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a0")};

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        say("Privacy dialog:\n" + text(privacy.findViewById(R.id.tv_content)));
        say("Buttons: [" + text(privacy.findViewById(R.id.tv_cancel)) + "] [" + text(privacy.findViewById(R.id.tv_agree)) + "]");
        say("Tap " + text(privacy.findViewById(R.id.tv_agree)));
        privacy.findViewById(R.id.tv_agree).performClick();

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        say("Permissions asked: " + Arrays.toString(asked));
        shadowOf(app).grantPermissions(asked);
        int[] grants = new int[asked.length];
        splash.onRequestPermissionsResult(123, asked, grants);
        say("All granted");

        final String action = AppApplication.unityParam.getUnity_activity_class();
        final Intent[] unity = new Intent[1];
        waitFor("the Unity activity", new Callable<Boolean>() {
            public Boolean call() {
                if (server.events.size() > 0 && !shown[0]) {
                    shown[0] = true;
                    say("Splash ad shown: " + text(((ViewGroup) splash.findViewById(R.id.splash_ad_container)).getChildAt(0))
                            + ", event at the server: " + server.events.get(0));
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && action.equals(next.getAction())) {
                    unity[0] = next;
                }
                return unity[0] != null;
            }
        });
        say("Splash started the Unity activity by its action: " + unity[0].getAction() + " (splash finishing: " + splash.isFinishing() + ")");

        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, unity[0]).setup().get();
        HddUnityHelper helper = new HddUnityHelper();
        say("getEnv() = " + helper.getEnv());
        waitFor("the red limit", () -> helper.getRedLimit() != null);
        say("getRedLimit() = " + helper.getRedLimit());

        say("continueWithRealName()");
        helper.continueWithRealName();
        idle();
        Dialog realName = ShadowDialog.getLatestDialog();
        if (realName != null && realName.isShowing() && realName.findViewById(R.id.input_layout) != null) {
            say("Real-name dialog: " + text(realName.findViewById(R.id.agreement_notice)));
            ((TextView) realName.findViewById(R.id.username)).setText("张三");
            ((TextView) realName.findViewById(R.id.idcode)).setText("11010519491231002X");
            ((CheckBox) realName.findViewById(R.id.checkBox)).setChecked(true);
            say("Submit 张三 / 11010519491231002X");
            realName.findViewById(R.id.real_submit).performClick();
            waitFor("the success panel", () -> realName.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
            say("Success panel: " + text(realName.findViewById(R.id.success_count)));
            waitFor("the dialog to close", () -> !realName.isShowing());
            say("Real-name dialog closed; stored at the server: " + server.realNameByUid);
        }

        helper.logger("warn", "hello from the game");
        say("logger(warn, ...) written to the log file");

        helper.openUrlInNewWindow("{\"url\":\"https://img.example/event.html\",\"title\":\"活动\",\"bar\":true}");
        Intent web = shadowOf(app).getNextStartedActivity();
        say("openUrlInNewWindow -> " + web.getComponent().getShortClassName() + " url=" + web.getStringExtra("url")
                + " title=" + web.getStringExtra("title") + " bar=" + web.getBooleanExtra("bar", false));

        say("share(...) with the server's image = " + helper.share("openid", "https://img.example/share.html", "分享", "来玩", server.imageUrl()));
        idleFor(1000);

        helper.startWeixinAuth();
        say("startWeixinAuth() sent; WeChat answers with code 061abc");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "061abc";
        game.onResp(resp);

        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            say("Latest toast: " + toast);
        }
        server.stop();
    }

    private final boolean[] shown = new boolean[1];

    private static String text(View view) {
        return view == null ? "(none)" : String.valueOf(((TextView) view).getText());
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds (20 s at most). */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            idleFor(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
