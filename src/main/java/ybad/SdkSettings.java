/*
 * Gson model for one settings entry, with JSON keys set by the SerializedName annotations.
 * SettingManager picks one entry per region from the settings file. Because the class has a no-arg
 * constructor, a key missing from the JSON keeps the field default written here.
 */
package ybad;

import com.google.gson.annotations.SerializedName;
import com.yb.adsdk.polysdk.InitManager;
import com.yb.adsdk.polyutils.EnumUtil;

public class SdkSettings {
    @SerializedName("BAIDU_ENABLE")
    public boolean baiduEnable = false;

    /**
     * 减负包是否内嵌
     */
    @SerializedName("INSIDE_EXTRA_PACKAGE")
    public boolean insideExtraPackage = false;

    /**
     * Read by code outside this document; nothing here uses it.
     */
    @SerializedName("SKIP_DIALOG_COUNT")
    public int skipDialogCount = 1;

    @SerializedName("DIALOG_COUNT_SETTING")
    public int dialogCountSetting = 3;

    /**
     * 激励免广告时长
     */
    @SerializedName("TEMP_VIP_DURATION")
    public int tempVipDuration = 240;

    @SerializedName("PHONE_CHOOSE")
    public boolean phoneChoose = true;

    /**
     * 是否启用渠道减负包
     */
    @SerializedName("EXTRA_PACKAGE")
    public boolean extraPackage = false;

    /**
     * 渠道减负包下载链接
     */
    @SerializedName("EXTRA_PACKAGE_URL")
    public String extraPackageUrl = "";

    /**
     * 渠道减负包pkgname
     */
    @SerializedName("EXTRA_PACKAGE_PKGNAME")
    public String extraPackagePkgname = "";

    /**
     * 行为弹窗样式
     */
    @SerializedName("DIALOG_CONTENT")
    public String dialogContent = "";

    /**
     * 检查行为弹窗样式
     */
    @SerializedName("CHECK_DIALOG_CONTENT")
    public String checkDialogContent = "";

    /**
     * 冷却时间
     */
    @SerializedName("COOL_DOWN")
    public int coolDown = 0;

    /**
     * 是否启用mimecity
     */
    @SerializedName("USE_MIME_CITY")
    public boolean useMimeCity = false;

    /**
     * 倒计时, 不大于0时视为不限
     */
    @SerializedName("COUNT_DOWN")
    public int countDown = Integer.MAX_VALUE;

    @SerializedName("CORE_MONO_AD_SHOW_COUNT")
    public int coreMonoAdShowCount = 2;

    @SerializedName("CORE_MONO_ECPM")
    public int coreMonoEcpm = 300;

    /**
     * 单广告LTV
     */
    @SerializedName("CORE_MONO_LTV")
    public float coreMonoLtv = 2;

    /**
     * Paired with safeAntiAddictLv below; callers should read the level through getAntiAddictLv,
     * not through either field.
     */
    @SerializedName("antiAddictLv")
    public EnumUtil.AntiAddictLv antiAddictLv = EnumUtil.AntiAddictLv.Low;

    @SerializedName("safeAntiAddictLv")
    public EnumUtil.AntiAddictLv safeAntiAddictLv = EnumUtil.AntiAddictLv.Low;

    /**
     * Example: when InitManager.SAFE_CITY is true and safeAntiAddictLv is High, this returns High
     * even if antiAddictLv is Low.
     */
    public EnumUtil.AntiAddictLv getAntiAddictLv() {
        if (InitManager.SAFE_CITY) {
            return safeAntiAddictLv;
        }
        return antiAddictLv;
    }

    @Override
    public String toString() {
        // Prints the raw antiAddictLv field, which can differ from what getAntiAddictLv returns.
        return "\ngetAntiAddictLv:" + antiAddictLv.name() + "\n";
    }
}
