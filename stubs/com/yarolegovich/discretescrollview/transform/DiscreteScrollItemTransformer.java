// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which no registry serves here: a RecyclerView that snaps one item to the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /**
     * position is 0 for the centred item and -1 / 1 for an item one item-size before / after it
     * (clamped to that range).
     */
    void transformItem(View item, float position);
}
