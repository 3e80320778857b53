/*
 * A single call that asks the update service to fetch a patch from a URL.
 */
package com.renvanex.sdk.update.service;

/**
 * 客户端通过绑定的更新服务调用的接口
 */
public interface IUpdateService {
    void downloadUpdate(String downloadURL);
}
