/*
 * Robolectric tests that drive the bookmark and history screen through MainActivity. Loading a
 * page records a visit, menu item 0 bookmarks the current page, and menu item 1 opens the screen
 * with its history and bookmark tabs. History rows are grouped under yyyy-MM-dd day titles, newest
 * first. visitOverThreeDays pins visit times around the fixed noon so those titles are
 * predictable, and texts reads either the section title or the bookmark title of each row. The
 * helpers open the screen, switch tabs, tick checkboxes and answer the delete dialog, and each one
 * runs the main looper afterwards so the UI has settled before the next assertion.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.fragments.BookmarkFragment;
import app.browser.lightweight.securebrowser.fragments.BookmarkHistoryFragment;
import app.browser.lightweight.securebrowser.fragments.EditBookmark;
import app.browser.lightweight.securebrowser.fragments.HistoryFragment;
import app.browser.lightweight.securebrowser.utils.Bookmark;
import app.browser.lightweight.securebrowser.utils.History;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** Job 7: bookmarks and history, opened from the bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    /**
     * One day in milliseconds, 86,400,000. The L suffix keeps the arithmetic in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Noon of a fixed day, so the day titles do not depend on when the test runs. */
    private static final long NOON = new GregorianCalendar(2024, Calendar.MARCH, 15, 12, 0).getTimeInMillis();

    @Test
    public void historyListsVisitedPagesUnderOneTitlePerDayNewestFirst() {
        MainActivity activity = Screens.start();
        visitOverThreeDays(activity);
        RecyclerView list = openList(activity, 0);
        // Day titles run newest first and each is followed by its own pages, also newest first. D
        // was visited a minute after C on the same day, so D comes before C.
        assertEquals(Arrays.asList(day(0), "Page D", "Page C", day(1), "Page B", day(2), "Page A"), texts(activity, list));
    }

    @Test
    public void tappingAnEntryLoadsItInTheCurrentTabAndClosesTheScreen() {
        MainActivity activity = Screens.start();
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        MenuTest.tap(MenuTest.menu(activity), 0);
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/b", "Page B");

        RecyclerView history = openList(activity, 0);
        // Position 0 is today's title and position 1 is the newer Page B, so position 2 is Page A.
        TabsTest.card(activity, history, 2).performClick();          // [today, Page B, Page A]
        Screens.idle();
        assertNull(TabsTest.shown(activity, BookmarkHistoryFragment.class));
        assertEquals("https://example.com/a", activity.getCurrentBrowserFragment().getUrl());
        // The tap must reach the WebView itself, not just update the fragment's url field, so the
        // shadow's last loaded url is checked too.
        assertEquals("https://example.com/a", shadowOf(activity.getCurrentBrowserFragment().getAgentWeb()
                .getWebCreator().getWebView()).getLastLoadedUrl());

        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/c", "Page C");
        RecyclerView bookmarks = openList(activity, 1);
        assertEquals(Arrays.asList("Page A"), texts(activity, bookmarks));
        // Bookmark rows have no day titles, so Page A is at position 0.
        TabsTest.card(activity, bookmarks, 0).performClick();
        Screens.idle();
        assertNull(TabsTest.shown(activity, BookmarkHistoryFragment.class));
        assertEquals("https://example.com/a", activity.getCurrentBrowserFragment().getUrl());
        // The pages went with the screen.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Closing the screen must also remove its child page fragments from the activity's
            // fragment manager.
            assertFalse(fragment instanceof HistoryFragment || fragment instanceof BookmarkFragment);
        }
    }

    @Test
    public void listsShowEachRowOnceAfterRefreshOrHideAndShow() {
        MainActivity activity = Screens.start();
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        MenuTest.tap(MenuTest.menu(activity), 0);
        RecyclerView list = openList(activity, 0);
        BookmarkHistoryFragment screen = TabsTest.shown(activity, BookmarkHistoryFragment.class);
        // tabFragments index 0 is the history page and index 1 is the bookmark page, matching the
        // tab positions used by selectList.
        HistoryFragment history = (HistoryFragment) screen.tabFragments.get(0);
        // Hiding and then showing the page checks that re-showing it does not append the rows a
        // second time.
        history.getParentFragmentManager().beginTransaction().hide(history).commitNow();
        history.getParentFragmentManager().beginTransaction().show(history).commitNow();
        TabsTest.layout(activity);
        // The two items are today's title and Page A.
        assertEquals(2, history.historyAdapter.getItemCount());

        History visit = new History();
        visit.setTitle("Page B");
        visit.setCreatedAt(new Date());
        // This visit is saved straight to the store without loading a page, so the list only shows
        // it if refreshData re-reads the store.
        visit.save();
        history.refreshData();
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle("Page B");
        bookmark.setCreatedAt(new Date());
        bookmark.save();
        BookmarkFragment bookmarks = (BookmarkFragment) screen.tabFragments.get(1);
        bookmarks.refreshData();
        TabsTest.layout(activity);
        // These rows use new Date(), so the expected title is today's date rather than the fixed
        // noon.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList(today, "Page B", "Page A"), texts(activity, list));
        // The two bookmarks are Page A, added from the menu, and Page B, saved directly. The
        // bookmark list has no title rows.
        assertEquals(2, bookmarks.bookmarkAdapter.getItemCount());

        // Edit icons can be turned on after the rows exist.
        history.historyAdapter.setEditable(true);
        history.historyAdapter.setEditing(true);
        history.historyAdapter.notifyDataSetChanged();
        TabsTest.layout(activity);
        // Card 1 is the Page B row, the first row below today's title.
        assertEquals(View.VISIBLE, TabsTest.card(activity, list, 1).findViewById(R.id.bookmark_edit).getVisibility());
    }

    @Test
    public void afterDeletingTheTickedRowsTheButtonDeletesAllAgain() {
        MainActivity activity = Screens.start();
        for (String name : new String[]{"a", "b"}) {
            TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/" + name, "Page " + name);
            // Each pass adds both a history row and a bookmark. History ends up with one title and
            // two pages, three items in all, and bookmarks with two rows.
            MenuTest.tap(MenuTest.menu(activity), 0);
        }
        // The screen opens once. Inside the loop, selectList only switches tabs, so both pages are
        // checked on the same open screen.
        openList(activity, 0);
        for (int page = 0; page < 2; page++) {
            RecyclerView list = selectList(activity, page);
            // The last row is always a page row and never a day title, because each title comes
            // before its pages.
            int last = list.getAdapter().getItemCount() - 1;
            TabsTest.card(activity, list, last).performLongClick();
            tick(activity, list, last);
            // Only the ticked row is deleted. After that the button reads delete_all again, which
            // shows selection mode has ended, and the second confirm empties the list.
            confirmDelete(list, DialogInterface.BUTTON_POSITIVE);
            TextView button = ((View) list.getParent().getParent()).findViewById(R.id.delete_bookmark);
            assertEquals(activity.getString(R.string.delete_all), button.getText().toString());
            confirmDelete(list, DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void editBookmarkShowsFieldErrorsAndSavesTitleAndUrl() {
        MainActivity activity = Screens.start();
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        MenuTest.tap(MenuTest.menu(activity), 0);
        RecyclerView list = openList(activity, 1);
        // The long press brings up the row's bookmark_edit icon, which the next line clicks.
        TabsTest.card(activity, list, 0).performLongClick();
        TabsTest.card(activity, list, 0).findViewById(R.id.bookmark_edit).performClick();
        Screens.idle();
        // The edit form is added to the bookmark screen's child fragment manager under the tag
        // "edit_bookmark_fragment".
        EditBookmark edit = (EditBookmark) TabsTest.shown(activity, BookmarkHistoryFragment.class)
                .getChildFragmentManager().findFragmentByTag("edit_bookmark_fragment");
        View form = edit.getView();
        assertEquals("Page A", ((TextView) form.findViewById(R.id.edt_site_name)).getText().toString());

        ((TextView) form.findViewById(R.id.edt_site_name)).setText("");
        ((TextView) form.findViewById(R.id.edt_site_url)).setText("");
        // With both fields empty, each field layout shows its required error, a toast appears, and
        // the form stays open.
        form.findViewById(R.id.confirm).performClick();
        Screens.idle();
        assertEquals(activity.getString(R.string.name_required),
                ((TextInputLayout) form.findViewById(R.id.edt_name_layout)).getError().toString());
        assertEquals(activity.getString(R.string.url_required),
                ((TextInputLayout) form.findViewById(R.id.edt_url_layout)).getError().toString());
        assertEquals("Name and Url is required", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isAdded());

        ((TextView) form.findViewById(R.id.edt_site_name)).setText("My A");
        ((TextView) form.findViewById(R.id.edt_site_url)).setText("example.org/mine");
        form.findViewById(R.id.confirm).performClick();
        Screens.idle();
        assertFalse(edit.isAdded());
        assertEquals(Arrays.asList("My A"), texts(activity, list));
        Bookmark saved = LitePal.findAll(Bookmark.class).get(0);
        assertEquals("My A", saved.getTitle());
        assertEquals("http://example.org/mine", saved.getUrl());
    }

    @Test
    public void deleteInSelectionRemovesOnlyTheTickedRowsAndTheirEmptyDayTitles() {
        MainActivity activity = Screens.start();
        visitOverThreeDays(activity);
        RecyclerView list = openList(activity, 0);    // [day 0, D, C, day 1, B, day 2, A]
        View screen = TabsTest.shown(activity, BookmarkHistoryFragment.class).getView();
        TextView title = screen.findViewById(R.id.common_toolbar_title);

        // Row 2 is Page C. The long press enters selection mode with nothing ticked, so the
        // toolbar title reads selected_none and the close control appears.
        TabsTest.card(activity, list, 2).performLongClick();
        Screens.idle();
        assertEquals(activity.getString(R.string.selected_none), title.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.common_close_choose).getVisibility());
        tick(activity, list, 2);
        // Row 4 is Page B. Ticking C and B makes the toolbar title show a count of 2.
        tick(activity, list, 4);
        assertEquals(activity.getString(R.string.selected_num, 2), title.getText().toString());
        confirmDelete(list, DialogInterface.BUTTON_POSITIVE);
        // Deleting B leaves day 1 with no pages, so its title goes too. Day 0 keeps D. The store
        // is left with A and D.
        assertEquals(Arrays.asList(day(0), "Page D", day(2), "Page A"), texts(activity, list));
        assertEquals(2, LitePal.findAll(History.class).size());

        // The list is now [day 0, D, day 2, A], so row 3 is Page A. Deleting it also drops the day
        // 2 title.
        TabsTest.card(activity, list, 3).performLongClick();
        tick(activity, list, 3);
        confirmDelete(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(day(0), "Page D"), texts(activity, list));
        assertEquals("https://example.com/d", LitePal.findAll(History.class).get(0).getUrl());
    }

    @Test
    public void deleteAllEmptiesTheListsOnlyAfterTheConfirmDialog() {
        MainActivity activity = Screens.start();
        TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/a", "Page A");
        MenuTest.tap(MenuTest.menu(activity), 0);
        for (int page = 0; page < 2; page++) {
            RecyclerView list = openList(activity, page);
            // Cancelling leaves the rows in place: two on history (the title and Page A) and one
            // on bookmarks.
            confirmDelete(list, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(page == 0 ? 2 : 1, list.getAdapter().getItemCount());
            confirmDelete(list, DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, list.getAdapter().getItemCount());
            // The page root is two parents above the list, the same view confirmDelete uses to
            // find the delete button. no_item_layout shows once the list is empty.
            View pageView = (View) list.getParent().getParent();
            assertEquals(View.VISIBLE, pageView.findViewById(R.id.no_item_layout).getVisibility());
            // Back closes the screen, so the next pass reopens it through the menu.
            activity.onBackPressed();
            Screens.idle();
        }
        assertEquals(0, LitePal.findAll(History.class).size());
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
    }

    /** Pages A, B, C, D, visited two days before NOON, the day before, and on its day (C, then D). */
    private static void visitOverThreeDays(MainActivity activity) {
        String[] names = {"a", "b", "c", "d"};
        // A is set two days before noon, B one day before, C at noon and D one minute later. C and
        // D share day 0, and D is the newest.
        long[] times = {NOON - 2 * DAY, NOON - DAY, NOON, NOON + 60000};
        for (int i = 0; i < names.length; i++) {
            TabsTest.load(activity.getCurrentBrowserFragment(), "https://example.com/" + names[i],
                    "Page " + names[i].toUpperCase());
            // Loading a page records one History row for its url. The row is found by that url and
            // its time is rewritten so the day grouping is fixed.
            History visit = LitePal.where("url=?", "https://example.com/" + names[i]).findFirst(History.class);
            visit.setCreatedAt(new Date(times[i]));
            visit.save();
        }
    }

    private static RecyclerView openList(MainActivity activity, int page) {
        // Menu item 1 opens the bookmark and history screen.
        MenuTest.tap(MenuTest.menu(activity), 1);
        return selectList(activity, page);
    }

    private static RecyclerView selectList(MainActivity activity, int page) {
        BookmarkHistoryFragment screen = TabsTest.shown(activity, BookmarkHistoryFragment.class);
        ((com.google.android.material.tabs.TabLayout) screen.getView().findViewById(R.id.bookmark_tab))
                .getTabAt(page).select();
        Screens.idle();
        // Selecting the tab, running the looper and laying out the window makes sure the chosen
        // page has a view and rows before its list is returned.
        TabsTest.layout(activity);
        return screen.tabFragments.get(page).getView().findViewById(R.id.bookmark_list);
    }

    private static void tick(MainActivity activity, RecyclerView list, int position) {
        TabsTest.card(activity, list, position).findViewById(R.id.checkbox).performClick();
        Screens.idle();
    }

    private static void confirmDelete(RecyclerView list, int button) {
        ((View) list.getParent().getParent()).findViewById(R.id.delete_bookmark).performClick();
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Screens.idle();
    }

    private static List<String> texts(MainActivity activity, RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = TabsTest.card(activity, list, i);
            TextView text = row.findViewById(R.id.section_title);
            // Day-title rows have a section_title view and page rows do not, so page rows fall
            // back to bookmark_title.
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.bookmark_title)).getText().toString());
        }
        return texts;
    }

    private static String day(int daysBefore) {
        // daysBefore is an int multiplied by the long DAY, so the product is a long. For example,
        // day(1) formats noon one day earlier, the day Page B is set to.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(NOON - daysBefore * DAY));
    }
}
