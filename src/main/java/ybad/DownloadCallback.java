/*
 * Receives the outcome of one DownloadManager request.
 */
package ybad;

import okhttp3.Response;

public interface DownloadCallback {
    /**
     * The response is still open, so the receiver must read and close it.
     */
    void onDownloadSuccess(Response response);

    /**
     * response is null when no response came at all.
     */
    void onDownloadFailure(Response response);
}
