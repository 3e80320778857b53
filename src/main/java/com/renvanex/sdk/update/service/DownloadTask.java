/*
 * Creates a new PatchDownloader for the given URL on a worker thread and puts it in the service's
 * downloader field before starting it, then blocks until the download ends.
 */
package com.renvanex.sdk.update.service;

import com.renvanex.sdk.update.download.PatchDownloader;

/**
 * 新补丁的下载线程
 */
class DownloadTask implements Runnable {
    private final UpdateService service;
    private final String downloadURL;

    DownloadTask(UpdateService service, String downloadURL) {
        this.service = service;
        this.downloadURL = downloadURL;
    }

    @Override
    public void run() {
        service.downloader = new PatchDownloader(service, downloadURL, service.downloadListener);
        service.downloader.download();
    }
}
