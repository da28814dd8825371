package com.ralsator.apk_share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the share-type popup, one string each.
 */
public class ShareTypesAdapter extends BaseAdapter {

    ArrayList<String> types;
    Context context;


    public ShareTypesAdapter(ArrayList<String> types, Context context) {
        this.types = types;
        this.context = context;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public String getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.share_type_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_type.setText(getItem(position));

        return convertView;
    }

    static class ViewHolder {
        TextView tv_type;
    }
}
