/*
 * Shows a list of parsed permission maps in a RecyclerView, one row per map, with its name and
 * desc entries in two text views. The layout and view ids are looked up by name through
 * ResourceManger. The holder is an inner class, so it can use the adapter's context for those
 * lookups.
 */
package com.renvanex.addpermission.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanex.addpermission.common.ResourceManger;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class ShowPermissionAdapter extends RecyclerView.Adapter<ShowPermissionAdapter.ViewHolder> {
    private final List<LinkedTreeMap> list;
    private final Context context;

    public ShowPermissionAdapter(List<LinkedTreeMap> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceManger.getId(context, "R.layout.item_show_permission"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinkedTreeMap permission = list.get(position);
        // A missing name or desc gives null, which setText shows as empty text; a non-string
        // value, such as a JSON number that Gson parses as Double, fails the cast.
        holder.name.setText((String) permission.get("name"));
        holder.desc.setText((String) permission.get("desc"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ResourceManger.getId(context, "R.id.show_permission_name"));
            desc = itemView.findViewById(ResourceManger.getId(context, "R.id.show_permission_desc"));
        }
    }
}
