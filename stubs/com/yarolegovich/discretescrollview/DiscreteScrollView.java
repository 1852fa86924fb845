// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which no registry serves here: a RecyclerView that snaps one item to the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-row (or one-column) list whose scrolling settles with one item in the middle. Items
 * are centred across the list, the first and last can reach the middle, the transformer is
 * applied to every item on each scroll and layout, and listeners hear when the middle item
 * changes.
 */
public class DiscreteScrollView extends RecyclerView {

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addItemDecoration(new CenteringDecoration());
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation == DSVOrientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.add(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centring offsets depend on the list size.
        invalidateItemDecorations();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private boolean isHorizontal() {
        return layoutManager.getOrientation() == HORIZONTAL;
    }

    /**
     * Signed distance from the middle of the list to the middle of the child.
     */
    private float offsetFromCenter(View child) {
        if (isHorizontal()) {
            return (child.getLeft() + child.getRight()) / 2f - getWidth() / 2f;
        }
        return (child.getTop() + child.getBottom()) / 2f - getHeight() / 2f;
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = isHorizontal() ? child.getWidth() : child.getHeight();
            float position = size == 0 ? 0 : offsetFromCenter(child) / size;
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }

    @SuppressWarnings("unchecked")
    private void updateCurrentItem() {
        View closest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (closest == null || Math.abs(offsetFromCenter(child)) < Math.abs(offsetFromCenter(closest))) {
                closest = child;
            }
        }
        int position = closest == null ? NO_POSITION : getChildAdapterPosition(closest);
        if (position == NO_POSITION || position == currentItem) {
            return;
        }
        currentItem = position;
        ViewHolder holder = getChildViewHolder(closest);
        for (OnItemChangedListener listener : onItemChangedListeners) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        /**
         * Called when scrolling settles on a different item, and once after the first layout.
         */
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    /**
     * Centres each item across the list, and pads the first and last items so that they can
     * be scrolled to the middle.
     */
    private class CenteringDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int height = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int hMargins = lp.leftMargin + lp.rightMargin;
            int vMargins = lp.topMargin + lp.bottomMargin;
            view.measure(
                    ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hMargins, lp.width),
                    ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), vMargins, lp.height));
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            if (isHorizontal()) {
                int side = Math.max(0, (width - view.getMeasuredWidth() - hMargins) / 2);
                outRect.set(position == 0 ? side : 0, Math.max(0, (height - view.getMeasuredHeight() - vMargins) / 2),
                        position == last ? side : 0, 0);
            } else {
                int side = Math.max(0, (height - view.getMeasuredHeight() - vMargins) / 2);
                outRect.set(Math.max(0, (width - view.getMeasuredWidth() - hMargins) / 2), position == 0 ? side : 0,
                        0, position == last ? side : 0);
            }
        }
    }
}
