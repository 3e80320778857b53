/*
 * A subclass whose constructor only passes its arguments on; onClick is inherited unchanged.
 */
package com.renvanex.sdk.update.utils;

/**
 * 非强制更新的"安装"，与强制更新的"安装"相同
 */
class InstallNegativeListener extends InstallDialogListener {

    InstallNegativeListener(UpdateUtils utils, String updateHttpsURL, int updateType) {
        super(utils, updateHttpsURL, updateType);
    }
}
