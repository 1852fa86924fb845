/*
 * Looks up a video file path in one of two static lists that other screens fill, then plays it at
 * once in a VideoView with the system media controls.
 */
package app.browser.lightweight.securebrowser;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.lightweight.securebrowser.fragments.Download_Video_Fragment;
import app.browser.lightweight.securebrowser.utils.Video_Status_Adapter;

/**
 * Plays one video: "key" 0 takes entry "pos" of the saved-videos list, 1 of the status-videos list.
 */
public class Download_VideoPlay_Activity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_video_play);
        int pos = getIntent().getIntExtra("pos", 0);
        int key = getIntent().getIntExtra("key", 0);
        // Any key other than 1 falls back to the saved-videos list, and both extras default to 0
        // when missing; pos is not range-checked here.
        String path = key == 1 ? Video_Status_Adapter.statusVideos.get(pos).getVideoFilePath()
                : Download_Video_Fragment.SaveVideoAdapter.filesList.get(pos).getPath();
        videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // The controls are placed over the video view, and setMediaController lets taps on the
        // video show or hide them.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        videoView.start();
    }
}
