/*
 * Gives fixed answers to ad-state queries: both ready statuses return 0, consent is never needed,
 * and the revenue-reporting switch does nothing.
 */
package com.almedex.fads;

import android.util.Log;

public class FAdsObject {
    private static FAdsObject instance;

    public static void enableCustomAdRevenueReporting(boolean enable) {
    }

    public static int rewardedReadyStatus() {
        return 0;
    }

    public static int interstitialReadyStatus() {
        return 0;
    }

    public static boolean isNeedShowConsent(){
        Log.d("h--FAdsObject", "isNeedShowConsent");
        return false;
    }
}
