/*
 * Static helpers for MainActivity: they load every installed app into AppInfo rows, show a per-app
 * options dialog and open a URL in a viewer. The dialog's Uninstall entry hands off to the system
 * uninstaller. That path passes state through the "pref" preferences file under
 * MainActivity.PACKAGE and reports back under request code APP_DELETE.
 */
package com.ralsator.apk_share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class Utils {

    /**
     * Adds one unchecked AppInfo to apps for each application the PackageManager reports
     * installed.
     */
    public static void getApplicationList(Context context, ArrayList<AppInfo> apps) {
        PackageManager pm = context.getPackageManager();
        // Flag 0 requests no extra metadata; each label and icon is then loaded on the calling
        // thread.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            apps.add(new AppInfo(info.loadLabel(pm).toString(), info.packageName, info.loadIcon(pm), info));
        }
    }

    /**
     * Shows the app_options for one app. Uninstall (index 0) saves the package where
     * MainActivity.onActivityResult reads it, then asks the system to uninstall the app.
     */
    public static void showOptionDialog(final Activity activity, ArrayList<String> options, final AppInfo appInfo) {
        new AlertDialog.Builder(activity)
                .setTitle(appInfo.getApp_name())
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only index 0 is handled; any other option just closes the dialog.
                        switch (which) {
                            case 0:
                                // commit writes synchronously, so the package name is stored
                                // before the uninstall screen starts and before its result comes
                                // back.
                                activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                                        .putString(MainActivity.PACKAGE, appInfo.getPkgName()).commit();
                                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appInfo.getPkgName()));
                                activity.startActivityForResult(intent, MainActivity.APP_DELETE);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * With no app able to view the URL, startActivity throws ActivityNotFoundException; nothing
     * here catches it.
     */
    public static void goToUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
