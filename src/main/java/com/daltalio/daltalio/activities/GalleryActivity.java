/*
 * Turns the URL list from the intent into a ViewPager whose adapter builds one full-size ImageView
 * per page on demand. It starts loading that page's picture through PicassoImageLoader and removes
 * the view when the pager drops the page. The page views serve as the adapter's keys, so the list
 * is the only other state kept.
 */
package com.daltalio.daltalio.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.views.PicassoImageLoader;

import java.util.List;

/**
 * Shows pictures full screen, one page each, swiped sideways. The image URLs come in the
 * "images_list" extra; "selected_image" is the page it opens on (the first by default). Back closes
 * it.
 */
public class GalleryActivity extends EasyContextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        final List<String> images = (List<String>) getIntent().getSerializableExtra("images_list");

        ViewPager viewPager = (ViewPager) findViewById(R.id.gallery_view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives an empty pager instead of a crash.
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is all that is needed.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                new PicassoImageLoader(images.get(position)).loadMedia(mContext, imageView, null);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to the pages it has, so an index past the end opens on the
        // last picture.
        viewPager.setCurrentItem(getIntent().getIntExtra("selected_image", 0));
    }
}
