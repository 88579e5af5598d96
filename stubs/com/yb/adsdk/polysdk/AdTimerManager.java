// Stand-in for the ad SDK's banner timer (ad services are not rebuilt here): it logs the call.
package com.yb.adsdk.polysdk;

import android.util.Log;

public class AdTimerManager {
    public static void stopAutoBanner() {
        Log.d("AdTimerManager", "stopAutoBanner");
    }
}
