/*
 * Shows a provider's written reviews. onCreate takes the Provider from the arguments, and
 * onCreateView inflates the screen, shows the progress bar and asks UsersAPI for that provider's
 * reviews. The array callback adds a total header, then one row for each review that has non-empty
 * text, filling in its text, date, star image, reviewer thumbnail, first name and optional image.
 * The placeholder is shown only when no row was added. On failure, only a zero-count header is
 * added. mProvider must come from the arguments before onCreateView, which reads its id.
 */
package com.daltalio.daltalio.fragments.providers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.APIModelBase;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewsFragment extends Fragment {

    private Provider mProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one the caller put the Provider under; without arguments
            // mProvider stays null.
            mProvider = (Provider) bundle.getSerializable("provider_bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reviews_fragment, container, false);
        // This inflater is captured by the callbacks below so rows can be inflated after the
        // response arrives.
        final LayoutInflater li = LayoutInflater.from(getContext());
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.reviews_fragment_progress);
        final TextView placeholder = (TextView) v.findViewById(R.id.reviews_fragment_placeholder);
        final LinearLayout reviewsList = (LinearLayout) v.findViewById(R.id.reviews_list);
        placeholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        UsersAPI.getProviderReviews(getContext(), mProvider.getId(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {}

            @Override
            public void onSuccess(JSONArray jsonArray) {
                boolean reviewsAvailable = false;
                try {
                    // The total counts every element in the array, including reviews skipped below
                    // for empty text; for example, 3 reviews with one empty text show a total of 3
                    // but only two rows.
                    View headerTotal = li.inflate(R.layout.review_header_total, null);
                    TextView totalText = (TextView) headerTotal.findViewById(R.id.header_total_text);
                    totalText.setText(getWirtenReviewsText(jsonArray.length()));
                    reviewsList.addView(headerTotal);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The per-review try means a review with a missing key or an unparseable
                        // date is dropped on its own; the outer try only guards the header.
                        try {
                            final JSONObject review = jsonArray.getJSONObject(i);
                            // getString throws if "text" is absent, and the inner catch then skips
                            // that review.
                            if (review.getString("text").length() > 0) {
                                View item = li.inflate(R.layout.review_list_item, null);
                                TextView reviewText = (TextView) item.findViewById(R.id.review_text);
                                reviewText.setText(review.getString("text"));

                                //date
                                TimeZone tz = TimeZone.getTimeZone("UTC");
                                // A new formatter is built for each row and pinned to UTC, so the
                                // shown day does not depend on the device's time zone.
                                DateFormat df = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
                                df.setTimeZone(tz);
                                String dateString = df.format(APIModelBase.parseISODate(review.getString("updated_at")));
                                TextView dateText = (TextView) item.findViewById(R.id.review_date);
                                dateText.setText(dateString);

                                //rating
                                ImageView ratingImage = (ImageView) item.findViewById(R.id.review_rating_stars);
                                // The three ratings are averaged into a single star image by
                                // getRatingImageResource.
                                ratingImage.setImageResource(getRatingImageResource(review.getDouble("quality_rating"), review.getDouble("vibes_rating"), review.getDouble("on_time_rating")));

                                //profile image
                                ImageView userImage = (ImageView) item.findViewById(R.id.review_profile_image);
                                // A User is built from the nested "user" object only to read the
                                // thumbnail URL; no callback is passed to the loader.
                                new PicassoImageLoader(new User(review.getJSONObject("user")).getProfile_pic_thumbnail()).loadMediaCircleThumbnail(
                                        getContext(),
                                        userImage,
                                        null
                                );

                                //client name
                                TextView userName = (TextView) item.findViewById(R.id.review_user_name);
                                userName.setText(new User(review.getJSONObject("user")).getFirst_name());

                                //review image
                                if (review.has("image")) {
                                    ImageView reviewImage = (ImageView) item.findViewById(R.id.review_image);
                                    new PicassoImageLoader(review.getString("image")).loadThumbnail(getContext(), reviewImage, null);
                                }
                                reviewsList.addView(item);
                                // Set only after a row is actually added, so a response made up of
                                // empty-text reviews still shows the placeholder.
                                reviewsAvailable = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {}
                // Runs even if the outer try failed part way, so the progress bar never stays
                // visible after a successful response.
                placeholder.setVisibility(reviewsAvailable ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                try {
                    View headerTotal = li.inflate(R.layout.review_header_total, null);
                    TextView totalText = (TextView) headerTotal.findViewById(R.id.header_total_text);
                    // Passing 0 selects the "no written reviews" text; the placeholder stays
                    // hidden because it was set to GONE before the request.
                    totalText.setText(getWirtenReviewsText(0));
                    reviewsList.addView(headerTotal);
                } catch (Exception e) {}
                progressBar.setVisibility(View.GONE);
            }
        });
        return v;
    }

    /**
     * Uses the formatted total string for positive counts and the no-reviews string otherwise; if
     * getActivity() fails, for example after detaching, the exception is swallowed and null is
     * returned.
     */
    private String getWirtenReviewsText(int reviews) {
        String s = null;
        try {
            s = reviews > 0 ?
                String.format(getActivity().getResources().getString(R.string.reviews_total), reviews) :
                getActivity().getResources().getString(R.string.no_written_reviews);
        } catch (Exception e) {}
        return s;
    }

    private int getRatingImageResource(double qualitiRating, double vibesRating, double onTimeRating) {
        int result = R.drawable.female_star_sm_filled0;
        // Math.round returns a long that is cast to int; for example, ratings 4, 5 and 5 average
        // 4.67, round to 5 and pick filled5, while 0, 0 and 1 average 0.33 and round to 0.
        int average = (int) Math.round((qualitiRating + vibesRating + onTimeRating) / 3);
        // Any average outside 1 to 5 falls through and keeps the filled0 image set above.
        switch (average) {
            case 1:
                result = R.drawable.female_star_sm_filled1;
                break;
            case 2:
                result = R.drawable.female_star_sm_filled2;
                break;
            case 3:
                result = R.drawable.female_star_sm_filled3;
                break;
            case 4:
                result = R.drawable.female_star_sm_filled4;
                break;
            case 5:
                result = R.drawable.female_star_sm_filled5;
                break;
        }
        return result;
    }
}
