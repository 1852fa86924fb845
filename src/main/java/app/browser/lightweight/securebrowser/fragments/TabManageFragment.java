/*
 * Shows the hosting activity's open browser tabs as horizontally scrolling, scaled cards and turns
 * the user's taps into requests to that activity. The card list is rebuilt from the activity's
 * browser fragment list when the view is created and when the fragment is shown again, so a card's
 * position matches its fragment's index. Adding, clearing, switching and closing are sent as
 * Bundles carrying "from" and "action" keys through the attached listener. Removing a single tab
 * is done here: its stored row is deleted, its fragment is removed, and the current-tab index is
 * kept in step in the activity and in shared preferences. The context and listener are set in
 * onAttach and cleared in onDetach, and the view code casts that context to MainActivity.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.lightweight.securebrowser.MainActivity;
import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.TabAdapter;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Tab;

import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.litepal.LitePal;

public class TabManageFragment extends SupportFragment implements DiscreteScrollView.OnItemChangedListener {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView imgTabBack;
    private ImageView imgTabAdd;
    private ImageView imgTabTrash;
    private DiscreteScrollView tabRecyclerView;

    /**
     * Upper bound on open tabs. The add button refuses when the activity already holds this many
     * or more: at 20 tabs a toast is shown and no request is sent.
     */
    public int TAB_LIMIT = 20;
    /**
     * Created in onViewCreated after the first refresh, so it is still null during that refresh;
     * refreshTabData checks for this.
     */
    public TabAdapter tabAdapter;
    public OnFragmentInteractionListener mListener;
    /**
     * Card models that mirror the activity's browser fragments index for index, so an adapter
     * position is also a fragment index.
     */
    public List<Tab> mTabList = new ArrayList<>();

    /**
     * Hosting activity, set in onAttach and nulled in onDetach; every MainActivity cast below
     * reads it.
     */
    public Context mCtx;

    /**
     * Stores both strings as arguments rather than fields, so the framework can restore them when
     * it re-creates the fragment.
     */
    public static TabManageFragment newInstance(String param1, String param2) {
        TabManageFragment fragment = new TabManageFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tab_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imgTabBack = view.findViewById(R.id.tabs_back);
        imgTabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeTabManageFragment();
            }
        });

        imgTabAdd = view.findViewById(R.id.tabs_add);
        imgTabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) mCtx;
                // The count comes from the activity's fragment list, which holds the real tabs,
                // not from this fragment's card list.
                if (mainActivity.getBrowserFragmentList().size() >= TAB_LIMIT) {
                    Toast.makeText(mainActivity, "tabs limit " + TAB_LIMIT, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The activity performs the add; this fragment only sends the request.
                Bundle tabData = new Bundle();
                tabData.putString("from", "tab_manage_fragment");
                tabData.putString("action", "add_browser_fragment");
                mListener.onFragmentInteraction(tabData);
            }
        });

        imgTabTrash = view.findViewById(R.id.tabs_trash);
        imgTabTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle tabData = new Bundle();
                tabData.putString("from", "tab_manage_fragment");
                tabData.putString("action", "clear_browser_fragment");
                mListener.onFragmentInteraction(tabData);
            }
        });

        // Runs before the adapter exists, so the notify inside is skipped and the list is just
        // filled for the adapter created below.
        refreshTabData();

        tabRecyclerView = view.findViewById(R.id.tab_list);
        tabRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
        tabRecyclerView.addOnItemChangedListener(this);
        tabAdapter = new TabAdapter(this, mTabList);
        // Cards away from the centre shrink to 80% of full size.
        tabRecyclerView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());

        // Highlights the card of the tab the activity currently shows.
        if (mCtx != null) {
            tabAdapter.setActiveIndex(((MainActivity)mCtx).getCurBrowserIndex());
        }


        tabAdapter.setOnItemClickListener(new TabAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, TabAdapter.ViewName viewname, int position) {

                if (viewname == TabAdapter.ViewName.REMOVE) {
                    SharedPreferences sharedPref;
                    MainActivity mainActivity = (MainActivity) mCtx;

                    int curBrowserIndex = mainActivity.getCurBrowserIndex();
                    // The last remaining tab is not removed here; the else branch asks the
                    // activity to clear instead.
                    if (mainActivity.getBrowserFragmentList().size() > 1) {

                        BrowserFragment removedBrowser = mainActivity.getBrowserFragmentList().get(position);
                        // Only a tab with a positive id has a stored row to delete.
                        if (removedBrowser.getTabId() > 0) {
                            LitePal.delete(Tab.class, removedBrowser.getTabId());
                        }

                        // The tab's fragment (and its web view) goes too, not only its card.
                        mainActivity.getSupportFragmentManager().beginTransaction().remove(removedBrowser).commit();
                        // Both lists drop the same position so they stay aligned.
                        mainActivity.getBrowserFragmentList().remove(position);
                        mTabList.remove(position);
                        // Removing the current tab makes the last tab current. The index is set to
                        // the new size, and the decrement below then takes off one. With 4 tabs
                        // and current 1, removing 1 leaves 3 tabs: the index goes to 3, then 2.
                        if (position == curBrowserIndex) {
                            curBrowserIndex = mTabList.size();
                        } else if (curBrowserIndex <= 0) {
                            mainActivity.setCurBrowserIndex(0);
                            // save current tab index in SharedPreferences
                            sharedPref = mainActivity.getSharedPreferences(
                                    getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt(getString(R.string.pref_key_current_tab), 0);
                            editor.apply();

                            tabAdapter.setActiveIndex(mainActivity.getCurBrowserIndex());
                            tabAdapter.notifyItemRangeChanged(position, tabAdapter.getItemCount());
                            tabAdapter.notifyDataSetChanged();
                            return;
                        }

                        // A removal at or before the index moves it down by one. With current 3 and
                        // tab 1 removed, the index becomes 2; with tab 4 removed, it stays 3.
                        if (position <= curBrowserIndex) {
                            curBrowserIndex --;
                        }
                        // The new index goes to the activity and is also written to shared
                        // preferences under the current-tab key.
                        mainActivity.setCurBrowserIndex(curBrowserIndex);
                        // save current tab index in SharedPreferences
                        sharedPref = mainActivity.getSharedPreferences(
                                getString(R.string.pref_file_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(getString(R.string.pref_key_current_tab),curBrowserIndex);
                        editor.apply();

                        tabAdapter.setActiveIndex(mainActivity.getCurBrowserIndex());
                        tabAdapter.notifyItemRangeChanged(position, tabAdapter.getItemCount());
                        tabAdapter.notifyDataSetChanged();

                    } else {
                        // Same clear request as the trash button.
                        Bundle tabData = new Bundle();
                        tabData.putString("from", "tab_manage_fragment");
                        tabData.putString("action", "clear_browser_fragment");
                        mListener.onFragmentInteraction(tabData);
                    }
                } else {
                    // A tap on any other part of a card selects that tab; the activity receives
                    // its position.
                    Bundle tabData = new Bundle();
                    tabData.putString("from", "tab_manage_fragment");
                    tabData.putString("action", "change_show_browser_fragment");
                    tabData.putInt("tab_position", position);
                    mListener.onFragmentInteraction(tabData);
                }
            }
        });

        tabRecyclerView.setAdapter(tabAdapter);

    }

    /**
     * Required by OnItemChangedListener; scrolling between cards triggers nothing here.
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }

    /**
     * Shared by the back icon and the system back press; the activity does the closing.
     */
    public void closeTabManageFragment() {
        Bundle tabData = new Bundle();
        tabData.putString("from", "tab_manage_fragment");
        tabData.putString("action", "close_tab_manage_fragment");
        mListener.onFragmentInteraction(tabData);
    }

    /**
     * Rebuilds every card from scratch out of each fragment's title, URL and thumbnail; the cast
     * needs mCtx to be set.
     */
    private void refreshTabData () {
        List<BrowserFragment> browserFragmentList = ((MainActivity)mCtx).getBrowserFragmentList();

        mTabList.clear();
        for (int index = 0; index < browserFragmentList.size(); index ++) {
            BrowserFragment fragment = browserFragmentList.get(index);
            mTabList.add(new Tab(fragment.getPageTitle(), fragment.getUrl(), fragment.getThumbnail()));
        }

        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }

        // Tabs may have been switched, added or removed while hidden, so the highlight and the
        // cards are updated on each reshow.
        if (mCtx != null) {
            tabAdapter.setActiveIndex(((MainActivity)mCtx).getCurBrowserIndex());
        }
        refreshTabData();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a refresh; becoming invisible leaves the cards as they
        // are.
        if (isVisibleToUser) {
            refreshTabData();
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
        mCtx = null;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true tells the fragmentation library that the back press was handled, so
        // nothing else reacts to it.
        closeTabManageFragment();
        return true;
    }

}
