/*
 * Robolectric tests of the status saver. The screen is reached by clicking the Status Saver tile
 * on the home grid, and then following each started intent into a real activity. Status files are
 * written into the Whatsapp/Media/.Statuses folder on emulated external storage. The tests check
 * the listed names, sizes and dates, the image viewer and video player, and that files copy into
 * the app's Image and Video folders. Every opened screen is laid out at a fixed 1080×1920, because
 * the list helpers read the RecyclerView's child rows and not just its adapter.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.utils.Slide_Image_Open;
import app.browser.lightweight.securebrowser.utils.StatusImagesFragment;
import app.browser.lightweight.securebrowser.utils.StatusVideosFragment;
import app.browser.lightweight.securebrowser.utils.Whattsapp_Status;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 11: the status saver, opened through the Status Saver shortcut on the home grid. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    /**
     * The folder the screen lists files from; tests create files in it through put().
     */
    private File statuses;
    /**
     * The app's folder on external storage, named after the app; saved copies go into its Image
     * and Video subfolders.
     */
    private File appFolder;

    @Before
    public void setUp() {
        // Storage is mounted and both permissions are granted before any activity starts, so
        // start-up and the status screens can reach external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        statuses = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        appFolder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * Creates the folder if needed and writes size bytes, each equal to the name's length;
     * "a.jpg", for example, gives bytes of value 5. Files with different name lengths therefore
     * differ in content, which the copy checks compare.
     */
    private File put(String name, int size) throws IOException {
        statuses.mkdirs();
        File file = new File(statuses, name);
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) name.length());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Taps the Status Saver tile on the home grid and starts the screen it asks for. */
    private Whattsapp_Status openStatusSaver() {
        MainActivity main = Screens.start();
        BrowserFragment tab = Screens.shown(main.getSupportFragmentManager(), BrowserFragment.class);
        GridView grid = tab.getView().findViewById(R.id.browser_site_grid);
        View tile = Screens.withText(grid, "Status Saver");
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        int position = grid.getPositionForView(tile);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        return follow(main, Whattsapp_Status.class);
    }

    /**
     * Consumes the next started intent, checks that it targets type, builds that activity with the
     * same intent so its extras arrive, and lays it out.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Idles first so pending work settles, then measures and lays out the window so RecyclerViews
     * bind their rows.
     */
    private static void layout(Activity activity) {
        Screens.idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Both the image and video pages use the id video_status for their list, so the page class
     * picks which one is returned.
     */
    private static RecyclerView list(Whattsapp_Status screen, Class<? extends Fragment> page) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.video_status);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the names of the laid-out rows and requires one row per adapter item, so no item is
     * missed because it was not laid out.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.name));
        }
        assertEquals(list.getAdapter().getItemCount(), names.size());
        return names;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The copy must exist under the source's name with identical bytes, and the toast must show
     * the success text exactly as the app spells it.
     */
    private static void assertCopied(File source, File folder) throws IOException {
        File copy = new File(folder, source.getName());
        assertTrue(copy.getPath(), copy.isFile());
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Download Sucessfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesTabListsOpensSwipesAndSaves() throws IOException {
        // 1572864 bytes is 1.5 × 1048576, which shows as "1.50 MB".
        File big = put("a.jpg", 1572864);
        big.setLastModified(1614859200000L); // 2021-03-04 12:00 UTC
        put("b.jpeg", 10);
        put("c.png", 10);
        put("d.gif", 10);
        Whattsapp_Status screen = openStatusSaver();
        RecyclerView images = list(screen, StatusImagesFragment.class);
        // Compared as sets, because the list order is not part of the check.
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpeg", "c.png", "d.gif")), new HashSet<>(names(images)));
        View row = row(images, "a.jpg");
        assertEquals("1.50 MB", text(row, R.id.size));
        assertEquals("Mar 04, 2021", text(row, R.id.time));

        // The second and third rows are read from the views, since their order is not fixed; the
        // viewer opened from row 1 must show that row's name.
        String second = text(images.getChildAt(1), R.id.name);
        String third = text(images.getChildAt(2), R.id.name);
        images.getChildAt(1).performClick();
        Slide_Image_Open viewer = follow(screen, Slide_Image_Open.class);
        // The key extra carries the clicked position 1, and the counter shows it 1-based as "2" of
        // "4".
        assertEquals(1, viewer.getIntent().getIntExtra("key", 0));
        TextView title = viewer.findViewById(R.id.tv_title);
        TextView now = viewer.findViewById(R.id.tv_now);
        assertEquals(second, title.getText().toString());
        assertEquals("2", now.getText().toString());
        assertEquals("4", ((TextView) viewer.findViewById(R.id.tv_total)).getText().toString());

        ((ViewPager) viewer.findViewById(R.id.viewPager)).arrowScroll(View.FOCUS_RIGHT);
        assertEquals(third, title.getText().toString());
        assertEquals("3", now.getText().toString());

        // The viewer's save button asks for confirmation; the positive button copies the shown
        // file, the third one, into the Image folder.
        viewer.findViewById(R.id.download11).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertCopied(new File(statuses, third), new File(appFolder, "Image"));
    }

    @Test
    public void videosTabListsAndPlays() throws IOException {
        // 5242880 bytes is 5 × 1048576, which shows as "5.00 MB".
        File clip = put("clip.mp4", 5242880);
        clip.setLastModified(1614859200000L);
        Whattsapp_Status screen = openStatusSaver();
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        assertEquals("Images", tabs.getTabAt(0).getText().toString());
        // Selecting the second tab moves the pager to page 1; the window is laid out again so the
        // video page's rows are bound.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        layout(screen);
        RecyclerView videos = list(screen, StatusVideosFragment.class);
        View row = row(videos, "clip.mp4");
        assertEquals("5.00 MB", text(row, R.id.size));
        assertEquals("Mar 04, 2021", text(row, R.id.time));

        row.performClick();
        Download_VideoPlay_Activity player = follow(screen, Download_VideoPlay_Activity.class);
        assertEquals(1, player.getIntent().getIntExtra("key", 0));
        // The player's VideoView is given the file's absolute path and is in the started state.
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(clip.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void missingOrEmptyFolderShowsEmptyListsAndBackCloses() {
        // Here the .Statuses folder does not exist at all; both lists are still created and are
        // empty.
        Whattsapp_Status screen = openStatusSaver();
        assertEquals(0, list(screen, StatusImagesFragment.class).getAdapter().getItemCount());
        assertEquals(0, list(screen, StatusVideosFragment.class).getAdapter().getItemCount());
        // The back control finishes the status screen.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        // An existing but empty folder must also give two empty lists.
        statuses.mkdirs();
        screen = openStatusSaver();
        assertEquals(0, list(screen, StatusImagesFragment.class).getAdapter().getItemCount());
        assertEquals(0, list(screen, StatusVideosFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void onlyImageAndMp4NamesAreListed() throws IOException {
        // Among these names, only lowercase .jpg, .jpeg, .png and .gif go to the image list and
        // only lowercase .mp4 goes to the video list. Uppercase extensions, .webp, .txt and .avi
        // are left out.
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.png", "d.gif", "e.JPG", "notes.txt", "f.webp",
                "clip.mp4", "CLIP.MP4", "clip.avi"}) {
            put(name, 10);
        }
        Whattsapp_Status screen = openStatusSaver();
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpeg", "c.png", "d.gif")),
                new HashSet<>(names(list(screen, StatusImagesFragment.class))));
        assertEquals(Arrays.asList("clip.mp4"), names(list(screen, StatusVideosFragment.class)));
    }

    @Test
    public void imagesAreListedOnceWhenThePageIsRebuilt() throws IOException {
        put("a.jpg", 10);
        Whattsapp_Status screen = openStatusSaver();
        FragmentManager manager = screen.getSupportFragmentManager();
        Fragment page = Screens.shown(manager, StatusImagesFragment.class);
        // Detaching and reattaching rebuilds the page's view; the single file must still appear
        // once and not be added a second time.
        manager.beginTransaction().detach(page).commitNow();
        manager.beginTransaction().attach(page).commitNow();
        layout(screen);
        assertEquals(Arrays.asList("a.jpg"), names(list(screen, StatusImagesFragment.class)));
    }

    @Test
    public void rowDownloadControlsCopyIntoTheAppFolder() throws IOException {
        // The two files have different sizes and contents, so each copy check can only match its
        // own source.
        File image = put("a.png", 2048);
        File clip = put("clip.mp4", 4096);
        Whattsapp_Status screen = openStatusSaver();
        // Each row's download control copies without a dialog: images go into Image and videos
        // into Video.
        row(list(screen, StatusImagesFragment.class), "a.png").findViewById(R.id.download).performClick();
        assertCopied(image, new File(appFolder, "Image"));
        row(list(screen, StatusVideosFragment.class), "clip.mp4").findViewById(R.id.download).performClick();
        assertCopied(clip, new File(appFolder, "Video"));
    }

    @Test
    public void viewerSaveThatCannotWriteShowsNoSuccess() throws IOException {
        put("a.jpg", 10);
        // A folder already has the copy's name, so the copy cannot be opened for writing.
        assertTrue(new File(appFolder, "Image/a.jpg").mkdirs());
        Whattsapp_Status screen = openStatusSaver();
        list(screen, StatusImagesFragment.class).getChildAt(0).performClick();
        Slide_Image_Open viewer = follow(screen, Slide_Image_Open.class);
        viewer.findViewById(R.id.download11).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // When the write fails, the latest toast must not be the success text.
        assertNotEquals("Download Sucessfully", ShadowToast.getTextOfLatestToast());
    }
}
