// Stand-in for the ad SDK's bridge to the game (ad services are not rebuilt here): it hands out
// Unity's current activity and logs the banner calls.
package com.yb.adsdk.polybridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SDKBridge {
    private static final String TAG = "SDKBridge";

    public static Activity getUnityPlayerActivity() {
        return UnityPlayer.currentActivity;
    }

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    public static void showBanner() {
        Log.d(TAG, "showBanner");
    }

    public static void closeBanner() {
        Log.d(TAG, "closeBanner");
    }

    public static void loadBanner() {
        Log.d(TAG, "loadBanner");
    }
}
