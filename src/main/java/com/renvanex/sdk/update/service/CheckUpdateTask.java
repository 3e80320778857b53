/*
 * Fetches the service's checkUrl with the shared GET helper and passes the body, or null, to the
 * service.
 */
package com.renvanex.sdk.update.service;

/**
 * 版本更新信息检测线程
 */
class CheckUpdateTask implements Runnable {
    private final UpdateService service;

    CheckUpdateTask(UpdateService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.handleCheckResult(com.renvanex.sdk.update.utils.CheckUpdateTask.get(service.checkUrl));
    }
}
