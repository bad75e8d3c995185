/*
 * Base for Robolectric tests of the app. Before each test it resets static state, mounts storage,
 * signs the package, and starts a GameServer whose address becomes both API hosts; after each test
 * it stops that server. The helpers log in, launch the splash with permissions already granted,
 * answer permission requests, step the main looper alongside real time, and catch System.exit.
 * waitFor and idleFor let callbacks from background network threads land before the assertions
 * run.
 */
package com.talbeto;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.config.HddConfig;
import com.talbeto.common.apis.LoginApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.hddunity.HddUnityHelper;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone for the tests: mounted storage, a signed package, the API server stand-in on loopback,
 * and the app's static state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameServer server;
    protected Application app;

    @Before
    public void setUpPhone() throws Exception {
        // Statics outlive a test in the same JVM, so each one is reset reflectively to its
        // fresh-start value; otherwise one test's flags, handlers or instances would leak into the
        // next.
        setStatic(HddUnityHelper.class, "real", false);
        setStatic(HddUnityHelper.class, "_unityActivity", null);
        setStatic(HddUnityHelper.class, "splashActivity", null);
        setStatic(HddUnityHelper.class, "splashCb", null);
        setStatic(HddUnityHelper.class, "handler", null);
        setStatic(ThirdPartySDKHelper.class, "inited", false);
        // Without this reset, ForegroundCallbacks.init would return the instance registered with
        // an earlier test's application.
        setStatic(ForegroundCallbacks.class, "instance", null);
        setStatic(RedLimitHelper.class, "updating", false);
        RedLimitHelper.redLimitResult = null;
        HddConfig.sd_path = null;
        Logger.destroy();

        app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted and the package gets a signature, as an installed app
        // has.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a0")};

        server = new GameServer(new File("stubs/server/settings.json"));
        // start returns the base address, and both the debug and release hosts are set to it, so
        // either build type reaches this server.
        String host = server.start();
        AppApplication.unityParam.setApi_host_debug(host);
        AppApplication.unityParam.setApi_host_release(host);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a static field by name, private ones included; set throws if the value does not fit
     * the field's type.
     */
    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reads a field declared on the object's own class; an inherited field is not found.
     */
    protected static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Changes the channel entry in the package's meta-data, which the app reads when it branches
     * on channel.
     */
    protected static void setChannel(String channel) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
    }

    /** Logs in with LoginApi, as the splash does, and stores the uid and token. */
    protected void login() throws Exception {
        // A one-element array, because the anonymous callback can only write through an
        // effectively final reference.
        final RegistResult[] reg = new RegistResult[1];
        new LoginApi(CommonUtils.getDeviceId(app), CommonUtils.getMuid(app)).sendRequest(new Response() {
            public void onSuccess(ResponseResult result) {
                reg[0] = (RegistResult) result.getData();
            }

            public void onError(Integer code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // The answer arrives on another thread, so the test polls until the result is set.
        waitFor("login", () -> reg[0] != null);
        AppConfig.setUid(reg[0].getId());
        AppConfig.setToken(reg[0].getAtoken());
    }

    /** A second launch: the privacy dialog was agreed to for this version. */
    protected ActivityController<SplashActivity> launchAgreedSplash() {
        // Recording this version as agreed skips the privacy dialog, and granting the four
        // permissions skips the permission requests.
        AppConfig.saveFirstEnterApp(AppApplication.appver);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Answers the last permission request as the system does, granting or denying them all. */
    protected void answerPermissions(android.app.Activity activity, boolean grant) throws Exception {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            shadowOf(app).grantPermissions(asked);
        }
        // Activity keeps a flag for a request in progress that is not cleared here otherwise;
        // clearing it lets the activity ask again from its result handler.
        Field pending = android.app.Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        pending.setAccessible(true);
        pending.set(activity, false);
        int[] results = new int[asked.length];
        // 0 and -1 are the values of PERMISSION_GRANTED and PERMISSION_DENIED.
        java.util.Arrays.fill(results, grant ? 0 : -1);
        activity.onRequestPermissionsResult(123, asked, results);
    }

    protected static void idleFor(long ms) throws InterruptedException {
        // Runs in steps of 50 ms, so a time that is not a multiple of 50 rounds up: 120 runs steps
        // at 0, 50 and 100, for 150 ms in all. Each step runs the looper's due tasks and sleeps,
        // so background threads advance in real time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper in step with real time until the condition holds (20 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 400 checks 50 ms apart give the 20 s limit; the condition is checked before each step.
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            idleFor(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the action and tells whether it called System.exit, which is stopped. */
    protected static boolean exits(Runnable action) {
        final boolean[] exited = new boolean[1];
        SecurityManager old = System.getSecurityManager();
        // This manager allows everything except exit; checkExit records the call and throws, so
        // the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the stopped exit
        } finally {
            // The earlier manager is restored even when the action throws something else.
            System.setSecurityManager(old);
        }
        return exited[0];
    }
}
