package com.renvanex.sdk.update.service;

import android.os.Binder;

/**
 * 更新服务的Binder
 */
abstract class ServiceCallback extends Binder implements IUpdateService {
}
