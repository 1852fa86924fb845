/*
 * Image tab that lists image files from the statuses folder on external storage in a two-column
 * grid. onCreateView inflates the layout, then setRecyclerView fills statusImages by scanning that
 * folder and passes the list to Image_Status_Adapter. Each kept entry carries its path, name, size
 * in megabytes, last-modified date and, where the media retriever can read one, a duration. Only
 * names ending in .jpg, .jpeg, .png or .gif are kept.
 */
package app.browser.lightweight.securebrowser.utils;

import android.content.Context;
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

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StatusImagesFragment extends Fragment {

    Context mContext;
    String fileNames,filepath;
    File[] listFile;
    File file;
    RecyclerView image_status;
    View view;
    Image_Status_Adapter adapter;
    ArrayList<StatusImage> statusImages;
    File statusesDir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");

    File saveDir = new File(Environment.getExternalStorageDirectory() + "/statussaver/Images/");

    /**
     * Stores the tab index in the arguments bundle under "tab_position".
     */
    public static Fragment newInstance(int i) {

        StatusImagesFragment statusImagesFragment = new StatusImagesFragment();

        Bundle bundle = new Bundle();

        bundle.putInt("tab_position", i);
        statusImagesFragment.setArguments(bundle);
        return statusImagesFragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // getActivity() is non-null here because onCreate runs after the fragment is attached; the
        // application context is kept so it outlives the activity.
        mContext=this.getActivity().getApplicationContext();
        // Created once per fragment instance and reused when the view is rebuilt; fetchImage
        // clears it before each scan.
        statusImages = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.video_status,container,false);

        image_status=view.findViewById(R.id.video_status);

        // Must run after image_status is found, since it configures that view.
        setRecyclerView();
        return view;
    }

    //recyclerview
    public void setRecyclerView(){
        fetchImage();
        image_status.setLayoutManager(new GridLayoutManager(getActivity(),2));
        image_status.setHasFixedSize(true);
        // Receives the same list object that fetchImage just filled.
        adapter=new Image_Status_Adapter(getActivity(), statusImages,72);
        image_status .setAdapter(adapter);
    }

    private void fetchImage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // If storage is not mounted, file keeps its earlier value (null on the first run), and
            // the directory check below then skips the scan.
            file = new File(statusesDir + File.separator);
        }else {
            Toast.makeText(getActivity(),"Error! No SDCARD Found!",Toast.LENGTH_LONG).show();
        }
        // Emptied on every fetch, so rebuilding the view does not add entries twice.
        statusImages.clear();
        if (file != null && file.isDirectory()) {
            // listFiles returns null on an I/O error, which the next check turns into an empty
            // result.
            listFile = file.listFiles();
            if (listFile != null)
            {
                for (int i = 0; i < listFile.length; i++) {
                    filepath= listFile[i].getAbsolutePath();
                    fileNames= listFile[i].getName();

                    String duration = null,size=null,date=null;
                    double bytes = listFile[i].length();
                    // Binary megabytes to two decimals: 1,572,864 bytes / 1,048,576 gives "1.50
                    // MB".
                    String sizeInMb = new DecimalFormat("0.00").format(bytes/(1024 * 1024));
                     size = sizeInMb.concat(" MB");
                     // Pattern gives month abbreviation, two-digit day and four-digit year in the
                     // default locale.
                     SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(listFile[i].getAbsolutePath());
                            // When the file has no duration metadata, extractMetadata returns null
                            // and Long.parseLong throws NumberFormatException. The outer catch
                            // absorbs that, leaving duration null, which is the usual result for
                            // still images.
                            duration = MainActivity.formatMilliSeconds(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                        } finally {
                            // Runs whether or not reading succeeded, so each retriever is
                            // released.
                            retriever.release();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                   date = sdf.format(listFile[i].lastModified());

                    // The suffix test is case-sensitive, so a name such as "IMG.JPG" is not
                    // listed.
                    if(fileNames.endsWith(".jpg")|| fileNames.endsWith(".jpeg") || fileNames.endsWith(".png") || fileNames.endsWith(".gif"))
                    {
                        StatusImage statusImage = new StatusImage();
                        statusImage.setImageFilePath(filepath);
                        statusImage.setImageFileName(fileNames);
                        statusImage.setImageChecked(false);
                        statusImage.setDuration(duration);
                        statusImage.setSize(size);
                        statusImage.setDate(date);

                        statusImages.add(statusImage);
                    }
                }
            }
        }
    }

}
