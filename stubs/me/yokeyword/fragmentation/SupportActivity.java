// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves here: back presses routed to fragments.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Sends back presses to the top-most visible SupportFragment first (searching its child
 * fragments before it), then up through its parent fragments; if none consumes the press, the
 * activity handles it as usual.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        Fragment fragment = getActiveFragment(getSupportFragmentManager(), null);
        while (fragment != null) {
            if (fragment instanceof SupportFragment && ((SupportFragment) fragment).onBackPressedSupport()) {
                return;
            }
            fragment = fragment.getParentFragment();
        }
        super.onBackPressed();
    }

    /**
     * The last added SupportFragment that is resumed, not hidden and visible to the user, or
     * the deepest such fragment among its children; parent when there is none.
     */
    private static Fragment getActiveFragment(FragmentManager fragmentManager, Fragment parent) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isResumed() && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                return getActiveFragment(fragment.getChildFragmentManager(), fragment);
            }
        }
        return parent;
    }
}
