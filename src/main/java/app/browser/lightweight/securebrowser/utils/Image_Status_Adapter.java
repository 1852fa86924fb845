/*
 * RecyclerView adapter that lists status images with a thumbnail, name, size, date and duration,
 * and lets each row be saved. Items live in a static list, so constructing a new adapter replaces
 * the list seen through Image_Status_Adapter.statusImages everywhere. Tapping a row opens
 * Slide_Image_Open with the row position and key 1. The download icon copies the image file into
 * saveDir through CopyFile, which also asks the media scanner to index the copy.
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

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;

public class Image_Status_Adapter extends RecyclerView.Adapter<Image_Status_Adapter.ViewHolderImages> {
   public static ArrayList<StatusImage> statusImages;
   Context context;

    int type;
    public Image_Status_Adapter(FragmentActivity activity, ArrayList<StatusImage> statusImages, int type) {
        this.context = activity;
        Image_Status_Adapter.statusImages= statusImages;
        this.type=type;
    }
    @Override
    public Image_Status_Adapter.ViewHolderImages onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Image_Status_Adapter.ViewHolderImages(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_status_adapter, parent, false));

    }

    @Override
    public void onBindViewHolder(final ViewHolderImages holder, final int position) {
        StatusImage statusImage = statusImages.get(position);
        String size = statusImage.getSize();
        String date = statusImage.getDate();
        String fileName = statusImage.getImageFileName();
        String imageFilePath = statusImage.getImageFilePath();
        String duration = statusImage.getDuration();

        // Glide loads the thumbnail straight from the file path on disk.
        Glide.with(context).load(new File(imageFilePath)).into(holder.status_img);
        holder.videoname.setText(fileName);
        holder.filesize.setText(size);
        holder.date.setText(date);
        holder.duration.setText(duration);
        // position is the index at bind time, so both listeners read statusImages at that index
        // when clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Slide_Image_Open.class);
                intent.putExtra("pos",position);
                intent.putExtra("key",1);
                context.startActivity(intent);

            }
        });

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageRoot is overwritten with the source file. The copy goes into saveDir
                // under the same file name.
                imageRoot = new File(statusImages.get(position).getImageFilePath());
                String imageFileName = statusImages.get(position).getImageFileName();
                File destFile = new File(saveDir + "/" + imageFileName);
                try {
                    CopyFile(imageRoot, destFile, context);
                    // Shown unless CopyFile throws, which it does on any failure to copy.
                    Toast.makeText(context,"Download Sucessfully",Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.dl_status_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Creates the destination's missing parent folders and the file itself, then transfers
     * src.length() bytes starting at offset 0. FileOutputStream truncates an existing file, so a
     * file with the same name is replaced. Any IOException, such as FileNotFoundException for a
     * missing source, goes to the caller.
     */
    public void CopyFile(File src, File dst, Context ctx)
            throws IOException {

        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }

        ReadableByteChannel inChannel = new FileInputStream(src).getChannel();

        try {
            FileChannel outChannel = new FileOutputStream(dst).getChannel();

            try {
                outChannel.transferFrom(inChannel, 0, src.length());

                // The scan broadcast is sent only after the transfer returns, so the indexed file
                // already holds the data.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(dst);
                mediaScanIntent.setData(contentUri);
                ctx.sendBroadcast(mediaScanIntent);
            } finally {
                if (outChannel != null)
                    outChannel.close();
            }

        } finally {
            // Closes the input channel even when opening or writing the output fails.
            if (inChannel != null)
                inChannel.close();
        }

    }
    /**
     * Save folder under external storage, built from the two MainActivity directory names; File
     * drops the trailing slash.
     */
    File saveDir = new File(Environment.getExternalStorageDirectory() + "/" + MainActivity.DOWNLOAD_DIRECTORY + "/" + MainActivity.DOWNLOAD_DIRECTORY_IMAGE + "/");
    /**
     * Starting value only: every download click reassigns it to the clicked image's file before it
     * is used.
     */
    File imageRoot = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");

    @Override
    public int getItemCount() {
        return statusImages.size();
    }

    public class ViewHolderImages extends RecyclerView.ViewHolder {
        TextView videoname,filesize,date,duration;
        ImageView status_img,download;
        public ViewHolderImages(View itemView) {
            super(itemView);
            status_img=itemView.findViewById(R.id.status_img);
            videoname=itemView.findViewById(R.id.name);
            duration=itemView.findViewById(R.id.duration);
            filesize=itemView.findViewById(R.id.size);
            date=itemView.findViewById(R.id.time);
            download=itemView.findViewById(R.id.download);
            // The download icon is forced visible in every row, whatever the layout sets.
            download.setVisibility(View.VISIBLE);

        }
    }
}
