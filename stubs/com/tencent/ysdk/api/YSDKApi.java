// Stand-in for Tencent YSDK's API, a sign-in and anti-addiction service that is not rebuilt here:
// it logs each call.
package com.tencent.ysdk.api;

import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YSDKApi {
    private static final String TAG = "YSDKApi";

    public static void logout() {
        Log.d(TAG, "logout");
    }

    public static void login(ePlatform platform) {
        Log.d(TAG, "login " + platform);
    }

    public static void getLoginRecord(UserLoginRet ret) {
        Log.d(TAG, "getLoginRecord");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute " + ret.type);
    }
}
