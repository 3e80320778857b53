/*
 * Binder that passes each downloadUpdate call straight to the service that created it.
 */
package com.renvanex.sdk.update.service;

class UpdateBinder extends ServiceCallback {
    private final UpdateService service;

    UpdateBinder(UpdateService service) {
        this.service = service;
    }

    @Override
    public void downloadUpdate(String downloadURL) {
        service.downloadUpdate(downloadURL);
    }
}
