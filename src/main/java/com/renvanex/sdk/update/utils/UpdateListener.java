/*
 * Callback an UpdateUtils caller supplies; its single method reports a cancellation.
 */
package com.renvanex.sdk.update.utils;

public interface UpdateListener {
    /**
     * 玩家取消了非强制更新
     */
    void onCancel();
}
