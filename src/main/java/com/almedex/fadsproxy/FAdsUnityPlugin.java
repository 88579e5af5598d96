/*
 * Passes Unity ad calls on to the SDKBridge, AdTimerManager and HCompat classes through a lazily
 * created single instance. Initialization only sends a fixed JSON message back to the Unity object
 * FAdsManager. Banner show and reload run on the Unity activity's UI thread, while interstitial
 * and rewarded requests go straight to HCompat. The config, consent, positioning and enable
 * methods have empty bodies.
 */
package com.almedex.fadsproxy;

import android.app.Activity;
import android.util.Log;

import com.mobbanana.host.HCompat;
import com.unity3d.player.UnityPlayer;
import com.yb.adsdk.polybridge.SDKBridge;
import com.yb.adsdk.polysdk.AdTimerManager;

public class FAdsUnityPlugin {

    private static FAdsUnityPlugin instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FAdsUnityPlugin getInstance() {
        if (instance == null) {
            instance = new FAdsUnityPlugin();
        }
        return instance;
    }

    public void FAdsUnityInitialize(Activity activity) {
        UnityPlayer.UnitySendMessage("FAdsManager",
                "SdkInitialized",
                "{\"privacyPolicyUrl\":\"https:\\/\\/www.mopub.com\\/zh\\/legal\\/privacy\",\"vendorListUrl\":\"https:\\/\\/www.mopub.com\\/zh\\/legal\\/partners\\/v2\"}"
        );
    }

    public void FAdsInitializeConfig(String device, String content) {

    }

    public void GrantConsent() {

    }

    public void BannerShow(String bannerId, String bannerSize) {
        Log.d("h--FAdsUnityPlugin", "BannerShow");
        SDKBridge.getUnityPlayerActivity().runOnUiThread(new Runnable() {

            public void run() {
                SDKBridge.showBanner();
            }
        });

    }

    public void setBannerPosition(int position, float offset) {

    }

    /**
     * Closes the banner and stops its automatic refresh on the calling thread, then queues
     * loadBanner on the UI thread.
     */
    public void BannerHide() {
        SDKBridge.closeBanner();
        AdTimerManager.stopAutoBanner();
        SDKBridge.getUnityPlayerActivity().runOnUiThread(new Runnable() {

            public void run() {
                SDKBridge.loadBanner();
            }
        });
        Log.d("h--FAdsUnityPlugin", "BannerHide");
    }

    /**
     * Neither argument is used; the fixed placement name "full" is passed on every call.
     */
    public void ShowInterstitial(String interstitialId, String strFlag) {
        HCompat.showFullScreen("full");
    }

    /**
     * Only strFlag is passed on; rewardedId is ignored.
     */
    public void ShowRewarded(String rewardedId, String strFlag) {
        HCompat.showNativeRewarded(strFlag);
    }

    public void EnableBanner(boolean enable) {

    }

    public void EnableInterstitial(boolean enable) {

    }

    public void EnableRewarded(boolean enable) {

    }

    public String getVersion() {
        return "1.9.2.4";
    }
}
