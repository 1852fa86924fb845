/*
 * Image view that clips its drawing to a rectangle whose bottom two corners are rounded and whose
 * top two are square. init sets the radius once at construction, and onDraw builds a clip path at
 * the current size before drawing the image.
 */
package app.browser.lightweight.securebrowser.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.browser.lightweight.securebrowser.utils.DensityUtils;

public class BottomRoundedImageView extends AppCompatImageView {
    /**
     * Four x,y radius pairs, clockwise from top-left as Path.addRoundRect expects; indices 4 to 7
     * are the bottom-right and bottom-left corners.
     */
    private float[] radii = {0.0f, 0.0f, 0.0f, 0.0f, 20.0f, 20.0f, 20.0f, 20.0f};

    public BottomRoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public BottomRoundedImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public BottomRoundedImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // On API 19 and below, clipPath is drawn in software.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Replaces the default 20 with the pixel value of 8dp, so the rounding keeps its size on
        // screen across densities.
        float dip2px = DensityUtils.dip2px(context, 8.0f);
        this.radii[4] = dip2px;
        this.radii[5] = dip2px;
        this.radii[6] = dip2px;
        this.radii[7] = dip2px;
    }

    public void onDraw(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0.0f, 0.0f, getWidth(), getHeight()), this.radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
