/*
 * Robolectric tests of the video download flow against a MockWebServer on 127.0.0.1. A link is
 * opened in the current browser tab and the download button shows a bottom sheet of streams. Fetch
 * saves the chosen stream under Constant.getSaveDir(), where the downloads screen's Downloading,
 * Videos and Images pages list it. The dispatcher answers "?fields=" paths with dailymotionReply,
 * other non-.mp4 paths from pages, and .mp4 paths with a throttled 64 KB body. Fetch's transfers
 * are logged in fetched and held at gate until a test counts it down, so a download can be watched
 * while it runs; tearDown always releases it. waitFor polls for work on other threads, while
 * stepUntil runs the main looper one task at a time.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.adapters.DownloadProgressFragment;
import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.fragments.Constant;
import app.browser.lightweight.securebrowser.fragments.Download_Image_Fragment;
import app.browser.lightweight.securebrowser.fragments.Download_Video_Fragment;
import app.browser.lightweight.securebrowser.utils.Slide_Image_Open;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.tonyodev.fetch2.Fetch;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 10: video downloads from the browser tab through the local server, and the Downloading,
 * Videos and Images lists of the downloads screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

    /**
     * 64 KB of zeros that forms every .mp4 body. 65536 / 1024 gives the "64.00 KB" the rows show,
     * and it is the length every saved video is checked against.
     */
    private static final byte[] VIDEO = new byte[64 * 1024];

    private MockWebServer server;
    /**
     * The server's root URL, with the port chosen when it starts.
     */
    private String base;
    /** Fetch's transfers (OkHttp) wait here; the sheet's size look-ups pass. */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Request path mapped to the HTML served for it. Any non-.mp4 path not found here gets a 404.
     */
    private final Map<String, String> pages = new HashMap<>();
    /**
     * Synchronized because the server's threads add to it while the test thread compares it.
     */
    private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Only the first .mp4 request with "missing" in its path gets a 404. Later ones succeed, which
     * is what lets a Retry go on.
     */
    private final AtomicInteger missingCalls = new AtomicInteger();
    /**
     * The JSON body for the "?fields=" request. It is volatile because the server thread reads it.
     */
    private volatile String dailymotionReply = "{}";
    /**
     * The last "?fields=" path received, so a test can check which fields were asked for.
     */
    private volatile String dailymotionRequest;
    /** Each 8 KB of a video body follows this long after the one before. */
    private volatile int throttleMillis = 100;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath();
                // The checks run in order, so a "?fields=" request never reaches the page or video
                // branches even if its path ends oddly.
                if (path.contains("?fields=")) {
                    dailymotionRequest = path;
                    return new MockResponse().setBody(dailymotionReply);
                }
                if (!path.endsWith(".mp4")) {
                    String page = pages.get(path);
                    return page == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(page);
                }
                if (path.contains("missing") && missingCalls.getAndIncrement() == 0) {
                    return new MockResponse().setResponseCode(404);
                }
                // Only transfers whose User-Agent begins with "okhttp" are logged and held. Other
                // requests get the body at once.
                if (request.getHeader("User-Agent").startsWith("okhttp")) {
                    fetched.add(path);
                    // The wait ends when a test or tearDown counts the latch down, or after 20 s.
                    gate.await(20, TimeUnit.SECONDS);
                }
                // 64 KB sent 8 KB at a time takes eight periods, about 0.8 s at the default 100 ms
                // and about 4 s at 500 ms.
                return new MockResponse().setBody(new Buffer().write(VIDEO)).throttleBody(8 * 1024, throttleMillis, TimeUnit.MILLISECONDS);
            }
        });
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        // Any server thread still parked at the gate is released before the server shuts down.
        gate.countDown();
        server.shutdown();
    }

    @Test
    public void dailymotionVideoIsDownloadedListedAndPlayed() throws Exception {
        // The reply has an sd stream, an hd stream and one whose URL is the text "null".
        dailymotionReply = "{\"title\":\"Local clip\",\"stream_h264_sd_url\":\"" + base + "/sd.mp4\","
                + "\"stream_h264_hd_url\":\"" + base + "/hd.mp4\",\"stream_h264_url\":\"null\"}";
        // At 500 ms per 8 KB the transfer is slow enough for a partial percentage to be seen.
        throttleMillis = 500;
        MainActivity main = start();
        final Dialog sheet = tapDownload(main, base + "/dailymotion.com/video/x7abc");
        // The sheet must ask for this exact field list under a path holding "/json/".
        assertTrue(dailymotionRequest.contains("/json/") && dailymotionRequest.endsWith("?fields=title,stream_h264_sd_url,"
                + "stream_h264_hq_url,stream_h264_url,stream_h264_hd_url,stream_h264_ld_url,stream_h264_hd1080_url"));
        assertEquals("Local clip", text(sheet, R.id.tvTitleLayoutDownloadSheetList));
        final RecyclerView qualities = sheet.findViewById(R.id.recyclerDownloadSheetList);
        layout(qualities);
        // The "null" stream is left out; each row shows the size of its stream.
        assertEquals(new HashSet<>(Arrays.asList("Download", "720p")), new HashSet<>(texts(qualities, R.id.tvQualityTitleItemList)));
        // Sizes are looked up off the main thread, so the rows are polled until both show 64.00
        // KB.
        assertTrue(waitFor(() -> texts(qualities, R.id.tvSizeItemList).equals(Arrays.asList("64.00 KB", "64.00 KB"))));
        row(qualities, R.id.tvQualityTitleItemList, "720p").findViewById(R.id.imgIcDownloadItemList).performClick();
        Screens.idle();
        assertFalse(sheet.isShowing());
        assertEquals("Download starting...", ShadowToast.getTextOfLatestToast());

        Screens.send(main, "show_download_fragment");
        final RecyclerView downloading = page(main, DownloadProgressFragment.class).findViewById(R.id.recyclerView);
        assertTrue(stepUntil(main, () -> "Downloading Pause".equals(state(downloading, "Local clip.mp4"))));
        // Choosing "720p" must make Fetch request /hd.mp4 and nothing else.
        assertTrue(waitFor(() -> fetched.equals(Collections.singletonList("/hd.mp4"))));
        gate.countDown();
        // The progress must read 1 to 99 percent, with no leading zero, and the size must read
        // "downloaded / 64.00 KB" while the transfer runs.
        assertTrue(stepUntil(main, () -> row(downloading, R.id.download_title, "Local clip.mp4") != null
                && text(row(downloading, R.id.download_title, "Local clip.mp4"), R.id.download_progress_text).matches("[1-9][0-9]?%")
                && text(row(downloading, R.id.download_title, "Local clip.mp4"), R.id.download_size).endsWith(" / 64.00 KB")));
        // A finished download leaves the list and is found in the Videos tab.
        assertTrue(stepUntil(main, () -> downloading.getAdapter().getItemCount() == 0));
        File video = new File(Constant.getSaveDir(), "Local clip.mp4");
        assertEquals(VIDEO.length, video.length());

        // Tab index 1 is the Videos page. Tapping the saved row must start the player on the saved
        // file's path.
        RecyclerView videos = selectTab(main, 1, Download_Video_Fragment.class);
        row(videos, R.id.name, "Local clip.mp4").performClick();
        Download_VideoPlay_Activity player = follow(main, Download_VideoPlay_Activity.class);
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoPath());
    }

    @Test
    public void dailymotionPlaylistLinkWithoutQueryShowsItsStreams() throws Exception {
        dailymotionReply = "{\"title\":\"Listed\",\"stream_h264_sd_url\":\"" + base + "/sd.mp4\"}";
        // A playlist suffix after the video id must still give the stream sheet.
        Dialog sheet = tapDownload(start(), base + "/dailymotion.com/video/x7abc/playlist/x5");
        assertEquals("Listed", text(sheet, R.id.tvTitleLayoutDownloadSheetList));
    }

    @Test
    public void reopeningTheDownloadsScreenLeavesNoExtraFetchListener() throws Exception {
        MainActivity main = start();
        // Fetch's private listener list is read by reflection. Each show must add exactly one
        // listener and each close must remove it, so two rounds end at the starting count.
        Field field = Fetch.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(App.fetch);
        int before = listeners.size();
        for (int i = 0; i < 2; i++) {
            Screens.send(main, "show_download_fragment");
            assertEquals(before + 1, listeners.size());
            Screens.send(main, "close_download_fragment");
        }
        assertEquals(before, listeners.size());
    }

    @Test
    public void vimeoSheetReportsTheRowPositionOfTheChosenStream() throws Exception {
        // The Vimeo page embeds a config object whose progressive list holds a 360p stream and a
        // 720p stream.
        pages.put("/vimeo.com/123", "<html><body><script>var config = {\"video\":{\"title\":\"Vimeo clip\","
                + "\"thumbs\":{\"base\":\"" + base + "/thumb\"}},\"request\":{\"files\":{\"progressive\":["
                + "{\"url\":\"" + base + "/v360.mp4\",\"quality\":\"360p\"},"
                + "{\"url\":\"" + base + "/v720.mp4\",\"quality\":\"720p\"}]},\"lang\":\"en\"}};</script></body></html>");
        // The gate opens first, so the transfer finishes without waiting.
        gate.countDown();
        MainActivity main = start();
        Dialog sheet = tapDownload(main, base + "/vimeo.com/123");
        assertEquals("Vimeo clip", text(sheet, R.id.tvTitleLayoutDownloadSheetList));
        RecyclerView qualities = sheet.findViewById(R.id.recyclerDownloadSheetList);
        layout(qualities);
        List<String> labels = texts(qualities, R.id.tvQualityTitleItemList);
        assertEquals(new HashSet<>(Arrays.asList("360p", "720p")), new HashSet<>(labels));
        qualities.getLayoutManager().getChildAt(1).findViewById(R.id.imgIcDownloadItemList).performClick();
        final File video = new File(Constant.getSaveDir(), "Vimeo clip.mp4");
        assertTrue(waitFor(() -> video.length() == VIDEO.length));
        assertEquals(Collections.singletonList("/v" + labels.get(1).replace("p", "") + ".mp4"), fetched);
    }

    @Test
    public void pagesWithoutStreamsSayNoVideoFound() throws Exception {
        // Three pages without streams are tried: a reply whose only stream is "null", a Vimeo page
        // with no player config, and a path missing from pages, which gets a 404.
        dailymotionReply = "{\"title\":\"Gone\",\"stream_h264_sd_url\":\"null\"}";
        pages.put("/vimeo.com/1", "<html><body><p>No player here</p></body></html>");
        final MainActivity main = start();
        for (String path : new String[] {"/dailymotion.com/video/x0", "/vimeo.com/1", "/page.html"}) {
            // The toast is reset so the toast from the path before cannot satisfy the wait.
            ShadowToast.reset();
            goTo(main, base + path).getView().findViewById(R.id.browser_download).performClick();
            assertTrue(path, waitFor(() -> main.getString(R.string.no_video_found).equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        }
    }

    @Test
    public void directMp4UsesTheSimpleSheetAndAFetchRefusalIsReported() throws Exception {
        final MainActivity main = start();
        // The same link is downloaded twice. The second request is refused while the first is
        // still held.
        for (int i = 0; i < 2; i++) {
            Dialog sheet = tapDownload(main, base + "/media/clip.mp4");
            assertEquals("clip", text(sheet, R.id.tvTitleLayoutDownloadSheetSimple));
            sheet.findViewById(R.id.btnDownload).performClick();
            assertFalse(sheet.isShowing());
        }
        // The first is still at the gate, so Fetch refuses the same request again.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.video_download_failed))));
        gate.countDown();
        final File video = new File(Constant.getSaveDir(), "clip.mp4");
        assertTrue(waitFor(() -> video.length() == VIDEO.length));
        // Only one transfer of the clip must ever reach the server.
        assertEquals(Collections.singletonList("/media/clip.mp4"), fetched);
    }

    @Test
    public void downloadingRowsPauseResumeRetryAndRemove() throws Exception {
        MainActivity main = start();
        // clip.mp4 is held at the gate and shows as Downloading. missing.mp4's first request gets
        // a 404 and shows as Failed.
        download(main, base + "/a/clip.mp4");
        download(main, base + "/b/missing.mp4");
        Screens.send(main, "show_download_fragment");
        final RecyclerView list = page(main, DownloadProgressFragment.class).findViewById(R.id.recyclerView);
        assertTrue(stepUntil(main, () -> "Downloading Pause".equals(state(list, "clip.mp4"))
                && "Failed Retry".equals(state(list, "missing.mp4"))));
        // Pause gives "Paused Resume", and Resume then gives "Pending Pause". Retry on the failed
        // row also gives "Pending Pause".
        button(list, "clip.mp4").performClick();
        assertTrue(stepUntil(main, () -> "Paused Resume".equals(state(list, "clip.mp4"))));
        button(list, "clip.mp4").performClick();
        assertTrue(stepUntil(main, () -> "Pending Pause".equals(state(list, "clip.mp4"))));
        button(list, "missing.mp4").performClick();
        assertTrue(stepUntil(main, () -> "Pending Pause".equals(state(list, "missing.mp4"))));
        // A long press and confirm remove the missing row. After the gate opens only clip.mp4
        // finishes, and the removed download leaves no file.
        row(list, R.id.download_title, "missing.mp4").performLongClick();
        confirm();
        assertTrue(stepUntil(main, () -> state(list, "missing.mp4") == null));
        gate.countDown();
        assertTrue(stepUntil(main, () -> list.getAdapter().getItemCount() == 0));
        assertEquals(VIDEO.length, new File(Constant.getSaveDir(), "clip.mp4").length());
        assertFalse(new File(Constant.getSaveDir(), "missing.mp4").exists());
    }

    @Test
    public void savedVideosAndImagesOpenShareShowPropertiesAndDelete() throws Exception {
        MainActivity main = start();
        // The files are written straight to disk, the image inside the image subfolder, so no
        // download is needed for the Videos and Images pages.
        File video = write(new File(Constant.getSaveDir(), "a.mp4"));
        File image = write(new File(Constant.getSaveDir(), MainActivity.DOWNLOAD_DIRECTORY_IMAGE + "/b.png"));
        Screens.send(main, "show_download_fragment");

        RecyclerView videos = selectTab(main, 1, Download_Video_Fragment.class);
        View row = row(videos, R.id.name, "a.mp4");
        // The properties dialog's location must show the full path. Open must start the player,
        // share must send a chooser, and delete must remove the file and its row after confirm.
        menu(row, R.string.menu_properties);
        assertEquals(video.getAbsolutePath(), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_location));
        menu(row, R.string.menu_open);
        follow(main, Download_VideoPlay_Activity.class);
        menu(row, R.string.menu_share);
        assertShared(main, video);
        menu(row, R.string.menu_delete);
        confirm();
        assertFalse(video.exists());
        assertEquals(0, videos.getAdapter().getItemCount());

        RecyclerView images = selectTab(main, 2, Download_Image_Fragment.class);
        row = row(images, R.id.name, "b.png");
        // Tapping an image opens the image viewer titled with its file name, and the viewer's
        // share button sends the same file.
        row.performClick();
        Slide_Image_Open viewer = follow(main, Slide_Image_Open.class);
        assertEquals("b.png", text(viewer.getWindow().getDecorView(), R.id.tv_title));
        viewer.findViewById(R.id.share).performClick();
        assertShared(viewer, image);
        menu(row, R.string.menu_properties);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(image.getAbsolutePath(), text(details, R.id.tv_location));
        // Image properties hide the length field.
        assertEquals(View.GONE, details.findViewById(R.id.length).getVisibility());
        menu(row, R.string.menu_share);
        assertShared(main, image);
        menu(row, R.string.menu_delete);
        confirm();
        assertFalse(image.exists());
        assertEquals(0, images.getAdapter().getItemCount());
    }

    /**
     * Starts the app. The Videos and Images pages keep the folder of the first test that loaded
     * them (a static final), so external storage is pointed at that folder's parent and the folder
     * is emptied.
     */
    private static MainActivity start() throws Exception {
        MainActivity main = Screens.start();
        // The folder fields are static and private, so they are read by reflection with a null
        // instance.
        Field field = Download_Video_Fragment.class.getDeclaredField("location");
        field.setAccessible(true);
        File location = (File) field.get(null);
        field = Download_Image_Fragment.class.getDeclaredField("location");
        field.setAccessible(true);
        File images = (File) field.get(null);
        // The image folder must sit directly inside the video folder.
        assertEquals(location, images.getParentFile());
        // Each test starts with empty folders.
        for (File folder : new File[] {images, location}) {
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        location.mkdirs();
        // External storage is rooted at the video folder's parent.
        ShadowEnvironment.setExternalStorageDirectory(location.getParentFile().toPath());
        return main;
    }

    private static BrowserFragment goTo(MainActivity main, String url) {
        BrowserFragment tab = main.getCurrentBrowserFragment();
        tab.goUrl(url, false);
        Screens.idle();
        return tab;
    }

    /** Opens url in the tab, taps the video download button and returns the sheet it shows. */
    private static Dialog tapDownload(MainActivity main, String url) throws Exception {
        // The dialog shown before the tap is kept so the wait cannot accept an older sheet.
        final Dialog before = ShadowDialog.getLatestDialog();
        goTo(main, url).getView().findViewById(R.id.browser_download).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** A direct .mp4 link through the simple sheet. */
    private static void download(MainActivity main, String url) throws Exception {
        // The simple sheet for direct .mp4 links has a single download button.
        tapDownload(main, url).findViewById(R.id.btnDownload).performClick();
        Screens.idle();
    }

    /** Taps the positive button of the dialog shown last. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /**
     * Writes the first 1024 bytes of VIDEO, creating the parent folders if needed.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VIDEO, 0, 1024);
        }
        return file;
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        layout(main);
        return Screens.shown(main.getSupportFragmentManager(), type).getView();
    }

    private static RecyclerView selectTab(MainActivity main, int index, Class<? extends Fragment> type) {
        // A TabLayout's first child is the strip that holds one view per tab, so clicking child
        // index selects that tab.
        TabLayout tabs = MainActivity.mDownloadFragment.getView().findViewById(R.id.downloads_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        RecyclerView list = page(main, type).findViewById(R.id.pictures_recyclerView);
        layout(main);
        return list;
    }

    /** Taps the row's menu button, then the item with the given title in the popup. */
    private static void menu(View row, int item) {
        row.findViewById(R.id.info_button).performClick();
        Screens.idle();
        // The menu opens in a popup window, whose content is searched for its ListView. An item is
        // picked by matching its text, and the method throws if no item matches.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        String title = row.getContext().getString(item);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        // A depth-first search that returns the first ListView at or under view, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static void assertShared(Activity from, File file) {
        // Sharing must start a chooser around an ACTION_SEND whose stream URI comes from the app's
        // provider authority and ends with the file's name.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.browser.lightweight.securebrowser.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/" + file.getName()));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The next activity started must be of the given type. For the player, the pos and key
        // extras must both be 0, and the -1 default makes a missing extra fail.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (type == Download_VideoPlay_Activity.class) {
            assertEquals(0, intent.getIntExtra("pos", -1));
            assertEquals(0, intent.getIntExtra("key", -1));
        }
        // The activity is built from the very intent that was sent and then laid out, so its views
        // can be read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layout(activity);
        return activity;
    }

    /** "status action" of the Downloading row with that title, or null when it has none. */
    private static String state(RecyclerView list, String title) {
        View row = row(list, R.id.download_title, title);
        return row == null ? null : text(row, R.id.download_status) + " " + text(row, R.id.download_action);
    }

    private static View button(RecyclerView list, String title) {
        return row(list, R.id.download_title, title).findViewById(R.id.download_action);
    }

    /** The shown row (animations aside) whose view id has that text, or null. */
    private static View row(RecyclerView list, int id, String value) {
        // Only the children the layout manager has attached are searched, so a row that is off
        // screen is not found.
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (value.equals(text(rows.getChildAt(i), id))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getLayoutManager().getChildCount(); i++) {
            texts.add(text(list.getLayoutManager().getChildAt(i), id));
        }
        return texts;
    }

    private static String text(Object root, int id) {
        // The root may be a Dialog or a View. The view found must be a TextView or the cast fails.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void layout(Activity activity) {
        Screens.idle();
        layout(activity.getWindow().getDecorView());
    }

    /**
     * A fixed 1080x1920 size makes the lists bind their rows without a real screen.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Polls, running the main looper, until the condition holds (at most about 20 s). */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 2000 rounds of idling and a 10 ms sleep take about 20 s plus the time spent idling.
        for (int i = 0; i < 2000; i++) {
            Screens.idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Runs the main looper one task at a time, laying the screen out after each, so every state
     * that Fetch reports is seen on screen however fast the next one follows.
     */
    private static boolean stepUntil(Activity activity, Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Up to 4000 steps. When the looper is idle the method sleeps 5 ms so other threads can
        // post work; otherwise it runs one task and lays out again before the next check.
        for (int i = 0; i < 4000; i++) {
            layout(activity.getWindow().getDecorView());
            if (condition.call()) {
                return true;
            }
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        return false;
    }
}
