/*
 * Lists the image files in the app's image download folder, newest first, in a one-column
 * RecyclerView. Each time the fragment resumes, getListFiles scans the folder, keeps names ending
 * in .jpg, .jpeg, .png or .gif, and turns each file into a DataModel with a formatted size, a
 * modified date and an optional duration. SaveImageAdapter binds those rows and holds them in a
 * public static list, which every new adapter replaces. A row tap opens Slide_Image_Open with just
 * the row position, and each row's info button opens a popup menu for open, delete, share and
 * properties.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.Slide_Image_Open;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class Download_Image_Fragment extends Fragment {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Built from the external storage root plus MainActivity's download folder and image subfolder
     * names; being static, the path is fixed once when the class loads.
     */
    private static final File location = new File(Environment.getExternalStorageDirectory() + "/" + MainActivity.DOWNLOAD_DIRECTORY + "/" + MainActivity.DOWNLOAD_DIRECTORY_IMAGE + "/");

    
    public static Download_Image_Fragment newInstance() {
        return new Download_Image_Fragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This method only inflates the layout and keeps the RecyclerView; the list is filled in
        // onResume, which runs after the view exists.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.download_fragment1, container, false);
        this.recyclerView = view.findViewById(R.id.pictures_recyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A grid with a span count of 1 lays the rows out as a single column.
        this.layoutManager = new GridLayoutManager(getActivity(), 1);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // The folder is scanned again on every resume, so files added or removed while the
        // fragment was hidden show up when it returns, and the adapter's static list is replaced
        // each time.
        SaveImageAdapter mAdapter = new SaveImageAdapter(getListFiles(location), getActivity());
        this.recyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds one DataModel per matching file in parentDir; a missing or unreadable folder gives an
     * empty list rather than an error.
     */
    private ArrayList<DataModel> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        ArrayList<DataModel> filesList = new ArrayList<>();

        
        // listFiles returns null when the folder does not exist or cannot be listed, which the
        // null check below turns into an empty result.
        File[] files = parentDir.listFiles();


        if (files != null) {

            // Newest-modified files come first, and the rows keep this order.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (File file : files) {

                // Size is worked out for every entry but used only for matching files; e.g.
                // 1,572,864 bytes / 1024 = 1536 KB / 1024 = 1.5 MB.
                double bytes = file.length();
                double kilobytes = (bytes / 1024);
                double megabytes = (kilobytes / 1024);

                // The suffix test is case-sensitive, so a name ending in ".JPG" or ".PNG" is left
                // out.
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(
                        ".png") || file.getName().endsWith(".gif")) {

                    
                    // inFiles records each accepted File, so the same File is never turned into
                    // two rows.
                    if (!inFiles.contains(file)) {
                        inFiles.add(file);
                        String time = null;
                        MediaMetadataRetriever retriever = null;
                        try
                        {
                             // For a file with no duration metadata, extractMetadata gives null
                             // and Long.parseLong throws; the catch below swallows that and time
                             // stays null.
                             retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(file.getAbsolutePath());
                            String duration =
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            time = MainActivity.formatMilliSeconds(Long.parseLong(duration));

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        } finally
                        {
                            try
                            {
                                // Releasing in finally frees the retriever whether or not reading
                                // worked; a failure here is only logged, so the row is still
                                // added.
                                if (retriever != null) retriever.release();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }


                        // "0.00" always shows two decimals, e.g. 1.5 becomes "1.50 MB" and an
                        // empty file "0.00 MB"; the decimal separator follows the default locale.
                        DecimalFormat decimalformat = new DecimalFormat("0.00");
                        String file_size = decimalformat.format(megabytes).concat(" MB");
                        
                        // Month abbreviation, two-digit day and four-digit year, using the default
                        // locale's month names.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                        String modifiedDate= dateFormat.format(file.lastModified());

                      
                        // The constructor takes name, size, absolute path, date and duration in
                        // that order; the adapter reads them back through the getters.
                        filesList.add(new DataModel(file.getName(),file_size,file.getAbsolutePath(),modifiedDate,time));
                    }
                }
            }
        }

        return filesList;
    }
    
    

    /**
     * Binds DataModel rows to item views and handles each row's tap, popup menu, delete, share and
     * properties actions against the hosting activity.
     */
    public static class SaveImageAdapter extends RecyclerView.Adapter<SaveImageAdapter.MyViewHolder> {
        /**
         * Overwritten on every bind, so it refers to the most recently bound row; each row's own
         * values are copied into final locals that its listeners capture.
         */
        DataModel allfile;
        
        Activity activity;
        /**
         * Static, so the list outlives any single adapter and is reachable without an instance;
         * each constructor call replaces it.
         */
        public static ArrayList<DataModel> filesList;

        public SaveImageAdapter(ArrayList<DataModel> listdata, FragmentActivity activity) {
            filesList = listdata;
            this.activity = activity;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_status_adapter1, parent, false));
        }

        /**
         * The final locals fix this row's values and position into the listeners created below.
         */
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            allfile = filesList.get(position);
            final String  size=allfile.getSize();
            final String  date=allfile.getDate();
            final String name = allfile.getName();
            final String path = allfile.getPath();
            final String duration = allfile.getDuration();

            holder.videoname.setText(name);
            holder.filesize.setText(size);
            holder.date.setText(date);
            // Glide loads the image file itself as the thumbnail and shows ic_thumb_d until it is
            // ready.
            Glide.with(activity).load(Uri.fromFile(new File(path))).placeholder(R.drawable.ic_thumb_d).into(holder.thumbnail);

            // For images the duration is usually null, which leaves this field empty.
            holder.duration.setText(duration);


            
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent=new Intent(activity,Slide_Image_Open.class);
                    // Only the row position is sent; the opened screen gets no path or file name.
                    intent.putExtra("pos", position);

                    activity.startActivity(intent);

                }

            });
            holder.info_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showItemMenu(view,position,path,name,allfile,size,date,duration);

                   
                }
            });
            
        }

        /**
         * The count comes from the static list, so it reflects the list set by the most recent
         * constructor call.
         */
        public int getItemCount() {
            return filesList.size();
        }

        
        /**
         * Inflates popup_menu over the tapped view and sends each choice to the matching action
         * for this row.
         */
        private void showItemMenu(View view,int position, String path,String filename,DataModel allfile, String size,String date,String duration) {
            PopupMenu popup = new PopupMenu(activity, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_menu, popup.getMenu());
            
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.open:

                            Intent intent=new Intent(activity,Slide_Image_Open.class);
                            intent.putExtra("pos", position);
                            activity.startActivity(intent);
                            break;
                        case R.id.delete:
                          removeitem(position, path);
                            break;

                        case R.id.share:
                            shareFile(path);
                            break;
                        case R.id.properties:
                            showPropertiesDialog(path,allfile,position,filename,size,date,duration);
                            break;

                    }
                    // The click is reported as handled for every item, including IDs with no case.
                    return true;
                }


            });


            popup.show();
        }


        public void shareFile(String filepath)
        {
            File f=new File(filepath);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("*/*");
            // The read-grant flag lets the receiving app open the content URI without holding
            // storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri uri;
            // From API 24 (above M) a FileProvider content URI is used; on M and older a plain
            // file URI is sent.
            if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.M)
            {
                // The authority must match a FileProvider configured for the app, and
                // getUriForFile throws IllegalArgumentException if the file lies outside its
                // configured paths.
                uri= FileProvider.getUriForFile(activity, "app.browser.lightweight.securebrowser.provider",f);
            }
            else
            {
                uri=Uri.fromFile(f);
            }
            intent.putExtra(android.content.Intent.EXTRA_STREAM,uri);

            try {
                activity.startActivity(Intent.createChooser(intent, "Share File "));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "No app to read PDF File", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Shows the row's name, path, size and date in a dialog that only its OK button can close.
         */
        private void showPropertiesDialog(String filepath,DataModel item,int position,String filename, String size,String date,String duration) {
            LayoutInflater li = LayoutInflater.from(activity);
            View promptsView = li.inflate(R.layout.dialog_details, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setCancelable(false);

            TextView tv_title = promptsView.findViewById(R.id.tv_title);
            TextView tv_name = promptsView.findViewById(R.id.tv_name);
            TextView tv_location = promptsView.findViewById(R.id.tv_location);
            TextView tv_size = promptsView.findViewById(R.id.tv_size);
            TextView tv_date = promptsView.findViewById(R.id.tv_date);
            TextView tv_length = promptsView.findViewById(R.id.tv_length);

            LinearLayout layout_length=promptsView.findViewById(R.id.length);
            // Images have no length, so the length row is hidden before the dialog is shown.
            layout_length.setVisibility(View.GONE);


            tv_size.setText(size);
            tv_title.setText(filename);
            tv_name.setText(filename);
            tv_location.setText(filepath);
            tv_date.setText(date);
            tv_length.setText(duration);

            // The listener is empty because the positive button already dismisses the dialog.
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            final AlertDialog alertDialog =alertDialogBuilder.create();
            // Together with setCancelable(false), neither an outside touch nor the back key closes
            // the dialog.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            // getButton returns the button only after show() has created the dialog's views, so
            // the colour is set after showing.
            android.widget.Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));





        }

        /**
         * Looks up each row view's child views once, so binding only sets their contents.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            
            ImageView thumbnail,info_button;
            TextView filesize,videoname,date,duration;
            public MyViewHolder(View view) {
                super(view);

                this.thumbnail=view.findViewById(R.id.status_img);
                this.videoname=view.findViewById(R.id.name);
                this.duration=view.findViewById(R.id.duration);
                this.filesize=view.findViewById(R.id.size);
                this.date=view.findViewById(R.id.time);
                this.info_button=view.findViewById(R.id.info_button);


               

            }
        }

        /**
         * Asks for confirmation first. On confirm, the file is deleted from disk and then its row is
         * removed from the list; a file that cannot be deleted keeps its row.
         */
        public void removeitem(final int position,String path) {
            final  File del_file=new File(path);
            final String fileName=del_file.getName();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("Delete");
            alertDialogBuilder.setMessage("Are you sure you want to delete " + fileName + " ?");
            alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The file is deleted before the row goes, so a failed delete leaves the list
                    // and the disk in agreement.
                    if (!del_file.delete()) {
                        Toast.makeText(activity,"Could not delete " + fileName,Toast.LENGTH_LONG).show();
                        return;
                    }
                    filesList.remove(position);
                    // Rebinding every row also refreshes the positions captured in later rows'
                    // listeners, which shift down by one after the removal.
                    notifyDataSetChanged();
                    Toast.makeText(activity,"Delete Sucessfully..",Toast.LENGTH_LONG).show();




                }
            }).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel closes the dialog without touching the file or the list.
                    dialog.cancel();

                }
            });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            final android.widget.Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // The buttons exist only after show(), so their colours are set here.
            cancelButton.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            final android.widget.Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }
    }
    
}
