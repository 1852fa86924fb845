/*
 * Supplies the two tabs of a pager: position 0 builds a new StatusImagesFragment and position 1 a
 * new StatusVideosFragment, each titled from tabTitle at the same index. getCount fixes the tab
 * count at 2, so the null fallback in getItem is reached only for other positions.
 */
package app.browser.lightweight.securebrowser.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class Status_FragmentAdapter extends FragmentPagerAdapter {


    String tabTitle[] = new String[]{"Images","Videos"};
    Context contexts;

    public Status_FragmentAdapter(FragmentManager fragmentManager,Context context) {
        super(fragmentManager);
        this.contexts=context;
    }

    @Override
    public Fragment getItem(int position)
    {
        switch (position) {
            case 0:
                return StatusImagesFragment.newInstance(position);
            case 1:
                return StatusVideosFragment.newInstance(position);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Valid only for 0 and 1; any other index throws ArrayIndexOutOfBoundsException.
        return tabTitle[position];
    }


    @Override
    public int getCount()
    {
        return 2;
    }
}
