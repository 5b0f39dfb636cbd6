/*
 * Shows the customer their open order with a provider: a title and description chosen from the
 * order status, the provider's round picture and a menu of order actions. On each resume and each
 * polling interval it asks the server for the opened order. Only a valid order newer than the one
 * held replaces mOrder, refills the views and is passed to ActivityHelper for its status check. An
 * empty result, the close button or back clears the task and returns to the tab bar screen.
 */
package com.daltalio.daltalio.activities.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.ActivityHelper;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.utils.OptionMenuHelper;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.util.Locale;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderRequestedV2Activity extends MSLocationActivity {

    @Bind(R.id.activity_provider_requested_image) ImageView image;
    @Bind(R.id.activity_provider_requested_title) TextView title;
    @Bind(R.id.activity_provider_requested_description) TextView description;
    @Bind(R.id.activity_provider_requested_options_list) LinearLayout optionsList;
    @Bind(R.id.activity_provider_requested_actionbar) View actionbar;
    @Bind(R.id.activity_provider_requested_actionbar_title) TextView actionbarTitle;
    @Bind(R.id.activity_provider_requested_actionbar_close_btn) View actionbarCloseBtn;

    /**
     * Newest valid order seen so far. It starts null, so the first valid order is always accepted.
     */
    private Order mOrder;
    /**
     * Provider picture taken from the image view once it has loaded. It stays null until then and
     * is handed to the share option.
     */
    private Bitmap mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_requested_v2);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout and init uses them right after.
        ButterKnife.bind(ProviderRequestedV2Activity.this);
        // Turns on polling, whose callback onPollingIntervalAction below re-checks the order.
        setPollingActive(true);
        init();
    }

    private void init() {
        // Status bar colouring exists only from Lollipop on. Any exception here is swallowed, so a
        // failure keeps the default bar instead of stopping setup.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.daltalio_blue_dark));
            }
        } catch (Exception ignored) {}

        // The texts stay empty until the first accepted order reaches fillViews.
        title.setText(null);
        description.setText(null);

        actionbar.setVisibility(View.VISIBLE);
        // The bar itself and the close button show, but its title is hidden.
        actionbarTitle.setVisibility(View.INVISIBLE);
        actionbarCloseBtn.setVisibility(View.VISIBLE);
        actionbarCloseBtn.setOnTouchListener(ViewUtils.tl_animation);
        actionbarCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume picks up changes made while the screen was away.
        checkOrder();
    }

    @Override
    protected void onPollingIntervalAction() {
        super.onPollingIntervalAction();
        checkOrder();
    }

    private void checkOrder() {
        // Only the array form of the response is handled, and only its first element is read; the
        // object form is ignored.
        UsersAPI.getOpenedOrder(mContext, new RequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onSuccess(JSONArray data) {
                try {
                    // An empty array means there is no open order left, so the screen leaves.
                    if(data.length() > 0) {
                        Order order = new Order(data.getJSONObject(0));
                        // The order must be strictly newer. For example, if the held order was
                        // updated at T, a poll returning T changes nothing, while one returning T
                        // plus five minutes replaces it and redraws.
                        if(order.isValid() && (mOrder == null || mOrder.getUpdatedAt().before(order.getUpdatedAt()))) {
                            mOrder = order;
                            fillViews();
                            ActivityHelper.checkOrderStatus(getActivityContext(), mOrder);
                        }
                    } else
                        goBackToTabBarActivity();
                } catch (Exception ignored) {}
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed request says nothing about the order, so the next poll asks again.
            }
        });
    }

    private void orderDeclined() {
        // The name falls back from the provider's first name to a placeholder string, so the
        // dialog always has a name to format in.
        String providerFirstname = null;
        try {
            if(mOrder != null) {
                Provider provider = mOrder.getProvider();
                if(provider != null && provider.getFirst_name() != null)
                    providerFirstname = provider.getFirst_name();
            }

            if(providerFirstname == null)
                providerFirstname = getResources().getString(R.string.activity_provider_requested_v2_request_declined_placeholder_provider_unknown);

            // The dialog's only button returns to the tab bar screen.
            Utils.showAlertDialog(mContext,
                    String.format(Locale.getDefault(), getResources().getString(R.string.activity_provider_requested_v2_request_declined), providerFirstname),
                    R.string.dialog_string_okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goBackToTabBarActivity();
                        }
                    });
        } catch (Exception ignored) {}
    }

    private void goBackToTabBarActivity() {
        try {
            // NEW_TASK with CLEAR_TASK starts the tab bar screen as the root of a fresh task, so
            // back from there cannot come here again.
            startActivity(new Intent(mContext, TabBarActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // The slide animation runs left to right, the reverse of a forward move.
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            finish();
        } catch (Exception ignored) {}
    }

    /**
     * Formats strArg into the resource string, using the device's default locale.
     */
    private String getFormattedResourceString(int resource, @NonNull String strArg) {
        return String.format(Locale.getDefault(), getResources().getString(resource), strArg);
    }

    private void fillViews() {
        if(mOrder != null) {
            Provider provider = mOrder.getProvider();
            // Without a valid provider nothing is redrawn, and the views keep their previous
            // content.
            if(provider != null && provider.isValid()) {
                String providerName = null;
                if(provider.getFirst_name() != null)
                    providerName = provider.getFirst_name();

                // Any status other than 2 or 15 gets the requested wording. Only those two codes
                // get the en route description.
                switch(mOrder.getStatus()) {
                    case 2: // provider confirmed
                        title.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_provider_confirmed, providerName));
                        description.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_we_will_notify_you_enroute, providerName));
                        break;
                    case 15: // provider overdue
                        title.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_provider_overdue, providerName));
                        description.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_we_will_notify_you_enroute, providerName));
                        break;
                    default:
                        title.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_provider_requested, providerName));
                        description.setText(getFormattedResourceString(R.string.activity_provider_requested_v2_we_will_notify_you, providerName));
                        break;
                }

                // The picture loads asynchronously, so the menu is built at once below and again
                // from this callback.
                new PicassoImageLoader(provider.getProfile_pic()).loadMediaCircleThumbnail(mContext, image, new MediaLoader.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        // The menu is built again so the share option takes the loaded picture.
                        mPicture = ((BitmapDrawable) image.getDrawable()).getBitmap();
                        initOptionsMenu(provider);
                    }
                });

                // This build uses mPicture as it stands: null for the first order, or the picture
                // from an earlier load.
                initOptionsMenu(provider);
            }
        }
    }

    /**
     * The menu is rebuilt each time a newer order arrives and once its picture has loaded. The
     * share option gets the picture loaded last, or none before the first one.
     */
    private void initOptionsMenu(@NonNull Provider provider) {
        // The options are added in this order and then placed into optionsList.
        OptionMenuHelper
                .loadMenu(ProviderRequestedV2Activity.this, mOrder, provider, true)
                .withOptionContactProvider()
                .withOptionCallProvider()
                .withOptionContactDaltalio()
                .withOptionViewOrderSummary()
                .withOptionFavorites()
                .withOptionShare(mPicture)
                .withOptionCancelOrder()
                .into(optionsList);
    }

    /**
     * Back skips the default behaviour and takes the same route as goBackToTabBarActivity,
     * clearing the task and opening the tab bar screen.
     */
    @Override
    public void onBackPressed() {
        try {
            startActivity(new Intent(mContext, TabBarActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            finish();
        } catch (Exception ignored) {}
    }
}
