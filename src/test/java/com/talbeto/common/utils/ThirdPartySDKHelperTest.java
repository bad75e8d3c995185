/*
 * Checks what ThirdPartySDKHelper.init leaves behind when the splash runs it: a log file, a WeChat
 * API object, the channel handed to the ad SDK and to AppConfig, and foreground changes passed on
 * to AppApplication.foregroundCallbacksListener.
 */
package com.talbeto.common.utils;

import com.anythink.core.api.ATSDK;
import com.talbeto.AppTestBase;
import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ThirdPartySDKHelperTest extends AppTestBase {

    // Logger, WeChat, the ad SDK with the channel, foreground callbacks to the app's listener.
    @Test
    public void initStartsTheSdksAndForwardsForegroundChanges() {
        final List<String> changes = new ArrayList<>();
        // The listener is set before the launch and set back to null at the end, because a static
        // field would otherwise carry it into later tests.
        AppApplication.foregroundCallbacksListener = new ForegroundCallbacks.Listener() {
            public void onBecameForeground() {
                changes.add("foreground");
            }

            public void onBecameBackground() {
                changes.add("background");
            }
        };
        // A later launch: the splash runs ThirdPartySDKHelper.init itself, before its first onResume.
        ActivityController<SplashActivity> splash = launchAgreedSplash();

        assertTrue(new File(CommonUtils.getExternalStoragePath() + "/Hdd_hddunity/Log/hddunity.txt").exists());
        assertNotNull(WeixinHelper.msgApi);
        // The same channel string is expected both in the ad SDK's custom map and in AppConfig.
        assertEquals("10001", ATSDK.customMap.get("channel"));
        assertEquals("10001", com.talbeto.common.config.AppConfig.getChannel());

        // Stopping and then restarting the only activity must give exactly one background change
        // followed by one foreground change.
        splash.pause().stop();
        splash.start().resume();
        assertEquals(java.util.Arrays.asList("background", "foreground"), changes);
        AppApplication.foregroundCallbacksListener = null;
    }
}
