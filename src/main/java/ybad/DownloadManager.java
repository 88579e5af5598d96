/*
 * Sends GET requests asynchronously through one OkHttp client and reports each outcome to a
 * DownloadCallback. A 2xx response counts as success; any other response, or no response at all,
 * counts as failure.
 */
package ybad;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Every call uses this one client, so all calls share its connection pool and worker threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Fetches url in the background; the id tags the request.
     */
    public void download(String id, String url, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).tag(id).build();
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancellations end here. The exception is dropped and the
                // callback receives null.
                callback.onDownloadFailure(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callback.onDownloadSuccess(response);
                } else {
                    callback.onDownloadFailure(response);
                    // The response is closed right after the callback returns, so a failure
                    // receiver must read it before returning. A successful response is left open
                    // for its receiver.
                    response.close();
                }
            }
        });
    }
}
