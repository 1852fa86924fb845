/*
 * Fetches a video page with Jsoup and reports the playable versions to a CompleteListener in the
 * background. In call(), regexes read the "progressive" JSON array, the first title and a "base"
 * entry from the page body, and Gson turns the array into VideoEntityJson objects.
 * doInBackground() runs call() and keys each parsed entry by its quality. onPostExecute()
 * dismisses the dialog and then passes the map and title to onSuccess, or calls onFailure if the
 * map is empty.
 */
package app.browser.lightweight.securebrowser.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class VimeoService extends AsyncTask<Void, Void, Void> {

    private String url = "";
    private CompleteListener mListener;
    private ProgressDialog mProgressDialog;
    private boolean mJustChecking;
    private HashMap<String, VideoEntityJson> mVideosList;
    private String mSelectedQuality = "";
    private String mVideoTitle = "";
    private Context mContext;
    /**
     * Set by call() and read by doInBackground(); the local list in call() shadows this field.
     */
    List<VideoEntityJson> list;

    public VimeoService(Context context, String url, boolean justCheck, CompleteListener listener) {
        mContext = context;
        this.url = url;
        mJustChecking = justCheck;
        mListener = listener;
        initProgressDialog();
        mVideosList = new HashMap<>();
    }

    private void initProgressDialog() {
        // With no context, the dialog is built on the static MainActivity.mainActivity instead.
        if(mContext == null){
            mProgressDialog = new ProgressDialog(MainActivity.mainActivity, R.style.AppCompatAlertDialogStyle);
        } else {
            mProgressDialog = new ProgressDialog(mContext, R.style.AppCompatAlertDialogStyle);
        }
        mProgressDialog.setMessage("Fetching video...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        mListener.onPreExecute();
        // Runs on the UI thread before doInBackground, so results are cleared before any new
        // entries are added.
        mVideosList.clear();
        mSelectedQuality = "";
        super.onPreExecute();
    }

    public void call() throws Exception {


        List<VideoEntityJson> list = new ArrayList<>();

        Document doc;
        try {
            doc = Jsoup.connect(url).get();

            String html = doc.body().toString();

            // Greedy capture runs to the last },"lang" in the body, so
            // "progressive":[{..},{..}]},"lang" yields the whole [{..},{..}] array.
            Matcher metaMultiline=Pattern.compile("\"progressive\":(.*)\\}\\,\\\"lang\\\"").matcher(html);
            // Lazy capture takes the first "title":"..." value, stopping at the first following
            // ",.
            Matcher oneMetaTitleLine=Pattern.compile("\\\"title\\\"\\:\\\"(.*?)\\\"\\,").matcher(html);
            // Only whether this pattern finds a match is checked; its group is not read here.
            Matcher baseMatcher=Pattern.compile("\\\"base\\\"\\:\\\"(.*?)\\}").matcher(html);
            if(!metaMultiline.find() || !oneMetaTitleLine.find() || !baseMatcher.find()){
                this.list = list;
            }
                Gson gson = new GsonBuilder().create();

            // The VideoListToken subclass keeps the generic type ArrayList<VideoEntityJson> at
            // runtime, which Gson needs to build typed elements.
            this.list = gson.fromJson(metaMultiline.group(1).trim(), new VideoListToken().getType());
            try {
                mVideoTitle = "" + oneMetaTitleLine.group(1) ;
            }
            catch (Exception e){
                // fall back to a timestamp when no title was matched
                mVideoTitle = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(System.currentTimeMillis());
                e.printStackTrace();

            }
        }
        catch(Exception e) {
            // On any fetch or parse exception the empty local list is stored, so the loop in
            // doInBackground adds nothing and onPostExecute reports failure.
            this.list=list ;
            e.printStackTrace();
        }
    }

    class VideoListToken extends TypeToken<ArrayList<VideoEntityJson>> {
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            call();
            for (VideoEntityJson videoEntity: list) {
                // Keyed by quality, so a later entry with the same quality replaces an earlier
                // one.
                mVideosList.put(videoEntity.getQuality(), videoEntity);
            }
        } catch (Exception e) {
            // Exceptions are only logged; entries already put in the map stay there.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mProgressDialog.dismiss();
        if (mVideosList == null || mVideosList.isEmpty()) {
            mListener.onFailure();
            return;
        }
        mListener.onSuccess(mVideosList, mVideoTitle);
    }


    /**
     * onPreExecute is called from the task's onPreExecute, and onSuccess or onFailure from
     * onPostExecute, all on the UI thread.
     */
    public interface CompleteListener {

        void onSuccess(HashMap<String, VideoEntityJson> videoslist, String videoTitle);

        void onFailure();

        void onPreExecute();
    }
}
