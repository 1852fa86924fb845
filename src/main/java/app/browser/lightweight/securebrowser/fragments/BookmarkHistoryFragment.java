/*
 * Shows history and bookmarks as two swipeable tabs and passes close and open requests to the host
 * activity as Bundles carrying "from" and "action" keys. onAttach requires the host to be an
 * OnFragmentInteractionListener. onViewCreated builds the pages with initContent, and only then
 * links the tab strip with initTab. An editing flag, set through changeStatus, swaps the back
 * button for a close button and decides what a back press does. Between onStart and onStop the
 * fragment is registered on the EventBus, so CheckItemMessage events can turn the toolbar title
 * into a selection count.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.utils.CheckItemMessage;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Utils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookmarkHistoryFragment extends SupportFragment {
   /**
    * Host activity, set in onAttach and cleared in onDetach; every outgoing request passes through
    * it.
    */
   public OnFragmentInteractionListener mListener;
   private static final String ARG_PARAM1 = "param1";
   private static final String ARG_PARAM2 = "param2";
   /**
    * Parallel to tabIndicators: index 0 is the history page and index 1 the bookmark page. The
    * adapter takes its count from tabIndicators, so both lists must keep the same length.
    */
   public List<Fragment> tabFragments;
   private BookmarkPagerAdapter pagerAdapter;
   private TabLayout tabLayout;
   public List<String> tabIndicators;
   private ViewPager viewPager;
   private HistoryFragment historyFragment;
   private BookmarkFragment bookmarkFragment;
   private RelativeLayout rlBack;

   /**
    * True while pages are in selection mode; onBackPressedSupport then leaves that mode instead of
    * closing the screen.
    */
   private boolean editing = false;

   private Context mCtx;
   private TextView toolbarTitle;
   private RelativeLayout rlClose;

   public BookmarkHistoryFragment() {
   }

   /**
    * Arguments are an empty Bundle; no parameters are read back anywhere in this class.
    */
   public static BookmarkHistoryFragment newInstance() {
      BookmarkHistoryFragment fragment = new BookmarkHistoryFragment();
      Bundle args = new Bundle();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      mCtx = context;

      // Throwing here makes a host without the listener fail at attach time rather than at the
      // first click.
      if (context instanceof OnFragmentInteractionListener) {
         mListener = (OnFragmentInteractionListener) context;
      } else {
         throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      mCtx = null;
      mListener = null;

      bookmarkFragment = null;
      historyFragment = null;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onPause() {
      super.onPause();
   }


   @Override
   public void onDestroy() {
      super.onDestroy();
      // Empties the page list that initContent filled in onViewCreated.
      tabFragments.clear();
      historyFragment = null;
      bookmarkFragment = null;
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);

   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);

   }


   @Override
   public void onStart() {
      super.onStart();
      // Registration is paired with the unregister in onStop, so onMessageEvent only receives
      // events while the fragment is started.
      EventBus.getDefault().register(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      EventBus.getDefault().unregister(this);
   }

   private LinearLayout topBarLayout;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_bookmark_history, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      tabLayout = view.findViewById(R.id.bookmark_tab);
      viewPager = view.findViewById(R.id.bookmark_viewpager);
      toolbarTitle = view.findViewById(R.id.common_toolbar_title);
      rlClose = view.findViewById(R.id.common_close_choose);
      toolbarTitle.setText(getString(R.string.bookmark_title));
      // initContent must run before initTab, because setupWithViewPager builds its tabs from the
      // adapter's page titles.
      initContent();
      initTab();

      rlBack = view.findViewById(R.id.common_topbar_back);
      rlBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // This close request has no "url" key, unlike the one built in clickBookmark.
            Bundle closeRequest = new Bundle();
            closeRequest.putString("from", "bookmark_history_fragment");
            closeRequest.putString("action", "close_bookmark");
            mListener.onFragmentInteraction(closeRequest);
         }
      });

      rlClose.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            closeChoose();
         }
      });

      topBarLayout = view.findViewById(R.id.common_top_bar_layout);
      LinearLayout tabBarLayout = view.findViewById(R.id.bookmark_top_layout);

      // Only night mode recolors the bars here; in day mode the colors come from the layout.
      if (Utils.isNightMode(mCtx)) {
         topBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);
         tabBarLayout.setBackgroundResource(R.color.common_top_bar_bg_night);
      }
   }

   /**
    * For example, changeStatus(true) shows rlClose and hides rlBack, and changeStatus(false)
    * reverses both.
    */
   public void changeStatus(boolean status) {
      editing = status;
      if (status) {
         rlClose.setVisibility(View.VISIBLE);
         rlBack.setVisibility(View.GONE);
      } else {
         rlClose.setVisibility(View.GONE);
         rlBack.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Sends the same "close_bookmark" action as the back button, plus the chosen url, so the
    * listener can tell the two cases apart only by whether "url" is present.
    */
   public void clickBookmark(String url) {
      Bundle bd = new Bundle();
      bd.putString("from", "bookmark_history_fragment");
      bd.putString("action", "close_bookmark");
      bd.putString("url", url);
      mListener.onFragmentInteraction(bd);
   }

   private void initTab() {
      tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
      // Selected and unselected tab text are both white, so the indicator alone marks the current
      // tab.
      tabLayout.setTabTextColors(ContextCompat.getColor(mCtx, R.color.white), ContextCompat.getColor(mCtx, R.color.white));
      tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mCtx, R.color.white));
      ViewCompat.setElevation(tabLayout, 10);
      tabLayout.setupWithViewPager(viewPager);
   }

   private void initContent() {
      tabIndicators = new ArrayList<>();
      tabIndicators.add(mCtx.getString(R.string.history));
      tabIndicators.add(mCtx.getString(R.string.bookmark));
      tabFragments = new ArrayList<>();
      historyFragment = HistoryFragment.newInstance("history");
      tabFragments.add(historyFragment);
      bookmarkFragment = BookmarkFragment.newInstance("bookmark");
      tabFragments.add(bookmarkFragment);
      // Pages are managed by this fragment's child fragment manager, so they go with it.
      pagerAdapter = new BookmarkPagerAdapter(getChildFragmentManager());
      viewPager.setAdapter(pagerAdapter);
      // Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild its
      // pages from the lists.
      pagerAdapter.notifyDataSetChanged();

   }

   /**
    * Both pages leave selection mode before the buttons and the title are reset, so no page stays
    * in choose mode after the toolbar shows normal state.
    */
   public void closeChoose() {
      historyFragment.closeChoose();
      bookmarkFragment.closeChoose();
      changeStatus(false);
      toolbarTitle.setText(getString(R.string.bookmark_title));
   }

   @Override
   public boolean onBackPressedSupport() {
      if (editing) {
         closeChoose();
      } else {
          Bundle bd = new Bundle();
          bd.putString("from", "bookmark_history_fragment");
          bd.putString("action", "close_bookmark");
          mListener.onFragmentInteraction(bd);
      }
      // Resumes the shared WebView that BottomDialogFragment pauses before it opens this screen.
      if (BrowserFragment.mAgentWeb != null) {
         BrowserFragment.mAgentWeb.getWebCreator().getWebView().onResume();
      }
      return true;
   }


   /**
    * Runs on the main thread because it sets view text. For example, a number of 3 formats
    * selected_num with 3, while 0 or a negative number shows selected_none.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(CheckItemMessage message) {
      if (message.getNumber() > 0) {
         toolbarTitle.setText(getString(R.string.selected_num, message.getNumber()));
      } else {
         toolbarTitle.setText(getString(R.string.selected_none));
      }

   }

   /**
    * Reads the outer lists by position, so the page order is the order initContent added them.
    */
   public class BookmarkPagerAdapter extends FragmentStatePagerAdapter {
      public BookmarkPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(int position) {
         return tabFragments.get(position);
      }

      @Override
      public int getCount() {
         return tabIndicators.size();
      }

      @Override
      public CharSequence getPageTitle(int position) {
         return tabIndicators.get(position);
      }

      @Override
      public int getItemPosition(Object object) {
         return POSITION_NONE;
      }
   }
}
