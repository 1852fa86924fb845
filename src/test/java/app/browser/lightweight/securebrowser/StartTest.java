/*
 * Robolectric tests of app start-up. They check the seeded home grid, that the saved current tab
 * is restored on the next start, the storage permission request, the download folders, and that
 * start-up runs on with no ad network. Each start goes through Screens.start. The restore test
 * starts twice within one test, so the second activity sees the first one's LitePal rows.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.utils.Shortcut;
import app.browser.lightweight.securebrowser.utils.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 1 (start) and job 12 (ads with no ad network). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The shortcut titles seeded on first start, in the order the grid must show them; an add tile
     * follows them.
     */
    private static final String[] SEEDED = {"Facebook", "Instagram", "Twitter", "Dailymotion", "Vimeo",
            "Status Saver", "Downloads", "How to Download", "Rate Us", "Share"};

    /**
     * Finds the shown BrowserFragment, requires it to be the activity's current tab, and returns
     * its site grid after checking that the grid is visible.
     */
    private static GridView homeGrid(MainActivity activity) {
        BrowserFragment tab = Screens.shown(activity.getSupportFragmentManager(), BrowserFragment.class);
        assertSame(activity.getCurrentBrowserFragment(), tab);
        GridView grid = tab.getView().findViewById(R.id.browser_site_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    @Test
    public void firstStartShowsSeededGridAndSecondStartRestoresSavedTab() {
        MainActivity first = Screens.start();
        assertNotNull(App.fetch);
        GridView grid = homeGrid(first);
        // Ten seeded tiles plus the add tile make 11 adapter items.
        assertEquals(SEEDED.length + 1, grid.getAdapter().getCount());
        for (int i = 0; i < SEEDED.length; i++) {
            assertEquals(SEEDED[i], ((Shortcut) grid.getAdapter().getItem(i)).getTitle());
            // Each title must also appear as visible text in the grid, not just in the adapter.
            assertNotNull(SEEDED[i], Screens.withText(grid, SEEDED[i]));
        }
        assertTrue(((Shortcut) grid.getAdapter().getItem(SEEDED.length)).isAddBtn());
        assertNotNull(Screens.withText(grid, first.getString(R.string.add)));
        // Only the seeded shortcuts are stored; the add tile lives only in the adapter.
        assertEquals(SEEDED.length, LitePal.findAll(Shortcut.class).size());
        assertEquals(1, LitePal.findAll(Tab.class).size());

        // A second tab becomes the current one, which is kept for the next start.
        Screens.send(first, "add_browser_fragment");
        // Selects position 1, the tab just added, through the host's interaction entry point, so
        // it becomes the current tab that is saved.
        Bundle choose = new Bundle();
        choose.putString("action", "change_show_browser_fragment");
        choose.putInt("tab_position", 1);
        first.onFragmentInteraction(choose);
        Screens.idle();

        // The second start must not seed again (the count stays 10). It must restore both tabs,
        // hide tab 0, and make current the tab whose id matches the second saved Tab row.
        MainActivity second = Screens.start();
        assertEquals(SEEDED.length, LitePal.findAll(Shortcut.class).size());
        assertEquals(SEEDED.length + 1, homeGrid(second).getAdapter().getCount());
        List<Tab> tabs = LitePal.findAll(Tab.class);
        assertEquals(2, tabs.size());
        assertEquals(2, second.getBrowserFragmentList().size());
        assertEquals(1, second.getCurBrowserIndex());
        assertTrue(second.getBrowserFragmentList().get(0).isHidden());
        assertEquals(tabs.get(1).getId(), second.getCurrentBrowserFragment().getTabId());
    }

    @Test
    public void startWithoutStoragePermissionAsksForIt() {
        MainActivity activity = Screens.start();
        // Without storage permission, start-up asks for write and then read, in that order, and
        // does not create the app folder.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(MainActivity.file.exists());
    }

    @Test
    public void startWithStoragePermissionMakesDownloadFolders() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Screens.start();
        // A null request means start-up did not ask again, since both permissions were already
        // granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(MainActivity.file.isDirectory());
        assertTrue(MainActivity.video_file.isDirectory());
        assertTrue(MainActivity.image_file.isDirectory());
        // The root folder is named after the app, with Video and Image folders under it.
        assertEquals(activity.getString(R.string.app_name), MainActivity.file.getName());
        assertEquals("Video", MainActivity.video_file.getName());
        assertEquals("Image", MainActivity.image_file.getName());
    }

    @Test
    public void noAdNetworkShowsNoAdAndTheAppGoesOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared first so the non-null check proves this start created a new ad object.
        MyAds.mInterstitialAd = null;
        MainActivity activity = Screens.start();
        assertNotNull(MyAds.mInterstitialAd);
        // With no network the ad never loads; no dialog is shown, nothing is started, the activity
        // keeps running, and the home grid is still visible.
        assertFalse(MyAds.mInterstitialAd.isLoaded());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        homeGrid(activity);
    }
}
