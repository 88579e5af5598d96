/*
 * Tests how SettingManager picks its settings: a file in the app's internal storage beats the
 * channel's bundled asset, which beats the built-in values, and a region entry beats "default". It
 * also checks that a download replaces the settings and saves them, that a failed download is
 * reported and changes nothing, and that SdkSettings has a safe-city anti-addiction level.
 * Robolectric runs with the zh-rCN locale, which is why the CN entries apply. Each test gets its
 * own local HttpServer. Side effects are read back from the messages the stubs log, through
 * ShadowLog.
 */
package ybad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;
import com.yb.adsdk.polysdk.InitManager;
import com.yb.adsdk.polyutils.EnumUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingManagerTest {
    /**
     * The name of the internal file that the manager reads and that a download writes. It is built
     * when the test instance is created, so it uses the channel in effect then: "official" gives
     * "official_setting.json".
     */
    private final String fileName = InitManager.um_app_channel + "_setting.json";
    private Context context;
    private HttpServer server;
    private String base;

    /**
     * Returns the messages logged under the tag so far, in order. The stubs log through
     * android.util.Log, which Robolectric records.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Polls up to 100 times, 100 ms apart, so about 10 s in all. It then asserts once more, so a
     * timeout fails the test instead of falling through.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws IOException {
        // Building the activity runs the stub's onCreate, which sets UnityPlayer.currentActivity
        // before any manager is created.
        context = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get().getApplicationContext();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler. HttpServer answers any other path, such as /missing.json,
        // with 404.
        server.createContext("/settings.json", exchange -> {
            byte[] body = "{\"default\":{\"COOL_DOWN\":9}}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once and frees its port.
        server.stop(0);
    }

    @Test
    public void internalFileWinsOverTheAssetWhichWinsOverTheDefaults() throws IOException {
        assertEquals(Integer.MAX_VALUE, new SettingManager().getSetting().countDown);
        // No internal file exists yet, so the log must name the asset as the source.
        assertTrue(logs("LogUtil").contains("setting初始化成功:assets"));

        // The internal file has the same name the manager looks for, so a new manager takes
        // COOL_DOWN 5 from it instead of the asset.
        FileUtil.writeFile(context, fileName, "{\"default\":{\"COOL_DOWN\":5}}");
        assertEquals(5, new SettingManager().getSetting().coolDown);

        String channel = InitManager.um_app_channel;
        // This channel has neither an internal file nor an asset, so coolDown falls back to 0. The
        // static value is restored in finally because other tests build their file name from it.
        InitManager.um_app_channel = "unknown_channel";
        try {
            assertEquals(0, new SettingManager().getSetting().coolDown);
            assertTrue(logs("LogUtil").contains("setting初始化失败,本地没有文件"));
        } finally {
            InitManager.um_app_channel = channel;
        }
    }

    @Test
    public void theRegionWinsOverDefaultAndCountDownZeroMeansNoLimit() {
        SettingManager manager = new SettingManager();
        // The locale is CN, so the CN entry overrides default and gives coolDown 2. Its COUNT_DOWN
        // of 0 means no limit, which comes out as Integer.MAX_VALUE.
        manager.parseSettings("{\"default\":{\"COOL_DOWN\":1},\"CN\":{\"COOL_DOWN\":2,\"COUNT_DOWN\":0}}");
        assertEquals(2, manager.getSetting().coolDown);
        assertEquals(Integer.MAX_VALUE, manager.getSetting().countDown);
        // There is no CN entry here, so default alone gives 1 and 60.
        manager.parseSettings("{\"default\":{\"COOL_DOWN\":1,\"COUNT_DOWN\":60},\"US\":{\"COOL_DOWN\":2}}");
        assertEquals(1, manager.getSetting().coolDown);
        assertEquals(60, manager.getSetting().countDown);
    }

    @Test
    public void downloadReplacesTheSettingsAndKeepsThem() throws InterruptedException {
        SettingManager manager = new SettingManager();
        // The download runs in the background, so the test waits until the file has content before
        // it checks anything.
        manager.downloadSettings("official", base + "/settings.json");
        await(() -> !FileUtil.readFile(context, fileName).isEmpty());
        assertEquals(9, manager.getSetting().coolDown);
        // A new manager reads 9 back from the saved file, which shows the download was kept.
        assertEquals(9, new SettingManager().getSetting().coolDown);
    }

    @Test
    public void failedDownloadsReportToUmengAndKeepTheSettings() throws IOException, InterruptedException {
        int closedPort;
        // Binds a free port and closes it at once, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        SettingManager manager = new SettingManager();
        // This path has no handler, so the server answers 404.
        manager.downloadSettings("official", base + "/missing.json");
        // The connection is refused, so no response arrives; the report names a null response.
        manager.downloadSettings("official", "http://127.0.0.1:" + closedPort + "/settings.json");
        await(() -> logs("MobclickAgent").size() == 2);
        assertTrue(logs("MobclickAgent").stream().anyMatch(message -> message.contains("code=404")));
        assertTrue(logs("MobclickAgent").contains("reportError downloadSettingFile.onDownloadFailure: response is null"));
        // Neither failure changed the settings or wrote the file, and a missing file reads as "".
        assertEquals(0, manager.getSetting().coolDown);
        assertEquals("", FileUtil.readFile(context, fileName));
    }

    @Test
    public void safeCityHasItsOwnAntiAddictLevel() {
        SdkSettings settings = new SdkSettings();
        // safeAntiAddictLv is set to High, yet the level stays Low while SAFE_CITY is false.
        settings.safeAntiAddictLv = EnumUtil.AntiAddictLv.High;
        assertEquals(EnumUtil.AntiAddictLv.Low, settings.getAntiAddictLv());
        // SAFE_CITY is static, so it is reset in finally to keep it from leaking into other tests.
        InitManager.SAFE_CITY = true;
        try {
            assertEquals(EnumUtil.AntiAddictLv.High, settings.getAntiAddictLv());
        } finally {
            InitManager.SAFE_CITY = false;
        }
    }
}
