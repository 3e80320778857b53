/*
 * Shows the permission list saved in shared preferences as a full-screen list, and closes at once
 * when nothing is saved. The list is read once in onCreate, handed to ShowPermissionAdapter, and
 * on OK that same list object is written back as JSON through SharedPreferencesUtils.putString.
 * Cancel closes without writing. Every view and layout id is found at runtime from its resource
 * name through ResourceManger.getId.
 */
package com.renvanex.addpermission.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvanex.addpermission.common.ResourceManger;
import com.renvanex.addpermission.common.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class ShowPermissionActivity extends Activity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Gson turns stored JSON objects into LinkedTreeMap entries, so each row is a generic
     * key/value map and has no typed model class.
     */
    private List<LinkedTreeMap> list;
    private ShowPermissionAdapter adapter;
    private Button ok_btn;
    private Button cancel_btn;

    public static void start(Context context) {
        Intent starter = new Intent(context, ShowPermissionActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceManger.getId(this, "R.layout.activity_show_permission"));
        // Stretches the window to full width and height, whatever size the layout or window theme
        // would otherwise give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ok_btn = findViewById(ResourceManger.getId(this,"R.id.show_permission_ok"));
        cancel_btn = findViewById(ResourceManger.getId(this,"R.id.show_permission_cancel"));
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        initdata();
    }

    private void initdata() {
        list = SharedPreferencesUtils.getInstance(this).getPermissions();
        // A null or empty list ends the activity before the adapter is built, so the RecyclerView
        // is never set up in that case.
        if (list == null || list.isEmpty()){
            finish();
            return;
        }
        initAdapter();

    }

    private void initAdapter() {
        recyclerView = findViewById(ResourceManger.getId(this, "R.id.show_permission_list"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter shares this list instance, and onClick serializes that same instance.
        adapter = new ShowPermissionAdapter(list, this);

        ShowPermissionDecoration dividerItemDecoration = new ShowPermissionDecoration(this);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids come from runtime lookups rather than compile-time constants, so an if/else
        // chain is needed where a switch cannot be used.
        if (id == ResourceManger.getId(this, "R.id.show_permission_ok")){
            // List 转 Json 存到sp里面去
            Gson gson = new Gson();
            // The whole list is stored as one JSON array string.
            String str = gson.toJson(list);
            SharedPreferencesUtils.getInstance(this).putString(str);
            finish();
        }else if (id == ResourceManger.getId(this, "R.id.show_permission_cancel")){
            finish();
        }
    }

}
