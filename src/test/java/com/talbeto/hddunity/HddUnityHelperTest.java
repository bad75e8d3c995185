package com.talbeto.hddunity;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.AppTestBase;
import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.WebActivity;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.WeixinHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HddUnityHelperTest extends AppTestBase {
    private UnityPlayerActivity game;
    private HddUnityHelper helper;
    /** What the game sent to WeChat; WeChat itself is not on this phone. */
    private final List<BaseReq> sentToWeixin = new ArrayList<>();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        helper = new HddUnityHelper();
        // The proxy answers every IWXAPI method: it keeps the argument of sendReq, returns false
        // from boolean methods and null from all others.
        WeixinHelper.msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeixin.add((BaseReq) args[0]);
                    }
                    // A null result for a method returning the primitive boolean would fail when
                    // unboxed, so those methods get FALSE.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    @Test
    public void getEnvReportsTheUserAndTheGiftOnce() {
        AppConfig.setUid("100001");
        AppConfig.setToken("t0k");
        AppConfig.setRegGift("100");
        JSONObject env = JSON.parseObject(helper.getEnv());
        assertEquals("100001", env.getString("uid"));
        assertEquals("t0k", env.getString("token"));
        assertEquals("100", env.getString("reggift"));
        // The channel and the server URL come from the app's own settings; server_url is the
        // release API host.
        assertEquals(CommonUtils.getChannel(), env.getString("channel"));
        assertEquals(AppApplication.unityParam.getApi_host_release(), env.getString("server_url"));
        // A second getEnv is expected to drop the reggift key, so the gift is reported only once.
        assertFalse(JSON.parseObject(helper.getEnv()).containsKey("reggift"));
    }

    @Test
    public void getRedLimitIsTheFetchedLimitAsJson() {
        // With no limit set, getRedLimit returns null rather than an empty JSON object.
        assertNull(helper.getRedLimit());
        RedLimitHelper.redLimitResult = new RedLimitResult();
        RedLimitHelper.redLimitResult.setYoung_game_time("20:00-21:00");
        assertEquals("20:00-21:00", JSON.parseObject(helper.getRedLimit()).getString("young_game_time"));
    }

    @Test
    public void loggerWritesTheLevelToTheLogFile() throws Exception {
        Logger.init();
        helper.logger("WARN", "from the game");
        File log = new File(CommonUtils.getExternalStoragePath() + "/Hdd_hddunity/Log/hddunity.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The WARN level is expected to appear as a lowercase w between tabs on the written line.
        assertTrue(text, text.contains("\t w\t") && text.contains("from the game"));
    }

    @Test
    public void vibrateShortAndLong() {
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        helper.vibrateShort();
        // The shadow reports the duration of the latest vibration: 50 ms for the short one, 500 ms
        // for the long one.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        helper.vibrateLong();
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void logoutClearsTheConfigAndEnds() {
        AppConfig.setUid("100001");
        // logout is expected to end the process, which exits() catches; by then the uid is empty
        // and the game activity is finishing.
        assertTrue(exits(helper::logout));
        assertEquals("", AppConfig.getUid());
        assertTrue(game.isFinishing());
    }

    @Test
    public void openUrlInNewWindowOpensTheWebActivity() {
        helper.openUrlInNewWindow("{\"url\":\"https://img.example/a.html\",\"title\":\"活动\",\"bar\":true}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://img.example/a.html", web.getStringExtra("url"));
        assertEquals("活动", web.getStringExtra("title"));
        assertTrue(web.getBooleanExtra("bar", false));

        // When bar is a non-boolean string, no activity is expected to start at all.
        helper.openUrlInNewWindow("{\"url\":\"https://img.example/a.html\",\"bar\":\"yes\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheWebPageWithTheBundledOrDownloadedImage() throws Exception {
        // With an empty image URL, the request is sent at once with a bundled thumbnail, while
        // share itself returns false.
        assertFalse(helper.share("openid", "https://img.example/s.html", "分享", "来玩", ""));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeixin.get(0);
        assertEquals("https://img.example/s.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("分享", req.message.title);
        assertEquals("openid", req.userOpenId);
        assertNotNull(req.message.thumbData);

        helper.share("openid", "https://img.example/s.html", "分享", "来玩", server.imageUrl());
        waitFor("the downloaded image's share", () -> sentToWeixin.size() == 2);
        assertNotNull(((SendMessageToWX.Req) sentToWeixin.get(1)).message.thumbData);
    }

    @Test
    public void weixinAuthCodeReachesUnity() {
        helper.startWeixinAuth();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sentToWeixin.get(0)).scope);
        // WeChat's answer is faked by handing a SendAuth.Resp straight to the activity's onResp.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "061abc";
        game.onResp(resp);
        // UnityPlayer.messages records each message as object, method and argument; the latest one
        // must carry the code.
        assertArrayEquals(new String[]{"WeixinAuthReceiver", "AuthResult", "061abc"},
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }
}
