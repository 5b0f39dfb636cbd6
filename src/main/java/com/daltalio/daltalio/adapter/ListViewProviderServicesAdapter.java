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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over service type integers. Each row shows the emoji of the matching
 * ProviderServiceType, looked up in a static set shared by every instance.
 */
public class ListViewProviderServicesAdapter extends ArrayAdapter<Integer> {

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
      // While the shared set is still null, each row bound asks for the types through
      // getProviderServiceTypes, which shares one request among them. A successful response fills
      // the set for later rows.
      if (msProviderServiceTypes == null) {
        // A final copy lets the callback, which runs after getView returns, reach this row's
        // holder.
        final ViewHolder _viewHolder = viewHolder;
        // REST API call to get services
        getProviderServiceTypes(getContext(), new RequestListener() {
          @Override public void onSuccess(JSONObject jsonObject) {
          }

          @Override public void onSuccess(JSONArray jsonArray) {
            // The set is rebuilt under the lock, replacing any set from an earlier response.
            // Entries that fail to parse or are not valid are skipped.
            synchronized (SERVICE_TYPES_LOCK) {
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
              // A null item or a type with no match leaves the emoji text as it was.
              if (type != null && providerServiceType.getType().intValue() == type.intValue()) {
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
          if (type != null && providerServiceType.getType().intValue() == type.intValue()) {
            setServiceIcon(viewHolder, providerServiceType);
            break;
          }
        }
      }
    } catch (Exception e) {
      // Any exception while binding is logged, and the row is still returned.
      Log.e("SERVICE_ADAPTER", e.getLocalizedMessage());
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
   * Shared across all instances and null until the first successful response.
   */
  private static Set<ProviderServiceType> msProviderServiceTypes = null;

  /**
   * Listeners waiting for the GET /providerservicetypes in flight, or null when none is.
   * RequestBuilder cancels an earlier request to the same URL, and its listener then never hears
   * back, so every asker (these rows, the map markers, the service type list) asks through here:
   * only the first one sends the request, and its answer goes to all of them.
   */
  private static List<RequestListener> msWaitingListeners = null;

  public static void getProviderServiceTypes(@NonNull Context context, @NonNull RequestListener listener) {
    if (msWaitingListeners != null) {
      msWaitingListeners.add(listener);
      return;
    }
    msWaitingListeners = new ArrayList<>();
    msWaitingListeners.add(listener);
    UsersAPI.getProviderServiceTypes(context, new RequestListener() {
      @Override public void onSuccess(JSONObject jsonObject) {
        for (RequestListener waiting : takeWaitingListeners()) {
          waiting.onSuccess(jsonObject);
        }
      }

      @Override public void onSuccess(JSONArray jsonArray) {
        for (RequestListener waiting : takeWaitingListeners()) {
          waiting.onSuccess(jsonArray);
        }
      }

      @Override public void onFailure(int errorCode, String errorMessage) {
        for (RequestListener waiting : takeWaitingListeners()) {
          waiting.onFailure(errorCode, errorMessage);
        }
      }

      @Override public void onNotAuthenticated() {
        takeWaitingListeners();
        super.onNotAuthenticated();
      }
    });
  }

  private static List<RequestListener> takeWaitingListeners() {
    List<RequestListener> waiting = msWaitingListeners;
    msWaitingListeners = null;
    return waiting;
  }


}
