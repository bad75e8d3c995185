/*
 * The start: runs the app as a phone and the game would, in Robolectric, against the API server
 * stand-in on a free loopback port. Run it with: mvn -q test -Dtest=AppStart
 * It creates AppApplication, launches SplashActivity, answers the privacy dialog with Agree and
 * the permission requests with grants, waits for the Unity activity's action, then plays the
 * game's scripts against HddUnityHelper. It prints what each screen shows and each call returns.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talbeto.AppTestBase;
import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.hddunity.HddUnityHelper;
import com.talbeto.hddunity.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class AppStart extends AppTestBase {

    @Test
    public void run() throws Exception {
        // AppTestBase has set up the phone (mounted storage, a signed package) and started the
        // API server stand-in, with the settings' hosts pointed at it.
        say("API server stand-in at " + AppApplication.unityParam.getApi_host_debug());

        // setup takes the splash through create, start and resume, after which the privacy dialog
        // is expected to be the latest dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        say("Privacy dialog:\n" + text(privacy.findViewById(R.id.tv_content)));
        say("Buttons: [" + text(privacy.findViewById(R.id.tv_cancel)) + "] [" + text(privacy.findViewById(R.id.tv_agree)) + "]");
        say("Tap " + text(privacy.findViewById(R.id.tv_agree)));
        privacy.findViewById(R.id.tv_agree).performClick();

        // Read after the Agree click, since the permission request follows it.
        say("Permissions asked: " + Arrays.toString(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        answerPermissions(splash, true);
        say("All granted");

        // The splash starts the Unity activity by an action string from unityParam, not by class,
        // so started intents are matched on that action.
        final String action = AppApplication.unityParam.getUnity_activity_class();
        final Intent[] unity = new Intent[1];
        // Each poll takes the next started intent, skips any with another action, and keeps the
        // first match; it also reports the splash ad once the server has recorded an event.
        waitFor("the Unity activity", () -> {
            // The shown flag keeps the ad line from being printed again on later polls.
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
        });
        say("Splash started the Unity activity by its action: " + unity[0].getAction() + " (splash finishing: " + splash.isFinishing() + ")");

        // The game activity is built from the very intent the splash started, so it receives the
        // same action and extras.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, unity[0]).setup().get();
        HddUnityHelper helper = new HddUnityHelper();
        say("getEnv() = " + helper.getEnv());
        // The red limit arrives from the server in the background, so the script polls until
        // getRedLimit stops returning null.
        waitFor("the red limit", () -> helper.getRedLimit() != null);
        say("getRedLimit() = " + helper.getRedLimit());

        say("continueWithRealName()");
        helper.continueWithRealName();
        // Runs posted main-looper work so that any dialog the call posts is showing before it is
        // looked up.
        idle();
        Dialog realName = ShadowDialog.getLatestDialog();
        // The dialog is filled only when the latest one is showing and has the input panel; a
        // different dialog, or none, skips these steps.
        if (realName != null && realName.isShowing() && realName.findViewById(R.id.input_layout) != null) {
            say("Real-name dialog: " + text(realName.findViewById(R.id.agreement_notice)));
            ((TextView) realName.findViewById(R.id.username)).setText("张三");
            ((TextView) realName.findViewById(R.id.idcode)).setText("11010519491231002X");
            ((CheckBox) realName.findViewById(R.id.checkBox)).setChecked(true);
            say("Submit 张三 / 11010519491231002X");
            realName.findViewById(R.id.real_submit).performClick();
            waitFor("the success panel", () -> realName.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
            say("Success panel: " + text(realName.findViewById(R.id.success_count)));
            // The success panel's countdown closes the dialog by itself.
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
        // One second of looper time for the image download and the share that follows it.
        idleFor(1000);

        helper.startWeixinAuth();
        say("startWeixinAuth() sent; WeChat answers with code 061abc");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "061abc";
        // The fake code goes to the game activity's onResp, as WeChat's answer would.
        game.onResp(resp);

        // Printed only when some step has shown a toast.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            say("Latest toast: " + toast);
        }
    }

    /**
     * Whether the splash ad line has been printed; the waitFor lambda sets it.
     */
    private final boolean[] shown = new boolean[1];

    /**
     * Any view passed in is cast to TextView, so another kind of view throws ClassCastException; a
     * missing view prints (none).
     */
    private static String text(View view) {
        return view == null ? "(none)" : String.valueOf(((TextView) view).getText());
    }

    /**
     * The [start] prefix sets these lines apart from other test output.
     */
    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
