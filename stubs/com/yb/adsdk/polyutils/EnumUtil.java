// Stand-in for the ad SDK's enums: the anti-addiction levels.
package com.yb.adsdk.polyutils;

public class EnumUtil {
    public enum AntiAddictLv {
        Low, High
    }
}
