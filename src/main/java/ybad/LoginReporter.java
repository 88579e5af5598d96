/*
 * Logs a login event to Umeng analytics, using the context that SDKBridge supplies.
 */
package ybad;

import com.umeng.analytics.MobclickAgent;
import com.yb.adsdk.polybridge.SDKBridge;

public class LoginReporter {
    public static void report() {
        MobclickAgent.onEvent(SDKBridge.getContext(), "login");
    }
}
