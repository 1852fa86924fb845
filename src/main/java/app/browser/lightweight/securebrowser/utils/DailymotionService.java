/*
 * Background task that asks a JSON endpoint for the stream links of one video page and returns
 * them, keyed by quality label, together with the title. onPreExecute rejects URLs without
 * "video", shows a progress dialog unless only checking, and resets the results. doInBackground
 * rewrites the URL, then fetches and parses the JSON. onPostExecute hides the dialog and notifies
 * CompleteListener. An instance runs once, since AsyncTask allows a single execute.
 */
package app.browser.lightweight.securebrowser.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.browser.lightweight.securebrowser.R;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DailymotionService extends AsyncTask<Void, Void, Void> {

    private HashMap<String, String> mVideosList;
    private String mUrl;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private String mVideoTitle = "";
    private String mSelectedQuality = "";
    /**
     * True for a silent probe: no progress dialog is shown, and onFailure is called instead of
     * onSuccess when nothing was found.
     */
    private boolean mJustChecking;
    private CompleteListener mListener;

    public DailymotionService(Context context, String url, boolean shouldJustCheck, CompleteListener listener) {
        mContext = context;
        mUrl = url;
        mJustChecking = shouldJustCheck;
        mListener = listener;
        initProgressDialog();

        mVideosList = new HashMap<>();
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext, R.style.AppCompatAlertDialogStyle);
        mProgressDialog.setMessage("Fetching video...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onPreExecute() {
        // A cancelled task gets onCancelled rather than onPostExecute, so the listener hears
        // nothing for such URLs.
        if (!mUrl.contains("video")) {
            this.cancel(true);
            return;
        }

        if (!mJustChecking)
            mProgressDialog.show();
        mVideosList.clear();
        mSelectedQuality = "";
        super.onPreExecute();
    }

    @Override
    public Void doInBackground(Void... params) {
        // remove url parameters
        if (mUrl.contains("playlist") && mUrl.contains("?"))
            mUrl = mUrl.substring(0, mUrl.indexOf("?"));
        // Inserts /json/ at fixed character offset 27, so the URL must be at least 27 characters
        // long. The field list asks only for the title and six stream links. For example, a
        // playlist URL ending in ?a=b first loses everything from the ? onward, then gets the
        // insert.
        StringBuilder body = new StringBuilder(mUrl);
        body.insert(27, "/json/");
        body.append("?fields=title,stream_h264_sd_url,stream_h264_hq_url,stream_h264_url,stream_h264_hd_url"
                + ",stream_h264_ld_url,stream_h264_hd1080_url");

        String jsonString = getRemoteContent(body.toString());
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A JSON null reads back as the text "null" through getString, so those fields are
                // skipped. The SD link is stored under "Download" and the others under 240p to
                // 1080p.
                if (jsonObject.has("stream_h264_sd_url"))
                    if (!jsonObject.getString("stream_h264_sd_url").equalsIgnoreCase("null"))
                        mVideosList.put("Download", jsonObject.getString("stream_h264_sd_url"));
                if (jsonObject.has("stream_h264_ld_url"))
                    if (!jsonObject.getString("stream_h264_ld_url").equalsIgnoreCase("null"))
                        mVideosList.put("240p", jsonObject.getString("stream_h264_ld_url"));
                if (jsonObject.has("stream_h264_url"))
                    if (!jsonObject.getString("stream_h264_url").equalsIgnoreCase("null"))
                        mVideosList.put("380p", jsonObject.getString("stream_h264_url"));
                if (jsonObject.has("stream_h264_hq_url"))
                    if (!jsonObject.getString("stream_h264_hq_url").equalsIgnoreCase("null"))
                        mVideosList.put("480p", jsonObject.getString("stream_h264_hq_url"));
                if (jsonObject.has("stream_h264_hd_url"))
                    if (!jsonObject.getString("stream_h264_hd_url").equalsIgnoreCase("null"))
                        mVideosList.put("720p", jsonObject.getString("stream_h264_hd_url"));
                if (jsonObject.has("stream_h264_hd1080_url"))
                    if (!jsonObject.getString("stream_h264_hd1080_url").equalsIgnoreCase("null"))
                        mVideosList.put("1080p", jsonObject.getString("stream_h264_hd1080_url"));

                // The title is read after the links, so a missing title throws into the catch with
                // the links kept and the title left empty.
                mVideoTitle = jsonObject.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses Http client to send request to given URL and get response.
     * @param url url address of the dailymotion server.
     * @return response from server, or null if the request failed.
     */
    private String getRemoteContent(String url) {
        String content;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            // The body is read as UTF-8 whatever the status code, so an error page also comes back
            // as content.
            content = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception ex) {
            content = null;
        }

        return content;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dismissDialog();
        // A full fetch always reports onSuccess, even with an empty map. Only a check-only run
        // reports onFailure, and only when no link was found.
        if (!mJustChecking) {
            mListener.onSuccess(mVideosList, mVideoTitle);
        } else {
            if (mVideosList != null && mVideosList.size() > 0)
                mListener.onSuccess(mVideosList, mVideoTitle);
            else mListener.onFailure();
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    public interface CompleteListener {
        void onSuccess(HashMap<String, String> vidMap, String fileName);

        void onFailure();
    }
}
