// Stand-in for the ad host (ad services are not rebuilt here): it logs the full-screen ads asked for.
package com.mobbanana.host;

import android.util.Log;

public class HCompat {
    public static void showFullScreen(String flag) {
        Log.d("HCompat", "showFullScreen " + flag);
    }

    public static void showNativeRewarded(String flag) {
        Log.d("HCompat", "showNativeRewarded " + flag);
    }
}
