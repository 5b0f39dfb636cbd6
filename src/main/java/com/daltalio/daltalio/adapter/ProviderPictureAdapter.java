/*
 * Shows a list of bitmaps as image rows. The constructor wraps each bitmap in a
 * ProviderPictureData, and getView reads the wrapper at the position and puts its bitmap into the
 * row's image view, reusing the holder tagged on a recycled row.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;

import java.util.ArrayList;
import java.util.List;

public class ProviderPictureAdapter extends BaseAdapter {
    private Context mContext = MSApplication.getAppContext();

    private List<ProviderPictureData> data = new ArrayList<ProviderPictureData>();

    /**
     * Copies the list once at construction, so later changes to the passed list are not seen; a
     * null list throws.
     */
    public ProviderPictureAdapter(List<Bitmap> images) {
        for (Bitmap image : images) {
            data.add(new ProviderPictureData(image));
        }
    }

    @Override
    public int getCount() {
        return (data == null)? 0: data.size();
    }

    @Override
    public ProviderPictureData getItem(int position) {
        // Throws for a position outside 0 to getCount() minus 1, since it calls List.get.
        return (data == null)? null: data.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ProviderPictureData obj = getItem(i);
        ViewHolderPictureItem holder = new ViewHolderPictureItem();

        if(view == null) {
            // Inflate view
            view = LayoutInflater.from(MSApplication.getAppContext()).inflate(R.layout.provider_picture_list_item, viewGroup, false);

            // Get UI components from view
            holder.imageView = (ImageView) view.findViewById(R.id.provider_picture);

            view.setTag(holder);
        } else {
            holder = (ViewHolderPictureItem) view.getTag();
        }

        // Set on every bind, so a recycled row drops its earlier picture.
        holder.imageView.setImageBitmap(obj.image);

        return view;
    }

    // ViewHolder
    private static class ViewHolderPictureItem
    {
        ImageView imageView;
    }

}
