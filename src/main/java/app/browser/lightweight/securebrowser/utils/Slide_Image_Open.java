/*
 * Full-screen pager for browsing images in one of two modes, chosen by the "key" extra. With key 1
 * it pages through Image_Status_Adapter.statusImages and offers a download button that copies the
 * shown image into the app's image download folder. Any other value pages through
 * Download_Image_Fragment.SaveImageAdapter.filesList and offers a share button instead. onCreate
 * picks the list, builds the inner adapter over it, and keeps the `position` field in step with
 * the selected page, so both button handlers act on the image currently on screen. Saving checks
 * storage permissions first, then uses CopyFile, which also asks the media scanner to index the
 * copy.
 */
package app.browser.lightweight.securebrowser.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.fragments.DataModel;
import app.browser.lightweight.securebrowser.fragments.Download_Image_Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Slide_Image_Open extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView tv_total,tv_now,tv_title;
    /**
     * Static, so it is shared by every instance of this screen; onCreate sets it from the size of
     * whichever list is shown, and it only feeds the total label.
     */
    private static int NUM_PAGES;
    private ImageView back,download,share;
    AlertDialog.Builder builder;
    /**
     * 1 selects status mode; the default 0, or any other value, selects download mode.
     */
    int keyTag=0;
    /**
     * The save handler overwrites this with the selected status image's path before each copy, so
     * this starting value is not the copy source.
     */
    File imageRoot =new File(Environment.getExternalStorageDirectory()+"/Whatsapp/Media/.Statuses/");
    /**
     * Built from the MainActivity folder constants; CopyFile creates it on the first save if it is
     * missing.
     */
    File saveDir =new File(Environment.getExternalStorageDirectory()+"/"+ MainActivity.DOWNLOAD_DIRECTORY+"/"+MainActivity.DOWNLOAD_DIRECTORY_IMAGE+"/");
    /**
     * Index of the page on screen. It starts at the "pos" extra, onPageSelected updates it, and
     * the download and share handlers read it.
     */
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide__image__open);

        viewPager = findViewById(R.id.viewPager);
        tv_total =findViewById(R.id.tv_total);
        tv_now =findViewById(R.id.tv_now);
        tv_title = findViewById(R.id.tv_title);
        back = findViewById(R.id.back11);
        download = findViewById(R.id.download11);
        share = findViewById(R.id.share);


        Intent intent = getIntent();
        // With no "pos" extra this opens index 1, the second item. The value is passed straight to
        // get() on the chosen list, so it must be a valid index there.
        int pos = intent.getIntExtra("pos", 1);
        keyTag = intent.getIntExtra("key", 0);

        position = pos;

        // Status mode shows download and hides share. The three-argument adapter constructor sets
        // num to 1, so the adapter reads the status list.
        if (keyTag==1)
        {
            download.setVisibility(View.VISIBLE);
            share.setVisibility(View.GONE);
            tv_title.setText(Image_Status_Adapter.statusImages.get(pos).getImageFileName());
            viewPager.setAdapter(new SlidingImage_Adapter(Slide_Image_Open.this,Image_Status_Adapter.statusImages,1));
        }else{
            // Download mode shows share and hides download. The two-argument constructor leaves
            // num at 0, so the adapter reads the DataModel list.
            download.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
            tv_title.setText(Download_Image_Fragment.SaveImageAdapter.filesList.get(pos).name);
            viewPager.setAdapter(new SlidingImage_Adapter(Slide_Image_Open.this,Download_Image_Fragment.SaveImageAdapter.filesList));
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must follow setAdapter, because the pager can only move to a page its adapter already
        // reports.
        viewPager.setCurrentItem(pos);
        if (keyTag==1) {
            NUM_PAGES = Image_Status_Adapter.statusImages.size();
        } else
            NUM_PAGES = Download_Image_Fragment.SaveImageAdapter.filesList.size();
            // Runs in both modes despite its indentation. Labels are 1-based: pos 0 is shown as
            // "1" of NUM_PAGES.
            tv_now.setText(String.valueOf(pos + 1));
            tv_total.setText(String.valueOf(NUM_PAGES));

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    tv_now.setText(String.valueOf(position + 1));
                    // Qualified with the outer class because the parameter named position hides
                    // the field; a bare assignment would change only the parameter.
                    Slide_Image_Open.this.position=position;

                    if (keyTag==1)
                    {
                        tv_title.setText(Image_Status_Adapter.statusImages.get(position).getImageFileName());
                    }else
                    {
                        tv_title.setText(Download_Image_Fragment.SaveImageAdapter.filesList.get(position).name);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        // The button is visible only in status mode, so this handler always indexes statusImages
        // with the current position.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(Slide_Image_Open.this);
                builder.setTitle("Image Save !!!");
                builder.setMessage("Do you want image save to gallery ?")
                        .setCancelable(false)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // If a permission is missing, the system prompt is shown and
                                // nothing is copied; the user has to tap Save again after
                                // granting.
                                if (isStoragePermissionGranted()) {

                                    imageRoot = new File(Image_Status_Adapter.statusImages.get(position).getImageFilePath());

                                    String fileName = Image_Status_Adapter.statusImages.get(position).getImageFileName();
                                    // The copy keeps the source file name inside saveDir. Saving
                                    // the same image twice overwrites the earlier copy, because
                                    // FileOutputStream truncates an existing file.
                                    File file = new File(saveDir + "/" + fileName);
                                    try {
                                        CopyFile(imageRoot, file, Slide_Image_Open.this);
                                        Toast.makeText(Slide_Image_Open.this, "Download Sucessfully", Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(Slide_Image_Open.this, R.string.dl_status_failed, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    isStoragePermissionGranted();
                                }
                            }
                        })
                        .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                // getButton returns the buttons only after show() has created the dialog, so the
                // colours are applied after show().
                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        // The button is visible only in download mode, so this handler reads filesList at the
        // current position.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                File file = new File(Download_Image_Fragment.SaveImageAdapter.filesList.get(position).getPath());
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("*/*");
                // Lets the receiving app open the content URI built below without holding storage
                // permission itself.
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    Uri photoURI = FileProvider.getUriForFile(Slide_Image_Open.this, "app.browser.lightweight.securebrowser.provider", file);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, photoURI);

                } else {
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                try {
                    startActivity(Intent.createChooser(intentShareFile, "Share File "));
                }catch (ActivityNotFoundException e){
                    Toast.makeText(Slide_Image_Open.this, "No app to read PDF File", Toast.LENGTH_LONG).show();
                    }
            }
        });

    }

    /**
     * Returns true below Android M, where these permissions are granted at install. On M and later
     * it returns true only when both read and write are granted; otherwise it starts the request
     * with request code 1 and returns false without waiting for the user's answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }else {
            return true;
        }
    }

    /**
     * Creates missing parent folders and the target, copies sourceFile.length() bytes from
     * position 0, then asks the media scanner to index the copy. Any IOException reaches the
     * caller, and both channels are closed either way.
     */
    public void CopyFile(File sourceFile, File destFile, Context context) throws IOException {
        // If the folders cannot be made, createNewFile or the stream opened below throws
        // IOException to the caller.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
        if (!destFile.exists())
            destFile.createNewFile();
        FileChannel source = null;
        FileChannel destination = null;
        // Opened before the outer try, so if opening the destination throws, the outer finally
        // still closes this channel.
        source = new FileInputStream(sourceFile).getChannel();
        try {
            destination = new FileOutputStream(destFile).getChannel();
            try {
                destination.transferFrom(source, 0, sourceFile.length());
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destFile);
                mediaScanIntent.setData(contentUri);
                // Sent only after transferFrom returns, so the scanner sees the finished copy.
                context.sendBroadcast(mediaScanIntent);
            } finally {
                if (destination != null) {
                    destination.close();
                }
            }
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }


    /**
     * Non-static inner class, so it can change the activity window. The constructor used decides
     * the backing list: num equal to 1 reads status_array, and any other value reads
     * imageModelArrayList.
     */
    private class SlidingImage_Adapter extends PagerAdapter{


        private ArrayList<DataModel> imageModelArrayList;
        private ArrayList<StatusImage> status_array;
        /**
         * Set to 1 only by the three-argument constructor; the other constructor leaves it at 0.
         */
        int num;
        AlertDialog.Builder builder;


        private LayoutInflater inflater;
        private Context context;


        public SlidingImage_Adapter(Slide_Image_Open context, ArrayList<DataModel> imageModelArrayList) {
            this.context = context;
            this.imageModelArrayList = imageModelArrayList;
            inflater = LayoutInflater.from(context);
        }

        public SlidingImage_Adapter(Slide_Image_Open context, ArrayList<StatusImage> status_array, int i) {
            this.context = context;
            this.status_array = status_array;
            this.num=i;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            if (num == 1) {
                return status_array.size();
            } else
                return imageModelArrayList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // Puts the activity window into full-screen mode each time the pager builds a page.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View imageLayout = inflater.inflate(R.layout.slidingimages_layout1, view, false);
            ImageView imageView = imageLayout.findViewById(R.id.image);
            if (num == 1) {
                // Glide loads the image from the file path asynchronously into the page's
                // ImageView.
                Glide.with(context).load(status_array.get(position).getImageFilePath()).into(imageView);
            } else
                Glide.with(context).load(imageModelArrayList.get(position).getPath()).into(imageView);
                // The inflated view is also the key object returned to the pager, which is why
                // isViewFromObject can compare them directly.
                view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view.equals(obj);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

    }
}
