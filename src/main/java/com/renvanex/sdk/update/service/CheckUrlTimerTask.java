/*
 * Timer task that, on each run, hands its fixed URL back to the service as a newly received one.
 */
package com.renvanex.sdk.update.service;

import java.util.TimerTask;

/**
 * 定时检测版本更新信息
 */
class CheckUrlTimerTask extends TimerTask {
    private final UpdateService service;
    private final String url;

    CheckUrlTimerTask(UpdateService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run() {
        service.onUrlReceived(url);
    }
}
