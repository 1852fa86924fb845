// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which no registry serves here: a RecyclerView that snaps one item to the centre.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL
}
