/*
 * Video tab that lists files from the statuses folder in a two-column grid, built the same way as
 * the image tab. onCreateView inflates the layout; setRecyclerView then scans the folder into a
 * fresh statusVideos list and passes it to Video_Status_Adapter. Each kept entry has its path,
 * name, size in megabytes, modified date and a duration read by the media retriever and formatted
 * by formatMilliSeconds. Only paths containing ".mp4" are kept.
 */
package app.browser.lightweight.securebrowser.utils;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StatusVideosFragment extends Fragment {

    RecyclerView video_status;
    View view;

    File file;
    Video_Status_Adapter adapter;

    File[] listFile;
    ArrayList<StatusVideo> statusVideos;
    AlertDialog alertDialogue;
    boolean isImageSelecting = false;

    File statusesDir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");

    File saveDir = new File(Environment.getExternalStorageDirectory() + "/statussaver/Videos/");
    public StatusVideosFragment() {
    }

    /**
     * Stores the tab index in the arguments bundle under "tab_position".
     */
    public static Fragment newInstance(int i) {
        StatusVideosFragment statusVideosFragment = new StatusVideosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", i);
        statusVideosFragment.setArguments(bundle);
        return statusVideosFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_status,container,false);
        video_status = view.findViewById(R.id.video_status);
        setRecyclerView();
        return view;
    }

    private void setRecyclerView() {
        // Must run first, because it creates the statusVideos list that the adapter below
        // receives.
        fetch_video();
        video_status.setLayoutManager(new GridLayoutManager(getActivity(),2));
        video_status.setHasFixedSize(true);
        adapter = new Video_Status_Adapter(getActivity(),statusVideos,323);
        video_status.setAdapter(adapter);
    }

    private void fetch_video() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // If storage is not mounted, file keeps its earlier value (null on the first run), and
            // the directory check below then skips the scan.
            file = new File(statusesDir + File.separator);
    }   else {
            Toast.makeText(getActivity(),"Error! No SDCARD Found!",Toast.LENGTH_LONG).show();
        }
        // A new list on every scan, so rebuilding the view never keeps entries from an earlier
        // scan.
        statusVideos = new ArrayList<>();
        if (file != null && file.isDirectory()) {
            // listFiles returns null on an I/O error, which the next check treats as an empty
            // folder.
            listFile = file.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    String filepath = listFile[i].getAbsolutePath();
                    String fileNames = listFile[i].getName();

                    String duration = null,size=null,date=null;
                    double bytes = listFile[i].length();
                    // Binary megabytes to two decimals: 10,485,760 bytes gives "10.00 MB".
                    String sizeInMb = new DecimalFormat("0.00").format(bytes/(1024 * 1024));
                     size = sizeInMb.concat(" MB");
                     SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(listFile[i].getAbsolutePath());
                            // A missing duration makes Long.parseLong(null) throw
                            // NumberFormatException. The catch below absorbs it, so the entry is
                            // still added with a null duration.
                            duration = formatMilliSeconds(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                        } finally {
                            retriever.release();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    date = sdf.format(listFile[i].lastModified());

                    // Matches ".mp4" anywhere in the path and is case-sensitive, so "clip.MP4" is
                    // skipped.
                    if (filepath.contains(".mp4")) {
                        StatusVideo statusVideo = new StatusVideo();
                        statusVideo.setVideoFilePath(filepath);
                        statusVideo.setVideoFileName(fileNames);
                        statusVideo.setVideoChecked(false);
                        statusVideo.setDuration(duration);
                        statusVideo.setSize(size);
                        statusVideo.setDate(date);

                        statusVideos.add(statusVideo);
                    }
                }
            }
        }
    }

    /**
     * Formats as [h:]m:ss, with minutes unpadded and the hour part dropped when it is zero.
     * Example: 3,725,000 ms gives 1 hour, 125,000 ms left, 2 minutes and 5 seconds, so "1:2:05";
     * 65,000 ms gives "1:05".
     */
    public static String formatMilliSeconds(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60))) / (1000 * 60);
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        minutesString = "" + minutes;
        finalTimerString = finalTimerString + minutesString + ":"
                + secondsString;
        return finalTimerString;
    }
}
