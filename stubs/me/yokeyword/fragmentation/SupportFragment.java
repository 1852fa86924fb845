// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves here: back presses routed to fragments.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

/**
 * A fragment that SupportActivity asks first when back is pressed.
 */
public class SupportFragment extends Fragment {

    /**
     * Called on the top-most visible SupportFragment (then on its parents) when back is pressed.
     * Return true to consume the press; false lets it go on to the parent and then the activity.
     */
    public boolean onBackPressedSupport() {
        return false;
    }
}
