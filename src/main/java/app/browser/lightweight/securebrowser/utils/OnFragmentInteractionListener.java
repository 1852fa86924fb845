/*
 * Single-method callback that receives a Bundle through onFragmentInteraction.
 */
package app.browser.lightweight.securebrowser.utils;

import android.os.Bundle;

public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Bundle bundle);
}
