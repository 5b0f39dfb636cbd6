/*
 * Shows ProviderReview objects as review rows. getView inflates a row once, keeps its looked-up
 * views in a tagged holder for reuse, and fills the date, text and star image from the review at
 * that position.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.models.ProviderReview;

import java.util.List;

public class ProviderReviewAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged; a null
     * list counts as empty.
     */
    private List<ProviderReview> reviews;

    public ProviderReviewAdapter(Context context, List<ProviderReview> reviews)
    {
        this.mContext = context;
        this.reviews = reviews;
    }

    @Override
    public int getCount() {
        return (reviews == null)? 0: reviews.size();
    }

    @Override
    public ProviderReview getItem(int position) {
        // Returns null for a null list; otherwise throws for a position outside the list.
        return (reviews == null)? null: reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ProviderReview obj = getItem(position);
        ProviderReviewViewHolder holder = null;

        if(row == null) {
            // Inflate view
            row = LayoutInflater.from(mContext).inflate(R.layout.listview_item_review, parent, false);

            holder = new ProviderReviewViewHolder();

            // Get UI components from view
            holder.userpic = (ImageView) row.findViewById(R.id.listview_item_review_user_pic);
            holder.rating = (ImageView) row.findViewById(R.id.listview_item_review_rating);
            holder.reviewpic = (ImageView) row.findViewById(R.id.listview_item_review_image);
            holder.username = (TextView) row.findViewById(R.id.listview_item_review_user_name);
            holder.date = (TextView) row.findViewById(R.id.listview_item_review_date);
            holder.text = (TextView) row.findViewById(R.id.listview_item_review_text);

            row.setTag(holder);
        } else {
            holder = (ProviderReviewViewHolder) row.getTag();
        }

        // Each bind overwrites these three views, so a recycled row keeps none of its earlier
        // review's date, text or stars.
        holder.date.setText(obj.getFormattedDate());
        holder.text.setText(obj.getText());
        // Reviews whose ratings round to the same value get the same star image from
        // Provider.getStarsBitmap.
        holder.rating.setImageBitmap(Provider.getStarsBitmap(obj.getRoundedRating()));

        return row;
    }

    // ViewHolder
    private static class ProviderReviewViewHolder {
        TextView username;
        TextView date;
        TextView text;
        ImageView userpic;
        ImageView rating;
        ImageView reviewpic;
    }

}
