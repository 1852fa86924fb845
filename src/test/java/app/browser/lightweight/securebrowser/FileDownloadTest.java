/*
 * Robolectric tests for the app's download flow. Each test either starts a download through the
 * page WebView's download listener against a local MockWebServer, or seeds LitePal DownloadFile
 * rows directly. It then drives the Files tab of the downloads screen and checks labels, sizes,
 * status codes, saved files and the intents it launches. setUp must run before any download
 * starts, because it binds FileDownloader's service in-process and starts the server whose port
 * every URL embeds. The helpers near the end find tabs, rows and shortcuts. They seed rows and
 * poll the main looper until downloader callbacks have updated the UI.
 */
package app.browser.lightweight.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.fragments.BrowserFragment;
import app.browser.lightweight.securebrowser.fragments.DownloadFragment;
import app.browser.lightweight.securebrowser.fragments.Downloads;
import app.browser.lightweight.securebrowser.utils.DownloadFile;

import com.google.android.material.tabs.TabLayout;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Job 9: file downloads from pages and the Files list of the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    /**
     * 256 * 1024 = 262144 bytes, so the UI shows it as "256.00 KB". The throttle splits the body
     * into four 64 KB periods, so a download from the start takes several seconds, still within
     * waitFor's limit. Each byte holds its index cast to byte, e.g. index 300 holds 44, so a
     * resumed range writes different bytes than the start.
     */
    private static final byte[] BIG = new byte[256 * 1024];
    static {
        for (int i = 0; i < BIG.length; i++) {
            BIG[i] = (byte) i;
        }
    }
    /**
     * Each test instance gets a fresh server. Its port is only known after start(), so URLs are
     * built from getPort() at call time.
     */
    private final MockWebServer server = new MockWebServer();
    private App app;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application is cast to the app's own App class, which the test holds for
        // shadow calls and string lookups.
        app = (App) RuntimeEnvironment.getApplication();
        // The host's part: bind FileDownloader's service (App keeps its default separate process).
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Robolectric does not create services on bindService, so the shadow is told which binder
        // to return for this component. It gets the onBind result of a service instance built and
        // created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, intent.getComponent().getClassName()),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));
        // Both processes share one JVM here: the service took the message flow the app side reads.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // One dispatcher answers every request. /notes.txt gets a 10-byte text body; every other
        // path, /big.bin included, gets the BIG payload.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/notes.txt")) {
                    return new MockResponse().setHeader("Content-Type", "text/plain").setBody("hello file");
                }
                // Serves BIG honouring "Range: bytes=from-[to]" with 206; a download from the start
                // pauses 3 s after each 64 KB, giving the test time to tap.
                String range = request.getHeader("Range");
                // substring(6) drops the "bytes=" prefix. The -1 limit keeps a trailing empty
                // part, so "bytes=65536-" gives {"65536", ""} rather than a one-element array that
                // would make ends[1] throw. A missing header is treated as "from 0 to the end".
                String[] ends = range == null ? new String[]{"0", ""} : range.substring(6).split("-", -1);
                int from = Integer.parseInt(ends[0]);
                // An open end means the last byte. For "bytes=65536-", to is 262143 and the body
                // is 262143 + 1 - 65536 = 196608 bytes.
                int to = ends[1].isEmpty() ? BIG.length - 1 : Integer.parseInt(ends[1]);
                // A request with a Range header gets 206 with Content-Range; a plain request gets
                // 200. FileDownloader relies on the 206 to resume instead of restarting.
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + BIG.length)
                        .setBody(new Buffer().write(BIG, from, to + 1 - from));
                // Only full downloads starting at byte 0 are throttled. A resume after a pause
                // (from > 0) is served at full speed, and so is a one-byte "bytes=0-0" request.
                return from == 0 && to > 0 ? response.throttleBody(64 * 1024, 3, TimeUnit.SECONDS) : response;
            }
        });
        // A disk with room for the downloads (FileDownloader checks the free space).
        ShadowStatFs.registerStats(downloadDir(), 1024, 1024, 1024);
        // Port 0 lets the system choose a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        // Tasks still running, such as a throttled big.bin, are paused while the service is still
        // bound. Only then is the service unbound and the server shut down.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        server.shutdown();
    }

    @Test
    public void pageLinkIsSavedListedOpenedAndScreenClosesOnBack() throws Exception {
        MainActivity activity = Screens.start();
        BrowserFragment browser = Screens.shown(activity.getSupportFragmentManager(), BrowserFragment.class);
        // The file lands in the public Download directory under the name taken from the URL path.
        String url = startDownloadFromPage(browser, "/notes.txt", "text/plain");
        String path = downloadDir() + File.separator + "notes.txt";

        DownloadFile row = LitePal.findAll(DownloadFile.class).get(0);
        // The stored task id must equal FileDownloader's id for this url and path pair, so later
        // pause, resume and progress lookups reach the same task.
        assertEquals(FileDownloadUtils.generateId(url, path), row.getTaskId());
        assertEquals("notes.txt", row.getFileName());
        assertEquals("txt", row.getFileType());
        assertEquals("text/plain", row.getMimeType());
        assertEquals(url, row.getUrl());
        // Status 0 is the pending state, still shown right after the download is queued. Status 2
        // is completed, as the waitFor below expects.
        assertEquals(0, row.getStatus());
        // The download date column is filled on creation; the list is ordered by it.
        assertEquals(1, LitePal.where("downloaddate is not null").find(DownloadFile.class).size());

        // The Downloads shortcut on the home grid opens the screen while the file comes in; the
        // Files tab, tapped once it is done, lists it as complete.
        browser.getView().findViewById(R.id.browser_home).performClick();
        android.widget.GridView grid = browser.getView().findViewById(R.id.browser_site_grid);
        Screens.idle();
        // The tile is located by its title because grid positions depend on the shortcuts present.
        // Position and id are both passed as the same index.
        int tile = indexOfShortcut(grid, "Downloads");
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        Screens.idle();
        // Polls the database row rather than the UI, because the Files tab is only opened after
        // completion.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LitePal.findAll(DownloadFile.class).get(0).getStatus() == 2;
            }
        });
        assertEquals("hello file", FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8));
        DownloadFragment files = openFilesTab(activity);
        View item = rowOf(files, "notes.txt");
        // The body "hello file" is 10 bytes, so both the total and saved sizes read "10 B".
        assertEquals("10 B", text(item, R.id.file_size));
        assertEquals("10 B", text(item, R.id.saved_size));
        assertEquals(activity.getString(R.string.dl_open), text(item, R.id.dl_operate_btn));

        shadowOf(app).clearNextStartedActivities();
        // A completed row's button opens the file. It is expected to send ACTION_VIEW with the
        // stored MIME type and a content URI from the app's file provider, not a file path.
        item.findViewById(R.id.dl_operate_btn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertEquals("app.browser.lightweight.securebrowser.provider", open.getData().getAuthority());

        // Back from the downloads screen removes it and leaves the browser visible.
        activity.onBackPressed();
        Screens.idle();
        assertNull(Screens.shown(activity.getSupportFragmentManager(), Downloads.class));
        assertTrue(browser.isVisible());
    }

    @Test
    public void rowFollowsProgressAndItsButtonPausesAndResumes() throws Exception {
        MainActivity activity = Screens.start();
        BrowserFragment browser = Screens.shown(activity.getSupportFragmentManager(), BrowserFragment.class);
        startDownloadFromPage(browser, "/big.bin", "application/octet-stream");
        Screens.send(activity, "show_download_fragment");
        DownloadFragment files = openFilesTab(activity);
        final View item = rowOf(files, "big.bin");
        // Waits until the total size is known from the response and some bytes have arrived, so
        // the row is mid-download when its button is tapped.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(item, R.id.file_size).equals("256.00 KB") && !text(item, R.id.saved_size).equals("0 B");
            }
        });
        assertEquals(activity.getString(R.string.dl_downloading), text(item, R.id.dl_operate_btn));

        item.findViewById(R.id.dl_operate_btn).performClick();
        // The pause tap writes status 3 to the row at once. The "paused" label only appears after
        // the downloader's callback, hence the waitFor that follows.
        assertEquals(3, LitePal.findAll(DownloadFile.class).get(0).getStatus());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(item, R.id.dl_operate_btn).equals(app.getString(R.string.dl_paused));
            }
        });
        // Fewer saved bytes than BIG proves the pause took effect before the throttled transfer
        // finished.
        assertTrue(LitePal.findAll(DownloadFile.class).get(0).getSavedSize() < BIG.length);

        // Tapping a paused row resumes it. The file on disk must end up exactly 262144 bytes, so
        // the ranged continuation is appended to the partial file.
        item.findViewById(R.id.dl_operate_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(item, R.id.dl_operate_btn).equals(app.getString(R.string.dl_open));
            }
        });
        assertEquals("256.00 KB", text(item, R.id.saved_size));
        assertEquals(BIG.length, new File(downloadDir(), "big.bin").length());
    }

    @Test
    public void selectionDeletesTickedRowsAndClearRemovesAll() throws Exception {
        // Dates 1000, 2000 and 3000 give a known newest-first order in the list: new, mid, old.
        File old = saveCompleted("old.txt", 1000L);
        File mid = saveCompleted("mid.txt", 2000L);
        File fresh = saveCompleted("new.txt", 3000L);
        MainActivity activity = Screens.start();
        // Storage permissions are granted before the menu opens the downloads screen, so no
        // permission prompt interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.send(activity, "pop_bottom_menu");
        android.widget.GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.bt_menu_grid);
        // Item 2 of the bottom menu dialog is the entry that opens the downloads screen, as the
        // Files tab lookup below confirms.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        Screens.idle();
        DownloadFragment files = openFilesTab(activity);
        RecyclerView list = files.getView().findViewById(R.id.dl_list);
        assertEquals("new.txt", text(list.getChildAt(0), R.id.file_name));
        assertEquals("mid.txt", text(list.getChildAt(1), R.id.file_name));
        assertEquals("old.txt", text(list.getChildAt(2), R.id.file_name));

        // None ticked.
        list.getChildAt(0).performLongClick();
        idleFrames();
        TextView title = files.getView().findViewById(R.id.common_toolbar_title);
        assertEquals(activity.getString(R.string.selected_none), title.getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.dl_item_checkbox).getVisibility());
        // Confirming with no row ticked only shows the "at least one" toast; all three rows stay.
        confirmDelete(files, false);
        assertEquals(activity.getString(R.string.dl_at_least_one), ShadowToast.getTextOfLatestToast());
        assertEquals(3, LitePal.findAll(DownloadFile.class).size());

        // Tick the middle row and the files box.
        rowOf(files, "new.txt").performLongClick();
        idleFrames();
        // Ticking mid.txt gives one selected row. The files box is then ticked in confirmDelete,
        // so mid.txt's file is deleted along with its row.
        rowOf(files, "mid.txt").findViewById(R.id.dl_item_checkbox).performClick();
        Screens.idle();
        assertEquals(activity.getString(R.string.selected_num, 1), title.getText().toString());
        confirmDelete(files, true);
        assertEquals(activity.getString(R.string.dl_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, LitePal.where("filename=?", "mid.txt").find(DownloadFile.class).size());
        assertFalse(mid.exists());

        // Clear all, keeping the files.
        confirmDelete(files, false);
        assertEquals(0, LitePal.findAll(DownloadFile.class).size());
        assertEquals(View.VISIBLE, files.noItemLayout.getVisibility());
        assertEquals(View.GONE, files.btnClear.getVisibility());
        assertTrue(old.exists() && fresh.exists());

        // The downloads screen's own back button closes it just like the system back.
        Downloads screen = Screens.shown(activity.getSupportFragmentManager(), Downloads.class);
        screen.getView().findViewById(R.id.downloads_back).performClick();
        Screens.idle();
        assertNull(Screens.shown(activity.getSupportFragmentManager(), Downloads.class));
        assertNotNull(Screens.shown(activity.getSupportFragmentManager(), BrowserFragment.class));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void eachStatusShowsItsLabelAndOnlyCompletedOpens() throws Exception {
        // The array index is the status code, so the rows get statuses 0 to 4 and dates 0 to 4000
        // in the same order as the labels array below.
        String[] names = {"pending.zip", "running.zip", "done.apk", "paused.zip", "failed.zip"};
        for (int status = 0; status < names.length; status++) {
            saveRow(names[status], status, status * 1000L);
        }
        MainActivity activity = Screens.start();
        Screens.send(activity, "show_download_fragment");
        DownloadFragment files = openFilesTab(activity);
        int[] labels = {R.string.dl_pending, R.string.dl_downloading, R.string.dl_open, R.string.dl_paused, R.string.dl_failed};
        for (int status = 0; status < names.length; status++) {
            assertEquals(names[status], activity.getString(labels[status]), text(rowOf(files, names[status]), R.id.dl_operate_btn));
        }

        shadowOf(app).clearNextStartedActivities();
        // Pending and failed rows do nothing when tapped: no activity starts and neither status
        // changes.
        rowOf(files, "pending.zip").findViewById(R.id.dl_operate_btn).performClick();
        rowOf(files, "failed.zip").findViewById(R.id.dl_operate_btn).performClick();
        Screens.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, LitePal.where("filename=?", "pending.zip").findFirst(DownloadFile.class).getStatus());
        assertEquals(4, LitePal.where("filename=?", "failed.zip").findFirst(DownloadFile.class).getStatus());

        // A completed .apk goes to the installer through AndPermission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        rowOf(files, "done.apk").findViewById(R.id.dl_operate_btn).performClick();
        Screens.idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Download/done.apk"));
    }

    @Test
    public void filesPageOpenedEmptyListsADownloadStartedLater() throws Exception {
        final MainActivity activity = Screens.start();
        BrowserFragment browser = Screens.shown(activity.getSupportFragmentManager(), BrowserFragment.class);
        Screens.send(activity, "show_download_fragment");
        DownloadFragment files = openFilesTab(activity);
        assertEquals(View.VISIBLE, files.noItemLayout.getVisibility());
        // The download starts after the empty Files page is already shown. The list must pick up
        // the new row without reopening the tab, then show Open once it completes.
        startDownloadFromPage(browser, "/notes.txt", "text/plain");
        final RecyclerView list = files.getView().findViewById(R.id.dl_list);
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.dl_operate_btn).equals(activity.getString(R.string.dl_open)));
        assertEquals(View.GONE, files.noItemLayout.getVisibility());
        assertEquals(View.VISIBLE, files.btnClear.getVisibility());
    }

    @Test
    public void selectionKeepsTicksOnRebindKeepsFilesUnlessAskedAndEndsOnDeleteOrBack() throws Exception {
        File kept = saveCompleted("kept.txt", 2000L);
        saveCompleted("other.txt", 1000L);
        MainActivity activity = Screens.start();
        Screens.send(activity, "show_download_fragment");
        DownloadFragment files = openFilesTab(activity);
        RecyclerView list = files.getView().findViewById(R.id.dl_list);
        rowOf(files, "kept.txt").performLongClick();
        idleFrames();
        // A holder that showed the ticked first row is bound to the second, as when scrolling.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        // This tick is made while the holder shows row 0. Rebinding it to row 1 must leave the
        // tick recorded on fileList[0] only, with the title still counting one.
        holder.itemView.findViewById(R.id.dl_item_checkbox).performClick();
        list.getAdapter().bindViewHolder(holder, 1);
        Screens.idle();
        assertTrue(files.fileList.get(0).isChecked());
        assertEquals(activity.getString(R.string.selected_num, 1), text(files.getView(), R.id.common_toolbar_title));

        // A files box ticked in a cancelled dialog does not carry over to the next one.
        files.btnClear.performClick();
        Screens.idle();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        cancelled.getListView().performItemClick(cancelled.getListView().getChildAt(0), 0, 0);
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Deleting the ticked row without the files box keeps its file and leaves selection.
        confirmDelete(files, false);
        assertEquals(1, LitePal.findAll(DownloadFile.class).size());
        assertTrue(kept.exists());
        assertNotSelecting(files);

        // Back in selection only leaves it, unticking the rows.
        rowOf(files, "other.txt").performLongClick();
        idleFrames();
        rowOf(files, "other.txt").findViewById(R.id.dl_item_checkbox).performClick();
        Screens.idle();
        activity.onBackPressed();
        idleFrames();
        assertNotNull(Screens.shown(activity.getSupportFragmentManager(), Downloads.class));
        assertFalse(files.fileList.get(0).isChecked());
        assertNotSelecting(files);
    }

    /**
     * Checks that the toolbar is back to its normal state, with the plain title, the back arrow
     * shown and the close-selection button hidden.
     */
    private static void assertNotSelecting(DownloadFragment files) {
        View view = files.getView();
        assertEquals(view.getContext().getString(R.string.dl_title), text(view, R.id.common_toolbar_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.common_topbar_back).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.common_close_choose).getVisibility());
    }

    private String startDownloadFromPage(BrowserFragment browser, String file, String mime) {
        // The page is loaded first so the browser has a WebView with its download listener
        // attached. The second argument is passed as false.
        browser.goUrl("http://127.0.0.1:" + server.getPort() + "/page.html", false);
        Screens.idle();
        String url = "http://127.0.0.1:" + server.getPort() + file;
        // The test calls the listener the way the WebView would for a link. It passes no
        // Content-Disposition and a content length of -1, meaning unknown, so size comes from the
        // response.
        shadowOf(browser.getAgentWeb().getWebCreator().getWebView()).getDownloadListener()
                .onDownloadStart(url, "Mozilla/5.0", null, mime, -1);
        return url;
    }

    private static String downloadDir() {
        // Environment.DIRECTORY_DOWNLOADS is "Download", which is why the install test checks for
        // a path ending in /Download/done.apk.
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
    }

    private static void saveRow(String name, int status, long date) {
        DownloadFile row = new DownloadFile();
        // The id uses a portless loopback URL. No request is made for seeded rows, but the id is
        // derived the same way the app derives it.
        row.setTaskId(FileDownloadUtils.generateId("http://127.0.0.1/" + name, downloadDir() + File.separator + name));
        row.setFileName(name);
        // The type is everything after the first dot, so "done.apk" gives "apk".
        row.setFileType(name.substring(name.indexOf('.') + 1));
        row.setMimeType("text/plain");
        row.setUrl("http://127.0.0.1/" + name);
        row.setStatus(status);
        row.setFileSize(4);
        // Only completed rows (status 2) are full: saved size 4 equals file size 4, matching the
        // 4-byte "data" written by saveCompleted.
        row.setSavedSize(status == 2 ? 4 : 0);
        row.setDownloadDate(new Date(date));
        row.save();
    }

    private static File saveCompleted(String name, long date) throws Exception {
        saveRow(name, 2, date);
        File file = new File(downloadDir(), name);
        FileUtils.writeStringToFile(file, "data", StandardCharsets.UTF_8);
        return file;
    }

    /** Selects the Files tab of the open downloads screen by tapping it. */
    private static DownloadFragment openFilesTab(MainActivity activity) {
        Downloads screen = Screens.shown(activity.getSupportFragmentManager(), Downloads.class);
        assertNotNull(screen);
        TabLayout tabs = screen.getView().findViewById(R.id.downloads_tabs);
        // Tab 3 is expected to be the Files tab. Checking its text first makes a reordered tab bar
        // fail here rather than later.
        assertEquals(activity.getString(R.string.dl_tab_files), tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(3).view.performClick();
        idleFrames();
        // The resumed DownloadFragment is taken as the page on screen, so a page created but not
        // shown is not returned.
        for (androidx.fragment.app.Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page instanceof DownloadFragment && page.isResumed()) {
                return (DownloadFragment) page;
            }
        }
        throw new AssertionError("Files tab not shown");
    }

    /**
     * Matches on the file name text because row order depends on dates. Only rows currently laid
     * out are searched.
     */
    private static View rowOf(DownloadFragment files, String name) {
        RecyclerView list = files.getView().findViewById(R.id.dl_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.file_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The view with the given id must be a TextView or the cast fails; it also serves for buttons.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int indexOfShortcut(android.widget.GridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A non-null result from Screens.withText counts as a match for that grid child.
            if (Screens.withText(grid.getChildAt(i), title) != null) {
                return i;
            }
        }
        throw new AssertionError("no shortcut " + title);
    }

    /** Taps the clear button, optionally ticks the files box, and confirms. */
    private static void confirmDelete(DownloadFragment files, boolean withFiles) {
        files.btnClear.performClick();
        Screens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (withFiles) {
            // Item 0 of the dialog's list is the files box that also deletes the saved files.
            dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFrames();
    }

    private static void idleFrames() {
        // Advances the main looper clock by 100 ms and runs the messages that fall due, including
        // delayed UI posts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Polls the condition for up to 20 s, letting the main looper run the downloader's callbacks. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round lets the looper run the callbacks posted from the downloader threads. The
        // real sleep then gives those threads time to make progress between rounds.
        for (int i = 0; i < 400; i++) {
            idleFrames();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
