/*
 * Stores the permission list as one raw JSON string under a single key of the private
 * addpermission preferences file, and reads it back through Gson.
 */
package com.renvanex.addpermission.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class SharedPreferencesUtils {
    private static final String NAME = "addpermission";
    private static final String KEY_PERMISSIONS = "permissions";
    private final SharedPreferences sp;

    private SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Context context) {
        return new SharedPreferencesUtils(context);
    }

    /**
     * 已保存的权限列表，没有保存时返回null
     */
    public List<LinkedTreeMap> getPermissions() {
        String json = sp.getString(KEY_PERMISSIONS, null);
        // With List.class as the target, Gson builds each JSON object as a LinkedTreeMap; a
        // missing key gives null rather than an empty list.
        return json == null ? null : new Gson().fromJson(json, List.class);
    }

    /**
     * 保存权限列表的Json
     */
    public void putString(String json) {
        sp.edit().putString(KEY_PERMISSIONS, json).apply();
    }
}
