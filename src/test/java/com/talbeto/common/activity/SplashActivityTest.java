/*
 * Drives SplashActivity through its launch paths against the GameServer started by the base class:
 * the privacy dialog, permission requests per channel, login or a stored-token check, the fetches
 * after login, the splash ad and its events, and show-only mode. Assertions read app state through
 * AppConfig and also what the server recorded in its token, device, seq and event maps. Most tests
 * end by waiting for a stored token or for the intent with the Unity action.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.AppTestBase;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.hddunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {
    /**
     * Unity is started by action, so intents are matched on the action rather than on a component.
     */
    private static final String UNITY = "com.unity3d.player.UnityPlayerActivity";

    private Intent waitForUnity() throws Exception {
        final Intent[] unity = new Intent[1];
        // Started intents are taken from the queue in order; intents with other actions are
        // dropped while searching.
        waitFor("the Unity activity", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && UNITY.equals(next.getAction())) {
                unity[0] = next;
            }
            return unity[0] != null;
        });
        return unity[0];
    }

    private void cacheSystemConfig(int showRate) {
        JSONObject config = server.settings.getJSONObject("sys_config");
        // The show rate of the first ad position: these tests use 100 to show the ad and 0 to skip
        // it.
        config.getJSONArray("ad_pos").getJSONObject(0).put("show_rate", showRate);
        // An ad listed first that the weighted pick never takes.
        config.getJSONArray("ad_pos").getJSONObject(0).getJSONArray("adconfig")
                .add(0, new JSONObject().fluentPut("code", "b5f0000000009").fluentPut("weight", 0));
        // Saved through a JSON round trip into SystemConfigResult and stamped with the current
        // time in seconds, so the splash treats it as fresh and does not fetch it again.
        AppConfig.saveSystemCfg(JSON.parseObject(config.toJSONString(), SystemConfigResult.class));
        AppConfig.setSystemConfigTime(System.currentTimeMillis() / 1000);
    }

    private static void setApiHost(String host) {
        AppApplication.unityParam.setApi_host_debug(host);
        AppApplication.unityParam.setApi_host_release(host);
    }

    // The privacy dialog on first launch.
    @Test
    public void privacyDialogLinksOpenPagesAndAgreeAsksPermissions() {
        // With no recorded agreement, setup shows the privacy dialog at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The two links are the user agreement and the privacy terms, in that order.
        assertEquals(2, links.length);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私条款》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // The second link opens WebActivity with the policy address as its url extra.
        links[1].onClick(content);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(CommonUtils.getPolicyUrl(), web.getStringExtra("url"));

        // Agreeing closes the dialog, records the version as agreed and requests the four
        // permissions.
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppConfig.isFirstEnterApp(AppApplication.appver));
        assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void privacyCancelEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel);
        // Cancel ends the app through System.exit, which exits catches, and leaves the version not
        // agreed.
        assertTrue(exits(cancel::performClick));
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.isFirstEnterApp(AppApplication.appver));
    }

    // An ordinary channel asks for all missing permissions, three times at most.
    @Test
    public void ordinaryChannelAsksAllMissingAtMostThreeTimes() throws Exception {
        AppConfig.saveFirstEnterApp(AppApplication.appver);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // Each denial is followed by a new request for all four permissions until the third; login
        // begins only after that.
        for (int i = 1; i <= 3; i++) {
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            assertEquals(4, asked.requestedPermissions.length);
            assertTrue("no login before permissions are settled", server.uidByDevice.isEmpty());
            answerPermissions(splash, false);
            if (i < 3) {
                // assertNotEquals works here because each new request is a new object.
                assertNotEquals(asked, shadow.getLastRequestedPermission());
            }
        }
        waitFor("login after the third answer", () -> !AppConfig.getToken().isEmpty());
    }

    @Test
    public void missingFineLocationAloneIsNotAsked() throws Exception {
        AppConfig.saveFirstEnterApp(AppApplication.appver);
        // All permissions except fine location are granted; that one alone causes no request, and
        // login goes ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        waitFor("login", () -> !AppConfig.getToken().isEmpty());
    }

    @Test
    public void auditChannelAsksOneAtATimeSkippingThoseAsked() throws Exception {
        // Channel 90001 asks for one permission at a time; phone state is recorded as already
        // asked and is skipped.
        setChannel("90001");
        AppConfig.saveFirstEnterApp(AppApplication.appver);
        AppConfig.setReqPermission(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // The explanation view is shown, with a title naming the permission being asked.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.permission_desc).getVisibility());
        assertEquals("请允许本软件使用“定位信息”权限", ((TextView) splash.findViewById(R.id.permission_title)).getText().toString());

        answerPermissions(splash, false);
        // The denial is counted for that permission, and the next one, read storage, is asked.
        assertEquals(1, AppConfig.getReqPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    // Login, then the Unity activity by its action.
    @Test
    public void loginStoresTheUserThenStartsUnity() throws Exception {
        // After login, the server's token and device maps point at the stored uid, and the
        // province and registration gift from the server's answers are stored.
        SplashActivity splash = launchAgreedSplash().get();
        Intent unity = waitForUnity();
        assertEquals(UNITY, unity.getAction());
        assertTrue(splash.isFinishing());
        String uid = AppConfig.getUid();
        assertEquals(uid, server.uidByToken.get(AppConfig.getToken()));
        assertEquals(uid, server.uidByDevice.get(CommonUtils.getDeviceId(app)));
        assertEquals("广东", AppConfig.getProvince());
        assertEquals("100", AppConfig.getRegGift());
    }

    @Test
    public void loginErrorIsRetried() throws Exception {
        String host = AppApplication.unityParam.getApi_host_debug();
        // Nothing answers on this port, so login fails and no token is stored after 1.2 s;
        // restoring the host lets a later retry succeed.
        setApiHost("http://127.0.0.1:1");
        launchAgreedSplash();
        idleFor(1200);
        assertTrue(AppConfig.getToken().isEmpty());
        setApiHost(host);
        waitFor("the retried login", () -> !AppConfig.getToken().isEmpty());
    }

    @Test
    public void blockedUserGetsTheExitOnlyDialog() throws Exception {
        // Listing the device as blocked on the server makes the splash show a dialog that cannot
        // be cancelled and whose button exits the app.
        server.settings.getJSONArray("blocked_devices").add(CommonUtils.getDeviceId(app));
        launchAgreedSplash();
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帐号异常", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(exits(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs what the click posted, so the exit happens inside the action passed to
            // exits.
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(AppConfig.getToken().isEmpty());
    }

    // A stored token is checked with echo; seq from the server.
    @Test
    public void validStoredTokenSkipsLogin() throws Exception {
        // A real login first gives a valid token; the server's seq for that user is then set to
        // 41.
        login();
        String token = AppConfig.getToken();
        server.seqByUid.put(AppConfig.getUid(), 41);
        launchAgreedSplash();
        waitForUnity();
        assertEquals(token, AppConfig.getToken());
        // A single token in the server's map shows that no second login took place.
        assertEquals(1, server.uidByToken.size());
        // seq is taken from the server's value of 41 later on, so the test waits for it.
        waitFor("seq", () -> AppConfig.getSeq() >= 41);
    }

    @Test
    public void badStoredTokenFallsBackToLogin() throws Exception {
        // An unknown token fails the check, so the splash logs in and stores a new token that maps
        // to the new uid.
        AppConfig.setUid("999");
        AppConfig.setToken("bad");
        launchAgreedSplash();
        waitForUnity();
        assertEquals(AppConfig.getUid(), server.uidByToken.get(AppConfig.getToken()));
    }

    // Device report, red limit, system config after login.
    @Test
    public void afterLoginDeviceRedLimitAndConfigAreKept() throws Exception {
        SplashActivity splash = launchAgreedSplash().get();
        // Waits for the red limit; the device report sent by the splash is then checked by its id.
        waitFor("the red limit", () -> !AppConfig.getRedLimit().isEmpty());
        JSONObject device = server.deviceByUid.get(AppConfig.getUid());
        assertEquals(CommonUtils.getDeviceId(app), device.getString("id"));
        assertTrue(AppConfig.isDeviceInfoReported());
        assertEquals(Boolean.TRUE, JSON.parseObject(AppConfig.getRedLimit()).getBoolean("person_check"));
        waitFor("the system config", () -> AppConfig.getSystemConfig() != null);
        assertEquals("b5f0000000002", AppConfig.getSystemConfig().getPos("red_splash").getAdconfig().get(0).getCode());
        // appVerResult is a private field, read reflectively; it is set once the version check
        // answers.
        waitFor("the app version", () -> getField(splash, "appVerResult") != null);
    }

    @Test
    public void failedDeviceReportIsRetriedUntilTheRedLimitLoads() throws Exception {
        login();
        String host = AppApplication.unityParam.getApi_host_debug();
        setApiHost("http://127.0.0.1:1");
        RedLimitHelper.fetchRedLimit(null);
        idleFor(1200);
        setApiHost(host);
        waitFor("the red limit", () -> RedLimitHelper.redLimitResult != null);
        assertTrue(AppConfig.isDeviceInfoReported());
    }

    @Test
    public void systemConfigIsFetchedOnlyWhenStale() throws Exception {
        login();
        SplashActivity splash = launchAgreedSplash().get();
        waitFor("the system config", () -> AppConfig.getSystemConfig() != null);
        // fetchSystemConfig is private and is called by reflection to test the staleness rule
        // directly.
        Method fetch = SplashActivity.class.getDeclaredMethod("fetchSystemConfig");
        fetch.setAccessible(true);

        // A config 3000 s old counts as fresh: the fetch is skipped and the stored time stays the
        // same.
        long fresh = System.currentTimeMillis() / 1000 - 3000;
        AppConfig.setSystemConfigTime(fresh);
        fetch.invoke(splash);
        idleFor(500);
        assertEquals(fresh, AppConfig.getSystemConfigTime());

        // A config 4000 s old counts as stale: the fetch runs and stores a time later than fresh,
        // so the limit lies between 3000 and 4000 s.
        AppConfig.setSystemConfigTime(fresh - 1000);
        fetch.invoke(splash);
        waitFor("the refresh", () -> AppConfig.getSystemConfigTime() > fresh);
    }

    // The splash ad picked by weight from the cached system config, show and click reported.
    @Test
    public void splashAdShowAndClickAreReported() throws Exception {
        login();
        // Show rate 100, with the weight-0 ad listed first, so the weighted pick shows the ad with
        // code b5f0000000002.
        cacheSystemConfig(100);
        SplashActivity splash = launchAgreedSplash().get();
        // Exactly one event is sent, the show, and its param carries the position's web value.
        waitFor("the show event", () -> server.events.size() == 1);
        JSONObject show = server.events.get(0);
        assertEquals("show", show.getString("action"));
        assertEquals("b5f0000000002", show.getString("code"));
        assertEquals("red_splash", show.getString("event"));
        assertEquals("splash", JSON.parseObject(show.getString("param")).getString("web"));

        ((ViewGroup) splash.findViewById(R.id.splash_ad_container)).getChildAt(0).performClick();
        waitFor("the click event", () -> server.events.size() == 2);
        assertEquals("click", server.events.get(1).getString("action"));
        assertEquals(show.getIntValue("seq") + 1, server.events.get(1).getIntValue("seq"));
    }

    @Test
    public void noAdAtShowRateZero() throws Exception {
        login();
        cacheSystemConfig(0);
        SplashActivity splash = launchAgreedSplash().get();
        // With rate 0 the ad is marked finished during setup, no event is sent, and Unity still
        // starts.
        assertEquals(Boolean.TRUE, getField(splash, "adFinish"));
        waitForUnity();
        assertTrue(server.events.isEmpty());
    }

    @Test
    public void adThatNeverLoadsEndsAtTheDeadline() throws Exception {
        // On channel 90154 the ad never loads, and Unity starts only after a deadline of at least
        // 8 s.
        setChannel("90154");
        login();
        long start = System.currentTimeMillis();
        launchAgreedSplash();
        waitForUnity();
        assertTrue(System.currentTimeMillis() - start >= 8000);
    }

    // Show-only mode closes after the ad, without login.
    @Test
    public void onlyShowClosesAfterTheAd() throws Exception {
        // Show-only mode needs the SDKs initialised and the permissions granted; the splash then
        // closes without logging in or starting Unity.
        ThirdPartySDKHelper.init(app);
        AppConfig.saveFirstEnterApp(AppApplication.appver);
        Intent intent = new Intent(app, SplashActivity.class).putExtra(SplashActivity.EXTRA_ONLY_SHOW, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        answerPermissions(splash, true);
        waitFor("the splash to close", splash::isFinishing);
        assertTrue(server.uidByToken.isEmpty());
        // Drains every started intent, so none with the Unity action can be missed.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(UNITY, next.getAction());
        }
    }
}
