/*
 * Shows the confirmation screen after an order request. It reads an Order from the fragment
 * arguments, sets a title and description that name the provider, loads the provider's picture as
 * a circle and builds an options list under it. onCreateView binds the views and wires the close
 * button to back navigation, then calls fillViews, which picks the strings by order status and
 * calls initOptionsMenu. The options list is built right away and again when the picture finishes
 * loading, so the share option can carry mPicture. Exceptions along the way are swallowed and
 * leave the views as they were.
 */
package com.daltalio.daltalio.fragments.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.utils.OptionMenuHelper;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;

import java.util.Locale;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * Fragment shown after sending successfully requested an order.
 */
public class ProviderRequestedV2Fragment extends Fragment {

    @Bind(R.id.activity_provider_requested_actionbar)
    View actionbar;
    @Bind(R.id.activity_provider_requested_actionbar_title)
    TextView actionbarTitle;
    @Bind(R.id.activity_provider_requested_actionbar_close_btn)
    View actionbarCloseBtn;

    @Bind(R.id.activity_provider_requested_image)
    ImageView image;
    @Bind(R.id.activity_provider_requested_title)
    TextView title;
    @Bind(R.id.activity_provider_requested_description)
    TextView description;
    @Bind(R.id.activity_provider_requested_options_list)
    LinearLayout optionsList;

    /**
     * Order taken from the "order" argument; fillViews does nothing while it is null.
     */
    private Order mOrder;
    /**
     * Stays null until the picture load succeeds, so the first menu build passes null to
     * withOptionShare.
     */
    private Bitmap mPicture;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_provider_requested_v2, container, false);
        ButterKnife.bind(this, view);

        // Shows the bar with an empty title, so only the close button carries content.
        actionbar.setVisibility(View.VISIBLE);
        actionbarTitle.setText(null);

        ViewUtils.enableViewsForMarquee(actionbarTitle);
        ViewUtils.setTouchAnimation(actionbarCloseBtn);

        // Closing hands off to the host activity's back handling. The try covers a fragment that
        // is no longer attached, where getActivity() returns null.
        actionbarCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception ignore) {
                }
            }
        });

        // Without arguments the views keep their layout defaults. A missing "order" value gives
        // null, and fillViews then returns early. A value of another type throws inside the try,
        // and the views are also left unfilled.
        if (getArguments() != null) {
            try {
                mOrder = (Order) getArguments().getSerializable("order");
                fillViews();
            } catch (Exception ignore) {
            }
        }

        return view;
    }

    /**
     * Starts TabBarActivity as the root of a fresh task, because NEW_TASK with CLEAR_TASK drops
     * the existing back stack. It then plays a slide-in-from-left transition and finishes the
     * current activity.
     */
    private void goBackToTabBarActivity() {
        try {
            startActivity(new Intent(getActivity(), TabBarActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            getActivity().finish();
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the corresponding String resource from the given {@code resId} text id reference
     * that has inside a String placeholder.
     */
    private String getFormattedResourceString(int resId, @NonNull String placeholder) {
        // Formats with the device's default locale. For example, a resource "%s is on the way"
        // with the placeholder "Provider" gives "Provider is on the way".
        return String.format(Locale.getDefault(), getResources().getString(resId), placeholder);
    }

    /**
     * Stops quietly at the first missing piece. No order, no provider, or a provider that fails
     * isValid leaves every view untouched.
     */
    private void fillViews() {
        if (mOrder == null) {
            return;
        }

        Provider provider = mOrder.getProvider();
        if (provider == null) {
            return;
        }

        if (!provider.isValid()) {
            return;
        }

        try {
            // Status 2 selects the provider_confirmed title, and status 15 selects the
            // provider_overdue title; both use the en-route description. Any other status falls to
            // the provider_requested title and the plain notify description.
            switch (mOrder.getStatus()) {
                case 2:
                    title.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_provider_confirmed, provider.getFirst_name()));
                    description.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_we_will_notify_you_enroute, provider.getFirst_name()));
                    break;

                case 15:
                    title.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_provider_overdue, provider.getFirst_name()));
                    description.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_we_will_notify_you_enroute, provider.getFirst_name()));
                    break;

                default:
                    title.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_provider_requested, provider.getFirst_name()));
                    description.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_we_will_notify_you, provider.getFirst_name()));
                    break;
            }

            // The success callback runs later, after onCreateView has returned, and it is the only
            // place where mPicture gets set.
            new PicassoImageLoader(provider.getProfile_pic())
                    .loadMediaCircleThumbnail(getActivity(), image, new MediaLoader.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            // The menu is built again so the share option takes the loaded picture
                            // (a fragment already detached has no menu to build).
                            try {
                                mPicture = ((BitmapDrawable) image.getDrawable()).getBitmap();
                                initOptionsMenu(provider);
                            } catch (Exception ignore) {
                            }
                        }
                    });

            // Builds the menu immediately with whatever mPicture holds, so the options are visible
            // before the picture arrives.
            initOptionsMenu(provider);

        } catch (Exception ignore) {
        }
    }

    /**
     * Each call passes the same set of options; only mPicture, used by the share option, can
     * differ between calls. Both builds target the same optionsList container.
     */
    private void initOptionsMenu(@NonNull Provider provider) {
        OptionMenuHelper.loadMenu(getActivity(), mOrder, provider, true)
                        .withOptionContactProvider()
                        .withOptionCallProvider()
                        .withOptionContactDaltalio()
                        .withOptionViewOrderSummary()
                        .withOptionFavorites()
                        .withOptionShare(mPicture)
                        .withOptionCancelOrder()
                        .into(optionsList);
    }

}
