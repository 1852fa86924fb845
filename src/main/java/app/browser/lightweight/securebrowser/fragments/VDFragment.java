/*
 * Base fragment that gives subclasses typed access to the hosting MainActivity and to the App
 * application object by casting. Both calls assume the fragment is attached.
 */
package app.browser.lightweight.securebrowser.fragments;

import androidx.fragment.app.Fragment;

import app.browser.lightweight.securebrowser.App;
import app.browser.lightweight.securebrowser.MainActivity;

public class VDFragment extends Fragment {

    public MainActivity getVDActivity() {
        return (MainActivity)getActivity();
    }

    public App getVDApp() {
        return (App)getActivity().getApplication();
    }


}
