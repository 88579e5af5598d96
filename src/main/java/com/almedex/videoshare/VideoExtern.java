/*
 * Static entry points for recording frames supplied by native code into an MP4 file and sharing
 * that file. They are backed by one lazily created instance that holds the output file name and
 * the current VideoCoder. videoStart allocates the shared pixel buffer and prepares a coder, and
 * each videoAppendFrame fills that buffer through FVideoHelperGetData and passes it to addFrame.
 * videoFinalize or videoReset release the coder, and shareVideo sends the finished file through a
 * chooser.
 */
package com.almedex.videoshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class VideoExtern {
    /**
     * Shared with native code and sized in videoStart as width*height*bytes-per-pixel; for
     * example, 640x480 RGBA needs 1228800 bytes.
     */
    private static byte[] data = null;
    private static int dataFormat = 0;
    private static int index = 0;
    private static VideoExtern instance = null;
    private static boolean logEnabled = true;
    private String fileName;
    private VideoCoder videoCoder;

    /**
     * The buffer passed here is the one videoAppendFrame hands on to the coder as the next frame.
     */
    public static native void FVideoHelperGetData(byte[] buffer);

    static {
        // Loaded when the class initializes, before any native call can be made.
        System.loadLibrary("FVideoHelper");
    }

    private static VideoExtern getInstance() {
        if (instance == null) {
            instance = new VideoExtern();
        }
        return instance;
    }

    /**
     * API 18 is the minimum accepted here, which is the level where MediaMuxer became available.
     */
    public static boolean isAvailableRecord() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * True only when a coder exists and its locked flag is clear; after a failed prepareEncoder
     * the flag stays set, so this returns false.
     */
    public static boolean isVideoReadyAppdend() {
        if (!isAvailableRecord()) {
            log("video recording isn't available");
            return false;
        } else if (getInstance().videoCoder != null) {
            return !getInstance().videoCoder.isLocked();
        } else {
            return false;
        }
    }

    protected static void log(String message) {
        if (logEnabled) {
            Log.d(VideoExtern.class.getName(), message);
        }
    }

    private static void saveToFile(byte[] bytes, String fileName) {
        Log.d("h--", "saveToFile");
        throw new UnsupportedOperationException();
    }

    public static void setLog(boolean enabled) {
        logEnabled = enabled;
    }

    @SuppressLint({"WrongConstant"})
    public static boolean shareVideo(Activity activity, String message, String caption) {
        if (isAvailableRecord()) {
            if (getInstance().fileName == null) {
                log("no video has been recorded");
                return false;
            }
            File file = new File(getInstance().fileName);
            if (!file.exists()) {
                log("output file isn't exists: " + file.getPath());
                return false;
            }
            // The authority is the package name plus ".videoshare", and it must match a
            // FileProvider declared with that authority.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".videoshare", file);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("video/mp4");
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (caption != null && !caption.isEmpty()) {
                intent.putExtra("android.intent.extra.TEXT", caption);
            }
            // A null or empty message falls back to the default chooser title.
            activity.startActivity(Intent.createChooser(intent, message == null || message.isEmpty() ? "Share with..." : message));
            return true;
        }
        log("video recording isn't available");
        return false;
    }

    public static boolean videoAppendFrame() {
        // The native fetch runs before the availability and coder checks, and data stays null
        // until videoStart has run.
        FVideoHelperGetData(data);
        if (!isAvailableRecord()) {
            log("video recording isn't available");
            return false;
        } else if (getInstance().videoCoder == null) {
            return false;
        } else {
            return getInstance().videoCoder.addFrame(data, dataFormat);
        }
    }

    public static void videoFinalize() {
        if (!isAvailableRecord()) {
            log("video recording isn't available");
        } else if (getInstance().videoCoder != null) {
            getInstance().videoCoder.release();
        }
    }

    public static boolean videoIsReady() {
        if (!isAvailableRecord()) {
            log("video recording isn't available");
            return false;
        } else if (getInstance().videoCoder == null) {
            return false;
        } else {
            return getInstance().videoCoder.isVideoReady();
        }
    }

    /**
     * Unlike videoFinalize, this also drops the coder, so videoIsReady and videoAppendFrame return
     * false afterwards.
     */
    public static boolean videoReset() {
        if (!isAvailableRecord()) {
            log("video recording isn't available");
            return false;
        }
        if (getInstance().videoCoder != null) {
            getInstance().videoCoder.release();
        }
        getInstance().videoCoder = null;
        return true;
    }

    public static boolean videoStart(Activity activity, String fileName, int width, int height, int format) {
        // The buffer is replaced before the availability and permission checks, so a failed start
        // still changes it.
        dataFormat = format;
        data = new byte[(width * height * (format == VideoCoder.COLOR_FORMAT_RGBA ? 4 : 3))];
        if (!isAvailableRecord()) {
            log("video recording isn't available");
            return false;
        } else if (!VideoUtils.isPermitted(activity)) {
            log("no WRITE_EXTERNAL_STORAGE permission");
            return false;
        } else {
            getInstance().fileName = fileName;
            // An existing coder is released first, which finishes its file, before a new one
            // replaces it.
            if (getInstance().videoCoder != null) {
                videoFinalize();
            }
            getInstance().videoCoder = new VideoCoder();
            // On false the new coder stays in place with locked set, so appends are refused until
            // the next start or reset.
            return getInstance().videoCoder.prepareEncoder(activity, width, height, fileName);
        }
    }
}
