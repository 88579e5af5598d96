/*
 * Checks how deep links reach Unity through DeeplinkActivity and DeeplinkProxy, both when the game
 * is running and when it is not. When a Unity activity exists, the link is stored and
 * ReadDeeplinkMessage hands it out once. When no Unity activity exists, DeeplinkActivity launches
 * one, and the link is delivered once as a Unity message when a proxy is created afterwards.
 */
package fmp.deeplinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {
    private static final String LINK = "ybgame://level?id=7";

    /**
     * DeeplinkActivity always finishes at once. This helper returns whatever it started, or null
     * when it only stored the link.
     */
    private static Intent open(Intent intent) {
        DeeplinkActivity activity = Robolectric.buildActivity(DeeplinkActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linkWhileUnityRunsIsKeptAndReadOnce() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        new DeeplinkProxy("DeeplinkManager", "OnDeeplink");
        // With Unity running, nothing is launched and the link waits to be read.
        assertNull(open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))));
        assertEquals(LINK, DeeplinkProxy.ReadDeeplinkMessage());
        // A second read returns null, so each link is consumed only once.
        assertNull(DeeplinkProxy.ReadDeeplinkMessage());
    }

    @Test
    public void linkWhileUnityIsDownStartsTheGameWhichGetsItOnce() {
        // Clearing UnityPlayer.currentActivity makes the game count as not running.
        UnityPlayer.currentActivity = null;
        new DeeplinkProxy("DeeplinkManager", "OnDeeplink");
        Intent launch = open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        // Two proxies are created but only one message is logged: the pending link is sent once
        // and then cleared.
        new DeeplinkProxy("DeeplinkManager", "OnDeeplink");
        new DeeplinkProxy("DeeplinkManager", "OnDeeplink");
        assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
        assertEquals("DeeplinkManager.OnDeeplink(" + LINK + ")", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }

    @Test
    public void wrongIntentOrNoDataIsIgnored() {
        UnityPlayer.currentActivity = null;
        new DeeplinkProxy("DeeplinkManager", "OnDeeplink");
        // Only ACTION_VIEW with a data URI counts; ACTION_SEND, or a view intent with no URI,
        // launches nothing and stores nothing.
        assertNull(open(new Intent(Intent.ACTION_SEND, Uri.parse(LINK))));
        assertNull(open(new Intent(Intent.ACTION_VIEW)));
        assertNull(DeeplinkProxy.ReadDeeplinkMessage());
    }
}
