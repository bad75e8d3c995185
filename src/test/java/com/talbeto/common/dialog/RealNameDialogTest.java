package com.talbeto.common.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talbeto.AppTestBase;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.hddunity.HddUnityHelper;
import com.talbeto.hddunity.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RealNameDialogTest extends AppTestBase {
    private UnityPlayerActivity game;
    /**
     * Set by each test after it opens the dialog; fill and shown read it, so they can only be used
     * after that.
     */
    private Dialog dialog;

    @Before
    public void openDialog() throws Exception {
        login();
        // A fresh RedLimitResult with only person_check set, so play-time settings left in the
        // static field by another test cannot reach the dialog.
        RedLimitHelper.redLimitResult = new RedLimitResult();
        RedLimitHelper.redLimitResult.setPerson_check(true);
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Sets both text fields and the agreement box before the click, so each call is one complete
     * attempt; performClick runs synchronously, so a toast from a local check can be read right
     * after.
     */
    private void fill(String name, String id, boolean agreed) {
        ((TextView) dialog.findViewById(R.id.username)).setText(name);
        ((TextView) dialog.findViewById(R.id.idcode)).setText(id);
        ((android.widget.CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(agreed);
        dialog.findViewById(R.id.real_submit).performClick();
    }

    /**
     * True only for VISIBLE; both GONE and INVISIBLE count as hidden.
     */
    private boolean shown(int panel) {
        return dialog.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    // The check at the server, the success panel, then the splash's callback.
    @Test
    public void checkedPersonIsStoredThenTheSplashGoesOn() throws Exception {
        // A one-element array, because the lambda cannot assign a captured local.
        final boolean[] goOn = new boolean[1];
        new HddUnityHelper().continueWithRealNameInSplash(game, () -> goOn[0] = true);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameDialog);
        fill("张三", "11010519491231002X", true);
        waitFor("the success panel", () -> shown(R.id.success_layout));
        // The dialog closes by itself when the success panel's countdown ends, and the splash
        // callback is expected to have run only by then.
        waitFor("the countdown", () -> !dialog.isShowing());
        assertTrue(goOn[0]);
        assertTrue(AppConfig.getRealName().contains("11010519491231002X"));
        assertEquals("张三", server.realNameByUid.get(AppConfig.getUid()).getString("name"));
    }

    @Test
    public void closingTheSuccessPanelBeforeTheCountdownGoesOnOnce() throws Exception {
        // A counter instead of a flag, so a second call from the countdown firing after the manual
        // close would show as 2.
        final int[] goOn = new int[1];
        new HddUnityHelper().continueWithRealNameInSplash(game, () -> goOn[0]++);
        dialog = ShadowDialog.getLatestDialog();
        fill("张三", "11010519491231002X", true);
        waitFor("the success panel", () -> shown(R.id.success_layout));
        dialog.findViewById(R.id.close_success_btn).performClick();
        // 3.5 seconds of main-looper time lets any pending countdown run out after the close.
        idleFor(3500);
        assertEquals(1, goOn[0]);
    }

    @Test
    public void inputIsCheckedInOrderAndTheServersRefusalIsShown() throws Exception {
        // The entry point without a callback, which opens a dialog with the same input views.
        new HddUnityHelper().continueWithRealName();
        dialog = ShadowDialog.getLatestDialog();
        // Each attempt fixes one more input, so the three toasts give the order of the local
        // checks: agreement first, then name, then id code.
        fill("", "", false);
        assertEquals("请先阅读并同意实名认证使用规则和隐私政策", ShadowToast.getTextOfLatestToast());
        fill("", "", true);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        fill("张三", "", true);
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());

        fill("张三", "110105194912310021", true);
        waitFor("the fail panel", () -> shown(R.id.fail_layout));
        String prompt = ((TextView) dialog.findViewById(R.id.fail_prompt)).getText().toString();
        assertTrue(prompt, prompt.startsWith("很抱歉，身份信息有误"));
        // Going back from the fail panel must bring back the input panel with the id field
        // editable, and nothing may have been stored.
        dialog.findViewById(R.id.fail_to_update).performClick();
        assertTrue(shown(R.id.input_layout));
        assertTrue(dialog.findViewById(R.id.idcode).isEnabled());
        assertEquals("", AppConfig.getRealName());
    }
}
