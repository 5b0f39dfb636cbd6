/*
 * Lists providers from a list the caller supplies and fills each row's distance text. It keeps
 * refreshing on a delay while rows still lack a distance. A row whose distance string is empty
 * marks itself not ready and asks notifyData for a refresh. Rows with a distance, or with a null
 * one, record their position in readyProviders. notifyData waits 350 ms and then either refreshes
 * and blocks further refreshes for 750 ms, or, while blocked, retries 750 ms later as long as
 * fewer positions are recorded than there are rows. allowRefresh and readyProviders are shared
 * under refreshLock.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private Resources resources = MSApplication.getAppContext().getResources();
    private List<ProviderData> data;
    private Context mContext;
    private boolean allowRefresh = true;
    private final Object refreshLock = new Object();
    /**
     * Positions bound as ready, each added once. Its size is compared with getCount to decide
     * whether a blocked refresh tries again.
     */
    private List<Integer> readyProviders = new ArrayList<>();

    public ListViewAdapter(List<ProviderData> data) {
        mContext = MSApplication.getAppContext();
        // The list is kept by reference, so addData appends to the caller's list as well.
        this.data = data;
    }

    public void addData(List<ProviderData> data){
        // Needs the list passed to the constructor to be non-null. The refresh comes at least 350
        // ms later.
        this.data.addAll(data);
        notifyData();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
	public ProviderData getItem(int position) {
    	// A null list gives null. A position out of range throws from the list.
    	return data == null ? null : data.get(position);
    }

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        boolean ready = true;
		ViewHolderProvider vh = new ViewHolderProvider();
		getItem(position).getProvider();
		// Views are looked up only when a row is inflated. A recycled row takes its holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(MSApplication.getAppContext()).inflate(R.layout.listview_item_providers, parent, false);
			
			vh.name = (TextView) convertView.findViewById(R.id.listview_item_providers_text1);
			vh.description = (TextView) convertView.findViewById(R.id.listview_item_providers_text2);
			vh.price = (TextView) convertView.findViewById(R.id.listview_item_providers_price);
			vh.services = (LinearLayout) convertView.findViewById(R.id.services);
			vh.reputation = (ImageView) convertView.findViewById(R.id.listview_item_providers_icon_stars);
			vh.profilePicture = (ImageView) convertView.findViewById(R.id.listview_item_providers_img);
            vh.verifiedIcon = (ImageView) convertView.findViewById(R.id.listview_item_providers_verified_icon);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolderProvider) convertView.getTag();
		}

        // Cleared first so a recycled row does not keep another provider's distance.
        vh.description.setText("");
        if (getItem(position).distanceString != null) {
            if (getItem(position).distanceString.length() > 0) {
                vh.description.setText(getItem(position).distanceString);
            } else {
                // Distance not computed yet; refresh later
                ready = false;
                // Each bind of such a row schedules another delayed refresh, so the row is redrawn
                // again until its distance is filled.
                notifyData();
            }
        } else {
            vh.description.setText("");
        }

        synchronized (refreshLock) {
            // contains compares Integer values, so each position is recorded at most once.
            if (ready && !readyProviders.contains(position)) readyProviders.add(position);
        }

		return convertView;
	}

    // Throttled refresh: notifies at most once per 750 ms and retries while providers are not ready
    private void notifyData() {
        // Each call makes its own Handler on the calling thread's looper and so starts its own
        // delay chain.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // Kept so the retry below can post this same runnable again.
            final Runnable thisRunnable = this;

            @Override
            public void run() {
                synchronized (refreshLock) {
                    if (allowRefresh) {
                        notifyDataSetChanged();
                        // Two calls made 100 ms apart fire at 350 and 450 ms. The first refreshes
                        // and sets the block until 1100 ms. The second finds the block and, if
                        // some position is not ready, retries at 1200 ms, when it can refresh.
                        allowRefresh = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (refreshLock) {
                                    allowRefresh = true;
                                }
                            }
                        }, 750);
                    } else if (readyProviders.size() < getCount()) {
                        // Once every position is recorded, a blocked call just ends, because the
                        // refresh that set the block already covers it.
                        handler.postDelayed(thisRunnable, 750);
                    }
                }
            }
        }, 350);
    }

	private static class ViewHolderProvider {
		ImageView profilePicture;
		TextView name;
		TextView description;
        TextView price;
		LinearLayout services;
		ImageView reputation;
        ImageView verifiedIcon;
	}

}
