/*
 * Shows a dialog for editing a bookmark's name and address. newInstance packs a dialog title and a
 * Bookmark into the fragment arguments, onCreate reads them back, and onViewCreated fills the two
 * text fields from that bookmark. On confirm, onClick checks that both fields are filled, turns
 * the address into a URL or a search URL, writes both values into the bookmark and saves it. The
 * context captured in onAttach is used for preferences and the toast, and it is cleared in
 * onDetach.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.Bookmark;
import app.browser.lightweight.securebrowser.utils.UrlUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditBookmark extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and set to null in onDetach. onClick reads it, so clicks are handled
     * correctly only while the fragment is attached.
     */
    private Context mCtx;
    private static final String ARG_TITLE = "dialog_title";
    private static final String ARG_SITE = "data";
    private String mTitle;
    private Bookmark bookmark;
    private TextView txtTitle, close, confirm;
    private TextInputEditText edtName, edtUrl;
    private TextInputLayout nameLayout, urlLayout;

    public EditBookmark() {
        // Required empty public constructor
    }

    /**
     * The values go into the argument Bundle rather than fields, so a fragment recreated through
     * the empty constructor still finds them. putSerializable requires Bookmark to be
     * Serializable.
     */
    public static EditBookmark newInstance(String title, Bookmark bookmark) {
        EditBookmark f = new EditBookmark();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_SITE, bookmark);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            bookmark = (Bookmark) getArguments().getSerializable(ARG_SITE);
        }
        // Drops the default dialog frame and applies the app's own dialog theme.
        setStyle(STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_bookmark, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = view.findViewById(R.id.edit_bookmark_title);
        txtTitle.setText(mTitle);
        close = view.findViewById(R.id.close_dialog);
        confirm = view.findViewById(R.id.confirm);
        edtName = view.findViewById(R.id.edt_site_name);
        edtUrl = view.findViewById(R.id.edt_site_url);
        nameLayout = view.findViewById(R.id.edt_name_layout);
        urlLayout = view.findViewById(R.id.edt_url_layout);
        // With no bookmark argument, both fields start empty.
        if (bookmark != null) {
            edtName.setText(bookmark.getTitle());
            edtUrl.setText(bookmark.getUrl());
        }
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.confirm:
                // Each field is checked on its own, so every empty field shows its own error at
                // once, and a filled field clears an error from an earlier attempt.
                if (TextUtils.isEmpty(edtName.getText().toString())) {
                    nameLayout.setError(getString(R.string.name_required));
                    nameLayout.setErrorEnabled(true);
                } else {
                    nameLayout.setErrorEnabled(false);
                }
                if (TextUtils.isEmpty(edtUrl.getText().toString())) {
                    urlLayout.setError(getString(R.string.url_required));
                    urlLayout.setErrorEnabled(true);
                } else {
                    urlLayout.setErrorEnabled(false);
                }
                // Saving needs both fields to be non-empty. For example, name "News" with an empty
                // address shows the address error and the toast, and the dialog stays open with
                // nothing saved.
                if (!TextUtils.isEmpty(edtName.getText().toString()) && !TextUtils.isEmpty(edtUrl.getText().toString())) {
                    String url = edtUrl.getText().toString();
                    // Text that passes as a URL is normalized by checkUrl. Any other text is
                    // encoded and appended to the chosen engine's search prefix. "google" is used
                    // when no engine preference is stored.
                    if (UrlUtils.isUrl(url)) {
                        url = UrlUtils.checkUrl(url);
                    } else {
                        // Not a URL: turn the text into a search with the chosen engine
                        SharedPreferences p = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        // Uri.encode escapes the text before it is appended, so "red fox" is added
                        // as "red%20fox".
                        url = UrlUtils.getSearchUrl(p.getString(getString(R.string.pref_key_search_engine), "google")) + Uri.encode(url);
                    }

                    // If no bookmark was passed in, confirm only closes the dialog, and nothing is
                    // created or saved.
                    if (bookmark != null) {
                        // The name is stored exactly as typed, while the address is stored in the
                        // converted form computed above.
                        bookmark.setTitle(edtName.getText().toString());
                        bookmark.setUrl(url);
                        bookmark.save();
                        // After a save, the parent fragment tagged "history_bookmark" gets
                        // closeChoose(). If that fragment is not present, the call is skipped.
                        BookmarkHistoryFragment parentFragment = (BookmarkHistoryFragment) getParentFragment();
                        if (parentFragment != null) {
                            parentFragment.closeChoose();
                        }
                    }
                    // Runs whether or not a bookmark was saved, once both fields passed the check.
                    dismiss();
                } else {
                    Toast.makeText(mCtx, "Name and Url is required", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCtx = null;
    }
}
