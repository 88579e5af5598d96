/*
 * Tests AntiAddictHandler, which turns an AntiAddictRet instruction into a tip dialog, a logout
 * dialog or a web popup. It reports each instruction it executes to YSDK and logs out when the
 * instruction calls for it. YSDK and Umeng calls are read back from their log tags. The static
 * dialogShowing flag and the anti-addiction level in SettingManager both persist across calls, so
 * both are reset before each test.
 */
package ybad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.unity3d.player.UnityPlayerActivity;
import com.yb.adsdk.R;
import com.yb.adsdk.polyutils.EnumUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictHandlerTest {
    private Activity activity;

    private static List<String> ysdk() {
        return ShadowLog.getLogsForTag("YSDKApi").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * type chooses the prompt: 1 and 2 are dialogs and 3 is a web popup. modal 1 makes closing the
     * popup log out. The other fields supply the text and the page shown.
     */
    private static AntiAddictRet instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "night";
        ret.type = type;
        ret.modal = modal;
        ret.title = "Time to rest";
        ret.content = "You have played for a long time.";
        ret.url = "https://rules.example/rest";
        return ret;
    }

    private static AlertDialog clickDialog() {
        // Idling the main looper runs whatever the click posted, before the caller checks the
        // logs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // This flag is what blocks a second dialog, so a stale true left by another test would
        // hide this test's dialogs.
        AntiAddictHandler.dialogShowing = false;
        // The Low level keeps logout from logging back in as a guest;
        // logoutLogsInAsGuestOnlyAtHighLevel switches the level itself.
        SettingManager.getInstance().getSetting().antiAddictLv = EnumUtil.AntiAddictLv.Low;
    }

    @Test
    public void tipDialogShowsOneAtATime() {
        AntiAddictHandler.executeAntiAddictInstruction(instruction(1, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time to rest", shadowOf(dialog).getTitle().toString());
        // A second instruction that arrives while a dialog is showing is dropped, with no new
        // dialog and no report, so the dialog clicked next is still the first one.
        AntiAddictHandler.executeAntiAddictInstruction(instruction(2, 0));
        assertSame(dialog, clickDialog());
        // Once the click has cleared the flag, a new instruction shows a dialog and is reported
        // again.
        AntiAddictHandler.executeAntiAddictInstruction(instruction(1, 0));
        assertEquals(List.of("reportAntiAddictExecute 1", "reportAntiAddictExecute 1"), ysdk());
    }

    @Test
    public void logoutDialogLogsOut() {
        AntiAddictHandler.executeAntiAddictInstruction(instruction(2, 0));
        clickDialog();
        // Clicking a logout dialog's button logs out, after the instruction has been reported.
        assertEquals(List.of("reportAntiAddictExecute 2", "logout"), ysdk());
    }

    @Test
    public void webPopupShowsThePageAndItsCloseLogsOutWhenModal() {
        AntiAddictHandler.executeAntiAddictInstruction(instruction(3, 0));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView page = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("https://rules.example/rest", shadowOf(page).getLastLoadedUrl());
        // Closing a non-modal popup only hides it; nothing is logged beyond the report.
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of("reportAntiAddictExecute 3"), ysdk());

        // With modal set to 1, the same close button also logs out.
        AntiAddictHandler.executeAntiAddictInstruction(instruction(3, 1));
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_close).performClick();
        assertEquals(List.of("reportAntiAddictExecute 3", "reportAntiAddictExecute 3", "logout"), ysdk());
    }

    @Test
    public void loginReadsTheRecordAndReportsIt() {
        // login reads the login record from YSDK and sends the same login event through Umeng that
        // LoginReporter sends.
        AntiAddictHandler.login();
        assertEquals(List.of("getLoginRecord"), ysdk());
        assertEquals("onEvent login", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
    }

    @Test
    public void logoutLogsInAsGuestOnlyAtHighLevel() {
        // At the Low level, logout only logs out; at the High level it then logs in again as a
        // guest.
        AntiAddictHandler.logout();
        assertEquals(List.of("logout"), ysdk());
        SettingManager.getInstance().getSetting().antiAddictLv = EnumUtil.AntiAddictLv.High;
        AntiAddictHandler.logout();
        assertEquals(List.of("logout", "logout", "login Guest"), ysdk());
    }
}
