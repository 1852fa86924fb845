/*
 * Shows a framed dialog where the user enters a name and either a URL or search text for a new
 * shortcut. On confirm both fields are checked, and the text becomes a URL either by normalizing
 * it or by appending it to the search URL of the stored engine. A Shortcut holding that URL, the
 * name and a PNG of a bundled default icon is then handed to MainActivity.addShortcut, and the
 * dialog closes. The context captured in onAttach is used for preferences, resources and that
 * call, so the host must be a MainActivity.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.Shortcut;
import app.browser.lightweight.securebrowser.utils.UrlUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

import java.io.ByteArrayOutputStream;

public class ShortcutFragment extends DialogFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the default dialog frame, and the look comes from
        // MiddleDialogStyle.
        setStyle(STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shortcut,container,false);
    }

    private AgentWeb mAgentWeb;

    private TextView close,confirm;
    private TextInputEditText edtName,edtUrl;
    private TextInputLayout nameLayout,urlLayout;
    private CoordinatorLayout hiddenWebview;

    /**
     * Overrides onReceivedIcon but only forwards to the superclass.
     */
    private WebChromeClient mWebChromeClient=new WebChromeClient(){
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        close=view.findViewById(R.id.close_dialog);
        confirm=view.findViewById(R.id.confirm);
        edtName=view.findViewById(R.id.edt_site_name);
        edtUrl=view.findViewById(R.id.edt_site_url);
        nameLayout=view.findViewById(R.id.edt_name_layout);
        urlLayout=view.findViewById(R.id.edt_url_layout);
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    /**
     * Both buttons share this handler, which dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_dialog:{
                dismiss();
                break;
            }
            case R.id.confirm:{
                // Each field is validated on its own, so both error messages can show at once, and
                // a filled field has its earlier error cleared.
                if (TextUtils.isEmpty(edtName.getText().toString())){
                    nameLayout.setError(getString(R.string.name_required));
                    nameLayout.setErrorEnabled(true);
                }else {
                    nameLayout.setErrorEnabled(false);
                }
                if (TextUtils.isEmpty(edtUrl.getText().toString())){
                    urlLayout.setError(getString(R.string.url_required));
                    urlLayout.setErrorEnabled(true);
                }else {
                    urlLayout.setErrorEnabled(false);
                }
                // Saving proceeds only when both fields are non-empty; otherwise the error labels
                // stay and a toast repeats the requirement.
                if (!TextUtils.isEmpty(edtName.getText().toString())&&!TextUtils.isEmpty(edtUrl.getText().toString())){
                    String url=edtUrl.getText().toString();
                    String finalUrl;
                    // Text accepted by UrlUtils.isUrl goes through checkUrl. Anything else is
                    // treated as a search: "weather today", for example, is appended as typed to
                    // the search URL for the stored engine, which defaults to "google" when none
                    // is saved.
                    if (UrlUtils.isUrl(url)){
                        finalUrl=UrlUtils.checkUrl(url);
                    }else {
                        // not a URL: treat the input as a search query
                        String se=mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE)
                                .getString(getString(R.string.pref_key_search_engine), "google");
                        finalUrl= UrlUtils.getSearchUrl(se)+url;
                    }
                    // Every shortcut gets the same bundled image as its icon. PNG is lossless, so
                    // the quality argument 100 has no effect, and the encoded bytes are stored in
                    // the Shortcut.
                    Bitmap bitmap=BitmapFactory.decodeResource(mCtx.getResources(),R.drawable.defualt_site);
                    Shortcut shortcut=new Shortcut();
                    shortcut.setTitle(edtName.getText().toString());
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
                    shortcut.setIcon(baos.toByteArray());
                    // The finished Shortcut reaches the host by casting the context to
                    // MainActivity, which throws ClassCastException under any other activity.
                    shortcut.setUrl(finalUrl);
                    ((MainActivity)mCtx).addShortcut(shortcut);
                    dismiss();
                }else {
                    Toast.makeText(mCtx, "Name and Url is required", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; the confirm path reads it, so it works only while
     * the dialog is attached.
     */
    private Context mCtx;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx=null;
    }
}
