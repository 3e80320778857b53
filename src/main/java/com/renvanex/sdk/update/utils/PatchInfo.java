/*
 * Immutable pair of size and URL; both fields are set only in the constructor.
 */
package com.renvanex.sdk.update.utils;

/**
 * 检测结果中的补丁信息：补丁包大小和加密后的下载地址
 */
class PatchInfo {
    private final int size;
    private final String url;

    PatchInfo(int size, String url) {
        this.size = size;
        this.url = url;
    }

    int getSize() {
        return size;
    }

    String getUrl() {
        return url;
    }
}
