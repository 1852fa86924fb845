/*
 * Shows a single-choice dialog over a list of CheckItem. Tapping an item stores that item's value
 * in the app's private SharedPreferences under the key passed to newInstance, and tells the
 * fragment tagged "settings_fragment" which title was chosen. The arguments travel from
 * newInstance through the Bundle to onCreate, and onViewCreated uses them to build the list. mCtx,
 * set in onAttach, feeds both the adapter and the preference write, so the dialog only works while
 * attached.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.CheckListAdapter;
import app.browser.lightweight.securebrowser.utils.CheckItem;

import java.util.ArrayList;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link DialogCheckListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DialogCheckListFragment extends DialogFragment {
    // the fragment initialization parameters
    private static final String ARG_TITLE = "title";
    private static final String ARG_DATA = "data";
    private static final String ARG_KEY = "sp_key";

    private String mTitle;
    public ArrayList<CheckItem> mList;
    public String spKey;

    private ListView lvCheck;
    public CheckListAdapter checkListAdapter;
    private TextView txtTitle;
    private ArrayList<CheckItem> checkList;

    private Context mCtx;

    public DialogCheckListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Dialog title.
     * @param list Items to choose from.
     * @param spKey Preference key the chosen value is stored under.
     * @return A new instance of fragment DialogCheckListFragment.
     */
    public static DialogCheckListFragment newInstance(String title, ArrayList list, String spKey) {
        DialogCheckListFragment fragment = new DialogCheckListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // The list is stored as parcelables and read back in onCreate as ArrayList<CheckItem>, so
        // its elements must be CheckItem instances.
        args.putParcelableArrayList(ARG_DATA, list);
        args.putString(ARG_KEY, spKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mList = getArguments().getParcelableArrayList(ARG_DATA);
            spKey = getArguments().getString(ARG_KEY);
        }
        // The dialog has no frame; its look comes from MiddleDialogStyle.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MiddleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtTitle = view.findViewById(R.id.check_list_title);
        txtTitle.setText(mTitle);
        lvCheck = view.findViewById(R.id.check_list);
        checkListAdapter = new CheckListAdapter(mCtx, mList);
        lvCheck.setAdapter(checkListAdapter);
        lvCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item is unticked before the tapped one is ticked, so exactly one item is
                // checked after a tap whatever the earlier state. For example, tapping position 2
                // while 0 was checked leaves only 2 checked.
                for (CheckItem item : mList) {
                    item.setChecked(false);
                }
                CheckItem selected = mList.get(position);
                selected.setChecked(true);
                // The preference is written before the settings fragment is told, so the value is
                // saved even when that fragment is not found.
                updatePreference(spKey, selected.getValue());
                checkListAdapter.notifyDataSetChanged();
                // If no fragment carries the tag, the dialog stays open, though the new choice is
                // already stored and shown as checked.
                SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag("settings_fragment");
                if (fragment != null) {
                    fragment.updateChecked(spKey, selected.getTitle());
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    public void updatePreference(String key, String value) {
        // Nothing is written when the key or the value is null or empty.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SharedPreferences pref = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            // apply writes to disk in the background and does not report failure.
            editor.apply();
        }
    }
}
