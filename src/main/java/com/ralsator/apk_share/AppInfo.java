/*
 * Holds one installed app's label, package name, icon and ApplicationInfo, all fixed at
 * construction. It also holds a check flag that the grid toggles on each tap.
 */
package com.ralsator.apk_share;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * One installed app as the grid shows it, with its check state.
 */
public class AppInfo {

    String app_name;
    private String pkgName;
    private Drawable icon;
    /**
     * Starts false, so every new entry shows unchecked; setIsChecked is the only way to change it.
     */
    private boolean isChecked;
    private ApplicationInfo applicationInfo;


    public AppInfo(String app_name, String pkgName, Drawable icon, ApplicationInfo applicationInfo) {
        this.app_name = app_name;
        this.pkgName = pkgName;
        this.icon = icon;
        this.applicationInfo = applicationInfo;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }
}
