/*
 * Drives MainActivity end to end under Robolectric against a fake package manager holding two
 * added apps. It covers loading, rotation, check toggling, search, share types, sharing,
 * uninstall, outside removal, language switch and ad requests. AsyncTask work goes to a paused
 * executor, so each test decides when the app list loads: finishLoading runs the queued work, then
 * idles the main looper to deliver the result. Helpers find grid cells by app name through the
 * adapter's current list, so they follow filtering and order.
 */
package com.ralsator.apk_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds AppListTask work until finishLoading runs it; it is installed before any activity
     * starts, so every load is queued here.
     */
    private PausedExecutorService background;
    private PackageManager pm;

    @Before
    public void setUp() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Tests find these two apps by label rather than assuming they are the only entries.
        install("com.whatsapp", "WhatsApp");
        install("org.example.notes", "Notes");
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // publicSourceDir is the path that APK sharing turns into a file URI, as
        // shareSendsCheckedAppsAsApkFilesOrLinks checks.
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(pm).installPackage(info);
    }

    /** Runs AppListTask's background work, then its onPostExecute. */
    private void finishLoading() {
        background.runAll();
        // Idling the main looper delivers the posted onPostExecute, which fills the grid and
        // closes the loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> gridNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's current, possibly filtered list, so the names match what the grid
        // shows.
        for (AppInfo app : activity.grid_adapter.getList())
            names.add(app.getApp_name());
        return names;
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishLoading();
        return activity;
    }

    private static int position(MainActivity activity, String name) {
        return gridNames(activity).indexOf(name);
    }

    /** The grid's cell for the app, as the grid lays it out. */
    private static View cell(MainActivity activity, String name) {
        // Idles first so the grid lays out again after any adapter change; without it getChildAt
        // could return a stale or missing cell.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.grid_apps);
        // getChildAt counts only laid-out children, so the adapter position is offset by the first
        // visible one: position 5 with first visible 3 gives child 2.
        return grid.getChildAt(position(activity, name) - grid.getFirstVisiblePosition());
    }

    private static void tapCell(MainActivity activity, String name) {
        GridView grid = activity.findViewById(R.id.grid_apps);
        int position = position(activity, name);
        // The position doubles as the item id, which the click handler receives as is.
        grid.performItemClick(cell(activity, name), position, position);
    }

    private static void chooseShareType(MainActivity activity, int position) {
        activity.findViewById(R.id.rl_share_types).performClick();
        // The popup's content is a ListView of share types; as these tests use it, 0 is APK, 1 is
        // Link and 2 opens the developer page.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void opensWithLoadingDialogThenOneCellPerInstalledApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must already show right after setup, before any background work has
        // run.
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());

        finishLoading();

        assertFalse(loading.isShowing());
        GridView grid = activity.findViewById(R.id.grid_apps);
        // Counted against the package manager itself rather than the two apps added here, since
        // the grid should list whatever getInstalledApplications(0) returns.
        assertEquals(pm.getInstalledApplications(0).size(), grid.getAdapter().getCount());
        assertTrue(gridNames(activity).contains("Notes"));
        View cell = cell(activity, "WhatsApp");
        assertEquals("WhatsApp", ((TextView) cell.findViewById(R.id.tv_app_name)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.iv_app_photo)).getDrawable());
        // New apps start unchecked, so the check mark is INVISIBLE.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void rotatingWhileLoadingReleasesTheOldDialogAndLoadsTheNewScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog oldLoading = ShadowDialog.getLatestDialog();

        // recreate destroys the first activity while its load is still queued, and that activity's
        // dialog must already be dismissed at that point.
        controller.recreate();
        assertFalse(oldLoading.isShowing());
        // The queued loads finish only now, and the grid checked below belongs to the recreated
        // activity.
        finishLoading();

        // The latest dialog is the new activity's loading dialog, closed once its list arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(gridNames(controller.get()).contains("Notes"));
    }

    @Test
    public void tapOnCellTogglesItsCheckMark() {
        MainActivity activity = launch();
        tapCell(activity, "WhatsApp");
        assertEquals(View.VISIBLE, cell(activity, "WhatsApp").findViewById(R.id.checked).getVisibility());

        // A second tap on the same cell clears the mark; cell idles again so the redrawn view is
        // read.
        tapCell(activity, "WhatsApp");
        assertEquals(View.INVISIBLE, cell(activity, "WhatsApp").findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void searchShowsFieldAndFiltersGridCaseInsensitively() {
        MainActivity activity = launch();
        EditText field = activity.findViewById(R.id.ed_search);
        ImageButton button = activity.findViewById(R.id.ib_search);
        // The full count is saved before filtering, to prove that an empty query restores every
        // app.
        int all = activity.grid_adapter.getCount();

        // Tapping rl_search shows the field and swaps the button icon to close; a second tap
        // reverses both.
        activity.findViewById(R.id.rl_search).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        // getCreatedFromResId tells which drawable resource the background was inflated from.
        assertEquals(R.drawable.close, shadowOf(button.getBackground()).getCreatedFromResId());

        // The grid filters on each text change, and the lower-case query still matches WhatsApp.
        field.setText("whats");
        assertEquals(List.of("WhatsApp"), gridNames(activity));
        field.setText("");
        assertEquals(all, activity.grid_adapter.getCount());

        activity.findViewById(R.id.rl_search).performClick();
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertEquals(R.drawable.search, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareTypePopupSetsTypeOrOpensDeveloperPage() {
        MainActivity activity = launch();
        TextView type = activity.findViewById(R.id.tv_share_type);

        chooseShareType(activity, 1);
        assertEquals("Link", type.getText().toString());
        // The tag carries the chosen type as a number: 2 after choosing Link, 1 after choosing APK
        // below.
        assertEquals(2, type.getTag());
        chooseShareType(activity, 0);
        assertEquals("APK", type.getText().toString());
        assertEquals(1, type.getTag());

        // Position 2 starts an ACTION_VIEW intent for the developer page.
        chooseShareType(activity, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", page.getDataString());
        // No ad network answers here, so no interstitial is loaded: none shows and the counter grows.
        assertFalse(activity.mInterstitialAd.isLoaded());
        assertEquals(4, activity.ads_count);
    }

    @Test
    public void shareSendsCheckedAppsAsApkFilesOrLinks() {
        MainActivity activity = launch();
        // With nothing checked, share only shows a toast and starts no activity.
        activity.findViewById(R.id.share).performClick();
        assertEquals("Please, Choose at least on app to share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapCell(activity, "WhatsApp");
        tapCell(activity, "Notes");
        // Hidden by the search, still shared.
        ((EditText) activity.findViewById(R.id.ed_search)).setText("whats");
        activity.findViewById(R.id.share).performClick();
        Intent apks = shadowOf(activity).getNextStartedActivity();
        // APK mode is in effect before any type is chosen; it sends every checked app's file in
        // one ACTION_SEND_MULTIPLE intent, as file URIs built from publicSourceDir.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, apks.getAction());
        List<Uri> files = apks.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.contains(Uri.parse("file:///data/app/com.whatsapp/base.apk")));
        assertTrue(files.contains(Uri.parse("file:///data/app/org.example.notes/base.apk")));
        // Exactly two files: one per checked app, with nothing for unchecked ones.
        assertEquals(2, files.size());

        // After switching to Link, the same share button sends one plain-text ACTION_SEND instead.
        chooseShareType(activity, 1);
        activity.findViewById(R.id.share).performClick();
        Intent links = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, links.getAction());
        assertEquals("text/plain", links.getType());
        String text = links.getStringExtra(Intent.EXTRA_TEXT);
        // Each checked package follows tempLink in the shared text.
        assertTrue(text.contains(MainActivity.tempLink + "com.whatsapp"));
        assertTrue(text.contains(MainActivity.tempLink + "org.example.notes"));
    }

    /** Long-presses the app and chooses Uninstall; returns the uninstall request. */
    private static ShadowActivity.IntentForResult uninstall(MainActivity activity, String name) {
        GridView grid = activity.findViewById(R.id.grid_apps);
        int position = position(activity, name);
        // The long-click listener is called directly with the cell and its position, as a real
        // long press would call it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(activity, name), position, position);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 must be Uninstall, the only option Utils.showOptionDialog acts on.
        assertEquals("Uninstall", options.getListView().getAdapter().getItem(0));
        shadowOf(options).clickOnItem(0);
        // The options dialog stored the package name, then asked for a result under APP_DELETE;
        // this returns that request.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String savedPackage(MainActivity activity) {
        return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(MainActivity.PACKAGE, null);
    }

    @Test
    public void uninstallFromOptionsRemovesTheGoneAppFromGrid() {
        MainActivity activity = launch();
        ShadowActivity.IntentForResult request = uninstall(activity, "Notes");
        assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
        assertEquals("package:org.example.notes", request.intent.getDataString());
        assertEquals(MainActivity.APP_DELETE, request.requestCode);
        assertEquals("org.example.notes", savedPackage(activity));

        // The package leaves the fake package manager before the result arrives, as a finished
        // uninstall would, so the activity sees it gone.
        shadowOf(pm).deletePackage("org.example.notes");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        assertFalse(gridNames(activity).contains("Notes"));
        // Also checked in the adapter's main list, so the app cannot return when a filter clears.
        assertFalse(activity.grid_adapter.getMainList().stream().anyMatch(app -> app.getApp_name().equals("Notes")));
        // The saved package is cleared once the result is handled.
        assertNull(savedPackage(activity));
    }

    @Test
    public void cancelledUninstallKeepsTheAppAndClearsSavedPackage() {
        MainActivity activity = launch();
        ShadowActivity.IntentForResult request = uninstall(activity, "Notes");

        // RESULT_CANCELED with the package still installed keeps it in the grid.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertTrue(gridNames(activity).contains("Notes"));
        assertNull(savedPackage(activity));
    }

    /** Removes the package outside the app and delivers the system's PACKAGE_REMOVED broadcast. */
    private void removeElsewhere(String pkg) {
        shadowOf(pm).deletePackage(pkg);
        // Sent through the application context; idling the main looper below delivers it to
        // registered receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageRemovedElsewhereReloadsTheGrid() {
        MainActivity activity = launch();
        // The broadcast queues a new load on the paused executor, and finishLoading completes it.
        removeElsewhere("com.whatsapp");
        finishLoading();

        assertFalse(gridNames(activity).contains("WhatsApp"));
        assertTrue(gridNames(activity).contains("Notes"));
    }

    @Test
    public void twoRemovalsInARowLeaveNoLoadingDialogUp() {
        MainActivity activity = launch();
        removeElsewhere("com.whatsapp");
        // The second removal arrives while the first reload is still queued.
        removeElsewhere("org.example.notes");
        finishLoading();

        // Every dialog ever shown, each reload's included, must be closed once the loads finish.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
        assertFalse(gridNames(activity).contains("Notes"));
    }

    @Test
    public void languageMenuSwitchesToArabicAndRestarts() {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_language));

        toolbar.getMenu().performIdentifierAction(R.id.action_language, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with index 2 already selected.
        assertEquals(2, dialog.getSelectedIndex());
        // Idles so the RecyclerView lays out its rows before one is looked up by position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getRecyclerView();
        // After row 1 is clicked, the activity saves 1 under "lang" in the "pref" file, finishes
        // and starts itself again.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(1, activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("lang", -1));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Launching from the restart intent rebuilds the screen, which reads the saved language
        // and shows the share type label in Arabic.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ملف APK", ((TextView) restarted.findViewById(R.id.tv_share_type)).getText().toString());
    }

    @Test
    public void bannerAndInterstitialAreRequestedAtStart() {
        launch();
        // Counts the Ads log lines that mark a started request: one for the banner and one for the
        // interstitial.
        long requests = ShadowLog.getLogsForTag("Ads").stream()
                .filter(log -> log.msg.equals("Starting ad request.")).count();
        assertEquals(2, requests);
    }
}
