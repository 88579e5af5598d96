/*
 * Drives NativeHelperActivity through intent extras. actionCode chooses between sharing an image,
 * sharing a video and opening the privacy page; text, subject, imagePath, filePath or url supply
 * the content. Tests inspect the chooser or browser intent the helper starts, then act as the
 * other side: they fire the chooser's result sender, deliver an activity result, or drive
 * FMBrowserActivity. They then check the Unity messages, which appear in the log under the
 * UnityPlayer tag as Object.Method(argument).
 */
package fmp.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NativeHelperActivityTest {
    /**
     * Only create() runs, because the helper does its whole job in onCreate. key and value add the
     * one extra a case needs; a null value makes getStringExtra return null for that key.
     */
    private static NativeHelperActivity start(int actionCode, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeHelperActivity.class)
                .putExtra("actionCode", actionCode).putExtra("text", "Try this game").putExtra("subject", "Game")
                .putExtra(key, value);
        return Robolectric.buildActivity(NativeHelperActivity.class, intent).create().get();
    }

    private static Intent shared(Activity activity) {
        // Every share goes through ACTION_CHOOSER, and the intent being shared is the one the
        // chooser wraps in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void sharesTextWithAnImageThatExists() throws IOException {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        assertTrue(image.createNewFile());
        // An empty file is enough here; what matters is that a file exists at the path, and with
        // it the image is attached.
        NativeHelperActivity activity = start(NativeHelperActivity.SHARE_IMAGE, "imagePath", image.getPath());
        assertTrue(activity.isFinishing());
        Intent send = shared(activity);
        assertEquals("image/*", send.getType());
        assertEquals("Try this game", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Images are offered as a content URI under the fileprovider authority.
        assertEquals("com.yb.adsdk.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void sharesPlainTextWithoutEmptyFieldsWhenTheImageIsMissing() {
        // A bare Intent works because buildActivity supplies the component. The empty text and
        // subject check that blank values are dropped.
        Intent intent = new Intent().putExtra("actionCode", NativeHelperActivity.SHARE_IMAGE).putExtra("text", "")
                .putExtra("subject", "").putExtra("imagePath", "/nowhere/shot.png");
        Intent send = shared(Robolectric.buildActivity(NativeHelperActivity.class, intent).create().get());
        // A missing image turns the share into plain text, and the blank text and subject are left
        // out rather than sent empty.
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
        assertFalse(send.hasExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sharesAVideo() {
        // The test never creates this path, yet the video is still attached as a content URI with
        // type video/mp4.
        Intent send = shared(start(NativeHelperActivity.SHARE_VIDEO, "filePath", "/sdcard/clip.mp4"));
        assertEquals("video/mp4", send.getType());
        assertEquals("com.yb.adsdk.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void theAppPickedInTheChooserReachesUnity() throws IntentSender.SendIntentException {
        // The chooser carries an IntentSender that fires when the user picks an app, and sending
        // it by hand imitates that pick.
        Intent chooser = shadowOf(start(NativeHelperActivity.SHARE_IMAGE, "imagePath", null)).getNextStartedActivity();
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // With EXTRA_CHOSEN_COMPONENT, the package name reaches Unity; the second send has no
        // component and yields unknown.
        sender.sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.mail", "Compose")), null, null);
        sender.sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent(), null, null);
        // Broadcasts are delivered on the main looper, so it must be idled before the Unity
        // messages exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("AndroidUtilsPlugin.OnShareMediaResult(com.example.mail)",
                "AndroidUtilsPlugin.OnShareMediaResult(unknown)"), unityMessages());
    }

    @Test
    public void theChooserResultReachesUnityOnOlderDevices() {
        // With this manufacturer, the helper starts the chooser for a result instead of relying on
        // the result sender, as getNextStartedActivityForResult shows.
        ShadowBuild.setManufacturer("HUAWEI");
        NativeHelperActivity activity = start(NativeHelperActivity.SHARE_IMAGE, "imagePath", null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An OK result carries no chosen app, so Unity is told unknown and the helper finishes.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(List.of("AndroidUtilsPlugin.OnShareMediaResult(unknown)"), unityMessages());
        assertTrue(activity.isFinishing());
    }

    private static Intent privacyPage(NativeHelperActivity activity) {
        // The privacy page is opened for a result, with the intent aimed explicitly at
        // FMBrowserActivity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FMBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void thePrivacyChoiceReachesUnity() {
        NativeHelperActivity activity = start(NativeHelperActivity.PRIVACY_SETTINGS, "url", "https://privacy.example/settings");
        Intent request = privacyPage(activity);
        // The same request intent starts the browser, so the browser receives the url extra the
        // helper passed on.
        Activity browser = Robolectric.buildActivity(FMBrowserActivity.class, request).setup().get();
        // FMBrowserActivity sets its WebView as the content view, which makes the WebView the
        // first child of android.R.id.content.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals("https://privacy.example/settings", shadowPage.getLastLoadedUrl());
        // A link without opt_out returns false, so the page navigates normally and stays open.
        assertFalse(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "https://privacy.example/more"));
        // A link with opt_out=true is intercepted, and the browser ends with RESULT_OK.
        assertTrue(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "https://privacy.example/done?opt_out=true"));
        assertTrue(browser.isFinishing());
        // Robolectric does not chain activities, so the browser's result is handed to the helper
        // by hand; the boolean reaches Unity as the string true.
        shadowOf(activity).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(List.of("AndroidUtilsPlugin.OnPrivacySettingResult(true)"), unityMessages());
    }

    @Test
    public void aCancelledPrivacyPageSendsNothing() {
        NativeHelperActivity activity = start(NativeHelperActivity.PRIVACY_SETTINGS, "url", "https://privacy.example/settings");
        Intent request = privacyPage(activity);
        Activity browser = Robolectric.buildActivity(FMBrowserActivity.class, request).setup().get();
        // Back leaves the default RESULT_CANCELED and no result data.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
        shadowOf(activity).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // A cancelled page sends Unity nothing at all, not even a false choice.
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void anyOtherCodeFinishes() {
        // The code 7 matches none of the helper's actions, so the helper finishes without starting
        // anything.
        NativeHelperActivity activity = start(7, "url", null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
