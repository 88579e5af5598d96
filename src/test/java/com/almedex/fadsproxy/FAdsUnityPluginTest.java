/*
 * Checks that FAdsUnityPlugin's Unity-facing calls reach the ad SDKs underneath, and that its
 * fixed answers hold. Each SDK call shows up as a log line under that SDK's own tag, and each test
 * reads those lines back in order.
 */
package com.almedex.fadsproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.almedex.fads.FAdsObject;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FAdsUnityPluginTest {
    private final FAdsUnityPlugin plugin = FAdsUnityPlugin.getInstance();

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        // Each test starts with a Unity player activity created, as a running game would have.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void initializeTellsUnity() {
        plugin.FAdsUnityInitialize(null);
        List<String> messages = logs("UnityPlayer");
        assertEquals(1, messages.size());
        // indexOf equal to 0 checks only the start of the message, so the rest of the JSON payload
        // may vary.
        assertEquals(0, messages.get(0).indexOf("FAdsManager.SdkInitialized({\"privacyPolicyUrl\":"));
    }

    @Test
    public void bannerShowAndHide() {
        plugin.BannerShow("banner", "320x50");
        assertEquals(List.of("showBanner"), logs("SDKBridge"));
        plugin.BannerHide();
        // After the earlier showBanner, hiding logs closeBanner and then loadBanner, plus one
        // stopAutoBanner under the timer tag.
        assertEquals(List.of("showBanner", "closeBanner", "loadBanner"), logs("SDKBridge"));
        assertEquals(List.of("stopAutoBanner"), logs("AdTimerManager"));
    }

    @Test
    public void interstitialAndRewardedReachTheAdHost() {
        plugin.ShowInterstitial("inter", "level_end");
        plugin.ShowRewarded("reward", "double_coins");
        // The interstitial's log line ends with the fixed word full rather than its placement. The
        // rewarded log line carries its placement, double_coins.
        assertEquals(List.of("showFullScreen full", "showNativeRewarded double_coins"), logs("HCompat"));
    }

    @Test
    public void fixedAnswers() {
        // These answers come back without any ad having loaded: a constant version string, ready
        // statuses of 0, and no consent needed.
        assertEquals("1.9.2.4", plugin.getVersion());
        assertEquals(0, FAdsObject.rewardedReadyStatus());
        assertEquals(0, FAdsObject.interstitialReadyStatus());
        assertFalse(FAdsObject.isNeedShowConsent());
    }
}
