/*
 * Main screen that lists installed apps in a searchable grid and lets the user check several and
 * share them either as package files or as store-page links. AppListTask loads the apps off the
 * main thread and then swaps a fresh GridAppsAdapter into the grid. The same task reruns when a
 * package-removed broadcast arrives. The share mode is kept in the tag of tv_share_type, which a
 * popup sets and showResult reads. Ads load at startup, and the options menu switches the UI
 * language and restarts the activity.
 */
package com.ralsator.apk_share;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tv_title;
    private ImageButton ib_search;
    EditText ed_search;
    GridView grid_apps;
    GridAppsAdapter grid_adapter;
    ArrayList<AppInfo> allApps;
    FontManager mFontManager;
    private PopupMenu popupMenu;
    private PopupWindow popupWindow;
    ArrayList<String> app_options;
    private ImageButton fab_share;
    private TextView tv_more_apps;
    private ProgressDialog pDialog;
    private SharedPreferences pref;
    InterstitialAd mInterstitialAd;
    private TextView tv_share_type;
    /**
     * APK_ID and LINK_ID are the tag values stored on tv_share_type and read back by showResult to
     * pick the share mode.
     */
    private final int APK_ID = 1;
    private final int LINK_ID = 2;
    private final int More = 3;
    /**
     * Set by showResult from the share-type tag, then read later in the same call to choose the
     * extras.
     */
    Boolean isApkSelected = true;
    RelativeLayout rl_search, rl_share_types;
    /**
     * Prefix for store-page links. showResult appends each checked package name to it.
     */
    public static final String tempLink = "https://play.google.com/store/apps/details?id=";
    public static final String PACKAGE = "pkg";
    /**
     * Counts taps on the More popup entry since the last interstitial was shown. Starting at 3
     * lets the first tap with a loaded ad show one.
     */
    int ads_count = 3;
    /**
     * Request code whose result onActivityResult handles by checking whether the package saved
     * under PACKAGE is still installed.
     */
    public static final int APP_DELETE = 100;


    /**
     * Only package removal triggers a reload. The other registered actions reach this receiver but
     * are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Log.i("FDSDFSDFSDF", intent.getDataString());
                // Reloading drops the removed app but also replaces the adapter, so current checks
                // and the applied filter are not kept.
                new AppListTask().execute();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setCustomActionBar();

        pref = getSharedPreferences("pref", MODE_PRIVATE);

        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        registerUnistallReceiver();

        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");




        // Each closed interstitial starts a new load, so isLoaded can turn true again before the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //after interstial is closed
                requestNewInterstitial();

            }
        });


        //load ads
        requestNewInterstitial();






        mFontManager = FontManager.getInstance(getAssets());

        ib_search = (ImageButton) findViewById(R.id.ib_search);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_share_type = (TextView) findViewById(R.id.tv_share_type);
        tv_more_apps = (TextView) findViewById(R.id.tv_more_apps);

        tv_title.setTypeface(mFontManager.getFont(FontManager.COMFORTAA_REGULAR));
        tv_more_apps.setTypeface(mFontManager.getFont(FontManager.COMFORTAA_REGULAR));
        tv_share_type.setTypeface(mFontManager.getFont(FontManager.ROBOTO_LIGHT));

        // Option labels for the dialog shown on a long press of a grid item.
        app_options = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.app_options)));


        tv_share_type = (TextView) findViewById(R.id.tv_share_type);
        tv_share_type.setText(getResources().getString(R.string.apk));
        // This initial tag makes APK sharing the mode until the user picks another in the
        // share-type popup.
        tv_share_type.setTag(APK_ID);

        fab_share = (ImageButton) findViewById(R.id.share);
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check covers the master list, so apps hidden by the current search still
                // count as selected.
                if(isAnySelected()) {
                    showResult();
                } else {
                    Toast.makeText(getApplicationContext(), "Please, Choose at least on app to share", Toast.LENGTH_LONG).show();
                }

            }
        });


        ed_search = (EditText) findViewById(R.id.ed_search);
        ed_search.setTypeface(mFontManager.getFont(FontManager.COMFORTAA_LIGHT));


        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is only made INVISIBLE, not cleared, so its text and the filter it
                // applied stay in place when search is closed.
                if (ed_search.getVisibility() == View.VISIBLE) {

                    ed_search.setVisibility(View.INVISIBLE);
                    ib_search.setBackgroundResource(R.drawable.search);
                    ed_search.clearFocus();
                    hideKeyboard(ed_search);
                } else {
                    ed_search.setVisibility(View.VISIBLE);
                    ed_search.requestFocus();
                    ib_search.setBackgroundResource(R.drawable.close);
                    showKeyboard(ed_search);
                }
            }
        });

        rl_share_types = (RelativeLayout) findViewById(R.id.rl_share_types);
        rl_share_types.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showShareTypesPopup(v);
            }
        });



        ed_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // grid_adapter is read on every change, so after AppListTask swaps adapters the
                // filter goes to the new one.
                String text = ed_search.getText().toString()
                        .toLowerCase(Locale.getDefault());
                grid_adapter.filter(text);

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        grid_apps = (GridView) findViewById(R.id.grid_apps);

        grid_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions refer to the visible, filtered list, hence getList rather than the
                // master. The refresh redraws the check icon.
                AppInfo appInfo = grid_adapter.getList().get(position);
                appInfo.setIsChecked(!appInfo.isChecked());
                grid_adapter.notifyDataSetChanged();

            }
        });

        grid_apps.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo appInfo = grid_adapter.getList().get(position);
                Utils.showOptionDialog(MainActivity.this, app_options, appInfo);
                // Returning true consumes the long press, so the item click listener does not also
                // toggle the selection.
                return true;
            }
        });




        // An empty adapter is attached first, so the grid and the search watcher have one before
        // AppListTask finishes and replaces it.
        allApps = new ArrayList<>();
        grid_adapter = new GridAppsAdapter(allApps, this);

        grid_apps.setAdapter(grid_adapter);


        new AppListTask().execute();

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    // check if any item was selected
    private boolean isAnySelected() {

        boolean result = false;

        // Stops at the first checked app. An empty list gives false.
        for(AppInfo appInfo : grid_adapter.getMainList()) {
            if(appInfo.isChecked()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Builds one share intent from every checked app in the master list, including any hidden by
     * the search filter. APK mode attaches a file URI for each app's publicSourceDir. Link mode
     * sends a single text body of store-page links.
     */
    public void showResult() {

        Intent intent = new Intent();
        ArrayList<Uri> files= new ArrayList<>();
        ArrayList<String> Links = new ArrayList<>();

        // The tag is APK_ID or LINK_ID here, since only those are ever set. It is unboxed from an
        // Integer.
        int selectedId = (int) tv_share_type.getTag();


        switch (selectedId) {
            case APK_ID:
                isApkSelected = true;
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.apk_share_subject));
                // A wildcard type lets receivers that accept any file type offer to take the
                // package files.
                intent.setType("*/*");
                break;
            case LINK_ID:
                isApkSelected = false;
                intent.setAction(Intent.ACTION_SEND); // For plain text
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.link_share_subject));
                intent.setType("text/plain");
                break;

        }





        // Both the link list and the file list are filled for each checked app whatever the mode.
        // Only the one matching the mode is used below.
        for (int count = 0; count < grid_adapter.getMainList().size(); count++) {
            AppInfo appInfo = grid_adapter.getMainList().get(count);
            if(appInfo.isChecked()) {
                ApplicationInfo info = appInfo.getApplicationInfo();
                Links.add(tempLink + appInfo.getPkgName());
                File file = new File(info.publicSourceDir);
                Uri uri = Uri.fromFile(file);
                files.add(uri);

            }
        }
        if(isApkSelected) {

            intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
            // This replaces the subject set in the switch, so APK shares carry the app name as
            // their subject.
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) );
            intent.putExtra(Intent.EXTRA_TEXT   , "" );
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        } else {
            // Each link is followed by a tab and two newlines. Two checked apps give link1, tab,
            // blank line, link2, tab, blank line.
            String listString = "";
            for (String s : Links)
            {
                listString
                        += s + "\t\n\n";
            }
            intent.putExtra(Intent.EXTRA_TEXT, listString);
        }


        startActivity(intent);
    }

    /**
     * The built-in title, home icon and up arrow are all disabled, so only views from the toolbar
     * layout show.
     */
    private void setCustomActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Shows the share modes in a popup over the given view. Only the APK and link entries change
     * the label and tag that showResult reads. The third entry leaves the share mode as it was.
     */
    private void showShareTypesPopup(View view) {
        popupWindow = new PopupWindow(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final ArrayList<String> shareTypes = new ArrayList<>();
        shareTypes.add(getResources().getString(R.string.apk));
        shareTypes.add(getResources().getString(R.string.link));

        shareTypes.add("More");
        ShareTypesAdapter adapter = new ShareTypesAdapter(shareTypes, MainActivity.this);

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = mLayoutInflater.inflate(R.layout.share_type_list, null, false);


        ListView lv_share_types = (ListView) customView.findViewById(R.id.lv);
        lv_share_types.setAdapter(adapter);

        lv_share_types.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow shareTypes: 0 is APK, 1 is link, and 2 opens the developer page.
                switch (position) {
                    case 0:
                        tv_share_type.setText(shareTypes.get(position));
                        tv_share_type.setTag(APK_ID);
                        break;
                    case 1:
                        tv_share_type.setText(shareTypes.get(position));
                        tv_share_type.setTag(LINK_ID);

                        break;
                    case 2:
                        Utils.goToUrl(MainActivity.this, "https://play.google.com/store/apps/developer?id=Example+Developer");
                        // Trace from ads_count 3 with an ad loaded: the first tap shows it, resets
                        // to 0, then increments to 1. Taps two and three raise it to 3, and the
                        // fourth shows again. With no ad loaded the count keeps rising, so the
                        // next tap that finds a loaded ad shows one.
                        if(mInterstitialAd.isLoaded() && ads_count >= 3) {
                            mInterstitialAd.show();
                            ads_count = 0;
                        }
                        ads_count ++;

                        break;

                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        // Only the left and top of the anchor's screen rectangle are used below. The popup's
        // top-left corner therefore lands on the anchor's top-left and covers it.
        int[] loc_int = new int[2];
        view.getLocationOnScreen(loc_int);

        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + view.getWidth();
        location.bottom = location.top + view.getHeight();

        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(customView);
        popupWindow.showAtLocation((View) view.getParent(), Gravity.TOP | Gravity.LEFT, location.left, location.top);
    }

    private void showShareOptionsDialog() {
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dialogs are built on the parent activity when this one is hosted inside another, otherwise
     * on this activity.
     */
    private Context getDialogContext() {
        Context context;
        if (getParent() != null)
            context = getParent();
        else
            context = this;
        return context;
    }

    /**
     * Reloads the installed app list off the main thread behind a blocking progress dialog, then
     * replaces the grid's adapter with one over the new list.
     */
    class AppListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it. A
            // dialog of a task started earlier is dismissed first, as only the last one is kept.
            if (pDialog != null)
                pDialog.dismiss();
            pDialog = ProgressDialog.show(getDialogContext(), getResources().getString(R.string.Please_wait), getResources().getString(R.string.loading), true, false, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface pd) {
                    pDialog.dismiss();
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Fills a new list, because the current adapter holds the old one as its visible
                // list.
                allApps = new ArrayList<>();

                // If loading throws, the exception is only printed, and onPostExecute still runs
                // with the list as it stands.
                Utils.getApplicationList(MainActivity.this, allApps);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pDialog.dismiss();
            // The new adapter copies this list as its master, so checks and any filter on the old
            // adapter do not carry over.
            grid_adapter = new GridAppsAdapter(allApps, getApplicationContext());
            grid_apps.setAdapter(grid_adapter);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // A task still loading dismisses this dialog later, which is then a no-op instead of
        // acting on a window that is gone.
        if (pDialog != null)
            pDialog.dismiss();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registerUnistallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_DELETE);
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a package data URI, and a filter with no matching data scheme
        // does not receive intents that have data. The scheme is therefore required here.
        intentFilter.addDataScheme("package");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case APP_DELETE: {
                // The package name comes from preferences, not from the result intent. It is
                // dropped from the adapter only if it is no longer installed, so a cancelled
                // uninstall leaves the grid unchanged.
                String pkg = pref.getString(PACKAGE, "");
                Log.i("vcxvcv", "accesssedd");

                boolean ifPresent = isAppExist(pkg);
                if(!ifPresent) {
                    grid_adapter.deleteApp(pkg);
                }

                // The key is removed after handling, so a later APP_DELETE result cannot act on
                // the same package. commit writes synchronously.
                pref.edit().remove(PACKAGE).commit();



                break;
            }

        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * leaves result false.
     */
    private boolean isAppExist(String pkg) {
        boolean result = false;
        try {
            getPackageManager().getApplicationInfo(pkg, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_language:
                // Index 2 is used when no language was ever saved, and setLanguage maps it to the
                // device default locale.
                showChoicesDialog(pref.getInt("lang", 2));
                result = true;
                break;


        }
        return result;
    }

    /**
     * alwaysCallSingleChoiceCallback runs onSelection on each tap. The choice is saved and applied
     * every time, but the activity restarts only when it differs from the index the dialog opened
     * with. Opened with 2, picking 1 saves 1, applies Arabic and restarts, while picking 2 again
     * only reapplies the default locale.
     */
    private void showChoicesDialog(final int lang) {
        new MaterialDialog.Builder(this)
                .title(R.string.language)
                .items(R.array.languages)
                .itemsCallbackSingleChoice(lang, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        pref.edit().putInt("lang", which).commit();
                        setLanguage(which);
                        if(lang != which)
                            restart();
                        return true;
                    }

                }).widgetColor(getResources().getColor(R.color.colorPrimary))
                .alwaysCallSingleChoiceCallback()
                .show();
    }
    /**
     * 0 gives English, 1 Arabic, and any other value the device default. Only the base context's
     * resources are updated, so views already inflated keep their text until the activity is
     * recreated.
     */
    private void setLanguage(int position) {
        Locale locale;
        switch (position) {
            case 0:
                locale = new Locale("en");
                break;
            case 1:
                locale = new Locale("ar");
                break;
            default:
                locale = Locale.getDefault();
        }
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Finishes, then starts the same intent, so a new instance runs onCreate and inflates its
     * views again.
     */
    private void restart() {
        finish();
        Intent i = getIntent();
        startActivity(i);
    }

}
