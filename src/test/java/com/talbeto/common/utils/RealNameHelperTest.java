/*
 * Tests RealNameHelper's decisions: who must pass the real-name check, who is limited, and how
 * long a limited player may still play. All of them are driven by the static
 * RedLimitHelper.redLimitResult and by the person stored through AppConfig.setRealName. Each test
 * starts from a fresh result with person_check on, and playTime then sets today's holiday flag and
 * the allowed intervals. The dialog tests run a Unity activity and step Robolectric's main looper
 * to see when the limit dialog appears.
 */
package com.talbeto.common.utils;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.talbeto.AppTestBase;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.hddunity.HddUnityHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameHelperTest extends AppTestBase {
    /**
     * Stored person JSON that the helper treats as unlimited; MINOR has the same shape and is
     * expected to be limited.
     */
    private static final String ADULT = "{\"name\":\"张三\",\"code\":\"11010519491231002X\"}";
    private static final String MINOR = "{\"name\":\"李四\",\"code\":\"110105201501010011\"}";
    /**
     * Today's date as yyyyMMdd, the form that playTime uses as a key in the holiday list.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void limitOn() {
        RedLimitHelper.redLimitResult = new RedLimitResult();
        RedLimitHelper.redLimitResult.setPerson_check(true);
    }

    private void playTime(String todayFlag, String intervals) {
        // A comma-separated list of date-flag pairs; the first pair is for a past date, so only
        // today's pair can affect the result.
        RedLimitHelper.redLimitResult.setHoliday("19990101-1," + today + "-" + todayFlag);
        RedLimitHelper.redLimitResult.setYoung_game_time(intervals);
    }

    // Who must be checked and who is limited.
    @Test
    public void checkAndLimitFollowTheStoredPerson() {
        // With person_check on and nobody stored, the check is required, but nobody is limited
        // yet.
        assertTrue(RealNameHelper.shouldRealAuth());
        assertFalse(RealNameHelper.shouldBeLimited());
        AppConfig.setRealName(ADULT);
        assertFalse(RealNameHelper.shouldRealAuth());
        assertFalse(RealNameHelper.shouldBeLimited());
        AppConfig.setRealName(MINOR);
        assertTrue(RealNameHelper.shouldBeLimited());
        // Turning person_check off lifts the limit even for the stored minor.
        RedLimitHelper.redLimitResult.setPerson_check(false);
        assertFalse(RealNameHelper.shouldBeLimited());
        // With no result fetched at all, no check is asked for.
        RedLimitHelper.redLimitResult = null;
        assertFalse(RealNameHelper.shouldRealAuth());
    }

    @Test
    public void splashGoesOnAtOnceWhenNoCheckIsNeeded() {
        AppConfig.setRealName(ADULT);
        final boolean[] goOn = new boolean[1];
        UnityPlayerActivity splash = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        new HddUnityHelper().continueWithRealNameInSplash(splash, () -> goOn[0] = true);
        // No dialog is shown, and the callback has already run by the time the call returns.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(goOn[0]);
    }

    @Test
    public void holidayFlagsAndIntervalsDecidePlayTime() {
        // A day flagged 0 gives -1 even with an all-day interval.
        playTime("0", "00:00-24:00");
        assertEquals(-1, RealNameHelper.getPlayTimeLeft());
        // An empty interval on a day flagged 1 also gives -1.
        playTime("1", "00:00-00:00");
        assertEquals(-1, RealNameHelper.getPlayTimeLeft());
        // An all-day interval placed after the empty one is still found, so intervals past the
        // first count; the time left is positive and at most one day.
        playTime("1", "00:00-00:00,00:00-24:00");
        int left = RealNameHelper.getPlayTimeLeft();
        assertTrue(left > 0 && left <= 24 * 3600);
    }

    @Test
    public void minorOutsidePlayTimeGetsTheExitOnlyDialogAtOnce() {
        AppConfig.setRealName(MINOR);
        playTime("0", "00:00-24:00");
        RedLimitHelper.redLimitResult.setYoung_game_prompt("今天不能玩");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        new HddUnityHelper().continueWithRealName();
        // 10 ms of looper time is enough for the dialog to show, so it appears at once, not when
        // an interval ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // exits() is expected to report that clicking the dialog's positive button ends the app.
        assertTrue(exits(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void minorInsidePlayTimeGetsTheDialogWhenTheIntervalEnds() {
        AppConfig.setRealName(MINOR);
        playTime("1", "00:00-24:00");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        new HddUnityHelper().continueWithRealName();
        // Pending work runs, yet no dialog appears while the interval is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Advancing one second past the time left crosses the end of the interval, and that is
        // when the dialog must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(RealNameHelper.getPlayTimeLeft() + 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
    }
}
