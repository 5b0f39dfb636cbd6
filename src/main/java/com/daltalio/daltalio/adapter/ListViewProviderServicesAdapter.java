/*
 * Adapts a list of integer service types to rows that show each type's emoji. The type list is
 * fetched through UsersAPI into a static set shared by every instance. Until that set exists,
 * binding a row starts a request; its reply fills the set and then sets the emoji only if the row
 * still shows the same type. Once the set exists, rows are filled straight from it. The set is
 * rebuilt under SERVICE_TYPES_LOCK.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.ProviderServiceType;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListViewProviderServicesAdapter extends ArrayAdapter<Integer> {

  /**
   * Static, so replies to requests from any instance take the same lock while rebuilding the
   * shared set.
   */
  private final static Object SERVICE_TYPES_LOCK = new Object();

  public ListViewProviderServicesAdapter(@NonNull Context context,
      @NonNull List<Integer> objects) {
    super(context, R.layout.listitem_provider_list_view_servicetype_item, objects);
  }

  @NonNull @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.listitem_provider_list_view_servicetype_item, parent, false);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    try {
      final Integer type = getItem(position);
      // A recycled row drops the emoji it showed; the tag tells a late reply which type the row
      // shows now.
      viewHolder.emoji.setText(null);
      viewHolder.emoji.setTag(type);
      // The set is only assigned inside a reply, so each row bound before one arrives starts its
      // own request; a failure leaves the set null and the next bind asks again.
      if (msProviderServiceTypes == null) {
        final ViewHolder _viewHolder = viewHolder;
        // REST API call to get services
        UsersAPI.getProviderServiceTypes(getContext(), new RequestListener() {
          @Override public void onSuccess(JSONObject jsonObject) {
          }

          @Override public void onSuccess(JSONArray jsonArray) {
            synchronized (SERVICE_TYPES_LOCK) {
              // Each reply builds a fresh set, so the last reply to arrive decides its contents;
              // entries that fail to parse or are not valid are dropped.
              msProviderServiceTypes = new HashSet<>();
              for (int i = 0; i < jsonArray.length(); i++) {
                try {
                  ProviderServiceType providerServiceType =
                      new ProviderServiceType(jsonArray.getJSONObject(i));
                  if (providerServiceType.isValid()) {
                    msProviderServiceTypes.add(providerServiceType);
                  }
                } catch (Exception e) {
                  // ignore it
                }
              }
            }
            for (ProviderServiceType providerServiceType : msProviderServiceTypes) {
              // A null item, a type with no match or a row now showing another type leaves the
              // emoji text as it is.
              if (type != null && type.equals(_viewHolder.emoji.getTag())
                  && providerServiceType.getType().intValue() == type.intValue()) {
                setServiceIcon(_viewHolder, providerServiceType);
                break;
              }
            }
          }

          @Override public void onFailure(int errorCode, String errorMessage) {

          }
        });
      } else {
        // it already exists let's just set it
        for (ProviderServiceType providerServiceType : msProviderServiceTypes) {
          // Example: with item 5 and a set holding a type whose getType() is 5, the emoji text
          // becomes that type's emoji; with no match the text stays cleared.
          if (type != null && providerServiceType.getType().intValue() == type.intValue()) {
            setServiceIcon(viewHolder, providerServiceType);
            break;
          }
        }
      }
    } catch (Exception e) {
      // Any exception while binding is logged here and the row is still returned as it stands.
      Log.e("SERVICE_ADAPTER", "binding failed: " + e.getLocalizedMessage());
    }
    return convertView;
  }

  private void setServiceIcon(ViewHolder viewHolder, ProviderServiceType providerServiceType) {
    Log.e("SERVICE_ADAPTER",
        "setting service icon " + providerServiceType.getName() + " " + providerServiceType.getType());
    viewHolder.emoji.setText(providerServiceType.getEmoji());
  }

  public static class ViewHolder {
    @Bind(R.id.listitem_provider_list_view_servicetype_item_image)
    ImageView image;
    @Bind(R.id.listitem_provider_list_view_servicetype_item_emoji)
    TextView emoji;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

  /**
   * Static, so it is shared by all instances and kept for the life of the process once filled.
   */
  private static Set<ProviderServiceType> msProviderServiceTypes = null;


}
