/*
 * Exercises the video recorder end to end under Robolectric with a fake H.264 encoder. Each test
 * supplies the encoder's behaviour as a lambda that maps an input buffer to an output buffer.
 * Tests drive VideoExtern's static calls in this order: videoStart, then pairs of
 * isVideoReadyAppdend and videoAppendFrame, then videoFinalize. They read the result from
 * videoIsReady and from the written file. VideoExtern keeps static state, so setUp wipes it before
 * each test. The fields here hold what the fake encoder saw or still holds.
 */
package com.almedex.videoshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class VideoExternTest {
    private Activity activity;
    private String path;
    private byte[] encoderInput;
    /**
     * Starts empty, so the one-frame-behind encoder emits nothing for the first input.
     */
    private byte[] heldFrame = new byte[0];

    /** A device's H.264 encoder that takes YUV420 semi-planar input, as shared/BUILD-NOTES.md shows. */
    public static void addAvcEncoder(int width, int height, ShadowMediaCodec.CodecConfig.Codec codec) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        // The buffer size is one YUV420 frame: full-size Y plus quarter-size U and V. For example,
        // 16x16 gives 256 + 128 = 384 bytes, and 2x2 gives 6.
        int size = width * height * 3 / 2;
        // The same size is used for input and output capacity, so a pass-through lambda always
        // fits.
        ShadowMediaCodec.addEncoder("c2.avc.encoder", new ShadowMediaCodec.CodecConfig(size, size, codec));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Granted before every test because videoStart refuses to record without it, as
        // doesNotRecordWithoutPermissionOrStart shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        path = new File(activity.getFilesDir(), "clip.mp4").getPath();
        // Both resets are needed: videoReset clears the recording state, and nulling the private
        // static instance through reflection forces a fresh object. Together they keep state from
        // carrying over between tests.
        VideoExtern.videoReset();
        ReflectionHelpers.setStaticField(VideoExtern.class, "instance", null);
    }

    private void record(int format) {
        // The 16x16 size matches the encoder that every caller of record registers.
        assertTrue(VideoExtern.videoStart(activity, path, 16, 16, format));
        for (int i = 0; i < 5; i++) {
            // Readiness is asserted before every append, for five frames in all.
            assertTrue(VideoExtern.isVideoReadyAppdend());
            assertTrue(VideoExtern.videoAppendFrame());
        }
        VideoExtern.videoFinalize();
        assertTrue(VideoExtern.videoIsReady());
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void recordsRgbaAndRgbFramesIntoTheFile() {
        addAvcEncoder(16, 16, (in, out) -> out.put(in));
        record(VideoCoder.COLOR_FORMAT_RGBA);
        // Deleting the file lets the second recording, in RGB, show that it writes its own output
        // instead of leaving the first one in place.
        new File(path).delete();
        record(VideoCoder.COLOR_FORMAT_RGB);
        // videoReset returns true and clears readiness, so a finished recording no longer counts
        // as ready.
        assertTrue(VideoExtern.videoReset());
        assertFalse(VideoExtern.videoIsReady());
    }

    @Test
    public void doesNotRecordWithoutPermissionOrStart() {
        addAvcEncoder(16, 16, (in, out) -> out.put(in));
        // Appending and sharing before any videoStart both return false instead of throwing.
        assertFalse(VideoExtern.videoAppendFrame());
        assertFalse(VideoExtern.shareVideo(activity, "Share", null));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, videoStart fails and nothing is ready to append, even though
        // an encoder is registered.
        assertFalse(VideoExtern.videoStart(activity, path, 16, 16, VideoCoder.COLOR_FORMAT_RGBA));
        assertFalse(VideoExtern.isVideoReadyAppdend());
    }

    @Test
    public void writesTheFrameThatTheEncoderStillHoldsAtTheEnd() {
        // An encoder one frame behind: each input gives back the frame before it.
        addAvcEncoder(16, 16, (in, out) -> {
            // Each call outputs the previous input and keeps the current one, so output lags one
            // frame behind. The fifth frame only comes out on a later call, which the recorder has
            // to cause while finalizing.
            out.put(heldFrame);
            heldFrame = new byte[in.remaining()];
            in.get(heldFrame);
        });
        record(VideoCoder.COLOR_FORMAT_RGBA);
        // Five frames of 384 bytes each make 1920 bytes. The first output is empty, so the file
        // reaches that length only if the held fifth frame is also written.
        assertEquals(5 * 16 * 16 * 3 / 2, new File(path).length());
    }

    @Test
    public void setsTheBitrateOfALargeVideo() {
        addAvcEncoder(16, 16, (in, out) -> out.put(in));
        // Only the bitrate derived from the 2560x1440 size is checked; the encoder registered here
        // is 16x16. The expected value is 2560*32*1440*30/100 = 35389440.
        assertTrue(VideoExtern.videoStart(activity, path, 2560, 1440, VideoCoder.COLOR_FORMAT_RGB));
        // width*32*height*fps/100
        assertEquals(35389440, VideoCoder.BITRATE);
    }

    @Test
    public void doesNotStartWithoutAnAvcEncoder() {
        // No encoder is registered in this test, so videoStart must return false.
        assertFalse(VideoExtern.videoStart(activity, path, 16, 16, VideoCoder.COLOR_FORMAT_RGBA));
    }

    @Test
    public void convertsRgbaToYuv420SemiPlanar() {
        addAvcEncoder(2, 2, (in, out) -> {
            encoderInput = new byte[in.remaining()];
            // duplicate() copies the bytes without moving the original buffer's position, so
            // out.put(in) still has the whole frame to pass on.
            in.duplicate().get(encoderInput);
            out.put(in);
        });
        // Uses VideoCoder directly, without VideoExtern, to capture the exact bytes handed to the
        // encoder.
        VideoCoder coder = new VideoCoder();
        assertTrue(coder.prepareEncoder(activity, 2, 2, path));
        // red, white / black, white
        byte[] rgba = {(byte) 255, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255,
                0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
        // One 2x2 RGBA frame becomes 2*2*3/2 = 6 bytes: four Y values in pixel order, then one
        // interleaved U,V pair. White maps to Y 235 and black to Y 16, the limited-range extremes.
        assertTrue(coder.addFrame(rgba, VideoCoder.COLOR_FORMAT_RGBA));
        // Y of each pixel, then U and V of the block, taken from the red pixel
        assertArrayEquals(new byte[] {82, (byte) 235, 16, (byte) 235, 90, (byte) 240}, encoderInput);
        coder.release();
    }

    @Test
    public void sharesTheRecordedVideo() {
        addAvcEncoder(16, 16, (in, out) -> out.put(in));
        record(VideoCoder.COLOR_FORMAT_RGBA);
        // An empty title is replaced by the default chooser title checked below.
        assertTrue(VideoExtern.shareVideo(activity, "", "my best run"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals("my best run", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared as a content URI under the videoshare authority, not as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.yb.adsdk.videoshare", uri.getAuthority());

        // Sharing checks the file on disk, not just the recorder state: once the file is deleted,
        // sharing fails even though the recording finished.
        new File(path).delete();
        assertFalse(VideoExtern.shareVideo(activity, "Share", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
