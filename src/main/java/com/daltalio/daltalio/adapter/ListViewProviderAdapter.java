/*
 * Feeds a list of providers to an AdapterView, wrapping each Provider in a ListItem that caches
 * the row's display data: gallery images, service types with a price band, a rating drawable and a
 * distance text. The constructor sorts the items and marks section headlines once. getView shows
 * whatever is cached and, for each piece still missing, starts a request whose callback stores the
 * result on the ListItem and calls notifyDataSetChanged, so the next getView takes the cached
 * branch. Refreshes are throttled, and failed requests store placeholder values so the row is not
 * fetched again.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.ProviderService;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.location.LocationUtils;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * Lists available providers
 */
public class ListViewProviderAdapter extends BaseAdapter {

    /**
     * Built once in the constructor; the order set by sortListItems is the display order, and the
     * section headlines depend on it.
     */
    private List<ListItem> mListItems;
    private Context mContext;
    private OnProviderClickListener mListener;
    /**
     * Time in ms of the last refresh passed on to the superclass; starting at 0 lets the first
     * call through at once.
     */
    private long lastUpdate = 0;
    /**
     * True while a delayed refresh is posted, so a burst of calls queues at most one.
     */
    private boolean updateScheduled = false;


    /**
     * Returns this so it can be chained after the constructor; with no listener set, row clicks do
     * nothing.
     */
    public ListViewProviderAdapter setOnProviderClickListener(OnProviderClickListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * A null list gives an empty adapter with no sorting and no refresh.
     */
    public ListViewProviderAdapter(@NonNull Context context, @Nullable List<Provider> objects) {
        mContext = context;
        mListItems = new ArrayList<>();

        if (objects != null) {
            for (Provider provider:objects) {
                mListItems.add(new ListItem(provider));
            }
            // sortListItems refreshes on success; the catch makes sure a refresh is still
            // requested if sorting or headline marking throws partway.
            try {
                sortListItems();
            }
            catch (Exception E) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // throttle refreshes: calls within 1500 ms of the last one
        // are collapsed into a single delayed refresh
        if (System.currentTimeMillis() - lastUpdate < 1500) {
            // Example: with a refresh at t=0, a call at t=1000 posts a run for t=1750, and further
            // calls before then return without posting; at t=1750 the gap is 1750 ms, so the
            // refresh goes through. new Handler() uses the calling thread's Looper, so this must
            // run on a thread that has one, such as the main thread.
            if (!updateScheduled) {
                updateScheduled = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateScheduled = false;
                        notifyDataSetChanged();
                    }
                }, 750);
            }
            return;
        }

        // The throttle window is measured only from refreshes that actually reach the superclass.
        lastUpdate = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }

    /**
     * Scans the user's favourite providers for one with the same id. A null or invalid user gives
     * false, and an entry whose comparison throws, such as one with a null id, is skipped.
     */
    private boolean isFavorite(@NonNull Provider provider, User currentUser) {
        if ((currentUser != null) && currentUser.isValid()) {
            for (Provider pro : currentUser.getFavorite_providers()) {
                try {
                    if (pro.getId().equals(provider.getId())) {
                        return true;
                    }
                }
                catch (Exception E) {
                }
            }
        }
        return false;
    }


    /**
     * Orders favourites first, then recommended, then verified; a flag decides only between items
     * that differ in it. The comparator treats any exception as a tie.
     */
    private void sortListItems() {
        // Read once so every comparison and every headline decision uses the same favourites.
        final User currentUser = Preferences.getCurrentUser(mContext);
        // Collections.sort is stable, so providers that tie on all three flags keep their incoming
        // order. Each comparison may scan the favourites list up to four times.
        Collections.sort(mListItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem o1, ListItem o2) {
                try {
                    if (isFavorite(o1.provider, currentUser) && !isFavorite(o2.provider, currentUser)) {
                        return -1;
                    } else if (isFavorite(o2.provider, currentUser) && !isFavorite(o1.provider, currentUser)) {
                        return 1;
                    } else if (o1.provider.getRecommended() && !o2.provider.getRecommended()) {
                        return -1;
                    } else if (o2.provider.getRecommended() && !o1.provider.getRecommended()) {
                        return 1;
                    } else if (o1.provider.getVerified() && !o2.provider.getVerified()) {
                        return -1;
                    } else if (o2.provider.getVerified() && !o1.provider.getVerified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                catch (Exception E) {
                    return 0;
                }
            }
        });

        // The first item always opens a section. Later items start a new one where the flag that
        // gave the last headline its title (favourite, recommended, verified) is off for this item.
        ListItem lastHeadline = null;
        // Example: sorted flags [favourite A, favourite B, recommended C, verified D, plain E]. A
        // opens Favourite; B is also a favourite, so it gets no headline; C is not a favourite, so
        // it opens Recommended; D is not recommended, so it opens Verified; E is not verified, so
        // it opens All.
        for (int i=0; i<mListItems.size(); i++) {
            ListItem item = mListItems.get(i);
            if (lastHeadline==null) {
                setHeadline(item, currentUser);
                lastHeadline = item;
            } else if (isFavorite(lastHeadline.provider, currentUser) ? !isFavorite(item.provider, currentUser) :
                       (((lastHeadline.provider.getRecommended() && (!item.provider.getRecommended()))) ||
                       (((!lastHeadline.provider.getRecommended()) && lastHeadline.provider.getVerified() && (!item.provider.getVerified()))))
                       ) {
                setHeadline(item, currentUser);
                lastHeadline = item;
            }
        }

        // Refreshes so the new order and the headline rows are drawn.
        notifyDataSetChanged();
    }

    /**
     * Picks the title with the same priority the sort uses, so each headline names the group that
     * follows it.
     */
    private void setHeadline(ListItem item, User currentUser) {
        item.headline = true;
        if (isFavorite(item.provider, currentUser)) {
            item.title = mContext.getResources().getString(R.string.provider_string_favorite);
        }
        else if (item.provider.getRecommended()) {
            item.title = mContext.getResources().getString(R.string.provider_string_recommended);
        }
        else if (item.provider.getVerified()) {
            item.title = mContext.getResources().getString(R.string.provider_string_verified);
        }
        else {
            item.title = mContext.getResources().getString(R.string.provider_string_all);
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public Provider getProvider(int position) {
        try {
            ListItem listItem = getItem(position);
            if (listItem != null) {
                return listItem.provider;
            }
        }
        catch (Exception E) {
        }
        return null;
    }

    @Nullable
    @Override
    public ListItem getItem(int position) {
        // An out-of-range position is caught and gives null; getView then skips binding for that
        // row.
        try {
            return mListItems.get(position);
        }
        catch (Exception E) {
        }
        return null;
    }

    @Override
    public int getCount() {
        try {
            return mListItems.size();
        }
        catch (Exception E) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are recycled: a new row is inflated and its ViewHolder stored as the tag, while a
        // reused row brings back that holder. Because a reused row still shows the last provider's
        // state, every branch below sets visibility and content explicitly.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_provider_list_view, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ListItem item = getItem(position);

        if ((viewHolder != null) && (item != null)) {
            final Provider provider = item.provider;
            // Listeners are set again on every bind, so a recycled row reports the provider now at
            // this position.
            viewHolder.rootView.setOnTouchListener(ViewUtils.tl_animation);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onProviderClick(provider);
                }
            });

            viewHolder.name.setText(provider.getFirst_name());
            viewHolder.name.setSelected(true);

            if (item.isHeadline()) {
                viewHolder.headline.setVisibility(View.VISIBLE);
                viewHolder.headline.setText(item.title);
                viewHolder.separator.setVisibility(View.GONE);
            }
            else {
                viewHolder.headline.setVisibility(View.GONE);
                viewHolder.separator.setVisibility(View.VISIBLE);
            }

            // Picasso shows the placeholder until the picture loads, then crops it with
            // CircleTransformUser.
            Picasso.with(mContext).
                    load(provider.getProfile_pic()).
                    placeholder(R.drawable.profile_placeholder).
                    transform(new CircleTransformUser()).
                    into(viewHolder.profilePicture);

            // A null image list means not fetched yet; any list, even an empty one, means the
            // fetch has finished.
            if (item.images != null) {
                viewHolder.gallery.setAdapter(new ListViewProviderGalleryAdapter(mContext, item.images));
                viewHolder.gallery.setVisibility(View.VISIBLE);
            }
            else {
                // Hiding the gallery and clearing its adapter keeps a recycled row from showing
                // another provider's images while this request runs.
                viewHolder.gallery.setVisibility(View.INVISIBLE);
                viewHolder.gallery.setAdapter(null);
                ProvidersAPI.getProviderGalleryImages(mContext, provider.getId(), new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        // Takes the "image" field of each array element; elements that are not
                        // objects or that lack the field are skipped.
                        List<String> images = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject imageJson = jsonArray.getJSONObject(i);
                                images.add(imageJson.getString("image"));
                            } catch (Exception E) {
                            }
                        }
                        // The result goes on the captured ListItem, not the holder, because by the
                        // time the response arrives the view may be showing another position. The
                        // refresh then rebinds the row from the cache.
                        item.images = images;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // An empty list marks the fetch as done, so the row shows an empty gallery
                        // instead of requesting again.
                        item.images = new ArrayList<String>();
                        notifyDataSetChanged();
                    }
                });
            }

            // Both values are written together by the callbacks below, so either being null means
            // the services request has not finished.
            if ((item.serviceTypes != null) && (item.price != null)) {
                // The services container is a LinearLayout, so old service views from a recycled
                // row are removed, and the adapter is used only to build one view per type.
                viewHolder.services.removeAllViews();
                ListViewProviderServicesAdapter adapter = new ListViewProviderServicesAdapter(mContext, item.serviceTypes);
                for (int i=0; i<adapter.getCount(); i++) {
                    viewHolder.services.addView(adapter.getView(i, null, viewHolder.services));
                }
                viewHolder.price.setText(item.price);
                viewHolder.services.setVisibility(View.VISIBLE);
                viewHolder.price.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.services.setVisibility(View.INVISIBLE);
                viewHolder.price.setVisibility(View.INVISIBLE);
                UsersAPI.getProviderServices(mContext, provider.getId(), new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        List<ProviderService> providerServices = new ArrayList<ProviderService>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                ProviderService providerService = new ProviderService(jsonArray.getJSONObject(i));
                                if (providerService.isValid()) {
                                    providerServices.add(providerService);
                                }
                            } catch (Exception E) {
                            }
                        }

                        // Keeps each service type once, in the order first seen.
                        List<Integer> providerServiceTypes = new ArrayList<Integer>();
                        for (ProviderService providerService : providerServices) {
                            if (!providerServiceTypes.contains(providerService.getType())) {
                                providerServiceTypes.add(providerService.getType());
                            }
                        }
                        item.serviceTypes = providerServiceTypes;

                        double avg = 0.0;
                        for (ProviderService providerService : providerServices) {
                            avg += providerService.getPrice();
                        }
                        // Example: prices 20 and 60 average 40, which is above 25 but not above
                        // 75, giving $$. With no valid services the division is 0/0, and NaN fails
                        // every comparison, so the band is $.
                        avg /= providerServices.size();
                        String price;
                        if (avg > 100.0) {
                            price = "$$$$";
                        }
                        else if (avg > 75.0) {
                            price = "$$$";
                        }
                        else if (avg > 25.0) {
                            price = "$$";
                        }
                        else {
                            price = "$";
                        }
                        item.price = price;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // A failure stores ? and no types, which the row then shows through the
                        // cached branch without retrying.
                        item.price = "?";
                        item.serviceTypes = new ArrayList<Integer>();
                        notifyDataSetChanged();
                    }
                });
            }

            // -1 is the not-fetched marker that ListItem starts with.
            if (item.resIdRating != -1) {
                viewHolder.rating.setImageResource(item.resIdRating);
                viewHolder.rating.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.rating.setVisibility(View.INVISIBLE);
                UsersAPI.getProviderReviews(mContext, provider.getId(), new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        Log.e("ProvidersListView", "reviews: " + jsonArray.length());
                        try {{
                            Log.e("ProvidersListView", "reviews: " + jsonArray.getJSONObject(0).names().toString());
                        } } catch (Exception E) {}

                        // Adds the three ratings of every review; if one of them is missing, the
                        // ones read before it in that review stay in the sum.
                        double avg = 0.0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                avg += jsonArray.getJSONObject(i).getDouble("quality_rating");
                                avg += jsonArray.getJSONObject(i).getDouble("vibes_rating");
                                avg += jsonArray.getJSONObject(i).getDouble("on_time_rating");
                            } catch (Exception E) {
                            }
                        }
                        // Divides by three per review, counting reviews that failed to parse, with
                        // at least one review so that an empty array gives 0. Example: reviews
                        // (5,4,3) and (4,4,4) sum to 24, and 24/6 = 4.0 rounds to 4.
                        int rating = (int) Math.round(avg / (3*Math.max(jsonArray.length(), 1)));
                        // Rounded values 1 to 5 pick the matching star drawable; 0, or anything
                        // above 5, falls to the empty-star drawable.
                        switch (rating) {
                            case 1:
                                item.resIdRating = R.drawable.female_star_sm_filled1;
                                break;

                            case 2:
                                item.resIdRating = R.drawable.female_star_sm_filled2;
                                break;

                            case 3:
                                item.resIdRating = R.drawable.female_star_sm_filled3;
                                break;

                            case 4:
                                item.resIdRating = R.drawable.female_star_sm_filled4;
                                break;

                            case 5:
                                item.resIdRating = R.drawable.female_star_sm_filled5;
                                break;

                            default:
                                item.resIdRating = R.drawable.female_star_sm_filled0;
                                break;
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // A failure shows empty stars, and since the id is no longer -1, the row
                        // is not fetched again.
                        item.resIdRating = R.drawable.female_star_sm_filled0;
                        notifyDataSetChanged();
                    }
                });
            }

            // null means the distance has not been computed; an empty string means done with
            // nothing to show.
            if (item.distance != null) {
                viewHolder.distance.setText(item.distance);
                viewHolder.distance.setVisibility(View.VISIBLE);
            } else {
                viewHolder.distance.setVisibility(View.INVISIBLE);
                // A distance is computed only when both the search address and the provider
                // location are known.
                final LatLng latLng = FilterHelper.getInstance(mContext).getAddressLatLng();
                if ((latLng != null) && (provider.getLocation() != null)) {
                    final LatLng providerLatLng = new LatLng(provider.getLocation().getLatitude(), provider.getLocation().getLongitude());
                    LocationUtils.getEstimatedDistanceFromGoogleApi(latLng, providerLatLng, new LocationUtils.GetEstimatedTimeListener() {
                        @Override
                        public void onGetTime(String timeString) {
                            // distanceBetween writes the straight-line distance in metres to
                            // results[0], which becomes kilometres, or miles for locales that use
                            // imperial units. Example: 2500 m becomes 2.5 km and the text "2.5
                            // <unit> / <time>". A zero distance leaves only the time text.
                            float[] results = new float[1];
                            try {
                                Location.distanceBetween(latLng.latitude, latLng.longitude,
                                        providerLatLng.latitude, providerLatLng.longitude,
                                        results);
                                double distance;
                                if (Utils.useImperialUnits(Locale.getDefault())) {
                                    distance = Utils.kmToMiles(results[0] / 1000.0f);
                                } else {
                                    distance = results[0] / 1000.0f;
                                }
                                if (distance > 0) {
                                    // String.format uses the default locale, so the decimal
                                    // separator follows the device settings.
                                    timeString = String.format("%.1f " + Utils.getDistanceUnitShort(mContext), distance) + " / " + timeString;
                                }
                                item.distance = timeString;
                                notifyDataSetChanged();
                            } catch (Exception E) {
                                Log.e("DISTANCE", String.valueOf(E.getLocalizedMessage()));
                                item.distance = timeString;
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError() {
                            Log.e("DISTANCE", "google api error");
                            // An error stores an empty string, which also stops further requests.
                            item.distance = "";
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // Without both positions there is nothing to compute, so the row is marked
                    // done right away with an empty text.
                    viewHolder.distance.setText(null);
                    item.distance = "";
                    viewHolder.distance.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Receives the provider of the tapped row.
     */
    public interface OnProviderClickListener {
        void onProviderClick(@NonNull Provider provider);
    }

    /**
     * Per-row cache of the data fetched for one provider, plus its section headline state; null
     * fields and a rating of -1 mean not fetched yet.
     */
    private static class ListItem {
        private String distance;
        private List<String> images;
        private Provider provider;
        private int resIdRating = -1;
        private List<Integer> serviceTypes;
        private String price;
        /**
         * Set by setHeadline during sorting; getView then shows the title above the row and hides
         * the separator.
         */
        private boolean headline;
        private String title;

        public ListItem(@NonNull Provider provider) {
            this.provider = provider;
            this.headline = false;
            this.title = null;
        }

        /**
         * Builds a row already marked as a headline with the given title, bypassing setHeadline.
         */
        public ListItem(@NonNull Provider provider, @NonNull String title) {
            this.provider = provider;
            this.headline = true;
            this.title = title;
        }

        public boolean isHeadline() {
            return headline;
        }
    }

    /**
     * Holds the row's child views. The annotated fields are package-private because the binder in
     * this package assigns them directly.
     */
    public static class ViewHolder {

        @Bind(R.id.listitem_provider_list_view_name)
        TextView name;
        @Bind(R.id.listitem_provider_list_view_distance)
        TextView distance;
        @Bind(R.id.listitem_provider_list_view_price)
        TextView price;
        @Bind(R.id.listitem_provider_list_view_headline)
        TextView headline;
        @Bind(R.id.listitem_provider_list_view_separator)
        View separator;
        @Bind(R.id.listitem_provider_list_view_gallery)
        TwoWayView gallery;
        @Bind(R.id.listitem_provider_list_view_services_layout)
        LinearLayout services;
        @Bind(R.id.listitem_provider_list_view_profile_picture)
        ImageView profilePicture;
        @Bind(R.id.listitem_provider_list_view_rating)
        ImageView rating;

        /**
         * Kept outside the bindings for the touch and click listeners set in getView.
         */
        private View rootView;

        public ViewHolder(View view) {
            rootView = view;
            // Fills each annotated field from the row's views, and fails if the layout lacks one
            // of them.
            ButterKnife.bind(this, view);
        }
    }
}
