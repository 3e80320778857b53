/*
 * Runs the downloader the service already holds again; that field must be set first.
 */
package com.renvanex.sdk.update.service;

/**
 * 当前补丁重新下载的线程
 */
class PatchDownloadTask implements Runnable {
    private final UpdateService service;

    PatchDownloadTask(UpdateService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.downloader.download();
    }
}
