/*
 * Builds a list of option rows, each with an icon, a text and an optional click listener, added in
 * order through chained addOption calls. The two resource overloads resolve or format their text
 * and hand it to the string overload, which stores the item and tells the list to refresh. getView
 * fills a reused row from the item. It tints icon and text black or white according to the flag
 * fixed at construction.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDetailsOptionsAdapter extends BaseAdapter {

	private Context mContext;
	private List<OptionsItem> mItems;
	/**
	 * When true, icons and text are drawn black and row backgrounds are made transparent;
	 * otherwise icons and text are white.
	 */
	private boolean mBlack;

	public AppointmentDetailsOptionsAdapter(@NonNull Context context) {
		this(context, false);
	}

	public AppointmentDetailsOptionsAdapter(@NonNull Context context, boolean black) {
		mContext = context;
		mItems = new ArrayList<>();
		mBlack = black;
	}

	public AppointmentDetailsOptionsAdapter addOption(@DrawableRes int icon, @StringRes int text, @Nullable final View.OnClickListener onClickListener) {
		return addOption(icon, mContext.getResources().getString(text), onClickListener);
	}

	/**
	 * The resource text is used as a format string with placeholder as its one argument, so a text
	 * with a single %s gets the placeholder in its place.
	 */
	public AppointmentDetailsOptionsAdapter addOption(@DrawableRes int icon, @StringRes int text, @NonNull String placeholder, @Nullable final View.OnClickListener onClickListener) {
		return addOption(icon, String.format(mContext.getResources().getString(text), placeholder), onClickListener);
	}

	public AppointmentDetailsOptionsAdapter addOption(@DrawableRes int icon, @NonNull String text, @Nullable final View.OnClickListener onClickListener) {
		mItems.add(new OptionsItem(text, icon, onClickListener));
		notifyDataSetChanged();
		// Returning the adapter lets calls be chained, as in
		// adapter.addOption(...).addOption(...).
		return this;
	} 

	@Override
	public int getCount() {
		try {
			return mItems.size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public OptionsItem getItem(int position) {
		try {
			// An out-of-range position returns null instead of throwing. getView then stops at the
			// first access inside its try block and returns the row unfilled.
			return mItems.get(position);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_option_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			OptionsItem optionsItem = getItem(position);

			int color = ContextCompat.getColor(mContext, mBlack ? R.color.daltalio_black : R.color.daltalio_white);

			viewHolder.icon.setImageResource(optionsItem.icon);
			viewHolder.icon.setColorFilter(color);
			viewHolder.text.setText(optionsItem.title);
			viewHolder.text.setTextColor(color);

			ViewUtils.enableViewsForMarquee(viewHolder.text);
			ViewUtils.setTouchAnimation(viewHolder.root);

			// A null listener clears the one a reused row got from an earlier item.
			viewHolder.root.setOnClickListener(optionsItem.onClickListener);

			if (mBlack) {
				viewHolder.root.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
			}

		} catch (Exception e) { }

		return convertView;
	}


	static class ViewHolder {

		View root;

		@Bind(R.id.listitem_options_item_icon)
		ImageView icon;

		@Bind(R.id.listitem_options_item_text)
		TextView text;

		ViewHolder(View view) {
			this.root = view;
			ButterKnife.bind(this, view);
		}
	}

	private static class OptionsItem {

		String title;
		int icon;

		View.OnClickListener onClickListener;

		OptionsItem(String title, int icon, View.OnClickListener onClickListener) {
			this.title = title;
			this.icon = icon;
			this.onClickListener = onClickListener;
		}
	}
}
