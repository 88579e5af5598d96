// Stand-in for the ad SDK's logger: android.util.Log, and a Toast for logShowToast.
package com.yb.adsdk.polyutils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void logShowToast(Context context, String message) {
        Log.d(TAG, message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
