/*
 * Callbacks for a download: percent progress, error code, completion.
 */
package com.renvanex.sdk.update.download;

public interface DownloadListener {
    void onProgress(int totalSize, int currPos, int rate);

    void onError(int errorCode);

    void onComplete(int rate);
}
