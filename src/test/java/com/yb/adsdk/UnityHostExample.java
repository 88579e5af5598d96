/*
 * Runs each plug-in once inside a single Robolectric test, in the order a game would use them, and
 * prints the outcomes to standard output. It relies on the same fakes as the other tests: SDK and
 * Unity calls show up as log lines, and a registered fake encoder makes recording possible.
 */
package com.yb.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.almedex.fadsproxy.FAdsUnityPlugin;
import com.almedex.videoshare.VideoCoder;
import com.almedex.videoshare.VideoExtern;
import com.almedex.videoshare.VideoExternTest;
import com.unity3d.player.UnityPlayerActivity;

import fmp.androidutils.NativeHelperActivity;
import fmp.deeplinker.DeeplinkActivity;
import fmp.deeplinker.DeeplinkProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import ybad.SettingManager;

/**
 * The start: plays the part of Unity, whose player activity and C# scripts call these plug-ins.
 * Run it with `mvn -B test -Dtest=UnityHostExample`; it shows what comes back and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGame() {
        // Routing ShadowLog to System.out prints every logged SDK and Unity call as it happens,
        // and that printout is how this example shows its results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The game is built from the manifest's launcher entry, so it starts the way the home
        // screen would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launcher: " + launch);
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();

        System.out.println("== ads");
        FAdsUnityPlugin ads = FAdsUnityPlugin.getInstance();
        // Unlike FAdsUnityPluginTest, initialization here receives the real game activity.
        ads.FAdsUnityInitialize(game);
        ads.BannerShow("banner", "320x50");
        ads.BannerHide();
        ads.ShowInterstitial("interstitial", "level_end");
        ads.ShowRewarded("rewarded", "double_coins");
        System.out.println("version " + ads.getVersion());

        System.out.println("== video");
        // Registers a 64x64 pass-through encoder; without one, videoStart returns false.
        VideoExternTest.addAvcEncoder(64, 64, (in, out) -> out.put(in));
        // The storage permission must be granted, or videoStart refuses to record.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File clip = new File(app.getFilesDir(), "replay.mp4");
        System.out.println("videoStart " + VideoExtern.videoStart(game, clip.getPath(), 64, 64, VideoCoder.COLOR_FORMAT_RGBA));
        for (int i = 0; i < 10; i++) {
            // Return values are not checked; all ten frames are appended regardless.
            VideoExtern.videoAppendFrame();
        }
        VideoExtern.videoFinalize();
        System.out.println("videoIsReady " + VideoExtern.videoIsReady() + ", " + clip.length() + " bytes in " + clip);
        System.out.println("shareVideo " + VideoExtern.shareVideo(game, "", "My best run"));
        // The chooser wraps the real send intent, so the wrapped intent is printed rather than the
        // chooser itself.
        System.out.println("started " + shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));

        System.out.println("== deep link");
        // Only create() runs for the link activity, which is enough for it to handle the link and
        // finish, as DeeplinkTest relies on.
        Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ybgame://level?id=7"))).create();
        // The proxy's two arguments name the Unity object and method that deep-link messages are
        // addressed to.
        new DeeplinkProxy("DeeplinkManager", "OnDeeplink");

        System.out.println("== share a text");
        // No image path is supplied, so only the text and subject are given to share.
        Intent share = new Intent(app, NativeHelperActivity.class).putExtra("actionCode", NativeHelperActivity.SHARE_IMAGE)
                .putExtra("text", "Beat my score!").putExtra("subject", "My game");
        // create() alone makes the helper start the chooser.
        NativeHelperActivity helper = Robolectric.buildActivity(NativeHelperActivity.class, share).create().get();
        System.out.println("started " + shadowOf(helper).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));

        System.out.println("== settings");
        System.out.println("settings " + SettingManager.getInstance().getSetting());
    }
}
