package com.ralsator.apk_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PausedExecutorService background;
    private PackageManager pm;

    @Before
    public void setUp() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        pm = RuntimeEnvironment.getApplication().getPackageManager();
        install("com.whatsapp", "WhatsApp");
        install("org.example.notes", "Notes");
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(pm).installPackage(info);
    }

    /** Runs AppListTask's background work, then its onPostExecute. */
    private void finishLoading() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> gridNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : activity.grid_adapter.getList())
            names.add(app.getApp_name());
        return names;
    }

    @Test
    public void opensWithLoadingDialogThenOneCellPerInstalledApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());

        finishLoading();

        assertFalse(loading.isShowing());
        GridView grid = activity.findViewById(R.id.grid_apps);
        assertEquals(pm.getInstalledApplications(0).size(), grid.getAdapter().getCount());
        assertTrue(gridNames(activity).contains("WhatsApp"));
        assertTrue(gridNames(activity).contains("Notes"));
    }
}
