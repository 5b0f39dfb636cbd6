// Stand-in for com.yayandroid.parallaxlistview.ParallaxImageView (parallax list library): an ImageView
// that scales its image to cover it with 1.2 times its height and shifts the image up as the view moves
// down its window, so the image scrolls slower than the list.
package com.yayandroid.parallaxlistview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView {

    private static final float PARALLAX_RATIO = 1.2f;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Places the image for a recycled row, which may now show a new image at a new place.
     */
    public void reuse() {
        doTranslate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        doTranslate();
    }

    /**
     * Shifts the image by where the view's middle is in the window: its top edge at the top of the
     * window, its bottom edge at the bottom.
     */
    void doTranslate() {
        Drawable drawable = getDrawable();
        int windowHeight = getRootView().getHeight();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0 || windowHeight == 0) {
            return;
        }
        float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
                getHeight() * PARALLAX_RATIO / drawable.getIntrinsicHeight());
        float room = drawable.getIntrinsicHeight() * scale - getHeight();
        int[] location = new int[2];
        getLocationInWindow(location);
        float progress = Math.max(0f, Math.min(1f, (location[1] + getHeight() / 2f) / windowHeight));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, -room * progress);
        setImageMatrix(matrix);
    }
}
