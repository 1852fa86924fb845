/*
 * Runs the browser's single main screen and routes every fragment request through one Bundle-based
 * dispatcher. onCreate starts two ad SDKs, seeds default shortcuts once, rebuilds one
 * BrowserFragment per stored Tab row inside main_container, shows the tab at the saved index, and
 * prepares download folders when storage access is granted. onFragmentInteraction picks a fragment
 * transaction from the Bundle's "action" string; most cases read or change the shared pair
 * mBrowserFragmentList and curBrowserIndex, and getCurrentBrowserFragment clamps that index.
 * addShortcut loads new web shortcuts in a hidden AgentWeb so that hiddenWebChromeClient can store
 * their favicons. getDownloadListener copies FileDownloader progress into DownloadFile rows and
 * posts it on EventBus.
 */
package app.browser.lightweight.securebrowser;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.browser.lightweight.securebrowser.adapters.BookmarkController;
import app.browser.lightweight.securebrowser.adapters.ShortcutController;
import app.browser.lightweight.securebrowser.fragments.BookmarkHistoryFragment;
import app.browser.lightweight.securebrowser.fragments.BottomDialogFragment;
import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.fragments.ClearDataFragment;
import app.browser.lightweight.securebrowser.fragments.Downloads;
import app.browser.lightweight.securebrowser.fragments.InputUrlFragment;
import app.browser.lightweight.securebrowser.fragments.SettingsFragment;
import app.browser.lightweight.securebrowser.fragments.TabManageFragment;
import app.browser.lightweight.securebrowser.utils.DownloadFile;
import app.browser.lightweight.securebrowser.utils.DownloadMessage;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Shortcut;
import app.browser.lightweight.securebrowser.utils.Tab;
import app.browser.lightweight.securebrowser.utils.UrlUtils;
import app.browser.lightweight.securebrowser.utils.Utils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class MainActivity extends SupportActivity implements View.OnClickListener, OnFragmentInteractionListener {
    /**
     * Callback registered through setOnBackPressedListener, which hands it to the App instance
     * rather than keeping it here.
     */
    public interface OnBackPressedListener {
        public void onBackpressed();
    }

    public interface OnActivityInteractionListener {
        void onActivityInteraction(Bundle bundle);
    }


    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so a newer activity that was created first keeps its reference.
     */
    public static MainActivity mainActivity;

    private SettingsFragment mSettingsFragment;
    private TabManageFragment mTabManageFragment;
    private BookmarkHistoryFragment mBookmarkHistoryFragment;
    private InputUrlFragment mInputUrlFragment;
    /**
     * Open tabs in the order LitePal returned their Tab rows, or as appended later;
     * curBrowserIndex selects the visible one.
     */
    private List<BrowserFragment> mBrowserFragmentList;
    private ClearDataFragment mClearDataFragment;
    public ShortcutController shortcutController;
    private BookmarkController bookmarkController;
    private BrowserFragment mBrowserFragment;

    /**
     * Position of the current tab in mBrowserFragmentList. It is written to preferences only on
     * change_show_browser_fragment, and an out-of-range value is reset to 0 by
     * getCurrentBrowserFragment.
     */
    private int curBrowserIndex;

    /**
     * In-memory copy of the stored shortcuts. addShortcut and deleteShortcut change it together
     * with ShortcutController, and getShortcuts returns this same list object, so callers see
     * those changes.
     */
    public List<Shortcut> shortcuts;

    /**
     * Static Downloads fragment created lazily by show_download_fragment and set back to null on
     * close, so the next show builds a new instance.
     */
    public static  Downloads mDownloadFragment;
    /**
     * Taken from getSupportFragmentManager in onCreate; every transaction in this activity begins
     * from it, so it must be set before any fragment request arrives.
     */
    public static FragmentManager fragmentManager;

    private SharedPreferences sp;


    /**
     * Layout that becomes the parent of hiddenAgentWeb, which loads shortcut pages only to obtain
     * their favicons.
     */
    private CoordinatorLayout hiddenWebView;
    private AgentWeb hiddenAgentWeb;
    /**
     * Shortcut that the next received favicon is saved on. Each addShortcut call with a web URL
     * replaces it, so only the most recently added shortcut is targeted.
     */
    private Shortcut iconShortcut;
    private SharedPreferences.Editor editor;
    private InterstitialAd interstitialAd;
    /**
     * False until the second interstitial has been shown once after its first load.
     */
    private boolean startAdShown;

    /**
     * Receives favicons from the hidden page loaded by addShortcut. It saves the icon on the
     * shortcut it loaded and refreshes the current tab's site view. Null icons are ignored.
     */
    private WebChromeClient hiddenWebChromeClient = new WebChromeClient() { @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        if (icon != null) {
            // Targets the shortcut whose page addShortcut loaded last.
            Shortcut shortcut = iconShortcut;
            if (shortcut != null) {
                shortcut.setIcon(Utils.bitmapToBytes(icon));
                shortcutController.update(shortcut);
                getCurrentBrowserFragment().updateSite();
            }
        }
        super.onReceivedIcon(view, icon);
    }
    };

    /**
     * Order matters here: setContentView must come before findViewById, shortcuts are seeded
     * before they are queried, and the tab list is filled before getCurrentBrowserFragment is
     * first called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes both ad SDKs before any interstitial below is requested.
        AudienceNetworkAds.initialize(this);

        // The completion callback does nothing, and ad loading below goes ahead without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        setContentView(R.layout.activity_main);
        mainActivity = this;

        // Starts loading the interstitial kept in MyAds; onClick shows it once it is loaded.
        MyAds.loadInterstitial(MainActivity.this);
        // Second interstitial. Its listener below shows it once on its first load and reloads it
        // after every dismissal.
        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as it loads, once. Dismissal reloads it, which only keeps an ad
                // ready for onClick.
                if (!startAdShown) {
                    startAdShown = true;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // The listener is attached through the load config, so it is in place before the first
        // load completes.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build();

        interstitialAd.loadAd(loadAdConfig);

        // Must be assigned before the first transaction below and before any fragment calls
        // onFragmentInteraction.
        fragmentManager = getSupportFragmentManager();
        hiddenWebView = findViewById(R.id.hidden_webview);

        bookmarkController = new BookmarkController();

        shortcutController = new ShortcutController(this);
        sp = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE);
        // The flag stays false until the defaults are written, so the shortcuts below are inserted
        // once per preference file, not on every launch.
        boolean added = sp.getBoolean(getString(R.string.pref_key_add_recomm_site), false);
        if (!added) {
            shortcutController.add("Facebook", "https://facebook.com", BitmapFactory.decodeResource(getResources(), R.drawable.fb));
            shortcutController.add("Instagram", "https://instagram.com", BitmapFactory.decodeResource(getResources(), R.drawable.intagram));
            shortcutController.add("Twitter", "https://twitter.com", BitmapFactory.decodeResource(getResources(), R.drawable.twitter));
            shortcutController.add("Dailymotion", "https://www.dailymotion.com/", BitmapFactory.decodeResource(getResources(), R.drawable.dailymotion));
            shortcutController.add("Vimeo", "https://vimeo.com/", BitmapFactory.decodeResource(getResources(), R.drawable.vimeo));
            // From here on, the url field holds a keyword rather than a web address.
            shortcutController.add("Status Saver", "StatusSaver", BitmapFactory.decodeResource(getResources(), R.drawable.youtube));
            shortcutController.add("Downloads", "Downloads", BitmapFactory.decodeResource(getResources(), R.drawable.downloads));
            shortcutController.add("How to Download", "HowtoDownload", BitmapFactory.decodeResource(getResources(), R.drawable.how_to_download));
            shortcutController.add("Rate Us", "RateUs", BitmapFactory.decodeResource(getResources(), R.drawable.rate_us));
            shortcutController.add("Share", "Share", BitmapFactory.decodeResource(getResources(), R.drawable.shareapp));
            // Opens the same preference file as sp; apply writes asynchronously, and the flag
            // stops a second seeding on later launches.
            editor = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE).edit();
            editor.putBoolean(getString(R.string.pref_key_add_recomm_site), true);
            editor.apply();
        }
        // Queried after seeding, so the defaults already appear on the first run.
        shortcuts = shortcutController.queryAllWithAdd();

        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());

        FragmentTransaction ft = fragmentManager.beginTransaction();
        mInputUrlFragment = new InputUrlFragment();
        mTabManageFragment = new TabManageFragment();
        mSettingsFragment = new SettingsFragment();
        // The saved index may point past the rebuilt list, for example after tabs were cleared;
        // getCurrentBrowserFragment then falls back to 0.
        curBrowserIndex = sp.getInt(getString(R.string.pref_key_current_tab), 0);
        mBrowserFragmentList = new ArrayList<>();
        // Each stored Tab becomes a fragment keyed by its row id. All of them are added hidden,
        // and only the current one is shown by the show call after this block.
        List<Tab> tabList = LitePal.findAll(Tab.class);
        if (tabList != null && tabList.size() > 0) {
            for (int i = 0; i < tabList.size(); i++) {
                Tab tab = tabList.get(i);
                BrowserFragment fragment = BrowserFragment.newInstance(tab.getUrl(), tab.getTitle(), tab.getId());
                mBrowserFragmentList.add(fragment);
                ft.add(R.id.main_container, fragment).hide(fragment);
            }
        } else {
            // With no stored tabs, newBrowserFragment saves a fresh Tab row so this tab survives a
            // restart. The list now has one entry, so any saved index resets to 0.
            mBrowserFragmentList.add(newBrowserFragment());
            ft.add(R.id.main_container, getCurrentBrowserFragment());
        }

        // Makes exactly one tab visible. In the no-tabs branch the fragment was never hidden, so
        // this show has no extra effect there.
        ft.show(getCurrentBrowserFragment()).commit();

        // The folders are <external storage>/<app_name>/, with Video/ and Image/ inside it. These
        // static paths stay null until the first onCreate runs.
        DOWNLOAD_DIRECTORY = getString(R.string.app_name);
        DOWNLOAD_VIDEO = "Video";
        DOWNLOAD_DIRECTORY_IMAGE = "Image";
        file = new File(Environment.getExternalStorageDirectory() + "/" + DOWNLOAD_DIRECTORY + "/");
        video_file = new File(Environment.getExternalStorageDirectory() + "/" + DOWNLOAD_DIRECTORY + "/" + DOWNLOAD_VIDEO + "/");
        image_file = new File(Environment.getExternalStorageDirectory() + "/" + DOWNLOAD_DIRECTORY + "/" + DOWNLOAD_DIRECTORY_IMAGE + "/");
        // Folders are created only if both read and write are already granted; otherwise the
        // system permission request is started instead.
        if (permissionAlreadyGranted()) {
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!video_file.exists()) {
                video_file.mkdirs();
            }
            if (!image_file.exists()) {
                image_file.mkdirs();
            }
        } else {
            requestPermission();
        }

    }

    /**
     * Static download paths filled in by onCreate and read from outside through the class.
     */
    public static String DOWNLOAD_DIRECTORY;
    public static String DOWNLOAD_VIDEO;
    public static String DOWNLOAD_DIRECTORY_IMAGE;
    public static File file;
    public static File video_file;
    public static File image_file;
    private static int REQUEST_PERMISSION_CODE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Formats a duration as [h:]m:ss, with hours only when nonzero and minutes not zero-padded.
     * Example: 3,725,000 ms gives hours 1, remainder 125,000, minutes 2 and seconds 5, so
     * "1:2:05". 65,000 ms gives "1:05", and 0 gives "0:00".
     */
    public static String formatMilliSeconds(long milliSeconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutes;
        String seconds;
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutesInt = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int secondsInt = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (secondsInt < 10) {
            secondsString = "0" + secondsInt;
        } else {
            secondsString = "" + secondsInt;
        }
        minutes = "" + minutesInt;
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Opens the store listing for this package through a market: URI. NO_HISTORY keeps it out of
     * the back stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
     */
    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Sends a plain-text share through the system chooser. The subject is the app label, resolved
     * from its resource id, and the text holds the store link for this package.
     */
    public static void shareApp(Context context) {
        int appName = context.getApplicationInfo().labelRes;
        String appPackageName = context.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(appName));
        String storeUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        sendIntent.putExtra(Intent.EXTRA_TEXT, "check out this awesome app :  " + storeUrl);
        context.startActivity(Intent.createChooser(sendIntent, "Share link:"));
    }

    /**
     * A single listener created on first request and shared by every download task.
     */
    private FileDownloadListener mDownloadListener;

    // Status codes stored on DownloadFile: 0 pending, 1 connected/downloading, 2 completed, 3 paused, 4 error
    public FileDownloadListener getDownloadListener() {
        if (mDownloadListener == null) {
            mDownloadListener = new FileDownloadListener() {
                @Override
                public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // LitePal binds the placeholder value as a string, so the int id is
                    // concatenated into text.
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(0);
                        // Only a positive total replaces the stored size, so a report without a
                        // known length leaves an earlier size in place.
                        if (totalBytes > 0) {
                            file.setFileSize(totalBytes);
                        }
                        file.setSavedSize(soFarBytes);
                        file.save();
                    }
                }

                @Override
                public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(1);
                        file.save();
                    }
                }

                @Override
                public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setSavedSize(soFarBytes);
                        if (totalBytes > 0) {
                            file.setFileSize(totalBytes);
                        }
                        file.setStatus(1);
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                @Override
                public void completed(BaseDownloadTask task) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(2);
                        // The callback has no byte arguments, so the final counts are read from
                        // the task itself.
                        file.setSavedSize(task.getSmallFileSoFarBytes());
                        file.setFileSize(task.getSmallFileTotalBytes());
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                @Override
                public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(3);
                        file.setSavedSize(soFarBytes);
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    List<DownloadFile> files = LitePal.where("taskid=?", task.getId() + "").find(DownloadFile.class);
                    if (!files.isEmpty()) {
                        DownloadFile file = files.get(0);
                        file.setStatus(4);
                        file.save();
                        EventBus.getDefault().post(new DownloadMessage(file));
                    }
                }

                // Warn, blockComplete and retry leave the stored row unchanged.
                @Override
                public void warn(BaseDownloadTask task) {
                }

                @Override
                public void blockComplete(BaseDownloadTask task) {
                }

                @Override
                public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                }
            };
        }
        return mDownloadListener;
    }

    /**
     * Shows the MyAds interstitial if it is loaded. Otherwise it asks MyAds to load again and
     * falls back to the second interstitial when that one is ready.
     */
    @Override
    public void onClick(View v) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BrowserFragment currentFragment = getCurrentBrowserFragment();

        switch (v.getId()) {

        }

        if (MyAds.mInterstitialAd.isLoaded()) {
            MyAds.mInterstitialAd.show();
        }
        else {
            MyAds.loadInterstitial(MainActivity.this);
            // Null, not-yet-loaded and invalidated ads are all skipped, so show() is called only
            // on a usable ad.
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Releases the second interstitial and the hidden web view before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (hiddenAgentWeb != null) {
            hiddenAgentWeb.getWebLifeCycle().onDestroy();
        }
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Removes the shortcut from storage and then from the in-memory list. The list removal matches
     * by equals, so a different object that is not equal leaves the list unchanged.
     */
    public void deleteShortcut(Shortcut shortcut){
        shortcutController.delete(shortcut);
        shortcuts.remove(shortcut);
    }

    /**
     * Duplicates are detected by URL through queryByUrl; an existing URL only shows a toast and
     * changes nothing.
     */
    public void addShortcut(Shortcut shortcut){
        Shortcut tmpShortcut = shortcutController.queryByUrl(shortcut.getUrl());
        if(tmpShortcut == null){
            shortcutController.add(shortcut);
            // Keeps the current last entry at the end. Example: with 11 entries the new shortcut
            // goes to index 10 and the old last entry moves to 11.
            if(shortcuts.size() > 1){
                shortcuts.add(shortcuts.size() - 1, shortcut);
            } else {
                // With zero or one entries the new shortcut goes to the front. Example: with one
                // entry, the new one takes index 0 and the old one moves to 1.
                shortcuts.add(0, shortcut);
            }
            // Keyword entries skip the favicon fetch; only real URLs are loaded in the hidden
            // view.
            if(UrlUtils.isUrl(shortcut.getUrl())) {
                iconShortcut = shortcut;
                // The hidden AgentWeb is built on the first web shortcut and attached to
                // hiddenWebView with hiddenWebChromeClient; later shortcuts reuse it through its
                // URL loader.
                if(hiddenAgentWeb == null){
                    hiddenAgentWeb = AgentWeb.with(this)
                            .setAgentWebParent(hiddenWebView, -1, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                            .useDefaultIndicator()
                            .setWebChromeClient(hiddenWebChromeClient)
                            .createAgentWeb().ready().go(shortcut.getUrl());
                } else {
                    hiddenAgentWeb.getUrlLoader().loadUrl(shortcut.getUrl());
                }
            }
            getCurrentBrowserFragment().updateSite();
        } else {
            Toast.makeText(this, getString(R.string.shortcut_added), Toast.LENGTH_SHORT).show();
        }
    }

    public List<Shortcut> getShortcuts() {
        return shortcuts;
    }

    public int getCurBrowserIndex() {
        return curBrowserIndex;
    }

    public void setCurBrowserIndex(int index) {
        curBrowserIndex = index;
    }

    /**
     * Resets an index at or beyond the list size to 0 and keeps that reset. Example: with 3 tabs
     * and index 5, tab 0 is returned and curBrowserIndex becomes 0. An empty list makes the get
     * call throw.
     */
    public BrowserFragment getCurrentBrowserFragment() {
        if (curBrowserIndex >= mBrowserFragmentList.size()) {
            curBrowserIndex = 0;
        }
        return mBrowserFragmentList.get(curBrowserIndex);
    }

    public List<BrowserFragment> getBrowserFragmentList() {
        return mBrowserFragmentList;
    }

    /**
     * Saves the Tab row first, because LitePal assigns its id on save and the fragment needs that
     * id to find its row later. The new fragment starts with an empty URL and title.
     */
    private BrowserFragment newBrowserFragment() {
        Tab tab = new Tab();
        tab.setTitle(getString(R.string.new_tab));
        tab.setUrl("");
        tab.save();
        return BrowserFragment.newInstance("", "", tab.getId());
    }

    /**
     * Returns true only when both read and write storage are granted.
     */
    private boolean permissionAlreadyGranted() {
        int readPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPermissionResult == PackageManager.PERMISSION_GRANTED && writePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        }
        // Requests write then read, so grantResults[0] in onRequestPermissionsResult refers to
        // write access.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first result is checked, so a granted write with a denied read still counts
            // as success here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted successfully", Toast.LENGTH_SHORT).show();
            } else {
                // Asks again only while the system would still show a rationale; once the user has
                // chosen not to be asked again, both checks return false and no new request is
                // made.
                boolean showWriteRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean showReadRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (showWriteRationale || showReadRationale) {
                    requestPermission();
                }
            }
        }
    }

    /**
     * Non-cancelable dialog whose positive button opens this package's app-details screen in
     * system settings, so permissions can be granted there by hand.
     */
    private void openSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Required Permissions");
        builder.setCancelable(false);
        builder.setMessage("This app require permission to use awesome feature. Grant them in app settings.");
        builder.setPositiveButton("Take Me To SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Button colors are set after show() because AlertDialog creates its buttons only when the
        // dialog is shown, and getButton returns null before that.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
        App.getInstance().setOnBackPressedListener(backPressedListener);
    }

    /**
     * Dispatches on the Bundle's "action" value. A Bundle without it makes the string switch throw
     * NullPointerException, and go_url likewise needs "from" to be present.
     */
    @Override
    public void onFragmentInteraction(Bundle info) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_file_name), MODE_PRIVATE).edit();
        String from = info.getString("from");

        switch (info.getString("action")){
            // Hides the current tab and opens a new InputUrlFragment prefilled with that tab's
            // URL.
            case "input_url":
                ft.hide(getCurrentBrowserFragment());
                mInputUrlFragment = InputUrlFragment.newInstance(getCurrentBrowserFragment().getUrl(), "");
                if(mInputUrlFragment.isAdded()){
                    ft.show(mInputUrlFragment);
                } else {
                    ft.add(R.id.main_container, mInputUrlFragment);
                }
                ft.commit();
                break;
            case "go_url":
                BrowserFragment fragment = getCurrentBrowserFragment();
                // The second argument is true only when the request came from the input URL
                // fragment.
                fragment.goUrl(info.getString("url"), from.equals("input_url_fragment"));
                // Removes the input fragment and reveals the tab, adding it to the container first
                // if it was never added.
                if(fragment.isAdded()){
                    ft
                            .remove(mInputUrlFragment)
                            .show(fragment)
                            .commit();
                } else {
                    ft
                            .remove(mInputUrlFragment)
                            .add(R.id.main_container, fragment)
                            .commit();
                }
                break;
            case "close_input_url":
                ft
                        .remove(mInputUrlFragment)
                        .show(getCurrentBrowserFragment())
                        .commit();
                break;
            case "go_home":
                getSupportFragmentManager().popBackStack();
                break;
            case "exit_app":
                finish();
                break;
            // Hides the tab manager and every tab, appends a newly saved tab and makes it current.
            // Example: with 3 tabs the new one gets index 3. This index is not written to
            // preferences here.
            case "add_browser_fragment":
                ft.hide(mTabManageFragment);
                for (BrowserFragment frag : mBrowserFragmentList) {
                    ft.hide(frag);
                }
                BrowserFragment newFragment = newBrowserFragment();
                mBrowserFragmentList.add(newFragment);
                curBrowserIndex = mBrowserFragmentList.size() - 1;
                ft.add(R.id.main_container, newFragment).commit();
                break;
            // clearBrowserFragment commits its own transaction and deletes every Tab row. The list
            // then holds only the fresh tab, so size - 1 makes the index 0.
            case "clear_browser_fragment":
                clearBrowserFragment();
                mBrowserFragmentList.add(newBrowserFragment());
                curBrowserIndex = mBrowserFragmentList.size() - 1;
                ft
                        .hide(mTabManageFragment)
                        .add(R.id.main_container, getCurrentBrowserFragment())
                        .commit();
                break;
            case "close_tab_manage_fragment":
                ft
                        .hide(mTabManageFragment)
                        .show(getCurrentBrowserFragment())
                        .commit();
                break;
            // commitAllowingStateLoss lets these transactions commit even after the activity state
            // has been saved, instead of throwing; the manager is added once under its tag and
            // shown again afterwards.
            case "show_tab_manage_fragment":
                if(mTabManageFragment.isAdded()){
                    ft .hide(getCurrentBrowserFragment()).show(mTabManageFragment).commitAllowingStateLoss();
                } else {
                   ft.hide(getCurrentBrowserFragment()).add(R.id.main_container, mTabManageFragment, "TAB_MANAGE_FRAGMENT").commitAllowingStateLoss();
                }
                break;
            case "pop_bottom_menu":
                BottomDialogFragment dialogFragment = new BottomDialogFragment();
                ft.add(dialogFragment, "dialog").commitAllowingStateLoss();
                break;
            case "change_show_browser_fragment":
                // A negative or missing position becomes 0, and one past the end becomes the last
                // tab. Example: with 5 tabs, position 7 becomes 4.
                int index = info.getInt("tab_position", 0) >= 0 ? info.getInt("tab_position", 0) : 0;
                if(index >= mBrowserFragmentList.size()){
                    index = mBrowserFragmentList.size() - 1;
                }
                // Hides the old current tab before curBrowserIndex is updated below; reversing
                // these steps would hide the newly chosen tab.
                ft .hide(mTabManageFragment)
                        .hide(getCurrentBrowserFragment())
                        .show(mBrowserFragmentList.get(index))
                        .commit();
                curBrowserIndex = index;
                // Saved so the next onCreate opens with this tab shown.
                editor.putInt(getString(R.string.pref_key_current_tab), index);
                editor.apply();
                break;
            case "show_bookmark":
                // A new instance is added on each show, and close_bookmark removes the one held in
                // this field.
                mBookmarkHistoryFragment = BookmarkHistoryFragment.newInstance();
                ft.add(R.id.main_container, mBookmarkHistoryFragment, "history_bookmark").commit();
                break;
            case "close_bookmark":
                String url = info.getString("url");
                // The url is optional; closing without one only removes the bookmark and history
                // fragment.
                if(!TextUtils.isEmpty(url)){
                    getCurrentBrowserFragment().goUrl(info.getString("url"), false);
                }
                ft.remove(mBookmarkHistoryFragment).commit();
                break;
            case "add_bookmark":
                BrowserFragment browserFragment = getCurrentBrowserFragment();
                // Empty and about:blank pages are not bookmarked, and a URL that is already stored
                // only triggers a toast.
                if(!TextUtils.isEmpty(browserFragment.getUrl()) && !browserFragment.getUrl().equals("about:blank")){
                    if(bookmarkController.queryByUrl(browserFragment.getUrl()) != null){
                        Toast.makeText(this, getString(R.string.bookmark_existed), Toast.LENGTH_SHORT).show();
                    } else {
                        bookmarkController.add(browserFragment.getPageTitle(), browserFragment.getUrl());
                        Toast.makeText(this, getString(R.string.add_bookmark_success), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "show_settings_fragment":
                // The same settings instance is reused: closing removes it, and the next show adds
                // it again.
                if(mSettingsFragment.isAdded()){
                    ft.show(mSettingsFragment).commit();
                } else {
                    ft.add(R.id.main_container, mSettingsFragment, "settings_fragment").commit();
                }
                break;
            case "close_settings_fragment":
                ft.remove(mSettingsFragment).commit();
                break;
            case "show_clear_data_fragment":
                // A null field means the fragment is not in the container; closing removes it and
                // clears the field, so each show after a close creates a new one.
                if(mClearDataFragment == null){
                    mClearDataFragment = ClearDataFragment.newInstance();
                    ft.add(R.id.main_container, mClearDataFragment, "clear_data_fragment").commit();
                } else {
                    ft.show(mClearDataFragment).commit();
                }
                break;
            case "close_clear_data_fragment":
                ft.remove(mClearDataFragment).commit();
                mClearDataFragment = null;
                break;
            case "show_download_fragment":
                if(mDownloadFragment == null){
                    mDownloadFragment = Downloads.newInstance();
                }
                if(mDownloadFragment.isAdded()){
                    ft.show(mDownloadFragment).commit();
                } else {
                    ft.add(R.id.main_container, mDownloadFragment, "download_fragment").commit();
                }
                break;
            case "close_download_fragment":
                ft.remove(mDownloadFragment).commit();
                mDownloadFragment = null;
                break;
            case "upgrade_browser_setting":
                for (BrowserFragment fra : mBrowserFragmentList) {
                    if (fra != null){
                        if(fra.getAgentWeb() != null){
                            // Applies the stored no-picture preference to every tab. Null
                            // fragments and tabs whose AgentWeb is not yet created are skipped.
                            fra.getAgentWeb().getAgentWebSettings().getWebSettings().setBlockNetworkImage(sp.getBoolean(getString(R.string.pref_key_no_picture), false));
                        }
                    }
                }
                break;
            case "switch_night_mode":
                // Reads the old value before saving its opposite, so !isNight is the new state
                // that every tab is switched to and redrawn with.
                boolean isNight = sp.getBoolean(getString(R.string.pref_key_night_mode), false);
                editor.putBoolean(getString(R.string.pref_key_night_mode), !isNight);
                editor.apply();
                if(!isNight){
                    for (BrowserFragment fra : mBrowserFragmentList) {
                        fra.openNightMode();
                        fra.refreshUI();
                    }
                } else {
                    for (BrowserFragment fra : mBrowserFragmentList) {
                        fra.closeNightMode();
                        fra.refreshUI();
                    }
                }
                break;
            case "switch_incognito_mode":
                // Saves the opposite of the stored incognito flag, then has every tab refresh its
                // background.
                editor.putBoolean(getString(R.string.pref_key_incognito_mode), !sp.getBoolean(getString(R.string.pref_key_incognito_mode), false));
                editor.apply();
                for (BrowserFragment fra : mBrowserFragmentList) {
                    fra.updateTabBg();
                }
                break;
            default: break;
        }
    }

    /**
     * Removes every tab fragment, empties the list, resets the index and deletes all Tab rows. The
     * caller must add a new tab before calling getCurrentBrowserFragment, because an empty list
     * makes it throw.
     */
    private void clearBrowserFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (BrowserFragment fra : mBrowserFragmentList) {
            ft.remove(fra);
        }
        ft.commit();
        mBrowserFragmentList.clear();
        curBrowserIndex = 0;
        LitePal.deleteAll(Tab.class);
    }

}
