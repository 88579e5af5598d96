/*
 * Acts on YSDK anti-addiction instructions by their type. Type 1 shows a dialog whose only button
 * closes it. Type 2 shows a dialog whose button also logs the user out. Type 3 shows a web page in
 * a popup and logs out on close when modal is 1; other types are ignored. The static dialogShowing
 * flag allows only one prompt at a time and is cleared only by the prompt's own button. Every
 * prompt actually shown is reported back with reportAntiAddictExecute.
 */
package ybad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.yb.adsdk.R;
import com.yb.adsdk.polybridge.SDKBridge;
import com.yb.adsdk.polyutils.EnumUtil;
import com.yb.adsdk.polyutils.LogUtil;

public class AntiAddictHandler {
    /**
     * Guard shared by all three branches; an instruction that arrives while it is true is dropped,
     * not queued, and not reported.
     */
    public static boolean dialogShowing = false;

    public AntiAddictHandler() {
    }

    public static void logout() {
        YSDKApi.logout();
        // getAntiAddictLv returns safeAntiAddictLv when InitManager.SAFE_CITY is set, so that flag
        // decides whether logout also logs in again as a guest.
        if (SettingManager.getInstance().getSetting().getAntiAddictLv() == EnumUtil.AntiAddictLv.High) {
            YSDKApi.login(ePlatform.Guest);
        }
        LogUtil.d("ysdk userLogout");
    }

    public static void login() {
        YSDKApi.getLoginRecord(new UserLoginRet());
        LogUtil.d("ysdk userLoginSuc");
        LoginReporter.report();
    }

    private static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    public static void executeAntiAddictInstruction(final AntiAddictRet ret) {
        LogUtil.d("YSDK executeInstruction:" + ret.ruleFamily);
        // Final so the anonymous click listener below can read it.
        final int modal = ret.modal;
        int type = ret.type;
        if (type != 1) {
            if (type != 2) {
                if (type == 3 && !dialogShowing) {
                    setDialogShowing(true);
                    View contentView = View.inflate(SDKBridge.getActivity(), R.layout.pop_window_web_layout, null);
                    WebView mWv = contentView.findViewById(R.id.pop_window_webview);
                    mWv.getSettings().setJavaScriptEnabled(true);
                    mWv.setWebViewClient(new WebViewClient());
                    mWv.loadUrl(ret.url);
                    // Fixed size of 1000 by 1000 pixels, whatever the screen size.
                    final PopupWindow popupWindow = new PopupWindow(contentView, 1000, 1000);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    contentView.findViewById(R.id.pop_window_close).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Only modal 1 forces a logout on close; any other value just
                            // dismisses the popup.
                            if (modal == 1) {
                                AntiAddictHandler.logout();
                            }
                            popupWindow.dismiss();
                            AntiAddictHandler.setDialogShowing(false);
                        }
                    });
                    popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
            } else if (!dialogShowing) {
                setDialogShowing(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(SDKBridge.getActivity());
                builder.setTitle(ret.title);
                builder.setMessage(ret.content);
                builder.setPositiveButton("知道了",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                                setDialogShowing(false);
                            }
                        });
                // Not cancelable, because only the button clears dialogShowing. Dismissing any
                // other way would leave the flag set and block every later instruction.
                builder.setCancelable(false);
                builder.show();
                YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
            }
        } else if (!dialogShowing) {
            setDialogShowing(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(SDKBridge.getActivity());
            builder.setTitle(ret.title);
            builder.setMessage(ret.content);
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setDialogShowing(false);
                }
            });
            builder.setCancelable(false);
            builder.show();
            YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
        }
    }
}
