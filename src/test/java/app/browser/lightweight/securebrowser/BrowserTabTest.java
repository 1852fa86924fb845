/*
 * Robolectric tests that drive one browser tab through MainActivity. They type into the address
 * screen, feed page events to the shadow WebView's clients, tap toolbar controls and shortcut grid
 * tiles, and send setting broadcasts. Results are read from the shadow's recorded loads and back
 * or forward counts, from view state, and from the LitePal stores of tabs, history, typed input
 * and shortcuts. Every helper runs the main looper after acting. List and grid rows are laid out
 * at 1080 by 1920 so they exist before they are clicked.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.lightweight.securebrowser.adapters.HistoryController;
import app.browser.lightweight.securebrowser.adapters.ShortcutController;
import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.fragments.Downloads;
import app.browser.lightweight.securebrowser.fragments.InputUrlFragment;
import app.browser.lightweight.securebrowser.fragments.ShortcutFragment;
import app.browser.lightweight.securebrowser.fragments.TabManageFragment;
import app.browser.lightweight.securebrowser.utils.History;
import app.browser.lightweight.securebrowser.utils.InputHistory;
import app.browser.lightweight.securebrowser.utils.Shortcut;
import app.browser.lightweight.securebrowser.utils.Tab;
import app.browser.lightweight.securebrowser.utils.Utils;
import app.browser.lightweight.securebrowser.utils.Whattsapp_Status;

/** Jobs 2-4 of JOBS.md: the browser tab's address bar, browsing and shortcut grid, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabTest {

    @Test
    public void addressBarLoadsUrlsSearchesWithPopupEngineAndKeepsTypedHistory() {
        MainActivity activity = Screens.start();
        BrowserFragment tab = activity.getCurrentBrowserFragment();
        type(activity, "example.org");
        assertNull(input(activity));
        assertFalse(tab.isHidden());
        assertEquals("http://example.org", shadowOf(webView(tab)).getLastLoadedUrl());

        // The engine popup changes the engine and its icon; other text is searched with it.
        tap(activity.findViewById(R.id.browser_url));
        InputUrlFragment input = input(activity);
        // Reopening the address screen fills the field with the tab's current url.
        assertEquals("http://example.org", input.mEdtUrl.getText().toString());
        tap(input.imgSearchIcon);
        assertTrue(input.mSearchPopupWindow.isShowing());
        // Android shows a popup only with the token of an attached window.
        assertEquals(activity.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) input.mSearchPopupWindow.getContentView().getRootView().getLayoutParams()).token);
        // Item 1 of the engine list is Bing. Picking it closes the popup, switches the icon to the
        // bing drawable, and sends the next search to Bing.
        clickItem((ListView) input.mSearchPopupWindow.getContentView().findViewById(R.id.search_engine_list), 1);
        assertFalse(input.mSearchPopupWindow.isShowing());
        assertEquals(R.drawable.bing, shadowOf(input.imgSearchIcon.getDrawable()).getCreatedFromResId());
        input.mEdtUrl.setText("kittens");
        tap(input.mSearch);
        // The search URL is the engine's prefix, the query, and then the fixed
        // "&source=lnms&tbm=vid&sa=" suffix.
        assertEquals("https://bing.com/search?q=kittens&source=lnms&tbm=vid&sa=", tab.getUrl());

        // Typed entries are listed newest first; tapping one loads it.
        tap(activity.findViewById(R.id.browser_url));
        ListView list = input(activity).getView().findViewById(R.id.input_url_history);
        assertEquals(2, list.getCount());
        // Hidden and shown again, the screen lists the same rows.
        InputUrlFragment typing = input(activity);
        activity.getSupportFragmentManager().beginTransaction().hide(typing).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(typing).commitNow();
        // The count is still 2 after hiding and showing the screen, so showing it again does not
        // add the rows a second time.
        assertEquals(2, list.getCount());
        assertEquals("http://example.org", ((InputHistory) list.getItemAtPosition(1)).getTitle());
        clickItem(list, 1);
        // Tapping a history row closes the input screen and loads that entry in the tab.
        assertNull(input(activity));
        assertEquals("http://example.org", shadowOf(webView(tab)).getLastLoadedUrl());

        // The clear icon empties the list and the store; the back control closes the screen.
        tap(activity.findViewById(R.id.browser_url));
        input = input(activity);
        tap(input.getView().findViewById(R.id.input_url_clear_history));
        assertEquals(0, ((ListView) input.getView().findViewById(R.id.input_url_history)).getCount());
        // The clear icon empties the list and hides clearLayout, and the next line checks that the
        // store is empty too.
        assertEquals(View.GONE, input.clearLayout.getVisibility());
        assertTrue(LitePal.findAll(InputHistory.class).isEmpty());
        // The back control only closes the screen. The tab stays on the url it already had.
        tap(input.mCancel);
        assertNull(input(activity));
        assertFalse(tab.isHidden());
        assertEquals("http://example.org", tab.getUrl());
    }

    @Test
    public void pageShowsProgressFollowsTitleAndUrlAndMovesThroughItsHistory() {
        MainActivity activity = Screens.start();
        BrowserFragment tab = activity.getCurrentBrowserFragment();
        type(activity, "example.org");
        WebView web = webView(tab);
        ProgressBar bar = find(tab.getView(), ProgressBar.class);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A progress report below 100 makes the bar visible and shows that value.
        assertEquals(40, bar.getProgress());
        // The entry is pushed into the shadow's history so that canGoBack and canGoForward reflect
        // both pages.
        shadowOf(web).pushEntryToHistory("http://example.org/");
        page(web, "http://example.org/", "Example Domain");
        // After progress reaches 100 and the page finishes, the bar hides, the address bar shows
        // the finished url, and the tab's stored row and a history row both take the title and
        // url.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("http://example.org/", ((TextView) activity.findViewById(R.id.browser_url)).getText().toString());
        Tab row = LitePal.where("id=?", String.valueOf(tab.getTabId())).findFirst(Tab.class);
        assertEquals("Example Domain", row.getTitle());
        assertEquals("http://example.org/", row.getUrl());
        assertEquals("Example Domain", new HistoryController().queryByUrl("http://example.org/").getTitle());

        // A second page: back press and the back control go back in the page, forward goes forward.
        shadowOf(web).pushEntryToHistory("http://example.org/next");
        page(web, "http://example.org/next", "Next");
        activity.onBackPressed();
        Screens.idle();
        // With page history available, the back press goes back inside the WebView, so goBack runs
        // once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Going back leaves the second page ahead, so the forward control has somewhere to go.
        assertTrue(web.canGoForward());
        tap(activity.findViewById(R.id.browser_forward));
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        tap(activity.findViewById(R.id.browser_back));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_web_container).getVisibility());

        // The tabs control captures the tab's picture for the switcher.
        layout(activity);
        // The window is laid out just before this so the tab view has a size when the tabs control
        // captures its thumbnail.
        tap(activity.findViewById(R.id.browser_tabs));
        assertNotNull(tab.getThumbnail());
        assertNotNull(Screens.shown(activity.getSupportFragmentManager(), TabManageFragment.class));
    }

    @Test
    public void shortcutGridOpensAddsAndDeletesSites() {
        MainActivity activity = Screens.start();
        BrowserFragment tab = activity.getCurrentBrowserFragment();
        GridView grid = tab.getView().findViewById(R.id.browser_site_grid);
        clickItem(grid, indexOf(grid, "Twitter"));
        // The Twitter tile loads its url in the tab, and the home control then brings the grid
        // back.
        assertEquals("https://twitter.com", shadowOf(webView(tab)).getLastLoadedUrl());
        tap(activity.findViewById(R.id.browser_home));
        assertEquals(View.VISIBLE, grid.getVisibility());

        // The add tile: the saved site goes before it, and the hidden page's favicon is stored on it.
        clickItem(grid, indexOf(grid, "Add"));
        addShortcut(activity, "Example", "example.org");
        assertNull(Screens.shown(tab.getChildFragmentManager(), ShortcutFragment.class));
        // The new site is placed just before the Add tile, which stays last.
        assertEquals(grid.getCount() - 2, indexOf(grid, "Example"));
        assertEquals(grid.getCount() - 1, indexOf(grid, "Add"));
        WebView hidden = find(activity.findViewById(R.id.hidden_webview), WebView.class);
        assertEquals("http://example.org", shadowOf(hidden).getLastLoadedUrl());
        // The hidden WebView loads the new site only to get its favicon. The icon it reports, 7 by
        // 7 pixels here, is stored on the shortcut as PNG bytes, so decoding it gives width 7.
        shadowOf(hidden).getWebChromeClient().onReceivedIcon(hidden, Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888));
        Shortcut stored = new ShortcutController(activity).queryByUrl("http://example.org");
        assertEquals(7, Utils.bytesToBitmap(stored.getIcon()).getWidth());

        // A long press shows the delete badges; a badge removes that site from grid and store.
        View first = layout(grid, 0);
        // The grid's long-click listener is called directly, using the laid-out first row.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        Screens.idle();
        int row = indexOf(grid, "Example");
        // The grid is laid out again so the row view reflects edit mode and its delete badge is
        // visible.
        View badge = layout(grid, row).findViewById(R.id.delete_site);
        assertEquals(View.VISIBLE, badge.getVisibility());
        tap(badge);
        // indexOf returns -1 when no tile has that title, so the site is gone from the grid.
        assertEquals(-1, indexOf(grid, "Example"));
        assertNull(new ShortcutController(activity).queryByUrl("http://example.org"));
    }

    @Test
    public void specialShortcutKeysAct() {
        MainActivity activity = Screens.start();
        GridView grid = activity.getCurrentBrowserFragment().getView().findViewById(R.id.browser_site_grid);
        clickItem(grid, indexOf(grid, "Status Saver"));
        // The Status Saver tile starts the Whattsapp_Status activity.
        assertEquals(Whattsapp_Status.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickItem(grid, indexOf(grid, "How to Download"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.how_to_download_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        clickItem(grid, indexOf(grid, "Rate Us"));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // Rate Us opens a market details link built from the app's package name.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        clickItem(grid, indexOf(grid, "Share"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps an ACTION_SEND intent inside a chooser intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        clickItem(grid, indexOf(grid, "Downloads"));
        assertNotNull(Screens.shown(activity.getSupportFragmentManager(), Downloads.class));
    }

    @Test
    public void nightIncognitoAndNoPictureChangeTheTab() {
        MainActivity activity = Screens.start();
        BrowserFragment tab = activity.getCurrentBrowserFragment();
        type(activity, "example.org");
        android.webkit.WebSettings settings = webView(tab).getSettings();
        View topBar = activity.findViewById(R.id.browser_top_bar);
        // Each send toggles night mode. It sets the top bar colour and the WebView's force-dark
        // mode, and the second send switches both back.
        Screens.send(activity, "switch_night_mode");
        assertEquals(color(activity, R.color.common_top_bar_bg_night), ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(android.webkit.WebSettings.FORCE_DARK_ON, settings.getForceDark());
        Screens.send(activity, "switch_night_mode");
        assertEquals(color(activity, R.color.colorPrimary), ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(android.webkit.WebSettings.FORCE_DARK_OFF, settings.getForceDark());

        Screens.send(activity, "switch_incognito_mode");
        // Incognito uses the night sub-page background, shows the incognito hint in the address
        // bar and turns DOM storage off.
        assertEquals(color(activity, R.color.sub_page_main_bg_night), ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(activity.getString(R.string.incognito), ((TextView) activity.findViewById(R.id.browser_url)).getHint().toString());
        assertFalse(settings.getDomStorageEnabled());

        // commit writes the preference synchronously, so it is already stored when the
        // upgrade_browser_setting broadcast re-reads the settings.
        prefs(activity).edit().putBoolean(activity.getString(R.string.pref_key_no_picture), true).commit();
        Screens.send(activity, "upgrade_browser_setting");
        assertTrue(settings.getBlockNetworkImage());
    }

    @Test
    public void textWithADotOrAnAboutPageLoadsOtherTextSearchesTheStoredEngine() {
        MainActivity activity = Screens.start();
        BrowserFragment tab = activity.getCurrentBrowserFragment();
        // An about: page is loaded exactly as typed.
        type(activity, "about:blank");
        assertEquals("about:blank", tab.getUrl());
        type(activity, "kittens");
        // Text with no dot is searched, and Google is the engine when none is stored.
        assertEquals("https://www.google.com/search?q=kittens&source=lnms&tbm=vid&sa=", tab.getUrl());
        type(activity, "cats & dogs #1");
        // The query is percent-encoded: a space becomes %20 rather than +, & becomes %26 and #
        // becomes %23.
        assertEquals("https://www.google.com/search?q=cats%20%26%20dogs%20%231&source=lnms&tbm=vid&sa=", tab.getUrl());
        // Settings stores the engine's title under pref_key_search_engine.
        prefs(activity).edit().putString(activity.getString(R.string.pref_key_search_engine), "DuckDuckGo").commit();
        type(activity, "kittens");
        assertEquals("https://duckduckgo.com/?q=kittens&source=lnms&tbm=vid&sa=", tab.getUrl());
        // The same entry typed twice is kept once.
        type(activity, "about:blank");
        // There are four rows: about:blank and three different search URLs. The Google and
        // DuckDuckGo kittens searches are different URLs, and the second about:blank adds no row.
        assertEquals(4, LitePal.findAll(InputHistory.class).size());
    }

    @Test
    public void historyKeepsOneRowPerUrlAndNothingWhileIncognito() {
        MainActivity activity = Screens.start();
        BrowserFragment tab = activity.getCurrentBrowserFragment();
        type(activity, "example.org");
        WebView web = webView(tab);
        page(web, "http://example.org/", "First");
        page(web, "http://example.org/", "Second");
        // Loading the same url twice leaves one history row, and it keeps the latest title.
        assertEquals(1, LitePal.where("url=?", "http://example.org/").find(History.class).size());
        assertEquals("Second", new HistoryController().queryByUrl("http://example.org/").getTitle());

        Screens.send(activity, "switch_incognito_mode");
        page(web, "http://example.org/private", "Private");
        // In incognito no history row is written, but the tab's stored row still picks up the page
        // title.
        assertNull(new HistoryController().queryByUrl("http://example.org/private"));
        assertEquals("Private", LitePal.where("id=?", String.valueOf(tab.getTabId())).findFirst(Tab.class).getTitle());
    }

    @Test
    public void shortcutDialogRefusesEmptyFieldsAndDuplicateUrls() {
        MainActivity activity = Screens.start();
        GridView grid = activity.getCurrentBrowserFragment().getView().findViewById(R.id.browser_site_grid);
        int count = grid.getCount();
        clickItem(grid, indexOf(grid, "Add"));
        // With both fields empty, each layout shows its required error, a toast appears, and the
        // dialog stays open.
        ShortcutFragment dialog = addShortcut(activity, "", "");
        assertEquals(activity.getString(R.string.name_required), ((TextInputLayout) dialog.getView().findViewById(R.id.edt_name_layout)).getError());
        assertEquals(activity.getString(R.string.url_required), ((TextInputLayout) dialog.getView().findViewById(R.id.edt_url_layout)).getError());
        assertEquals("Name and Url is required", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        addShortcut(activity, "Twitter again", "https://twitter.com");
        assertEquals(activity.getString(R.string.shortcut_added), ShadowToast.getTextOfLatestToast());
        // A URL that already exists as a shortcut adds no tile and no store row, even though the
        // shortcut_added toast is shown.
        assertEquals(count, grid.getCount());
        assertEquals(1, LitePal.where("url=?", "https://twitter.com").find(Shortcut.class).size());
    }

    // ---- helpers ----

    /** Taps the address bar, types text and taps search. */
    private static void type(MainActivity activity, String text) {
        tap(activity.findViewById(R.id.browser_url));
        InputUrlFragment input = input(activity);
        input.mEdtUrl.setText(text);
        // Tapping search submits the typed text to the tab, which loads it or searches for it.
        tap(input.mSearch);
    }

    /** Fills the shown ShortcutFragment and taps confirm. */
    private static ShortcutFragment addShortcut(MainActivity activity, String name, String url) {
        ShortcutFragment dialog = Screens.shown(activity.getSupportFragmentManager(), ShortcutFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.edt_site_name)).setText(name);
        ((EditText) dialog.getView().findViewById(R.id.edt_site_url)).setText(url);
        tap(dialog.getView().findViewById(R.id.confirm));
        return dialog;
    }

    private static InputUrlFragment input(MainActivity activity) {
        return Screens.shown(activity.getSupportFragmentManager(), InputUrlFragment.class);
    }

    private static WebView webView(BrowserFragment tab) {
        return tab.getAgentWeb().getWebCreator().getWebView();
    }

    /** Delivers a page load as the web view reports it: started, title, progress done, finished. */
    private static void page(WebView web, String url, String title) {
        // The callbacks are fed in the order a real load reports them, so the progress bar, title
        // and stored rows update as they would for a real page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        client.onPageStarted(web, url, null);
        chrome.onReceivedTitle(web, title);
        chrome.onProgressChanged(web, 100);
        client.onPageFinished(web, url);
        Screens.idle();
    }

    private static void tap(View view) {
        // performClick returns true only when a click listener is attached, so a control with no
        // handler fails here.
        assertTrue(view.performClick());
        Screens.idle();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The row view is laid out first so the item click listener receives a real view for that
        // position.
        list.performItemClick(layout(list, position), position, list.getItemIdAtPosition(position));
        Screens.idle();
    }

    /** Lays out the window holding list and returns the row view at position. */
    private static View layout(AdapterView<?> list, int position) {
        measure(list.getRootView());
        // Child indexes count from the first visible row, so a row outside the laid-out area comes
        // back null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layout(MainActivity activity) {
        measure(activity.getWindow().getDecorView());
    }

    private static void measure(View root) {
        // Exact 1080 by 1920 specs give every view a fixed size, so grid and list rows are created
        // for the clicks and lookups that follow.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static int indexOf(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Every grid item is cast to Shortcut, so this only works on the shortcut grid.
            if (title.equals(((Shortcut) grid.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // A depth-first search in child order that checks the root first and returns the first
        // view of the given type, or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int color(Context context, int id) {
        return context.getResources().getColor(id);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        // This is the same preference file Utils.isNightMode reads, so values written here are
        // what the app sees.
        return context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }
}
