/*
 * Shows a bottom sheet with an eight-item menu grid, each item routed by its grid position. Most
 * items become a Bundle with from "bottom_dialog_fragment" and an action that goes to the host
 * listener, after which the sheet is dismissed. Share starts a system chooser directly. Download
 * first checks storage permissions. onAttach loads the preferences, onCreateDialog inflates the
 * sheet and calls initView, which fills the grid through initMenu, and onStart expands the sheet.
 * The night mode and incognito preferences choose the icons and background.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.BottomDialogAdapter;
import app.browser.lightweight.securebrowser.utils.AppUtils;
import app.browser.lightweight.securebrowser.utils.BottomMenu;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BottomDialogFragment extends BottomSheetDialogFragment {
    private GridView menuGrid;
    private List<BottomMenu> menus;
    public Context mCtx;
    private RelativeLayout mBtMenuDown;
    private BottomDialogAdapter bottomMenuAdapter;
    public OnFragmentInteractionListener mListener;
    /**
     * Taken from the parent container of the sheet content in onCreateDialog. It is used to expand
     * the sheet in onStart and to hide it from the down button.
     */
    public BottomSheetBehavior mBehavior;
    private SharedPreferences sp;

    /**
     * Three arrays are indexed in step: position i gives a title, an icon and, in initView's
     * switch, the action. Reordering one array without the others and the switch mismatches labels
     * and actions.
     */
    public void initMenu() {
        int[] drawables = new int[]{
                R.drawable.bt_bookmark,
                R.drawable.ic_bt_history,
                R.drawable.ic_bt_download,
                R.drawable.ic_bt_settings,
                R.drawable.ic_bt_night,
                R.drawable.ic_bt_incognito,
                R.drawable.ic_bt_share,
                R.drawable.bt_quit
        };

        int[] nightDrawables = new int[]{
                R.drawable.bt_bookmark_white,
                R.drawable.ic_bt_history_white,
                R.drawable.ic_bt_download_white,
                R.drawable.ic_bt_settings_white,
                R.drawable.ic_bt_night_on,
                R.drawable.ic_bt_incognito_white,
                R.drawable.ic_bt_share_white,
                R.drawable.ic_bt_quit_white,
        };

        String[] titles = new String[]{
                getString(R.string.add_to),
                getString(R.string.bm_history),
                getString(R.string.download),
                getString(R.string.settings),
                getString(R.string.night),
                getString(R.string.incognito),
                getString(R.string.share),
                getString(R.string.quit),
        };

        // Night icons are picked when pref_key_night_mode is true; the default is false, which
        // gives the day set.
        int[] icons;

        if (sp.getBoolean(getString(R.string.pref_key_night_mode), false)) {
            icons = nightDrawables;
        } else {
            icons = drawables;
        }

        // The loop runs to icons.length, and titles holds the same eight entries, so each icon
        // gets a title.
        for (int i = 0; i < icons.length; i++) {
            int iconItem = icons[i];
            // Position 5 is the incognito entry. With incognito on it shows ic_bt_incognito_on in
            // both day and night mode.
            if (i == 5 && sp.getBoolean(getString(R.string.pref_key_incognito_mode), false)) {
                iconItem = R.drawable.ic_bt_incognito_on;
            }
            // Appends to menus, which initView replaces with a fresh list right before calling
            // this, so entries are not duplicated.
            menus.add(new BottomMenu(titles[i], iconItem));

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        // Preferences are loaded here so they exist before onCreateDialog calls initView and
        // initMenu.
        sp = context.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        dialog.setContentView(view);
        // The behavior belongs to the container that setContentView wraps the view in, so this
        // must come after setContentView.
        mBehavior = BottomSheetBehavior.from((View) view.getParent());

        initView(view);
        return dialog;
    }

    public void doclick(View v) {
    }

    public void initView(View view) {
        LinearLayout gridWrap = view.findViewById(R.id.bt_grid_wrap);

        if (sp.getBoolean(mCtx.getString(R.string.pref_key_night_mode), false)) {
            gridWrap.setBackgroundResource(R.color.bottom_bar_bg_night);
        } else {
            gridWrap.setBackgroundResource(R.color.bottom_bar_bg);
        }

        menuGrid = view.findViewById(R.id.bt_menu_grid);

        menus = new ArrayList<>();
        // menus must exist before initMenu appends to it and before the adapter is built over it.
        initMenu();

        bottomMenuAdapter = new BottomDialogAdapter(menus, mCtx);
        menuGrid.setAdapter(bottomMenuAdapter);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is the index into menus, so each case matches the order built in initMenu.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bd = new Bundle();
                switch (position) {
                    case 0:
                        bd.putString("from", "bottom_dialog_fragment");
                        bd.putString("action", "add_bookmark");
                        mListener.onFragmentInteraction(bd);
                        dismiss();
                        break;
                    case 1:
                        // Pauses the shared WebView before another screen covers the browser;
                        // BookmarkHistoryFragment resumes it on back.
                        if (BrowserFragment.mAgentWeb != null) {
                            BrowserFragment.mAgentWeb.getWebCreator().getWebView().onPause();
                        }

                        bd.putString("from", "bottom_dialog_fragment");
                        bd.putString("action", "show_bookmark");
                        mListener.onFragmentInteraction(bd);
                        dismiss();
                        break;
                    case 2:
                        // Both read and write storage must be granted. Otherwise permissions are
                        // requested and the sheet stays open, so the user has to tap Download
                        // again after granting.
                        if (permissionAlreadyGranted()) {
                            if (BrowserFragment.mAgentWeb != null) {
                                BrowserFragment.mAgentWeb.getWebCreator().getWebView().onPause();
                            }

                            bd.putString("from", "bottom_dialog_fragment");
                            bd.putString("action", "show_download_fragment");
                            mListener.onFragmentInteraction(bd);
                            dismiss();
                        } else {
                            requestPermission();
                        }
                        break;
                    case 3:
                        if (BrowserFragment.mAgentWeb != null) {
                            BrowserFragment.mAgentWeb.getWebCreator().getWebView().onPause();
                        }

                        bd.putString("from", "bottom_dialog_fragment");
                        bd.putString("action", "show_settings_fragment");
                        mListener.onFragmentInteraction(bd);
                        dismiss();
                        break;
                    case 4:
                        bd.putString("from", "bottom_dialog_fragment");
                        bd.putString("action", "switch_night_mode");
                        mListener.onFragmentInteraction(bd);
                        dismiss();
                        break;
                    case 5:
                        bd.putString("from", "bottom_dialog_fragment");
                        bd.putString("action", "switch_incognito_mode");
                        mListener.onFragmentInteraction(bd);
                        dismiss();
                        break;
                    case 6:
                        // share
                        Intent textIntent = new Intent();
                        textIntent.setAction(Intent.ACTION_SEND);
                        textIntent.setType("text/plain");
                        MainActivity activity = (MainActivity) mCtx;
                        if (activity != null) {
                            BrowserFragment fragment = activity.getCurrentBrowserFragment();
                            Intent chooser;
                            if (fragment != null && !fragment.getUrl().equals("")) {
                                textIntent.putExtra(Intent.EXTRA_TEXT, fragment.getUrl());
                                chooser = Intent.createChooser(textIntent, "Share url");
                            } else {
                                String shareText = activity.getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + AppUtils.getPackageName(activity);
                                textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                chooser = Intent.createChooser(textIntent, "Share securebrowser");
                            }
                            startActivity(chooser);
                        }
                        break;

                    case 7:
                        bd.putString("from", "bottom_dialog_fragment");
                        bd.putString("action", "exit_app");
                        mListener.onFragmentInteraction(bd);
                        dismiss();
                        break;
                }
            }
        });

        mBtMenuDown = view.findViewById(R.id.bt_menu_down);
        mBtMenuDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the sheet through its behavior instead of calling dismiss.
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        ImageView imgDown = view.findViewById(R.id.img_menu_down);
        imgDown.setImageResource(R.drawable.close1);
    }


    private boolean permissionAlreadyGranted() {
        int readResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // True only when both permissions are granted.
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager
                .PERMISSION_GRANTED;
    }

    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The request goes through the activity, so the result for request code 1 is delivered to
        // the activity's permission callback, not to this fragment.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                        .READ_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Expanding on start opens the sheet at full height instead of its collapsed peek height;
     * mBehavior must already be set by onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
