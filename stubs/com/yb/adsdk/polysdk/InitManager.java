// Stand-in for the ad SDK's start-up state: the safe-city flag and the app's Umeng channel.
package com.yb.adsdk.polysdk;

public class InitManager {
    public static boolean SAFE_CITY = false;
    public static String um_app_channel = "official";
}
