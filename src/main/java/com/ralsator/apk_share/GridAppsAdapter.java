/*
 * Backs the app grid with two lists. The visible list is the same list object the caller passed
 * in, and the master list is a copy taken at construction. Filtering rebuilds the visible list
 * from the master, deletion removes from both, and getView binds each visible AppInfo's icon, name
 * and check mark to a recycled cell. The caller's list therefore changes whenever filter or
 * deleteApp runs.
 */
package com.ralsator.apk_share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class GridAppsAdapter extends BaseAdapter {

    ArrayList<AppInfo> apps;
    Context context;
    private final FontManager mFontManager;
    /**
     * Master copy. Filtering never changes it, so it stays the source of every filter and is where
     * callers find all checked apps.
     */
    ArrayList<AppInfo> allApps;


    public GridAppsAdapter(ArrayList<AppInfo> apps, Context context) {
        this.apps = apps;
        allApps = new ArrayList<>();
        allApps.addAll(apps);
        this.context = context;
        mFontManager = FontManager.getInstance(context.getAssets());
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    /**
     * Ids are positions in the visible list, so they shift whenever filter changes that list.
     */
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
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_app_photo = (ImageView) convertView.findViewById(R.id.iv_app_photo);

            viewHolder.checked = (ImageView) convertView.findViewById(R.id.checked);
            viewHolder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
            viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            // The font is set only when a cell is inflated. Recycled cells keep it, so the reuse
            // branch does not set it again.
            viewHolder.tv_app_name.setTypeface(mFontManager.getFont(FontManager.COMFORTAA_LIGHT));


            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo appItem = getItem(position);
        viewHolder.iv_app_photo.setImageDrawable(appItem.getIcon());
        viewHolder.tv_app_name.setText(appItem.app_name);


        if(appItem.isChecked()) {
            viewHolder.checked.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked cells
            // lay out the same.
            viewHolder.checked.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }
    /**
     * Matches substrings of the app name without regard to case: "ma" matches both "Maps" and
     * "Email". Empty or null text restores the whole master list.
     */
    public void filter(String charText) {
        apps.clear();
        if (TextUtils.isEmpty(charText)) {
            apps.addAll(allApps);
        }
        else {
            for (AppInfo appInfo : allApps) {
                if (appInfo.getApp_name().toLowerCase().contains(charText.toLowerCase())) {
                    apps.add(appInfo);
                }
            }
        }
        notifyDataSetChanged();
    }
    public ArrayList<AppInfo> getMainList() {
        return allApps;
    }
    public ArrayList<AppInfo> getList() {
        return apps;
    }

    /**
     * Removes only the first entry with the given package from each list. The grid refreshes only
     * when that entry was visible. An entry hidden by the filter changes nothing on screen, but
     * removing it from the master keeps it out of later filters.
     */
    public void deleteApp(String pkg) {
        Iterator<AppInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if(appInfo.getPkgName().equals(pkg)) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
        iterator = allApps.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if(appInfo.getPkgName().equals(pkg)) {
                iterator.remove();
                break;
            }
        }
    }

    static class ViewHolder {
        LinearLayout ll_item;
        ImageView iv_app_photo;
        TextView tv_app_name;
        ImageView checked;


    }


}
