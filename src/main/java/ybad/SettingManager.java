/*
 * Lazily built singleton that holds the active SdkSettings. On first use it parses the
 * channel-named JSON from app-internal storage, falling back to the bundled asset with the same
 * name. downloadSettings later replaces the active settings and overwrites the internal file, so
 * the downloaded copy wins on the next start. Each file is a map from region key to SdkSettings,
 * and parseSettings picks one entry from it.
 */
package ybad;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yb.adsdk.polybridge.SDKBridge;
import com.yb.adsdk.polysdk.InitManager;
import com.yb.adsdk.polyutils.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

public class SettingManager {
    private static SettingManager instance;
    private SdkSettings setting;
    /**
     * The name is fixed when the instance is created, so um_app_channel must be set before the
     * first getInstance call.
     */
    private final String settingsFileName = InitManager.um_app_channel + "_setting.json";
    private Map<String, SdkSettings> settingsMap;

    public SettingManager() {
        String content = "";
        // Default settings stay in place if neither file has content or parsing throws before a
        // new entry is chosen.
        setting = new SdkSettings();
        try {
            content = FileUtil.readFile(SDKBridge.getContext(), settingsFileName);
            // The internal file is tried first so a previously downloaded copy overrides the
            // asset.
            if (!content.equals("")) {
                parseSettings(content);
                LogUtil.d("setting初始化成功:内部文件");
                logSettings();
                return;
            }
            content = FileUtil.readAsset(SDKBridge.getContext(), settingsFileName);
            if (!content.equals("")) {
                parseSettings(content);
                LogUtil.d("setting初始化成功:assets");
                logSettings();
                return;
            }
            LogUtil.d("setting初始化失败,本地没有文件");
        } catch (Exception e) {
            LogUtil.e("settings初始化错误,content:\n" + content, e);
            LogUtil.logShowToast(SDKBridge.getContext(), "settings初始化错误,content:\n" + content);
        }
    }

    /**
     * Synchronized lazy creation; the first caller's thread does the file reads and parsing.
     */
    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    public void logSettings() {
        Gson gson = new Gson();
        LogUtil.d(gson.toJson(this.setting));
    }

    public SdkSettings getSetting() {
        return setting;
    }

    public void downloadSettings(String um_app_channel_id, String url) {
        DownloadManager.getInstance().download(um_app_channel_id, url, new DownloadCallback() {
            @Override
            public void onDownloadSuccess(Response response) {
                try {
                    LogUtil.d("onDownloadSuccess");
                    String res = Objects.requireNonNull(response.body()).string();
                    // Parsing happens before the write, so the new settings apply at once and
                    // persist for the next start.
                    parseSettings(res);
                    FileUtil.writeFile(SDKBridge.getContext(), settingsFileName, res);
                    LogUtil.d("setting远端初始化成功");
                    logSettings();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadFailure(Response response) {
                if (response != null) {
                    LogUtil.d("downloadSettingFile.onDownloadFailure:" + response.toString());
                    MobclickAgent.reportError(SDKBridge.getContext(), "downloadSettingFile.onDownloadFailure:" + response.toString());
                } else {
                    LogUtil.d("downloadSettingFile.onDownloadFailure: response is null");
                    MobclickAgent.reportError(SDKBridge.getContext(), "downloadSettingFile.onDownloadFailure: response is null");
                }
            }
        });
    }

    public Map<String, SdkSettings> parseSettings(String content) {
        Gson gson = new Gson();
        settingsMap = gson.fromJson(content, new TypeToken<Map<String, SdkSettings>>() {
        }.getType());
        // Example: for JSON {"default":{...},"R":{...}}, a region of "R" selects the "R" entry,
        // and any other region selects "default".
        String region = RegionUtil.getRegion(SDKBridge.getContext());
        if (settingsMap.containsKey(region)) {
            this.setting = settingsMap.get(region);
        } else {
            this.setting = settingsMap.get("default");
        }
        // Example: a countDown of 0 or -5 becomes Integer.MAX_VALUE, so later checks can compare
        // against it as a very large limit.
        if (this.setting.countDown <= 0) {
            this.setting.countDown = Integer.MAX_VALUE;
        }
        LogUtil.d("本地setting:" + gson.toJson(this.setting));

        return settingsMap;
    }
}
