/*
 * Robolectric tests that open the browser's bottom menu, tap one of its grid items, and check what
 * results: LitePal rows, toasts, view colours and icons, started intents, and shared preferences.
 * Each test starts a fresh MainActivity through Screens.start. The helper menu() must open the
 * sheet before tap() can click a grid position. The click flow runs in this order: click, idle the
 * main looper, then assert, so that fragment transactions and dialog dismissals have finished
 * before anything is read. The settings tests reach their screen through the same menu path and
 * then click the rows inside SettingsFragment.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.browser.lightweight.securebrowser.fragments.BottomDialogFragment;
import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.fragments.ClearDataFragment;
import app.browser.lightweight.securebrowser.fragments.DialogCheckListFragment;
import app.browser.lightweight.securebrowser.fragments.Downloads;
import app.browser.lightweight.securebrowser.fragments.SettingsFragment;
import app.browser.lightweight.securebrowser.utils.Bookmark;
import app.browser.lightweight.securebrowser.utils.History;
import app.browser.lightweight.securebrowser.utils.InputHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 8: the bottom menu (BottomDialogFragment), settings and clear data. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Adapter positions of the bottom menu grid items, used by tap() to click and by icon() to
     * read a row's image.
     */
    private static final int ADD_BOOKMARK = 0, BOOKMARKS = 1, DOWNLOADS = 2, SETTINGS = 3, NIGHT = 4,
            INCOGNITO = 5, SHARE = 6, QUIT = 7;

    @Test
    public void addBookmarkSkipsBlankPagesAndRefusesADuplicate() {
        // On the start page the first tap must neither store a bookmark nor show a toast; the same
        // holds after loading about:blank with an empty title.
        MainActivity activity = Screens.start();
        tap(menu(activity), ADD_BOOKMARK);
        TabsTest.load(activity.getCurrentBrowserFragment(), "about:blank", "");
        tap(menu(activity), ADD_BOOKMARK);
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
        assertNull(ShadowToast.getLatestToast());

        // Once a real page is loaded, the first tap stores it and the second tap only warns, so
        // exactly one row remains with this page's title and URL.
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        tap(menu(activity), ADD_BOOKMARK);
        assertEquals(activity.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());
        tap(menu(activity), ADD_BOOKMARK);
        assertEquals(activity.getString(R.string.bookmark_existed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.findAll(Bookmark.class).size());
        assertEquals("Page A", LitePal.findAll(Bookmark.class).get(0).getTitle());
        assertEquals("https://example.com/a", LitePal.findAll(Bookmark.class).get(0).getUrl());
        // Adding a bookmark also dismisses the sheet, so no fragment tagged "dialog" remains.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void downloadsAsksForStoragePermissionFirst() {
        MainActivity activity = Screens.start();
        // The request made at start-up is captured first, so that assertNotSame proves the tap
        // issued a new request instead of leaving the old one as the latest.
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        GridView grid = menu(activity);
        tap(grid, DOWNLOADS);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(atStart, asked);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Without the permission, the Downloads screen must not open.
        assertNull(TabsTest.shown(activity, Downloads.class));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Taps the same grid again without reopening the menu; now that both storage permissions
        // are granted, Downloads is shown.
        tap(grid, DOWNLOADS);
        assertNotNull(TabsTest.shown(activity, Downloads.class));
    }

    @Test
    public void nightModeSwitchesTheColoursAndBack() {
        MainActivity activity = Screens.start();
        // Fetched once and kept, so the same view's background can be checked after night mode is
        // turned on and again after it is turned off.
        View topBar = activity.getCurrentBrowserFragment().getView().findViewById(R.id.browser_top_bar);
        tap(menu(activity), NIGHT);
        assertEquals(activity.getColor(R.color.common_top_bar_bg_night), ((ColorDrawable) topBar.getBackground()).getColor());
        GridView grid = menu(activity);
        // The menu is reopened so its rows are rebuilt from the new state: the night icon shows
        // the on variant and the add-bookmark icon shows its white variant.
        assertEquals(R.drawable.ic_bt_night_on, icon(grid, NIGHT));
        assertEquals(R.drawable.bt_bookmark_white, icon(grid, ADD_BOOKMARK));
        tap(grid, SETTINGS);
        // Night mode also reaches screens opened later, here the settings top bar.
        View settingsBar = TabsTest.shown(activity, SettingsFragment.class).getView()
                .findViewById(R.id.common_top_bar_layout);
        assertEquals(activity.getColor(R.color.common_top_bar_bg_night), ((ColorDrawable) settingsBar.getBackground()).getColor());
        // Closes settings and idles so the pop finishes before the menu is opened again from the
        // browser tab.
        activity.onBackPressed();
        Screens.idle();

        tap(menu(activity), NIGHT);
        assertEquals(activity.getColor(R.color.colorPrimary), ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(R.drawable.ic_bt_night, icon(menu(activity), NIGHT));
    }

    @Test
    public void incognitoTurnsItsIconOnAndStopsRecordingPages() {
        MainActivity activity = Screens.start();
        BrowserFragment tab = activity.getCurrentBrowserFragment();
        TabsTest.load(tab, "https://example.com/a", "Page A");
        // Loading a page normally records one History row; this is the baseline for the counts
        // below.
        assertEquals(1, LitePal.findAll(History.class).size());

        tap(menu(activity), INCOGNITO);
        assertEquals(R.drawable.ic_bt_incognito_on, icon(menu(activity), INCOGNITO));
        TabsTest.load(tab, "https://example.com/b", "Page B");
        // While incognito is on, loading another page adds no History row, and DOM storage is off
        // in the tab's WebView.
        assertEquals(1, LitePal.findAll(History.class).size());
        assertFalse(tab.getAgentWeb().getWebCreator().getWebView().getSettings().getDomStorageEnabled());

        tap(menu(activity), INCOGNITO);
        assertEquals(R.drawable.ic_bt_incognito, icon(menu(activity), INCOGNITO));
        TabsTest.load(tab, "https://example.com/c", "Page C");
        // After incognito is turned off, recording resumes, so the count rises from 1 to 2.
        assertEquals(2, LitePal.findAll(History.class).size());
    }

    @Test
    public void shareSendsThePageUrlOrTheAppLinkFromABlankTab() {
        MainActivity activity = Screens.start();
        // From a blank tab, the shared text ends with the store link for this app's package id.
        tap(menu(activity), SHARE);
        assertTrue(sharedText(activity).endsWith(
                "https://play.google.com/store/apps/details?id=app.browser.lightweight.securebrowser"));

        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        tap(menu(activity), SHARE);
        // With a page loaded, the text is exactly the page URL and nothing else.
        assertEquals("https://example.com/a", sharedText(activity));
    }

    @Test
    public void quitFinishesTheApp() {
        MainActivity activity = Screens.start();
        tap(menu(activity), QUIT);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchEngineAndUserAgentChoicesAreStoredAndShown() {
        MainActivity activity = Screens.start();
        View settings = openSettings(activity);
        TextView engine = settings.findViewById(R.id.cur_search_engine);
        // Google is the shown default before any choice is stored.
        assertEquals("Google", engine.getText().toString());

        settings.findViewById(R.id.search_engine_layout).performClick();
        Screens.idle();
        ListView choices = checkList(activity);
        // The engine list has six entries, and row 0 (the default) starts ticked.
        assertEquals(6, choices.getAdapter().getCount());
        assertTrue(((CheckBox) row(choices, 0).findViewById(R.id.check_item_checkbox)).isChecked());
        // Clicks row 1, passing 1 as both position and id; the label and the stored preference
        // then both read Bing, and the dialog is dismissed.
        choices.performItemClick(row(choices, 1), 1, 1);
        Screens.idle();
        assertEquals("Bing", engine.getText().toString());
        assertEquals("Bing", prefs(activity).getString(activity.getString(R.string.pref_key_search_engine), null));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("check_list_dialog"));

        // The user-agent list uses the same check-list dialog and tag, so checkList() finds it
        // after this click.
        settings.findViewById(R.id.user_agent_layout).performClick();
        Screens.idle();
        choices = checkList(activity);
        choices.performItemClick(row(choices, 1), 1, 1);
        Screens.idle();
        assertEquals("iPhone", ((TextView) settings.findViewById(R.id.cur_user_agent)).getText().toString());
        assertEquals("iPhone", prefs(activity).getString(activity.getString(R.string.pref_key_user_agent), null));

        // Reopening the engine list shows row 1 ticked, so the tick comes from the stored choice
        // and not from the default.
        settings.findViewById(R.id.search_engine_layout).performClick();
        Screens.idle();
        assertTrue(((CheckBox) row(checkList(activity), 1).findViewById(R.id.check_item_checkbox)).isChecked());
    }

    @Test
    public void noPictureSwitchBlocksImagesInEveryOpenTab() {
        MainActivity activity = Screens.start();
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        // A second tab is added through the host action, so the switch must reach both tabs and
        // not just the current one.
        Screens.send(activity, "add_browser_fragment");
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/b", "Page B");

        ((Switch) openSettings(activity).findViewById(R.id.no_picture_switch)).performClick();
        Screens.idle();
        // Every open tab's WebView must block network images after a single toggle.
        for (BrowserFragment tab : activity.getBrowserFragmentList()) {
            assertTrue(tab.getAgentWeb().getWebCreator().getWebView().getSettings().getBlockNetworkImage());
        }
    }

    @Test
    public void clearDataAsksForOneItemThenRemovesTheTickedHistoryAndCookies() {
        MainActivity activity = Screens.start();
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        // Passing true stores the typed address as one InputHistory row, which the clear step must
        // later remove.
        activity.getCurrentBrowserFragment().goUrl("example.com/typed", true);
        CookieManager.getInstance().setCookie("https://example.com", "id=1");
        assertEquals(1, LitePal.findAll(InputHistory.class).size());

        openSettings(activity).findViewById(R.id.clear_data_layout).performClick();
        Screens.idle();
        View clear = TabsTest.shown(activity, ClearDataFragment.class).getView();
        // Clicking clear with nothing ticked only shows the warning toast; the history row and the
        // cookie stay.
        clear.findViewById(R.id.clear_history).performClick();
        assertEquals(activity.getString(R.string.you_need_check_one_item), ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.findAll(History.class).size());
        assertEquals("id=1", CookieManager.getInstance().getCookie("https://example.com"));

        ((CheckBox) clear.findViewById(R.id.checkbox_clear_history)).performClick();
        ((CheckBox) clear.findViewById(R.id.checkbox_clear_cookies)).performClick();
        ((CheckBox) clear.findViewById(R.id.checkbox_clear_cache)).performClick();
        // With history, cookies and cache ticked, clear removes both History and InputHistory rows
        // and the example.com cookie, and shows the success toast.
        clear.findViewById(R.id.clear_history).performClick();
        Screens.idle();
        assertEquals(activity.getString(R.string.clear_history_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LitePal.findAll(History.class).size());
        assertEquals(0, LitePal.findAll(InputHistory.class).size());
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
    }

    @Test
    public void feedbackStartsAMailIntentOnlyWhenAnAppTakesMailto() {
        MainActivity activity = Screens.start();
        View feedback = openSettings(activity).findViewById(R.id.feedback_layout);
        // Drains every started activity queued so far, so the next check sees only what the
        // feedback click starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the start-up permission request
        }
        feedback.performClick();
        // No app is registered for mailto, so the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers a compose activity whose filter accepts ACTION_SENDTO with the default
        // category and the mailto scheme, so the package manager can resolve the feedback intent.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        feedback.performClick();
        // Now exactly a SENDTO intent with mailto data is started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto", started.getData().getScheme());
    }

    /**
     * Clicks the tab's menu button, idles so the dialog fragment tagged "dialog" is committed and
     * shown, and returns the grid inside its dialog; package-visible so other tests can reuse it.
     */
    static GridView menu(MainActivity activity) {
        activity.getCurrentBrowserFragment().getView().findViewById(R.id.browser_menu).performClick();
        Screens.idle();
        BottomDialogFragment sheet = (BottomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return sheet.getDialog().findViewById(R.id.bt_menu_grid);
    }

    /**
     * performItemClick needs a row view, so one is built fresh from the adapter; the position
     * doubles as the id. Idling afterwards lets the item's action finish.
     */
    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Screens.idle();
    }

    /**
     * Builds a fresh row so it reflects the current state, then reads the drawable resource id
     * recorded by Robolectric's shadow.
     */
    private static int icon(GridView grid, int position) {
        ImageView icon = grid.getAdapter().getView(position, null, grid).findViewById(R.id.bt_menu_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Consumes the next started intent, which must be a chooser wrapping an ACTION_SEND, and
     * returns that inner intent's text extra.
     */
    private static String sharedText(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Opens settings through the menu and returns the shown SettingsFragment's root view.
     */
    private static View openSettings(MainActivity activity) {
        tap(menu(activity), SETTINGS);
        return TabsTest.shown(activity, SettingsFragment.class).getView();
    }

    /**
     * Looks up the dialog by its "check_list_dialog" tag; this is only valid after a settings row
     * click has been idled.
     */
    private static ListView checkList(MainActivity activity) {
        DialogCheckListFragment dialog = (DialogCheckListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("check_list_dialog");
        return dialog.getView().findViewById(R.id.check_list);
    }

    /**
     * A fresh row view for position, built by the adapter with no view to recycle.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the app's own preference file, whose name comes from a string resource, in private
     * mode.
     */
    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }
}
