/*
 * Fills a RecyclerView grid with status videos. Each row gets a Glide thumbnail loaded from the
 * video's file path, plus its name, size, date and duration text. Tapping a row opens the player
 * activity with the row's position. The download icon copies the video file into the app's video
 * download folder and then asks the media scanner to index the copy. The list is a static field,
 * so the most recently constructed adapter decides which list getItemCount, onBindViewHolder and
 * the player see.
 */
package app.browser.lightweight.securebrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.Download_VideoPlay_Activity;
import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Status videos grid, mirroring Image_Status_Adapter. statusVideos is static so the player can
 * index into it with "key" 1.
 */
public class Video_Status_Adapter extends RecyclerView.Adapter<Video_Status_Adapter.ViewHolderVideos> {
    public static ArrayList<StatusVideo> statusVideos;
    Context context;

    int type;
    public Video_Status_Adapter(FragmentActivity activity, ArrayList<StatusVideo> statusVideos, int type) {
        this.context = activity;
        // This replaces the shared list for every live adapter. getItemCount calls size() on it,
        // so the list passed in must not be null.
        Video_Status_Adapter.statusVideos = statusVideos;
        this.type = type;
    }

    @Override
    public ViewHolderVideos onCreateViewHolder(ViewGroup parent, int viewType) {
        // Video rows reuse the image status row layout, so that layout must contain the name,
        // duration, size, time and download views that the holder looks up.
        return new ViewHolderVideos(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_status_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderVideos holder, final int position) {
        // The click listeners below capture this bind-time position and row. The index sent to the
        // player and the file that gets copied therefore come from the last time the row was
        // bound.
        final StatusVideo statusVideo = statusVideos.get(position);
        Glide.with(context).load(new File(statusVideo.getVideoFilePath())).into(holder.status_img);
        holder.videoname.setText(statusVideo.getVideoFileName());
        holder.filesize.setText(statusVideo.getSize());
        holder.date.setText(statusVideo.getDate());
        holder.duration.setText(statusVideo.getDuration());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Download_VideoPlay_Activity.class);
                // "pos" is an index into the static statusVideos list, which the player reads
                // back.
                intent.putExtra("pos", position);
                intent.putExtra("key", 1);
                context.startActivity(intent);
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder path is built under the external storage root as
                // DOWNLOAD_DIRECTORY/DOWNLOAD_VIDEO. The copy keeps the source file name, and
                // FileOutputStream truncates, so downloading the same status again overwrites the
                // earlier copy.
                File videoRoot = new File(Environment.getExternalStorageDirectory() + "/" + MainActivity.DOWNLOAD_DIRECTORY + "/" + MainActivity.DOWNLOAD_VIDEO + "/");
                try {
                    CopyFile(new File(statusVideo.getVideoFilePath()), new File(videoRoot, statusVideo.getVideoFileName()), context);
                    // This toast shows only after the copy and the scan broadcast both return. Any
                    // IOException from CopyFile skips it and shows dl_status_failed instead.
                    Toast.makeText(context, "Download Sucessfully", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.dl_status_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Copies src to dst, creating dst's folders, then asks the media scanner to index dst.
     */
    public void CopyFile(File src, File dst, Context ctx) throws IOException {
        // mkdirs creates every missing folder level along the path, not only the last one.
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        // The input channel is opened before the try block, so if src cannot be opened nothing
        // needs closing. outChannel starts as null, so if dst fails to open the finally block
        // still closes the input.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            // This writes up to src.length() bytes from the input into dst, starting at offset 0
            // of dst.
            outChannel.transferFrom(inChannel, 0, src.length());
        } finally {
            inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        // The scan request is sent only after both channels are closed in the finally block, so
        // the scanner is pointed at a file that has been fully written.
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
    }

    @Override
    public int getItemCount() {
        return statusVideos.size();
    }

    public class ViewHolderVideos extends RecyclerView.ViewHolder {
        TextView videoname, filesize, date, duration;
        ImageView status_img, download;
        public ViewHolderVideos(View itemView) {
            super(itemView);
            status_img = itemView.findViewById(R.id.status_img);
            videoname = itemView.findViewById(R.id.name);
            duration = itemView.findViewById(R.id.duration);
            filesize = itemView.findViewById(R.id.size);
            date = itemView.findViewById(R.id.time);
            download = itemView.findViewById(R.id.download);
            // The download icon is set visible on every holder, because every row in this grid can
            // be downloaded.
            download.setVisibility(View.VISIBLE);
        }
    }
}
