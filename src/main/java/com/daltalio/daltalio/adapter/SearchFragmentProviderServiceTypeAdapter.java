/*
 * Shows provider service types from a JSON array as parallax rows with a name and a background
 * image. The constructor parses each element into a ListItem, dropping ones that fail to parse or
 * are not valid. getView sets the name and either shows the item's held bitmap or loads it off the
 * main thread with an AsyncTask, whose result is applied only if the row still shows that item.
 * ListItem holds the loaded bitmap so later binds of the same item reuse it.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.ProviderServiceType;
import com.squareup.picasso.Picasso;
import com.yayandroid.parallaxlistview.ParallaxImageView;
import com.yayandroid.parallaxlistview.ParallaxViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchFragmentProviderServiceTypeAdapter extends BaseAdapter {

  private Context mContext;
  private List<ListItem> mListItems;

  public SearchFragmentProviderServiceTypeAdapter(@NonNull Context context,
      @NonNull JSONArray objects) {
    mContext = context;
    mListItems = new ArrayList<>();
    for (int i = 0; i < objects.length(); i++) {
      try {
        ProviderServiceType providerServiceType =
            new ProviderServiceType(objects.getJSONObject(i));
        if (providerServiceType.isValid()) {
          mListItems.add(new ListItem(providerServiceType));
        }
      } catch (Exception e) {
        // ignore it
      }
    }
    // No observer can be registered yet during construction, so this call has no rows to refresh.
    notifyDataSetChanged();
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext)
          .inflate(R.layout.search_fragment_provider_service_type_list_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.textView = (TextView) convertView.findViewById(R.id.testText);
      viewHolder.itemView = convertView;
      viewHolder.setBackgroundImage(
          (ParallaxImageView) convertView.findViewById(R.id.parallaxImageView));
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    try {
      // For a position outside the list, getItem gives null and the get on the next line throws,
      // which the outer catch logs.
      final ProviderServiceType providerServiceType = getItem(position);
      final ViewHolder _viewHolder = viewHolder;
      final ListItem item = mListItems.get(position);
      // The tag tells a fetch that completes later whether the row, maybe recycled by then, still
      // shows this item.
      _viewHolder.getBackgroundImage().setTag(item);
      // A recycled bitmap counts as missing, so it is loaded again.
      if (item.image == null || item.image.isRecycled()) {
        new AsyncTask<Void, Void, Bitmap>() {
          @Override protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Compared by identity. A failed load gives null, which is still set on the row, and
            // item.image stays null, so the next bind starts another load.
            if (_viewHolder.getBackgroundImage().getTag() == item) {
              _viewHolder.getBackgroundImage().setImageBitmap(bitmap);
              _viewHolder.getBackgroundImage().reuse();
            }
          }

          // Runs off the main thread, which Picasso's synchronous get needs.
          @Override protected Bitmap doInBackground(Void... params) {
            Bitmap image = null;
            try {
              image = item.getImage(mContext);
            } catch (Exception e) {
              Log.e("PARALLAX_ADAPTER", "returning null bitmap: " + e.getLocalizedMessage());
            }
            return image;
          }
        }.execute();
      } else {
        _viewHolder.getBackgroundImage().setImageBitmap(item.image);
        _viewHolder.getBackgroundImage().reuse();
      }
      viewHolder.textView.setText(providerServiceType.getName());
    } catch (Exception e) {
      Log.e("PARALLAX_ADAPTER", "binding failed: " + e.getLocalizedMessage());
    }
    return convertView;
  }

  @Override public int getCount() {
    int count = 0;
    try {
      count = mListItems.size();
    } catch (Exception e) {
      // ignore
    }
    return count;
  }

  @Override public ProviderServiceType getItem(int position) {
    ProviderServiceType providerServiceType = null;
    try {
      providerServiceType = mListItems.get(position).providerServiceType;
    } catch (Exception e) {
      // ignore
    }
    return providerServiceType;
  }

  /**
   * Uses the position as id, so ids follow list order.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * Adds the name view to the library holder, which keeps the row view and its parallax image.
   */
  static class ViewHolder extends ParallaxViewHolder {
    private TextView textView;
  }

  private static class ListItem {
    private ProviderServiceType providerServiceType;
    /**
     * Written by getImage on the background thread and read by getView on the main thread.
     */
    private Bitmap image;

    public ListItem(@NonNull ProviderServiceType providerServiceType) {
      this.providerServiceType = providerServiceType;
    }

    /**
     * Returns the held bitmap if it is usable. Otherwise it loads the type's image synchronously
     * with Picasso and holds it. Any failure returns null.
     */
    public Bitmap getImage(@NonNull Context context) {
      Bitmap image = null;
      try {
        if (this.image == null || this.image.isRecycled()) {
          image = this.image = Picasso.with(context).load(providerServiceType.getImage()).get();
        } else {
          image = this.image;
        }
      } catch (Exception e) {
        // ignore
      }
      return image;
    }
  }

}
