/*
 * Robolectric tests that drive the tab switcher through its real controls. Each test checks that
 * three records agree: the activity's list of browser fragments and current index, the fragment
 * the fragment manager shows, and the LitePal Tab rows. A test starts the app with Screens.start
 * and opens the switcher with the browser tab's tabs button. It then taps add, trash, back, remove
 * or a card, calling Screens.idle after each tap before it asserts. Rows are read only after a
 * forced 1080x1920 measure and layout, and the current card is recognised by a background built
 * from shape_corner_blue.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.fragments.TabManageFragment;
import app.browser.lightweight.securebrowser.utils.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 5: the tab switcher, opened with the browser tab's tabs button. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void switcherShowsOneCardPerTabAndAddOpensABlankCurrentTab() {
        MainActivity activity = Screens.start();
        BrowserFragment first = activity.getCurrentBrowserFragment();
        // The load gives the first tab a title, so its card can be told apart from the "New tab"
        // card that an added tab shows.
        load(first, "https://example.com/a", "Page A");
        RecyclerView list = openSwitcher(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = card(activity, list, 0);
        assertEquals("Page A", title(card));
        // The card's ImageView must hold the tab's own thumbnail bitmap, which assertSame checks
        // by identity and not by equal content.
        assertNotNull(first.getThumbnail());
        assertSame(first.getThumbnail(),
                ((BitmapDrawable) ((ImageView) card.findViewById(R.id.tab_item_thumbnail)).getDrawable()).getBitmap());
        assertTrue(marked(card));

        // Add closes the switcher and shows a new blank fragment. The new fragment is appended at
        // index 1 and made current, and it gets its own Tab row, which makes two rows.
        click(list, R.id.tabs_add);
        assertNull(shown(activity, TabManageFragment.class));
        BrowserFragment added = shown(activity, BrowserFragment.class);
        assertSame(activity.getBrowserFragmentList().get(1), added);
        assertSame(added, activity.getCurrentBrowserFragment());
        assertEquals("", added.getUrl());
        assertEquals(2, LitePal.findAll(Tab.class).size());

        // The switcher is reopened to see that the mark has moved from card 0 to the new card 1.
        list = openSwitcher(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(marked(card(activity, list, 0)));
        assertEquals("New tab", title(card(activity, list, 1)));
        assertTrue(marked(card(activity, list, 1)));
    }

    @Test
    public void addShowsTheLimitToastAtTwentyTabs() {
        MainActivity activity = Screens.start();
        // Tabs are added through the same buttons a user taps until there are 20, which takes 19
        // adds from the single starting tab.
        while (activity.getBrowserFragmentList().size() < 20) {
            activity.getCurrentBrowserFragment().getView().findViewById(R.id.browser_tabs).performClick();
            Screens.idle();
            shown(activity, TabManageFragment.class).getView().findViewById(R.id.tabs_add).performClick();
            Screens.idle();
        }
        // One add past the limit is refused with a toast. The list, the rows and the open switcher
        // all stay as they were.
        click(openSwitcher(activity), R.id.tabs_add);
        assertEquals("tabs limit 20", ShadowToast.getTextOfLatestToast());
        assertEquals(20, activity.getBrowserFragmentList().size());
        assertEquals(20, LitePal.findAll(Tab.class).size());
        assertNotNull(shown(activity, TabManageFragment.class));
    }

    @Test
    public void tappingACardShowsThatTabAndTheNextStartOpensIt() {
        MainActivity activity = Screens.start();
        load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        click(openSwitcher(activity), R.id.tabs_add);
        load(activity.getCurrentBrowserFragment(), "https://example.com/b", "Page B");
        // Tapping card i closes the switcher and shows fragment i. The loop ends on card 1, so
        // index 1 is the last tab chosen.
        for (int i = 0; i < 2; i++) {
            card(activity, openSwitcher(activity), i).performClick();
            Screens.idle();
            assertNull(shown(activity, TabManageFragment.class));
            assertSame(activity.getBrowserFragmentList().get(i), shown(activity, BrowserFragment.class));
        }
        // A second start must reopen the tab chosen last, with its URL.
        MainActivity next = Screens.start();
        assertEquals(1, next.getCurBrowserIndex());
        assertEquals("https://example.com/b", shown(next, BrowserFragment.class).getUrl());
    }

    @Test
    public void removeClosesThatTabAndDeletesItsRow() {
        MainActivity activity = Screens.start();
        // Two adds give three tabs, with the third current at index 2.
        click(openSwitcher(activity), R.id.tabs_add);
        click(openSwitcher(activity), R.id.tabs_add);
        BrowserFragment first = activity.getBrowserFragmentList().get(0);
        BrowserFragment current = activity.getCurrentBrowserFragment();
        RecyclerView list = openSwitcher(activity);
        // Removing a card that is not current leaves the switcher open and shrinks the same list
        // in place.
        remove(activity, list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, activity.getBrowserFragmentList().size());
        // The removed fragment is detached from the fragment manager.
        assertFalse(first.isAdded());
        List<Tab> rows = LitePal.findAll(Tab.class);
        assertEquals(2, rows.size());
        for (Tab tab : rows) {
            assertFalse(tab.getId() == first.getTabId());
        }
        assertSame(current, activity.getCurrentBrowserFragment());
        // The current tab slides from index 2 to 1, so the mark is now on card 1.
        assertTrue(marked(card(activity, list, 1)));
    }

    @Test
    public void removingTheLastTabOrTrashLeavesOneBlankTab() {
        MainActivity activity = Screens.start();
        load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        // Removing the only tab leaves a fresh blank tab in its place.
        remove(activity, openSwitcher(activity), 0);
        assertBlankTabOnly(activity);

        click(openSwitcher(activity), R.id.tabs_add);
        load(activity.getCurrentBrowserFragment(), "https://example.com/b", "Page B");
        // Trash closes every tab (two here) and also ends with one blank tab.
        click(openSwitcher(activity), R.id.tabs_trash);
        assertBlankTabOnly(activity);
    }

    @Test
    public void backAndTheBackControlCloseTheSwitcher() {
        MainActivity activity = Screens.start();
        click(openSwitcher(activity), R.id.tabs_add);
        BrowserFragment current = activity.getCurrentBrowserFragment();
        click(openSwitcher(activity), R.id.tabs_back);
        assertNull(shown(activity, TabManageFragment.class));
        assertSame(current, shown(activity, BrowserFragment.class));

        openSwitcher(activity);
        // The system back press must close the switcher just as the tabs_back control does.
        activity.onBackPressed();
        Screens.idle();
        assertNull(shown(activity, TabManageFragment.class));
        assertSame(current, shown(activity, BrowserFragment.class));
    }

    /** TabManageFragment's remove branch: the current tab stays current, or the last one takes over. */
    @Test
    public void removeKeepsTheCurrentIndexOnTheCurrentTab() {
        MainActivity activity = Screens.start();
        for (int i = 0; i < 4; i++) {
            click(openSwitcher(activity), R.id.tabs_add);
        }
        // A copy is taken because each remove shrinks the activity's own list.
        List<BrowserFragment> tabs = new ArrayList<>(activity.getBrowserFragmentList());
        card(activity, openSwitcher(activity), 2).performClick();
        Screens.idle();
        // The five tabs are t0 to t4 with t2 current. Removing 4 keeps the index at 2, removing 1
        // moves it to 1, and removing 0 moves it to 0. Removing t2 itself leaves [t3], so t3
        // becomes current at 0.
        RecyclerView list = openSwitcher(activity);

        remove(activity, list, 4);      // one after the current tab
        assertCurrent(activity, list, 2, tabs.get(2));
        remove(activity, list, 1);      // one before it
        assertCurrent(activity, list, 1, tabs.get(2));
        remove(activity, list, 0);      // the first
        assertCurrent(activity, list, 0, tabs.get(2));
        remove(activity, list, 0);      // the current tab itself: the last tab becomes current
        assertCurrent(activity, list, 0, tabs.get(3));
    }

    /**
     * The in-memory index, the current fragment, the saved index in shared preferences and the
     * marked card must all point at the same tab. A default of -1 makes a missing preference fail.
     */
    private static void assertCurrent(MainActivity activity, RecyclerView list, int index, BrowserFragment tab) {
        assertEquals(index, activity.getCurBrowserIndex());
        assertSame(tab, activity.getCurrentBrowserFragment());
        assertEquals(index, activity.getSharedPreferences(activity.getString(R.string.pref_file_name), Context.MODE_PRIVATE)
                .getInt(activity.getString(R.string.pref_key_current_tab), -1));
        assertTrue(marked(card(activity, list, index)));
    }

    /**
     * Exactly one tab must exist, shown and current with an empty URL and with the switcher
     * closed. Its single Tab row must carry the same id and an empty URL.
     */
    private static void assertBlankTabOnly(MainActivity activity) {
        assertEquals(1, activity.getBrowserFragmentList().size());
        BrowserFragment shown = shown(activity, BrowserFragment.class);
        assertSame(activity.getCurrentBrowserFragment(), shown);
        assertEquals("", shown.getUrl());
        assertNull(shown(activity, TabManageFragment.class));
        List<Tab> rows = LitePal.findAll(Tab.class);
        assertEquals(1, rows.size());
        assertEquals(shown.getTabId(), rows.get(0).getId());
        assertEquals("", rows.get(0).getUrl());
    }

    /** Delivers a page load and its title the way the web view reports them. */
    static void load(BrowserFragment tab, String url, String title) {
        // Robolectric's WebView fetches nothing, so the client callbacks are invoked by hand in
        // the order a real load reports them: started, title, finished.
        tab.goUrl(url, false);
        WebView web = tab.getAgentWeb().getWebCreator().getWebView();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Screens.idle();
    }

    static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        return Screens.shown(activity.getSupportFragmentManager(), type);
    }

    /**
     * The window is laid out before the tap so the browser view has a size. It is laid out again
     * after the tap so the switcher's list has bound rows when returned.
     */
    private static RecyclerView openSwitcher(MainActivity activity) {
        layout(activity);
        activity.getCurrentBrowserFragment().getView().findViewById(R.id.browser_tabs).performClick();
        Screens.idle();
        layout(activity);
        return shown(activity, TabManageFragment.class).getView().findViewById(R.id.tab_list);
    }

    private static void click(RecyclerView list, int control) {
        ((View) list.getParent()).findViewById(control).performClick();
        Screens.idle();
    }

    private static void remove(MainActivity activity, RecyclerView list, int position) {
        card(activity, list, position).findViewById(R.id.tab_item_remove).performClick();
        Screens.idle();
    }

    /** The laid-out row of a list at position. */
    static View card(MainActivity activity, RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so the list
        // scrolls to the position and is laid out first.
        list.scrollToPosition(position);
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.tab_item_title)).getText().toString();
    }

    private static boolean marked(View card) {
        // Robolectric records the resource id each drawable was inflated from, which tells the
        // marked background apart.
        return shadowOf(card.getBackground()).getCreatedFromResId() == R.drawable.shape_corner_blue;
    }

    static void layout(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
