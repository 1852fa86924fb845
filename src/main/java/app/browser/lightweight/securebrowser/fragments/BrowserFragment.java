/*
 * Drives one browser tab: the arguments give it a URL, a title and the id of its stored tab row,
 * and loadPage builds the web view once the tab has a URL, usually when it is first shown. Events
 * from the WebViewClient and WebChromeClient update mUrl and mTitle, which updateTab then writes
 * to the stored Tab row and recordHistory to the browsing history. The static mAgentWeb follows
 * whichever tab was shown last; it is set on show and cleared when that tab's view is destroyed.
 * Video downloads are found on Dailymotion, Vimeo or direct .mp4 pages and go into the shared
 * Fetch queue, while file links in pages use FileDownloader with a LitePal DownloadFile row.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.browser.lightweight.securebrowser.App;
import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.HistoryController;
import app.browser.lightweight.securebrowser.adapters.InputHistoryController;
import app.browser.lightweight.securebrowser.adapters.ShortcutAdapter;
import app.browser.lightweight.securebrowser.adapters.iConstants;
import app.browser.lightweight.securebrowser.utils.BSUtils;
import app.browser.lightweight.securebrowser.utils.DailymotionService;
import app.browser.lightweight.securebrowser.utils.DownloadFile;
import app.browser.lightweight.securebrowser.utils.History;
import app.browser.lightweight.securebrowser.utils.InputHistory;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Shortcut;
import app.browser.lightweight.securebrowser.utils.Tab;
import app.browser.lightweight.securebrowser.utils.Utils;
import app.browser.lightweight.securebrowser.utils.VideoEntityJson;
import app.browser.lightweight.securebrowser.utils.VimeoService;
import app.browser.lightweight.securebrowser.utils.WebSettings;
import app.browser.lightweight.securebrowser.utils.Whattsapp_Status;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.yokeyword.fragmentation.SupportFragment;

import org.litepal.LitePal;

/**
 * One browser tab: the shortcut grid as its home page, an AgentWeb web view for pages, a top bar
 * (address, video download) and a bottom bar (back, forward, home, tabs, menu). Requests for the
 * other screens go to the host as Bundles keyed "from" and "action".
 */
public class BrowserFragment extends SupportFragment implements View.OnClickListener {

    private static final String TAG = "BrowserFragment";
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TAB_ID = "tab_id";

    /**
     * The web view of the tab shown last. The bottom menu pauses it before a full-screen page
     * opens and that page resumes it when it closes. Null while the shown tab has no web view.
     */
    public static AgentWeb mAgentWeb;

    /**
     * This tab's own web view; null until loadPage runs with a URL, and null again after
     * onDestroyView.
     */
    private AgentWeb agentWeb;
    /**
     * The current page URL; empty while the home grid shows.
     */
    private String mUrl = "";
    private String mTitle = "";
    /**
     * Primary key of this tab's LitePal Tab row, which updateTab rewrites.
     */
    private long mTabId;
    /**
     * Set only by captureThumbnail, so it is null until the tabs button is first pressed.
     */
    private Bitmap mThumbnail;
    /**
     * True while the grid shows delete badges; a long press sets it, and the next tap or Back
     * clears it instead of acting.
     */
    private boolean deleting;

    private Context mCtx;
    private OnFragmentInteractionListener mListener;
    private SharedPreferences sp;
    private final HistoryController historyController = new HistoryController();
    private final InputHistoryController inputHistoryController = new InputHistoryController();

    private LinearLayout topBar, bottomBar;
    private TextView txtUrl, txtBack, txtForward, txtTabs;
    private FrameLayout webContainer;
    private GridView siteGrid;
    private ShortcutAdapter shortcutAdapter;

    public BrowserFragment() {
    }

    /**
     * The values travel in the arguments Bundle, so they survive when the fragment is recreated.
     */
    public static BrowserFragment newInstance(String url, String title, long tabId) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putLong(ARG_TAB_ID, tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mCtx = context;
        sp = context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their initial empty values and tab id 0.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            mTitle = getArguments().getString(ARG_TITLE);
            mTabId = getArguments().getLong(ARG_TAB_ID);
        }
        // Missing or null strings become empty, so later isEmpty and equals checks need no null
        // test.
        mUrl = mUrl == null ? "" : mUrl;
        mTitle = mTitle == null ? "" : mTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topBar = view.findViewById(R.id.browser_top_bar);
        bottomBar = view.findViewById(R.id.browser_bottom_bar);
        txtUrl = view.findViewById(R.id.browser_url);
        txtBack = view.findViewById(R.id.browser_back);
        txtForward = view.findViewById(R.id.browser_forward);
        txtTabs = view.findViewById(R.id.browser_tabs);
        webContainer = view.findViewById(R.id.browser_web_container);
        siteGrid = view.findViewById(R.id.browser_site_grid);
        // All seven controls share this fragment as their click listener, and onClick dispatches
        // on the view id.
        int[] buttons = {R.id.browser_url, R.id.browser_download, R.id.browser_back, R.id.browser_forward,
                R.id.browser_home, R.id.browser_tabs, R.id.browser_menu};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }

        // The grid shows the host's shared shortcut list, whose last entry is the "add" tile.
        shortcutAdapter = new ShortcutAdapter(mCtx, ((MainActivity) mCtx).getShortcuts());
        siteGrid.setAdapter(shortcutAdapter);
        siteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (deleting) {
                    setDeleting(false);
                } else {
                    openShortcut((Shortcut) shortcutAdapter.getItem(position));
                }
            }
        });
        siteGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press on any tile enters delete mode; returning true stops the tap from
                // firing as well.
                setDeleting(true);
                return true;
            }
        });
        shortcutAdapter.setOnItemDeleteClickListener(new ShortcutAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                Shortcut shortcut = (Shortcut) shortcutAdapter.getItem(position);
                // The "add" tile has no stored row and must stay.
                if (!shortcut.isAddBtn()) {
                    ((MainActivity) mCtx).deleteShortcut(shortcut);
                    shortcutAdapter.notifyDataSetChanged();
                }
            }
        });

        txtUrl.setText(mUrl);
        // A tab created with a URL starts on the web container; an empty URL leaves the grid
        // showing.
        if (!TextUtils.isEmpty(mUrl)) {
            showWeb();
        }
        refreshUI();
        // A hidden tab (restored at start) loads its page only when it is first shown.
        if (!isHidden()) {
            // agentWeb is still null here, so this clears the shared reference; loadPage sets it
            // again once the web view exists.
            mAgentWeb = agentWeb;
            loadPage();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getView guards against a hide or show before the view exists; loadPage does nothing when
        // a web view is already built, so showing a tab again does not reload it.
        if (!hidden && getView() != null) {
            loadPage();
            // The shared reference follows the visible tab, so switching tabs repoints it.
            mAgentWeb = agentWeb;
            refreshUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's lifecycle to the web view, so the page is paused and resumed along
        // with the tab.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (agentWeb != null) {
            // The shared reference is cleared only if it still points at this tab, so destroying a
            // hidden tab leaves the visible tab's reference as it is.
            if (mAgentWeb == agentWeb) {
                mAgentWeb = null;
            }
            agentWeb.getWebLifeCycle().onDestroy();
            // Null lets loadPage build a fresh web view if the view is created again.
            agentWeb = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browser_url:
                sendAction("input_url");
                break;
            case R.id.browser_download:
                downloadVideo();
                break;
            case R.id.browser_back:
                onBackPressedSupport();
                break;
            case R.id.browser_forward:
                // showHome keeps the web view and its history, so Forward can bring the grid back
                // to a page; showWeb runs first in case the grid is showing.
                if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoForward()) {
                    showWeb();
                    agentWeb.getWebCreator().getWebView().goForward();
                }
                break;
            case R.id.browser_home:
                showHome();
                break;
            case R.id.browser_tabs:
                // The thumbnail is taken before the tab manager opens, while this tab's content is
                // still laid out and visible.
                captureThumbnail();
                sendAction("show_tab_manage_fragment");
                break;
            case R.id.browser_menu:
                sendAction("pop_bottom_menu");
                break;
            default:
                break;
        }
    }

    /**
     * Back goes back in the page history, then from the first page to the home grid. On the home
     * grid it is left to the host.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (deleting) {
            setDeleting(false);
            return true;
        }
        // Returning true in both branches keeps the host from handling Back while a page is
        // showing.
        if (agentWeb != null && webContainer.getVisibility() == View.VISIBLE) {
            if (!agentWeb.back()) {
                showHome();
            }
            return true;
        }
        return false;
    }

    /**
     * Loads url in this tab. fromInputUrlFragment marks typed input, which is kept in the input
     * history.
     */
    public void goUrl(String url, boolean fromInputUrlFragment) {
        // Empty input is ignored and leaves the tab as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (fromInputUrlFragment) {
            // Typing a stored URL again passes the existing entry to update rather than adding a
            // duplicate.
            InputHistory inputHistory = inputHistoryController.queryByUrl(url);
            if (inputHistory == null) {
                inputHistory = new InputHistory();
                inputHistory.setTitle(url);
                inputHistory.setUrl(url);
                inputHistoryController.add(inputHistory);
            } else {
                inputHistoryController.update(inputHistory);
            }
        }
        // The title is cleared so getPageTitle shows the URL until onReceivedTitle delivers one.
        mUrl = url;
        mTitle = "";
        if (getView() == null) {
            // The page loads once the view exists.
            return;
        }
        txtUrl.setText(url);
        showWeb();
        // The first page builds the web view through loadPage, which loads mUrl; later pages reuse
        // it.
        if (agentWeb == null) {
            loadPage();
        } else {
            agentWeb.getUrlLoader().loadUrl(url);
        }
        // The new URL is stored at once, before the page finishes loading.
        updateTab();
    }

    /**
     * Builds the web view on first use and loads mUrl into it.
     */
    private void loadPage() {
        // Does nothing when a web view exists or there is no URL, which is why every show can call
        // it.
        if (agentWeb != null || TextUtils.isEmpty(mUrl)) {
            return;
        }
        // The web view is added to webContainer and fills it, with page settings from WebSettings
        // and this fragment's two clients.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, -1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setAgentWebWebSettings(new WebSettings(mCtx))
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(mUrl);
        // Set on the WebView itself, so file links in pages reach mDownloadListener.
        agentWeb.getWebCreator().getWebView().setDownloadListener(mDownloadListener);
        // Night mode is applied to each newly built web view, because openNightMode only acts on
        // one that already exists.
        if (Utils.isNightMode(mCtx)) {
            openNightMode();
        }
        // A web view built while the tab is hidden leaves the shared reference with the visible
        // tab.
        if (!isHidden()) {
            mAgentWeb = agentWeb;
        }
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page keeps no title from the one before.
            if (!url.equals(mUrl)) {
                mTitle = "";
            }
            // The URL follows redirects and navigation as the web view reports them.
            mUrl = url;
            txtUrl.setText(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // On finish, the row and the history are written with whatever title is known by then,
            // which may still be the URL.
            mUrl = url;
            txtUrl.setText(url);
            updateTab();
            recordHistory();
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A null title becomes empty so getPageTitle falls back to the URL; each title also
            // rewrites the Tab row and the History entry.
            mTitle = title == null ? "" : title;
            updateTab();
            recordHistory();
        }
    };

    /**
     * A file link in a page: a FileDownloader task into the public Download folder, with a
     * DownloadFile row that MainActivity's listener keeps up to date.
     */
    private final DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // guessFileName builds a name from the Content-Disposition header, the URL and the
            // MIME type.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            // The file goes into the Download folder under the external storage root, for example
            // Download/report.pdf.
            String path = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DOWNLOADS + File.separator + fileName;
            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path)
                    .setListener(((MainActivity) mCtx).getDownloadListener());
            // The same url and path give the same task id, so a repeated download reuses its row.
            DownloadFile file = LitePal.where("taskid=?", String.valueOf(task.getId())).findFirst(DownloadFile.class);
            // No row exists yet for this task id, so a new one is made.
            if (file == null) {
                file = new DownloadFile();
            }
            file.setTaskId(task.getId());
            file.setFileName(fileName);
            // The type is the lowercased text after the last dot, so Report.PDF gives pdf; a name
            // without a dot gives an empty type.
            file.setFileType(fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "");
            file.setMimeType(mimetype);
            file.setUrl(url);
            // A negative length is stored as 0.
            file.setFileSize(Math.max(contentLength, 0));
            // A reused row is reset to zero saved bytes, today's date and status 0 before the task
            // starts.
            file.setSavedSize(0);
            file.setDownloadDate(new Date());
            file.setStatus(0);
            file.save();
            // The row is saved before the start, so a row with this task id exists before any
            // download callback.
            task.start();
            Toast.makeText(mCtx, getString(R.string.file_download_started, fileName), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Saves the current page in History, once per URL, unless incognito is on or the page is blank.
     */
    private void recordHistory() {
        // about: pages, such as about:blank, are never recorded.
        if (isIncognito() || TextUtils.isEmpty(mUrl) || mUrl.startsWith("about:")) {
            return;
        }
        // Pages without a title are stored under their URL.
        String title = TextUtils.isEmpty(mTitle) ? mUrl : mTitle;
        History history = historyController.queryByUrl(mUrl);
        if (history == null) {
            history = new History();
            history.setUrl(mUrl);
            history.setTitle(title);
            historyController.add(history);
        } else {
            history.setTitle(title);
            historyController.update(history);
        }
    }

    /**
     * Keeps this tab's stored row in step with the page, so the tab comes back after a restart.
     */
    private void updateTab() {
        // A tab whose row is gone is not saved or created again.
        Tab tab = LitePal.where("id=?", String.valueOf(mTabId)).findFirst(Tab.class);
        if (tab != null) {
            // getPageTitle gives the title, the URL or the new-tab text, so the stored row carries
            // the same label the tab shows.
            tab.setTitle(getPageTitle());
            tab.setUrl(mUrl);
            tab.save();
        }
    }

    private void openShortcut(Shortcut shortcut) {
        // The add tile opens the shortcut dialog in this fragment's child manager instead of
        // navigating.
        if (shortcut.isAddBtn()) {
            new ShortcutFragment().show(getChildFragmentManager(), "shortcut");
            return;
        }
        // Built-in shortcuts store a keyword instead of a URL; any other value is loaded as a web
        // address.
        switch (shortcut.getUrl()) {
            case "StatusSaver":
                startActivity(new Intent(mCtx, Whattsapp_Status.class));
                break;
            case "Downloads":
                sendAction("show_download_fragment");
                break;
            case "HowtoDownload":
                new AlertDialog.Builder(mCtx)
                        .setTitle(R.string.how_to_download_title)
                        .setMessage(R.string.how_to_download_msg)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                break;
            case "RateUs":
                MainActivity.rateApp(mCtx);
                break;
            case "Share":
                MainActivity.shareApp(mCtx);
                break;
            default:
                goUrl(shortcut.getUrl(), false);
                break;
        }
    }

    /**
     * Each change redraws the whole grid, so every tile shows or hides its delete badge.
     */
    private void setDeleting(boolean delete) {
        deleting = delete;
        shortcutAdapter.setShowDelete(delete);
        shortcutAdapter.notifyDataSetChanged();
    }

    private void showWeb() {
        siteGrid.setVisibility(View.GONE);
        webContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the shortcut grid; the tab then counts as a new tab with no URL.
     */
    private void showHome() {
        // The web view is only stopped, not destroyed, so its history remains for Forward.
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().stopLoading();
        }
        webContainer.setVisibility(View.GONE);
        siteGrid.setVisibility(View.VISIBLE);
        // Clearing mUrl makes getPageTitle return the new-tab text and makes updateTab store an
        // empty URL.
        mUrl = "";
        mTitle = "";
        txtUrl.setText("");
        updateTab();
    }

    /**
     * Draws the tab's content at half size for the tab switcher.
     */
    private void captureThumbnail() {
        // Draws the parent of webContainer, not the web view alone.
        View content = (View) webContainer.getParent();
        // A view that is not laid out is skipped and the previous thumbnail kept; a width and
        // height above 1 keep the halved size at least 1 pixel, for example 1080x1920 gives a
        // 540x960 bitmap.
        if (content.getWidth() > 1 && content.getHeight() > 1) {
            // RGB_565 takes 2 bytes per pixel and has no alpha.
            Bitmap bitmap = Bitmap.createBitmap(content.getWidth() / 2, content.getHeight() / 2, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Scaling the canvas by half makes the full-size view fit the half-size bitmap.
            canvas.scale(0.5f, 0.5f);
            content.draw(canvas);
            mThumbnail = bitmap;
        }
    }

    /**
     * Works only while attached, because onDetach sets mListener to null.
     */
    private void sendAction(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "browser_fragment");
        bundle.putString("action", action);
        mListener.onFragmentInteraction(bundle);
    }

    private boolean isIncognito() {
        // The preference is read on every call, so a change takes effect at the next refresh or
        // history write.
        return sp.getBoolean(mCtx.getString(R.string.pref_key_incognito_mode), false);
    }

    /**
     * The video download action: Dailymotion and Vimeo pages list their streams, a direct .mp4
     * offers itself; the chosen stream is enqueued in Fetch.
     */
    private void downloadVideo() {
        // Captured so the asynchronous callbacks use the URL from the moment of the tap, even if
        // the page changes in the meantime.
        final String url = mUrl;
        // A Dailymotion URL must also contain "video"; without it, the Vimeo and .mp4 checks are
        // tried.
        if (url.contains("dailymotion.com") && url.contains("video")) {
            new DailymotionService(mCtx, url, false, new DailymotionService.CompleteListener() {
                @Override
                public void onSuccess(final HashMap<String, String> vidMap, String fileName) {
                    // An empty stream map is treated like a failed lookup.
                    if (vidMap.isEmpty()) {
                        onFailure();
                        return;
                    }
                    // When the service gives no title, one is taken from the URL.
                    final String title = TextUtils.isEmpty(fileName) ? Constant.getTitleOfUrl(url) : fileName;
                    new BSUtils(mCtx).showListSheet_dm(mCtx, title, "", new ArrayList<>(vidMap.keySet()), new BSUtils.BSCallBack() {
                        @Override
                        public void onDownloadClicked(String quality) {
                            // The sheet returns the chosen key, which maps back to its stream URL.
                            enqueueVideo(vidMap.get(quality), title);
                        }

                        @Override
                        public void onBsHidden() {
                        }
                    }, vidMap);
                }

                @Override
                public void onFailure() {
                    noVideo();
                }
            }).execute();
        } else if (url.contains("vimeo.com")) {
            new VimeoService(mCtx, url, false, new VimeoService.CompleteListener() {
                @Override
                public void onSuccess(final HashMap<String, VideoEntityJson> videoslist, String videoTitle) {
                    // The key order is fixed once here, so the positions the sheet returns index
                    // this same list.
                    final ArrayList<String> qualities = new ArrayList<>(videoslist.keySet());
                    final String title = TextUtils.isEmpty(videoTitle) ? Constant.getTitleOfUrl(url) : videoTitle;
                    // With "tag_vimeo" the sheet reports the chosen row's position.
                    new BSUtils(mCtx).showListSheet_vimeo(mCtx, title, "tag_vimeo", qualities, videoslist, new BSUtils.BSCallBack() {
                        @Override
                        public void onDownloadClicked(String position) {
                            // The position string is parsed to an index into qualities, and that
                            // key gives the stream URL.
                            enqueueVideo(videoslist.get(qualities.get(Integer.parseInt(position))).url, title);
                        }

                        @Override
                        public void onBsHidden() {
                        }
                    });
                }

                @Override
                public void onFailure() {
                    noVideo();
                }

                @Override
                public void onPreExecute() {
                }
            }).execute();
        } else if (url.toLowerCase().contains(".mp4")) {
            // The .mp4 check is case-insensitive, so CLIP.MP4 matches too.
            final String title = Constant.getTitleOfUrl(url);
            // The sheet's own argument is ignored; the page URL itself is downloaded.
            new BSUtils(mCtx).showSimpleSheet(title, "", new BSUtils.BSCallBack() {
                @Override
                public void onDownloadClicked(String downloadUrl) {
                    enqueueVideo(url, title);
                }

                @Override
                public void onBsHidden() {
                }
            });
        } else {
            // Any other page shows the no-video message.
            noVideo();
        }
    }

    private void noVideo() {
        Toast.makeText(mCtx, R.string.no_video_found, Toast.LENGTH_SHORT).show();
    }

    private void enqueueVideo(String videoUrl, String title) {
        // Characters that cannot be in a file name are replaced.
        String name = title.replaceAll("[\\\\/:*?\"<>|]", "_");
        // Saved as name.mp4 in the save directory; for example, the title My: clip becomes My_
        // clip.mp4.
        Request request = new Request(videoUrl, Constant.getSaveDir() + "/" + name + ".mp4");
        // DownloadProgressFragment lists this group, so the download shows up on that page.
        request.setGroupId(iConstants.GROUP_ID);
        // The outcome arrives later through the two callbacks; nothing is tracked here.
        App.fetch.enqueue(request, EnqueuedCallback.INSTANCE, new EnqueueErrorCallback(mCtx));
    }

    /**
     * Fetch refused the request.
     */
    static void onEnqueueFailed(Context context, com.tonyodev.fetch2.Error error) {
        // The error's own text is added in brackets after the failure message.
        Toast.makeText(context, context.getString(R.string.video_download_failed) + " (" + error + ")", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetch accepted the request; App's fetch listener reports the download from here on.
     */
    static void onEnqueued(Request request) {
        Log.d(TAG, "Video download enqueued: " + request.getFile());
    }

    public String getUrl() {
        // Callers never get null, even if mUrl were null.
        return mUrl == null ? "" : mUrl;
    }

    /**
     * The page title, or the URL while there is none, or "New tab" for the home grid.
     */
    public String getPageTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        }
        // Before onAttach mCtx is null, so the new-tab text cannot be read and the URL, possibly
        // empty, is returned.
        if (!TextUtils.isEmpty(mUrl) || mCtx == null) {
            return getUrl();
        }
        return mCtx.getString(R.string.new_tab);
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public long getTabId() {
        return mTabId;
    }

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    public void openNightMode() {
        // Force dark exists only from API level 29 (Q); on older systems the page keeps its own
        // colours.
        if (agentWeb != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            agentWeb.getAgentWebSettings().getWebSettings().setForceDark(android.webkit.WebSettings.FORCE_DARK_ON);
        }
    }

    public void closeNightMode() {
        if (agentWeb != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            agentWeb.getAgentWebSettings().getWebSettings().setForceDark(android.webkit.WebSettings.FORCE_DARK_OFF);
        }
    }

    /**
     * Applies the night and incognito colours and the tab count.
     */
    public void refreshUI() {
        if (getView() == null) {
            return;
        }
        // Night mode takes precedence over incognito for the top bar, so with both on it gets the
        // night colour.
        boolean night = Utils.isNightMode(mCtx);
        boolean incognito = isIncognito();
        if (night) {
            topBar.setBackgroundResource(R.color.common_top_bar_bg_night);
        } else if (incognito) {
            topBar.setBackgroundResource(R.color.sub_page_main_bg_night);
        } else {
            topBar.setBackgroundResource(R.color.colorPrimary);
        }
        // The bottom bar and the text use the dark set when either mode is on, while the grid
        // background follows night mode alone.
        bottomBar.setBackgroundResource(night || incognito ? R.color.bottom_bar_bg_night : R.color.bottom_bar_bg);
        siteGrid.setBackgroundResource(night ? R.color.sub_page_main_bg_night : R.color.white);
        int textColor = getResources().getColor(night || incognito ? R.color.white : R.color.black);
        txtBack.setTextColor(textColor);
        txtForward.setTextColor(textColor);
        txtTabs.setTextColor(textColor);
        txtUrl.setHint(incognito ? R.string.incognito : R.string.input_url_hint);
        // The tab count comes from the host's list of tab fragments.
        txtTabs.setText(String.valueOf(((MainActivity) mCtx).getBrowserFragmentList().size()));
        shortcutAdapter.notifyDataSetChanged();
    }

    /**
     * Called after incognito is switched: new colours, and web storage on or off for this tab.
     */
    public void updateTabBg() {
        refreshUI();
        if (agentWeb != null) {
            // toSetting applies the settings again to the live web view instead of waiting for a
            // new one.
            agentWeb.getAgentWebSettings().toSetting(agentWeb.getWebCreator().getWebView());
        }
    }

    /**
     * The shortcut list changed (added, or a favicon arrived).
     */
    public void updateSite() {
        // Null before onViewCreated, when there is no grid to refresh.
        if (shortcutAdapter != null) {
            shortcutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetch error callback that passes the stored context and the error to
     * BrowserFragment.onEnqueueFailed.
     */
    static final class EnqueueErrorCallback implements Func<com.tonyodev.fetch2.Error> {
        private final Context context;

        public EnqueueErrorCallback(Context context) {
            this.context = context;
        }
        @Override
        public final void call(com.tonyodev.fetch2.Error error) {
            BrowserFragment.onEnqueueFailed(context, error);
        }
    }

    /**
     * Stateless Fetch request callback shared as a singleton, forwarding to
     * BrowserFragment.onEnqueued.
     */
    static final class EnqueuedCallback implements Func<Request> {
         public static final EnqueuedCallback INSTANCE = new EnqueuedCallback();

        private EnqueuedCallback() {
        }

        @Override
        public final void call(Request request) {
              BrowserFragment.onEnqueued(request);
        }
    }
}
