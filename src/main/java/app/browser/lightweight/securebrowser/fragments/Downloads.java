/*
 * Builds a four-tab downloads screen and sends its close requests to the hosting activity.
 * onAttach keeps the host as an OnFragmentInteractionListener, and close, reached from the back
 * button and from system back, hands that listener a Bundle. onCreateView inflates the layout,
 * applies night colours, and links a ViewPager to a TabLayout. The titles array sets both the page
 * count and the tab labels, and getItem must follow its order.
 */
package app.browser.lightweight.securebrowser.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.browser.lightweight.securebrowser.R;
import app.browser.lightweight.securebrowser.adapters.DownloadProgressFragment;
import app.browser.lightweight.securebrowser.utils.OnFragmentInteractionListener;
import app.browser.lightweight.securebrowser.utils.Utils;

import com.google.android.material.tabs.TabLayout;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * The downloads screen MainActivity opens with show_download_fragment: tabs over the in-progress
 * Fetch list, the saved videos, the saved images and the FileDownloader files.
 */
public class Downloads extends SupportFragment {

    /**
     * Set in onAttach and cleared in onDetach, so close may only run while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public static Downloads newInstance() {
        return new Downloads();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        view.findViewById(R.id.downloads_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Only night mode changes anything; in day mode the backgrounds from the layout stay as
        // they are.
        if (Utils.isNightMode(getContext())) {
            view.findViewById(R.id.downloads_top_bar).setBackgroundResource(R.color.common_top_bar_bg_night);
            view.setBackgroundResource(R.color.sub_page_main_bg_night);
        }
        // Index order must match the getItem switch: 0 in progress, 1 videos, 2 images, 3 files.
        final String[] titles = {getString(R.string.downloading), getString(R.string.dl_tab_videos),
                getString(R.string.dl_tab_images), getString(R.string.dl_tab_files)};
        ViewPager pager = view.findViewById(R.id.downloads_pager);
        // Only the page on screen is resumed, so the video and image lists rescan their folders
        // each time their tab is selected.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // getCount is 4, so the default branch is reached only at position 3.
                switch (position) {
                    case 0: return DownloadProgressFragment.newInstance();
                    case 1: return Download_Video_Fragment.newInstance();
                    case 2: return Download_Image_Fragment.newInstance();
                    default: return DownloadFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // A new tab needs both a title here and a case in getItem; otherwise the new
                // position falls through to the files page.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Keeps every page's view alive, so DownloadProgressFragment adds its Fetch listener once.
        pager.setOffscreenPageLimit(titles.length - 1);
        ((TabLayout) view.findViewById(R.id.downloads_tabs)).setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails here, at attach time, rather than at the first
        // close.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void close() {
        // This Bundle is all the host receives, so the from and action strings are what identify
        // the request.
        Bundle bundleToHost = new Bundle();
        bundleToHost.putString("from", "download_fragment");
        bundleToHost.putString("action", "close_download_fragment");
        mListener.onFragmentInteraction(bundleToHost);
    }

    @Override
    public boolean onBackPressedSupport() {
        close();
        // Returning true marks back as handled, so the library does not pop this fragment itself;
        // closing is left to the host.
        return true;
    }
}
