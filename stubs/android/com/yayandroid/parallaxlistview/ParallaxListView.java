// Stand-in for com.yayandroid.parallaxlistview.ParallaxListView (parallax list library): a ListView that
// moves each row's ParallaxImageView as the list scrolls. Rows are found by a ParallaxViewHolder tag.
package com.yayandroid.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxListView extends ListView {

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (int i = 0; i < getChildCount(); i++) {
                    Object tag = getChildAt(i).getTag();
                    if (tag instanceof ParallaxViewHolder && ((ParallaxViewHolder) tag).getBackgroundImage() != null) {
                        ((ParallaxViewHolder) tag).getBackgroundImage().doTranslate();
                    }
                }
            }
        });
    }
}
