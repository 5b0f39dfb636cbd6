package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalio.daltalio.views.PicassoImageLoader;

import org.lucasr.twowayview.TwoWayView;

import java.util.List;

/**
 * The pictures of a provider's gallery in a horizontal TwoWayView, one square thumbnail per URL,
 * in the list's order. Each thumbnail is as tall as the list; its width follows the loaded picture.
 */
public class ListViewProviderGalleryAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mUrls;

    public ListViewProviderGalleryAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public String getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new TwoWayView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        new PicassoImageLoader(getItem(position)).loadThumbnail(mContext, imageView, null);
        return imageView;
    }
}
