/*
 * Reads and writes text files in the app's private storage and reads bundled assets, all as UTF-8.
 * Both readers hand their stream to read, which drains and closes it. Both turn any IOException
 * into an empty string, so a missing file, an unreadable file and an empty file all look alike.
 * Writing replaces the whole file.
 */
package ybad;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /**
     * The text of the app-internal file, "" when there is none.
     */
    public static String readFile(Context context, String name) {
        try {
            return read(context.openFileInput(name));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The text of the asset, "" when there is none.
     */
    public static String readAsset(Context context, String name) {
        try {
            return read(context.getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeFile(Context context, String name, String text) throws IOException {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A read may return fewer than 4096 bytes, so only n bytes are copied each time; a
            // result of -1 ends the loop.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps intact any multi-byte character that was split across
            // two reads.
            return out.toString("UTF-8");
        }
    }
}
