/*
 * Turns a dotted name such as R.layout.name into a resource id of the app's own package; the name
 * needs three dot-separated parts.
 */
package com.renvanex.addpermission.common;

import android.content.Context;

public class ResourceManger {

    /**
     * 按名字取应用包里的资源id，如 "R.layout.activity_show_permission"、"R.id.show_permission_ok"
     */
    public static int getId(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
