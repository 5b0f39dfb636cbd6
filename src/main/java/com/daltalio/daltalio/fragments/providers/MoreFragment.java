/*
 * Offers four actions on a provider's profile: toggling it in the current user's favorites,
 * opening a chat, sharing its picture, and opening its Instagram link. The provider comes from the
 * "provider_bundle" argument. Favorite state is read from the user stored in Preferences, each add
 * or remove response writes the user back, and addFavoritesText is relabelled to match. Sharing
 * needs both storage permissions, which are requested with code 99 and resumed in
 * onRequestPermissionsResult. Both paths download the picture into imageTarget, which turns it
 * into a Uri through ShareHelper and starts sharing.
 */
package com.daltalio.daltalio.fragments.providers;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.ShareHelper;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreFragment extends Fragment {

    /**
     * Set once in onCreate; every handler reads it for the id, first name, picture or Instagram
     * link.
     */
    private Provider mProvider;
    /**
     * Kept as a field so the favorite callbacks can relabel it after their request returns.
     */
    private TextView addFavoritesText;
    /**
     * Shared by the favorite and share flows. Each new loading dialog replaces the reference, so
     * the callbacks dismiss only the most recently opened one.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            mProvider = (Provider) bundle.getSerializable("provider_bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.more_fragment, container, false);

        RelativeLayout addFavoritesLayout = (RelativeLayout) v.findViewById(R.id.add_favorites_layout);
        RelativeLayout contactProviderLayout = (RelativeLayout) v.findViewById(R.id.contact_provider_layout);
        RelativeLayout shareProfileLayout = (RelativeLayout) v.findViewById(R.id.share_provider_layout);
        RelativeLayout viewInstagramLayout = (RelativeLayout) v.findViewById(R.id.view_instagram_layout);
        // Touch feedback is applied to all four rows, including the two that may be hidden below.
        ViewUtils.setTouchAnimation(addFavoritesLayout, contactProviderLayout, shareProfileLayout, viewInstagramLayout);

        // Trial users (or no user) do not get the ADD to FAVORITES and CONTACT PROVIDER options.
        if (Preferences.getCurrentUser(getActivity()) != null && !Preferences.getCurrentUser(getActivity()).isTrialUser()) {
            // Each click rechecks isProviderFavorite against the stored user, so the action
            // follows the last saved favorites rather than the label text.
            addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isProviderFavorite()) {
                        try {

                            // The dialog opens before the request and is dismissed in both the
                            // success and failure callbacks.
                            dialog = Utils.showLoadingDialog(getContext());

                            UsersAPI.removeFavorite(getContext(), mProvider.getId(), new RequestListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    try {
                                        dialog.dismiss();
                                        // The response body is the updated user. It replaces the
                                        // stored user only if it is valid, which is what lets the
                                        // next isProviderFavorite call see the change.
                                        User user = new User(jsonObject);

                                        if (user.isValid()) {
                                            Preferences.setCurrentUser(getContext(), jsonObject);
                                        }

                                        // After a removal, the label offers adding again.
                                        addFavoritesText.setText(String.format(getResources().getString(R.string.add_to_favorite), mProvider.getFirst_name()));
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }

                                @Override
                                public void onSuccess(JSONArray jsonArray) {

                                }

                                @Override
                                public void onFailure(int statusCode, String message) {
                                    try {
                                        dialog.dismiss();

                                        // A failure leaves the stored user and the label unchanged
                                        // and explains itself in an alert.
                                        Log.e("REMOVE_FAVORITE", message + " " + statusCode);
                                        Utils.showAlertDialog(MoreFragment.this.getContext(), "Could not remove from Favorites. Try again later.");
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                            });

                        } catch (Exception e) {
                            //do nothing
                        }

                    } else {
                        try {
                            // Mirror of the removal branch: same dialog handling, but it calls
                            // addFavorite.
                            dialog = Utils.showLoadingDialog(getContext());

                            UsersAPI.addFavorite(getContext(), mProvider.getId(), new RequestListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    try {
                                        dialog.dismiss();
                                        User user = new User(jsonObject);

                                        if (user.isValid()) {
                                            Preferences.setCurrentUser(getContext(), jsonObject);
                                        }

                                        // After an add, the label offers removal.
                                        addFavoritesText.setText(String.format(getResources().getString(R.string.remove_from_favorite), mProvider.getFirst_name()));
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }

                                @Override
                                public void onSuccess(JSONArray jsonArray) {

                                }

                                @Override
                                public void onFailure(int statusCode, String message) {
                                    try {
                                        dialog.dismiss();

                                        Log.e("ADD_FAVORITE", message + " " + statusCode);
                                        Utils.showAlertDialog(MoreFragment.this.getContext(), "Could not add to Favorites. Try again later.");
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                            });

                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            });

            contactProviderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The provider travels as the "provider" extra, which works because it is
                        // Serializable, as the cast in onCreate shows.
                        startActivity(new Intent(getContext(), ChatActivity.class).putExtra("provider", mProvider));
                    } catch (Exception ignore) {
                    }
                }
            });
        } else {
            // The hidden rows take no space, so trial or signed-out users see only the share and
            // Instagram rows.
            addFavoritesLayout.setVisibility(View.GONE);
            contactProviderLayout.setVisibility(View.GONE);
        }

        // Sharing is wired for every user, trial users included.
        shareProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Will check if OK.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        // A loading dialog covers the download, and imageTarget dismisses it on
                        // both success and failure.
                        dialog = Utils.showLoadingDialog(getContext(), getResources().getString(R.string.dialog_string_downloading_image_and_preparing), false);

                        // Force given size.
                        Picasso.with(getContext()).load(mProvider.getProfile_pic()).resize(1000, 1000).centerInside().into(imageTarget);

                    } else {
                        // Else, will ask.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                    }

                } catch (Exception e) {
                    // do nothing
                }
            }
        });

        viewInstagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a valid provider with a non-empty Instagram value opens the link. Otherwise
                // the same alert naming the provider is shown, and it is also shown when starting
                // the view intent throws.
                if (mProvider != null && mProvider.isValid() && !TextUtils.isEmpty(mProvider.getSocialInstagramm())) {

                    Log.e("INSTAGRAM", mProvider.getSocialInstagramm());

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(mProvider.getSocialInstagramm()));
                        startActivity(i);
                    } catch (Exception e) {
                        Utils.showAlertDialog(getContext(), String.format(Locale.getDefault(), getResources().getString(R.string.more_tab_error_provider_has_no_instagram), mProvider.getFirst_name()));
                    }
                } else {
                    Utils.showAlertDialog(getContext(), String.format(Locale.getDefault(), getResources().getString(R.string.more_tab_error_provider_has_no_instagram), mProvider.getFirst_name()));
                }
            }
        });

        // Looked up after the click listeners are set. The listeners only read this field on a
        // later click, so it is assigned by then.
        addFavoritesText = (TextView) v.findViewById(R.id.add_favorites_text);
        TextView contactProviderText = (TextView) v.findViewById(R.id.contact_provider_text);
        TextView shareProfileText = (TextView) v.findViewById(R.id.share_provider_text);
        TextView viewInstagram = (TextView) v.findViewById(R.id.view_instagram_text);

        // select the text depending on what state it is
        if (isProviderFavorite()) {
            // The initial label reflects the stored favorites, and the click callbacks keep it in
            // step afterwards.
            addFavoritesText.setText(String.format(getResources().getString(R.string.remove_from_favorite), mProvider.getFirst_name()));
        } else {
            addFavoritesText.setText(String.format(getResources().getString(R.string.add_to_favorite), mProvider.getFirst_name()));
        }

        // Set names texts
        contactProviderText.setText(String.format(getResources().getString(R.string.contact_provider), mProvider.getFirst_name()));
        shareProfileText.setText(String.format(getResources().getString(R.string.share_profile), mProvider.getFirst_name()));
        viewInstagram.setText(String.format(getResources().getString(R.string.view_instagram), mProvider.getFirst_name()));

        return v;
    }

    /**
     * Get the favorites existing in the current user.
     *
     * @return True if contained; false otherwise.
     */
    private boolean isProviderFavorite() {

        // Reads the stored user fresh on each call, so the result includes updates saved by the
        // favorite callbacks.
        User currentUser = Preferences.getCurrentUser(getContext());

        if (currentUser != null && currentUser.isValid() && currentUser.getFavorite_providers() != null) {
            for (Provider p : currentUser.getFavorite_providers()) {
                // Ids are compared with equals, so they match by value; a missing or empty
                // favorites list returns false.
                if (p.getId().equals(mProvider.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    // MARSHMALLOW HANDLING
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 99, the one the share click uses, is handled; other codes do nothing.
        switch (requestCode) {
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    try {
                        // Starts the same download the share click would have started had the
                        // permissions been held. If the request is denied, nothing happens and the
                        // user must click again.
                        dialog = Utils.showLoadingDialog(getContext(), getResources().getString(R.string.dialog_string_downloading_image_and_preparing), false);

                        // Force given size.
                        Picasso.with(getContext()).load(mProvider.getProfile_pic()).resize(1000, 1000).centerInside().into(imageTarget);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                return;
            }
        }
    }

    /**
     * Image download handling.
     */
    private Target imageTarget = new Target() {
        // Picasso delivers the resized bitmap here. Picasso holds targets weakly, so keeping this
        // one in a field stops it from being collected mid-download. ShareHelper turns the bitmap
        // into a Uri before the dialog closes.
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                Uri uri = ShareHelper.getLocalBitmapUri(bitmap);

                dialog.dismiss();

                // A null Uri from ShareHelper shows the cannot-share alert instead of sharing.
                if (uri != null) {
                    ShareHelper.shareProviderProfile(getContext(), uri, mProvider);
                } else {
                    Utils.showAlertDialog(getContext(), getResources().getString(R.string.more_tab_error_cannot_share));
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            try {
                // A failed download closes the dialog and shows the same cannot-share alert as a
                // null Uri.
                dialog.dismiss();
                Utils.showAlertDialog(getContext(), getResources().getString(R.string.more_tab_error_cannot_share));
            } catch (Exception e) {
                // do nothing
            }
        }

        // No placeholder is needed, because the picture goes to sharing and not into a view.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // do nothing
        }
    };
}
