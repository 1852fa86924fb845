/*
 * Lets the user wipe chosen kinds of browsing data: the web view disk cache and all cookies
 * through AgentWebConfig, and the History and InputHistory tables stored with LitePal. onAttach
 * insists that the host context implements OnFragmentInteractionListener and keeps that context in
 * mCtx, which the clear button and the night-mode check then use; onDetach drops both again. The
 * fragment never pops itself: the top bar back control and the system back key both call goBack,
 * which asks the host through the listener to close it. onViewCreated wires the controls and, in
 * night mode, recolors the bars, labels and button.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.History;
import app.browser.lightweight.securebrowser.utils.InputHistory;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Utils;

import com.just.agentweb.AgentWebConfig;

import me.yokeyword.fragmentation.SupportFragment;

import org.litepal.LitePal;

/**
 * A simple {@link SupportFragment} subclass.
 * Use the {@link ClearDataFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClearDataFragment extends SupportFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private LinearLayout topBarLayout;
    /**
     * The three boxes are independent and are read only when the clear button is pressed, so
     * ticking one does nothing by itself.
     */
    public CheckBox checkBoxHistory;
    public CheckBox checkBoxCookie;
    public CheckBox checkBoxCache;
    /**
     * Set in onAttach and set back to null in onDetach, so it is only usable while the fragment is
     * attached.
     */
    public Context mCtx;

    public ClearDataFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ClearDataFragment.
     */
    public static ClearDataFragment newInstance() {
        ClearDataFragment fragment = new ClearDataFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_clear_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout layoutTopbarBack = view.findViewById(R.id.common_topbar_back);
        layoutTopbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        TextView toolbarTitle = view.findViewById(R.id.common_toolbar_title);
        toolbarTitle.setText(getString(R.string.clear_data));
        checkBoxHistory = view.findViewById(R.id.checkbox_clear_history);
        checkBoxCookie = view.findViewById(R.id.checkbox_clear_cookies);
        checkBoxCache = view.findViewById(R.id.checkbox_clear_cache);
        Button btnClear = view.findViewById(R.id.clear_history);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true only when none of the three boxes is ticked, and then picks the
                // warning toast. For example, ticking cache and history clears both and shows the
                // success toast once.
                boolean nothingChecked = true;
                if (checkBoxCache.isChecked()) {
                    AgentWebConfig.clearDiskCache(mCtx);
                    nothingChecked = false;
                }
                if (checkBoxCookie.isChecked()) {
                    AgentWebConfig.removeAllCookies();
                    nothingChecked = false;
                }
                if (checkBoxHistory.isChecked()) {
                    // Ticking history clears both tables, the visited pages and the typed input
                    // history.
                    LitePal.deleteAll(History.class);
                    LitePal.deleteAll(InputHistory.class);
                    nothingChecked = false;
                }
                if (nothingChecked) {
                    Toast.makeText(mCtx, getString(R.string.you_need_check_one_item), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mCtx, getString(R.string.clear_history_success), Toast.LENGTH_SHORT).show();
                }
            }
        });
        topBarLayout = view.findViewById(R.id.common_top_bar_layout);
        LinearLayout dataClearLayout = view.findViewById(R.id.clear_data_layout);

        RelativeLayout historyLayout = view.findViewById(R.id.history_layout);
        RelativeLayout cacheLayout = view.findViewById(R.id.cache_layout);
        RelativeLayout cookiesLayout = view.findViewById(R.id.cookies_layout);

        // Each row's label is taken as child 0 of its RelativeLayout and cast to TextView, so the
        // layout must keep the label first in each row.
        if (Utils.isNightMode(mCtx)) {
            topBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);

            dataClearLayout.setBackgroundResource(R.color.sub_page_main_bg_night);
            TextView historyLabel = (TextView) historyLayout.getChildAt(0);
            historyLabel.setTextColor(getResources().getColor(R.color.white));

            TextView cacheLabel = (TextView) cacheLayout.getChildAt(0);
            cacheLabel.setTextColor(getResources().getColor(R.color.white));
            TextView cookiesLabel = (TextView) cookiesLayout.getChildAt(0);
            cookiesLabel.setTextColor(getResources().getColor(R.color.white));

            btnClear.setBackgroundResource(R.drawable.shape_primary_button_night);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing here at attach time means goBack can rely on mListener being set whenever
            // the fragment is attached.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCtx = null;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press, so the host, not the fragment stack, decides how
        // this screen closes.
        goBack();
        return true;
    }

    public void goBack() {
        Bundle bundleToHost = new Bundle();
        // The host routes on the "from" and "action" values; this screen identifies itself as
        // coming from the settings fragment.
        bundleToHost.putString("from", "settings_fragment");
        bundleToHost.putString("action", "close_clear_data_fragment");
        mListener.onFragmentInteraction(bundleToHost);
    }
}
