// Stand-in for com.yayandroid.parallaxlistview.ParallaxViewHolder (parallax list library): the row tag
// ParallaxListView looks for, holding the row's view and its parallax background image.
package com.yayandroid.parallaxlistview;

import android.view.View;

public class ParallaxViewHolder {

    public View itemView;

    private ParallaxImageView backgroundImage;

    public ParallaxImageView getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(ParallaxImageView backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
