/*
 * Shows the browser's settings page: it reads the current search engine, user agent and no-picture
 * flag from a private SharedPreferences file, displays them, and opens a check-list dialog when
 * the engine or agent row is tapped. The remaining actions are reported to the host activity as
 * Bundles carrying "from" and "action" keys. onAttach must run first, because it sets the
 * preferences handle and the listener that every later step uses. After a choice, the host
 * refreshes the summary text by calling updateChecked. The back arrow and the system back key both
 * end in close().
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.CheckItem;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Settings page of the browser.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends SupportFragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach to the host activity and cleared in onDetach; every settings action except
     * the feedback email is reported through it.
     */
    public OnFragmentInteractionListener mListener;
    public Context mCtx;

    /**
     * Preferences handle opened in onAttach on the file named by pref_file_name, the same file
     * both updateSharedPreference overloads write to.
     */
    private SharedPreferences sp;
    private Switch switchNoPicture;
    private TextView txtTitle,txtSearchEngine,txtUserAgent;
    private LinearLayout topBarLayout;

    /**
     * Rebuilt by init() on every dialog open and passed to DialogCheckListFragment, so each list
     * reflects the preference value at the moment of the click.
     */
    public ArrayList<CheckItem> searchEngineList,userAgentList;
    public FrameLayout flAdPlaceHolder;
    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        // Arguments attached here are kept by the framework across fragment recreation, which is
        // why onCreate reads them back from getArguments.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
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

    /**
     * Builds the two choice lists and checks the entry whose name equals the stored preference
     * ignoring case, so a stored "duckduckgo" checks "DuckDuckGo". With nothing stored, the
     * defaults "Google" and "Android" are checked; a stored value matching no entry leaves every
     * entry unchecked. Both lists are replaced rather than appended to, so repeated calls never
     * duplicate entries.
     */
    public void init(){
        searchEngineList=new ArrayList<>();
        userAgentList=new ArrayList<>();

        String curSe=sp.getString(getString(R.string.pref_key_search_engine),
                "Google");
        String curUa=sp.getString(getString(R.string.pref_key_user_agent),"Android");

        // The same string is passed as the first two CheckItem arguments, and it is also the text
        // the summary rows show.
        String[] uas={"Android", "iPhone", "iPad", "PC"};
        String[] ses={"Google", "Bing", "Yahoo", "DuckDuckGo", "Baidu", "Yandex"};

        for (String se: ses){
            searchEngineList.add(new CheckItem(se,se,(se.toLowerCase()).equals(curSe.toLowerCase())));
        }

        for (String ua:uas){
            userAgentList.add(new CheckItem(ua,ua,(ua.toLowerCase()).equals(curUa.toLowerCase())));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout back=view.findViewById(R.id.common_topbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Summary texts use the same defaults as init, so an unset preference shows "Google" and
        // "Android".
        txtSearchEngine=view.findViewById(R.id.cur_search_engine);
        txtSearchEngine.setText(sp.getString(getString(R.string.pref_key_search_engine),
                "Google"));
        txtUserAgent=view.findViewById(R.id.cur_user_agent);
        txtUserAgent.setText(sp.getString(getString(R.string.pref_key_user_agent),
                "Android"));
        switchNoPicture=view.findViewById(R.id.no_picture_switch);
        // The checked state is restored before the change listener is attached below, so this
        // initial setChecked neither writes the preference nor notifies the host.
        switchNoPicture.setChecked(sp.getBoolean(getString(R.string.pref_key_no_picture),false));

        txtTitle=view.findViewById(R.id.common_toolbar_title);
        txtTitle.setText(getString(R.string.settings_title));
        RelativeLayout searchEng=view.findViewById(R.id.search_engine_layout);
        searchEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // init runs on every click, so the dialog list is rebuilt from the current
                // preference; the key passed along is the same key updateChecked compares against.
                init();
                DialogCheckListFragment fragment=DialogCheckListFragment
                        .newInstance(getString(R.string.search_engine),searchEngineList,getString(R.string.pref_key_search_engine));
                fragment.show(getFragmentManager(),"check_list_dialog");
            }
        });
        RelativeLayout ua=view.findViewById(R.id.user_agent_layout);
        ua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
                DialogCheckListFragment fragment=DialogCheckListFragment
                        .newInstance(getString(R.string.ua),userAgentList,getString(R.string.pref_key_user_agent));
                fragment.show(getFragmentManager(),"check_list_dialog");
            }
        });
        switchNoPicture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new flag first, then tells the host with action
                // "upgrade_browser_setting".
                updateSharedPreference(getString(R.string.pref_key_no_picture),isChecked);
                Bundle b=new Bundle();
                b.putString("from","settings_fragment");
                b.putString("action","upgrade_browser_setting");
                mListener.onFragmentInteraction(b);
            }
        });
        RelativeLayout clearData=view.findViewById(R.id.clear_data_layout);
        clearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cleared here; the host receives "show_clear_data_fragment" and
                // decides what to show.
                Bundle b=new Bundle();
                b.putString("from","settings_fragment");
                b.putString("action","show_clear_data_fragment");
                mListener.onFragmentInteraction(b);
            }
        });
        flAdPlaceHolder=view.findViewById(R.id.fl_ad_placeholder);

        LinearLayout settingsLayout=view.findViewById(R.id.settings_layout);
        topBarLayout=view.findViewById(R.id.common_top_bar_layout);
        RelativeLayout noPictureLayout=view.findViewById(R.id.no_picture_layout);
        // In night mode the label colours are set by taking child 0 of each row and casting it to
        // TextView, so each row layout must keep its label as the first child or this throws
        // ClassCastException.
        if (Utils.isNightMode(mCtx)){
            topBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);
            settingsLayout.setBackgroundResource(R.color.sub_page_main_bg_night);
            ((TextView)searchEng.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
            ((TextView)ua.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
            ((TextView)clearData.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
            ((TextView)noPictureLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
        }
        RelativeLayout feedback=view.findViewById(R.id.feedback_layout);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the subject
                // and body are prefilled.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_SUBJECT, "Browser Feedback");

                Locale loc;
                // Configuration.getLocales exists only from API 24 (N), so older devices read the
                // single locale field; only the country code of the first locale is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    loc = getResources().getConfiguration().getLocales().get(0);
                } else {
                    loc = getResources().getConfiguration().locale;
                }
                String country = loc.getCountry();


                // The body is one line of space-separated fields: device model, brand, OS release
                // and country.
                StringBuilder msg=new StringBuilder();
                msg.append("---- Information below is helpful for us to fix bugs ----");
                msg.append(" Model: "+android.os.Build.MODEL);
                msg.append(" Band: "+android.os.Build.BRAND);
                msg.append(" Android version: "+Build.VERSION.RELEASE);
                msg.append(" Country: "+country);

                intent.putExtra(Intent.EXTRA_TEXT, msg.toString());
                // The intent is started only when at least one activity resolves it; with no email
                // app installed, the tap does nothing.
                if (mCtx.getPackageManager().queryIntentActivities(intent,0).size()>0){
                    mCtx.startActivity(intent);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Forwards any bundle to the host, and skips silently when the fragment is detached and the
     * listener is null.
     */
    public void onButtonPressed(Bundle bundle) {
        if (mListener != null) {
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * Throws RuntimeException when the host does not implement OnFragmentInteractionListener, so
     * this fragment can only live in such an activity. The preferences handle and the context are
     * captured here for the rest of the lifecycle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        sp=context.getSharedPreferences(getString(R.string.pref_file_name),Context.MODE_PRIVATE);
        mCtx=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the activity once the fragment leaves it; the click handlers
        // that use these fields rely on the fragment being attached.
        mListener = null;
        mCtx=null;
    }

    /**
     * Resumes the WebView held by BrowserFragment's shared AgentWeb if one exists, then asks the
     * host to close this page with action "close_settings_fragment".
     */
    public void close(){
        if (BrowserFragment.mAgentWeb!=null){
            BrowserFragment.mAgentWeb.getWebCreator().getWebView().onResume();
        }
        Bundle b=new Bundle();
        b.putString("from","settings_fragment");
        b.putString("action","close_settings_fragment");
        mListener.onFragmentInteraction(b);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true marks the back press as consumed, so the Fragmentation library does not
        // pop the fragment on its own; the host does the closing.
        close();
        return true;
    }

    /**
     * prefKey is the preference key the dialog was opened with, and value is shown as the summary.
     * Any other prefKey is ignored.
     */
    public void updateChecked(String prefKey,String value){
        // prefKey is the receiver of equals, so a null prefKey throws NullPointerException.
        if (prefKey.equals(getString(R.string.pref_key_user_agent))){
            txtUserAgent.setText(value);
        }else if (prefKey.equals(getString(R.string.pref_key_search_engine))){
            txtSearchEngine.setText(value);
        }
    }

    /**
     * Writes through a freshly fetched handle on the same file as sp. apply() saves asynchronously
     * and returns nothing, so a failed disk write is not reported here.
     */
    private void updateSharedPreference(String key,String value){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Boolean overload used by the no-picture switch; a null Boolean would throw when putBoolean
     * unboxes it.
     */
    public void updateSharedPreference(String key, Boolean value){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
