/*
 * Shows a provider's bio split into headed sections. The provider from the "provider_bundle"
 * argument supplies an id, and the fragment fetches the full provider with it. It then cuts the
 * bio text at fixed section markers and adds one inflated row per section found. A progress bar
 * shows while the request runs, and the placeholder text appears when the bio is empty or the
 * request fails. The sections are parsed independently, so a bio that lacks one marker still shows
 * the others.
 */
package com.daltalio.daltalio.fragments.providers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the Bio information of the selected provider.
 */
public class BioFragment extends Fragment {

    /**
     * Starts as the argument copy and is replaced by the provider parsed from the server response.
     */
    private Provider mProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Read once in onCreate, so the id is ready when onCreateView sends the request.
            mProvider = (Provider) bundle.getSerializable("provider_bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bio_fragment, container, false);

        // Inflater from the fragment's context, captured for the asynchronous callback that
        // inflates the section rows.
        final LayoutInflater li = LayoutInflater.from(getContext());

        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.bio_fragment_progress);
        final TextView placeholder = (TextView) v.findViewById(R.id.bio_fragment_placeholder);
        final LinearLayout bioList = (LinearLayout) v.findViewById(R.id.bio_list);

        // State while loading: the spinner is on and the placeholder is off until the response
        // decides.
        placeholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Make a call to GET PROVIDER
        ProvidersAPI.getProvider(getActivity(), mProvider.getId(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                // Replaces the argument provider with the fetched one, and the bio below comes
                // from this server data.
                mProvider = new Provider(jsonObject);

                String bio = mProvider.getBio();

                // PROFESSIONAL TRAINING
                try {
                    // The markers contain a literal backslash followed by n, not a newline, so
                    // they only match bio text that carries escaped line breaks. Each section runs
                    // from the end of its marker to the start of the next. A missing start or end
                    // marker makes indexOf return -1, substring throws, and only that section is
                    // skipped.
                    String startGapString = "Professional Training & Experience:\\n";
                    String untilString = "\\n\\nSpecialities:";
                    // Worked example: if the bio begins "Professional Training & Experience:\nTen
                    // years\n\nSpecialities:" (with a literal backslash-n), the start marker is at
                    // 0 and its length is 37. The end marker sits at 46, so substring(0, 46)
                    // followed by substring(37) yields "Ten years". If the end marker comes before
                    // the start marker, substring throws and this section is skipped.
                    String parsedBio = bio.substring(bio.indexOf(startGapString), bio.indexOf(untilString)).substring(startGapString.length());

                    // Each section gets its own fresh row from the same layout, inflated without a
                    // parent and attached by addView.
                    View list_item = li.inflate(R.layout.provider_bio_list_item, null);

                    TextView header = (TextView) list_item.findViewById(R.id.bio_header);
                    header.setText(R.string.professional_training);

                    TextView text = (TextView) list_item.findViewById(R.id.bio_text);
                    text.setText(parsedBio);

                    // Rows are added in this fixed order: training, specialities, philosophy,
                    // favorite products.
                    bioList.addView(list_item);
                } catch (Exception e) {
                    // do nothing
                }

                // SPECIALITIES
                try {
                    String startGapString = "Specialities:\\n";
                    String untilString = "\\n\\nPhilosophy:";
                    // Same cut as the training section. The text runs between "Specialities:" plus
                    // an escaped newline and the escaped blank line before "Philosophy:".
                    String parsedBio = bio.substring(bio.indexOf(startGapString), bio.indexOf(untilString)).substring(startGapString.length());

                    View list_item = li.inflate(R.layout.provider_bio_list_item, null);

                    TextView header = (TextView) list_item.findViewById(R.id.bio_header);
                    header.setText(R.string.specialities);

                    TextView text = (TextView) list_item.findViewById(R.id.bio_text);
                    text.setText(parsedBio);

                    bioList.addView(list_item);
                } catch (Exception e) {
                    // do nothing
                }

                // PHILOSOPHY
                try {
                    String startGapString = "Philosophy:\\n";
                    String untilString = "\\n\\nFavorite Products:";
                    // The text runs between "Philosophy:" and the escaped blank line before
                    // "Favorite Products:".
                    String parsedBio = bio.substring(bio.indexOf(startGapString), bio.indexOf(untilString)).substring(startGapString.length());

                    View list_item = li.inflate(R.layout.provider_bio_list_item, null);

                    TextView header = (TextView) list_item.findViewById(R.id.bio_header);
                    header.setText(R.string.philosophy);

                    TextView text = (TextView) list_item.findViewById(R.id.bio_text);
                    text.setText(parsedBio);

                    bioList.addView(list_item);
                } catch (Exception e) {
                    // do nothing
                }

                // FAVORITE PRODUCTS
                try {
                    // The last section has no end marker and runs to the end of the bio; a missing
                    // start marker skips it as above.
                    String startGapString = "Favorite Products:\\n";

                    // Set last item
                    String parsedBio = bio.substring(bio.indexOf(startGapString)).substring(startGapString.length());

                    View list_item = li.inflate(R.layout.provider_bio_list_item, null);

                    TextView header = (TextView) list_item.findViewById(R.id.bio_header);
                    header.setText(R.string.favorite_products);

                    TextView text = (TextView) list_item.findViewById(R.id.bio_text);
                    text.setText(parsedBio);

                    bioList.addView(list_item);
                } catch (Exception e) {
                    // do nothing
                }

                // The placeholder depends only on whether the bio has text, not on whether any
                // section matched. A null bio made every section throw, so it ends with the
                // placeholder shown.
                placeholder.setVisibility(bio != null && bio.length() > 0 ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failed request shows the placeholder with no sections, the same view as an
                // empty bio.
                placeholder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        return v;
    }
}
