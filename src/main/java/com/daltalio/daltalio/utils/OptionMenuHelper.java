/*
 * Builds the list of actions shown for an appointment and wires each one to its behaviour. A
 * caller gets an instance from loadMenu, chains the withOption methods it wants, and then calls
 * into. Each withOption method adds one entry to a shared options adapter and returns the same
 * helper. into turns the adapter's entries into child views of a LinearLayout. The activity, order
 * and provider given to loadMenu stay fixed for the helper's lifetime, and every click handler
 * acts on them. Handlers that call the network show a loading dialog, call UsersAPI or the order's
 * service loader, and dismiss the dialog before acting on the response or showing the default
 * error alert.
 */
package com.daltalio.daltalio.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.activities.order.appointment.AppointmentDetailsSummaryActivity;
import com.daltalio.daltalio.adapter.AppointmentDetailsOptionsAdapter;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.models.Service;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionMenuHelper {

    /**
     * Holds every option added by the withOption methods, and into reads from it. It is the only
     * state shared between building the menu and rendering it.
     */
    private AppointmentDetailsOptionsAdapter mOptionsAdapter;
    private Order mOrder;
    private Provider mProvider;
    /**
     * Kept as an Activity rather than a plain Context because handlers call finish and
     * onBackPressed on it, besides starting activities from it.
     */
    private Activity mContext;

    /**
     * Private, so instances come only from loadMenu, which also creates the adapter. A helper
     * built here alone would have a null adapter.
     */
    private OptionMenuHelper(@NonNull Activity context, @NonNull Order order, @NonNull Provider provider) {
        mContext = context;
        mOrder = order;
        mProvider = provider;
    }

    /**
     * blackIcons goes only to the adapter's constructor. The returned helper has no options until
     * withOption methods are chained on it.
     */
    public static OptionMenuHelper loadMenu(@NonNull Activity context, @NonNull Order order, @NonNull Provider provider, boolean blackIcons) {
        // Instantiate helper object
        OptionMenuHelper helper = new OptionMenuHelper(context, order, provider);

        // Instantiate adapter in a black icons context
        helper.mOptionsAdapter = new AppointmentDetailsOptionsAdapter(context, blackIcons);

        return helper;
    }

    /**
     * Clears the layout first, so calling into again replaces the rows instead of duplicating
     * them. Each row comes from getView with no view to reuse, so every call builds fresh views.
     * Options added after into runs appear only on the next call.
     */
    public void into(@NonNull LinearLayout optionsList) {
        optionsList.removeAllViews();
        for(int index = 0; index < mOptionsAdapter.getCount(); index++)
            optionsList.addView(mOptionsAdapter.getView(index, null, optionsList));
    }

    /**
     * The public withOption methods pass the helper's stored adapter, provider or order to the
     * private overloads below, which do the work.
     */
    public OptionMenuHelper withOptionFavorites() {
        return withOptionFavorites(mOptionsAdapter, mProvider);
    }

    public OptionMenuHelper withOptionBookAgain() {
        return withOptionBookAgain(mOptionsAdapter, mProvider);
    }

    public OptionMenuHelper withOptionBookAnotherService() {
        return withOptionBookAnotherService(mOptionsAdapter, mProvider);
    }

    public OptionMenuHelper withOptionShare(@Nullable Bitmap shareImage) {
        return withOptionShare(mOptionsAdapter, mProvider, shareImage);
    }

    public OptionMenuHelper withOptionCancelOrder() {
        return withOptionCancelOrder(mOptionsAdapter, mOrder);
    }

    public OptionMenuHelper withOptionViewOrderSummary() {
        return withOptionViewOrderSummary(mOptionsAdapter, mOrder);
    }

    public OptionMenuHelper withOptionContactDaltalio() {
        return withOptionContactDaltalio(mOptionsAdapter);
    }

    public OptionMenuHelper withOptionCallProvider() {
        return withOptionCallProvider(mOptionsAdapter, mProvider);
    }

    public OptionMenuHelper withOptionContactProvider() {
        return withOptionContactProvider(mOptionsAdapter, mProvider);
    }

    /**
     * Decides between add and remove once, when the option is built. It scans the stored current
     * user's favorite providers for a matching id. A missing or invalid user counts as not
     * favorite.
     */
    private OptionMenuHelper withOptionFavorites(@NonNull final AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Provider provider) {
        boolean isFavorite = false;
        User currentUser = Preferences.getCurrentUser(mContext);
        if(currentUser != null && currentUser.isValid()) {
            for (Provider fav : currentUser.getFavorite_providers()) {
                // A failing comparison, such as an entry whose id is null, is ignored, and the
                // scan moves on to the next favorite.
                try {
                    if(fav.getId().equals(provider.getId())) {
                        isFavorite = true;
                        break;
                    }
                }catch (Exception e){}
            }
        }

        // The flag is frozen into the click handler. After a successful toggle the row still shows
        // and performs the old action until the menu is rebuilt. For example, a tap that adds a
        // favorite leaves a row that sends an add request again.
        final boolean finalIsFavorite = isFavorite;
        // A favorite gets the unfilled star and the remove label, and a non-favorite gets the
        // filled star and the add label. The provider's first name is passed along with the label.
        optionsAdapter.addOption(isFavorite? R.drawable.star_unfilled : R.drawable.star_filled, isFavorite? R.string.activity_order_finished_option_remove_from_favorites : R.string.activity_order_finished_option_add_to_favorites, provider.getFirst_name(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalIsFavorite){
                    showLoadingDialog();
                    UsersAPI.removeFavorite(mContext, provider.getId(), new RequestListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            dismissLoadingDialog();
                            // The response is parsed as a user and stored as the current user only
                            // when valid, so a later getCurrentUser sees the changed favorites. An
                            // invalid body is dropped with no alert.
                            User user = new User(jsonObject);
                            if(user.isValid()) {
                                Preferences.setCurrentUser(mContext, jsonObject);
                            }
                        }

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                        }

                        @Override
                        public void onFailure(int statusCode, String error) {
                            Log.e("FAVORITE", error+" "+statusCode);
                            dismissLoadingDialog();
                            Utils.showDefaultAlertDialog(mContext);
                        }
                    });
                }else{
                    showLoadingDialog();
                    UsersAPI.addFavorite(mContext, provider.getId(), new RequestListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            dismissLoadingDialog();
                            User user = new User(jsonObject);
                            if(user.isValid()) {
                                Preferences.setCurrentUser(mContext, jsonObject);
                            }
                        }

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                        }

                        @Override
                        public void onFailure(int statusCode, String error) {
                            Log.e("FAVORITE", error+" "+statusCode);
                            dismissLoadingDialog();
                            Utils.showDefaultAlertDialog(mContext);
                        }
                    });
                }
            }
        });

        return this;
    }

    /**
     * Rebooking needs the services of this order, so a tap first loads them for mOrder, with the
     * loading dialog shown until the list or a failure arrives.
     */
    private OptionMenuHelper withOptionBookAgain(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Provider provider) {
        optionsAdapter.addOption(R.drawable.ic_navigation_refresh, R.string.activity_order_finished_option_book_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load order services
                showLoadingDialog();
                mOrder.loadServices(mContext, new OrderService.OrderServiceRequestListener() {
                    @Override
                    public void onSuccess(OrderService orderService) {
                    }

                    @Override
                    public void onSuccess(ArrayList<OrderService> orderServices) {
                        dismissLoadingDialog();

                        // Convert to Service objects
                        List<Service> services = new ArrayList<>();
                        // Each order service becomes a Service built from its name and price and
                        // the provider service's type, id and duration. An entry whose conversion
                        // throws, for example one with no provider service, is left out rather
                        // than failing the whole list.
                        for (OrderService orderService : orderServices) {
                            try {
                                Service service = new Service(orderService.getName(), orderService.getPrice(), orderService.getProviderService().getType(), orderService.getProviderService().getId());
                                service.setDuration(orderService.getProviderService().getDuration());
                                services.add(service);
                            } catch (Exception e) {
                            }
                        }

                        // CLEAR_TOP with SINGLE_TOP brings an existing TabBarActivity to the front
                        // and removes the activities above it, instead of stacking a new one. The
                        // provider id and the converted list travel as extras, with the list cast
                        // to Serializable for putExtra. The current activity is then finished.
                        try {
                            // Start activity and finish from current context
                            mContext.startActivity(new Intent(mContext, TabBarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("book_again_provider_id", provider.getId()).putExtra("pre_selected_services", (Serializable)services));
                            mContext.finish();
                        } catch (Exception e) {
                        }
                    }

                    // On failure nothing navigates: the user sees the default alert and stays on
                    // this screen.
                    @Override
                    public void onFailure(int statusCode) {
                        dismissLoadingDialog();
                        Utils.showDefaultAlertDialog(mContext);
                    }
                });
            }
        });

        return this;
    }

    /**
     * Same navigation as book again, but only the provider id is sent, with no pre-selected
     * services and no network call first.
     */
    private OptionMenuHelper withOptionBookAnotherService(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Provider provider) {
        optionsAdapter.addOption(R.drawable.plus_blue, R.string.activity_order_finished_option_book_another_service, provider.getFirst_name(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Start activity and finish from current context
                    mContext.startActivity(new Intent(mContext, TabBarActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("book_again_provider_id", provider.getId()));
                    mContext.finish();
                }catch (Exception e){}
            }
        });

        return this;
    }

    /**
     * The image may be null. ShareHelper turns it into a local URI and passes it with the provider
     * to the share flow. Any exception is swallowed, so a failed share does nothing visible.
     */
    private OptionMenuHelper withOptionShare(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Provider provider, @Nullable final Bitmap image) {
        optionsAdapter.addOption(R.drawable.ic_social_share, R.string.activity_order_finished_option_recommend, provider.getFirst_name(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri imageUri = ShareHelper.getLocalBitmapUri(image);
                    ShareHelper.shareProviderProfile(mContext, imageUri, provider);
                }catch (Exception e){}
            }
        });

        return this;
    }

    /**
     * Cancelling goes through a confirmation dialog. Its title is the option label followed by a
     * question mark, and its confirm button reuses the same label. The cancel request is sent only
     * on confirm.
     */
    private OptionMenuHelper withOptionCancelOrder(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Order order) {
        optionsAdapter.addOption(R.drawable.ic_action_navigation_close, R.string.activity_appointment_details_option_cancel_order, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showConfirmationDialog(mContext, mContext.getResources().getString(R.string.activity_appointment_details_option_cancel_order)+"?",
                                                       mContext.getResources().getString(R.string.activity_appointment_details_option_cancel_order),
                                                       new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {
                                                               showLoadingDialog();
                                                               UsersAPI.cancelOrder(mContext, order.getId(), new RequestListener() {
                                                                   @Override
                                                                   public void onSuccess(JSONObject jsonObject) {
                                                                       dismissLoadingDialog();
                                                                       mContext.onBackPressed();
                                                                   }

                                                                   @Override
                                                                   public void onSuccess(JSONArray jsonArray) {
                                                                       dismissLoadingDialog();
                                                                   }

                                                                   @Override
                                                                   public void onFailure(int statusCode, String error) {
                                                                       dismissLoadingDialog();
                                                                       Utils.showDefaultAlertDialog(mContext);
                                                                   }
                                                               });
                                                           }
                                                       });
            }
        });

        return this;
    }

    /**
     * Opens the summary screen with the whole order as an extra. Nothing is loaded here, and a
     * failure to start the screen is ignored.
     */
    private OptionMenuHelper withOptionViewOrderSummary(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Order order) {
        optionsAdapter.addOption(R.drawable.ic_action_view_list, R.string.activity_appointment_details_option_view_order_summary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(new Intent(mContext, AppointmentDetailsSummaryActivity.class).putExtra("order", order));
                }catch (Exception e){}
            }
        });

        return this;
    }

    /**
     * Offers call, text or email. The index passed to the item listener follows the order of the
     * options array, so the array and the switch cases must change together.
     */
    private OptionMenuHelper withOptionContactDaltalio(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter) {
        optionsAdapter.addOption(R.drawable.ic_communication_forum, R.string.activity_appointment_details_option_contact_daltalio, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] options = {
                        mContext.getResources().getString(R.string.help_contact_call),
                        mContext.getResources().getString(R.string.help_contact_text),
                        mContext.getResources().getString(R.string.help_contact_email)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.help_contact_which_string);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0: {
                                try {
                                    // The support phone and text numbers are read from preferences
                                    // at tap time. ACTION_DIAL only opens the dialer with the
                                    // number filled in and places no call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Preferences.getStringPreference("support_phone", mContext)));
                                    mContext.startActivity(intent);
                                } catch (Exception e) { break; }
                                break;
                            }
                            case 1: {
                                try{
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+Preferences.getStringPreference("support_text", mContext))));
                                } catch (Exception e) { break; }
                                break;
                            }
                            case 2: {
                                try{
                                    // ACTION_SENDTO with a mailto URI limits the chooser to email
                                    // apps. The same recipient is also put in EXTRA_EMAIL.
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                            "mailto","info@contact.example", null));
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"info@contact.example"});
                                    mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                                } catch (Exception e) { break; }
                                break;
                            }
                        }
                    }
                });
                // Cancel only dismisses the dialog. Tapping one of the items closes the dialog on
                // its own.
                builder.setNegativeButton(R.string.dialog_string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        return this;
    }

    /**
     * A missing phone, or any failure to start the dialer, is reported as the provider having no
     * phone. The message has the provider's first name formatted into it.
     */
    private OptionMenuHelper withOptionCallProvider(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Provider provider) {
        optionsAdapter.addOption(R.drawable.ic_communication_call, R.string.activity_appointment_details_option_call, provider.getFirst_name(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a null phone is caught before dialing. Any other value is put after the
                    // tel scheme as it stands.
                    if (provider.getPhone() == null) {
                        showErrorMessage();
                        return;
                    }
                    // ACTION_DIAL fills in the number without placing the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + provider.getPhone()));
                    mContext.startActivity(intent);
                }catch (Exception e){
                    // Report error to user
                    showErrorMessage();
                }
            }

            private void showErrorMessage() {
                Utils.showAlertDialog(mContext, String.format(mContext.getResources().getString(R.string.error_message_provider_no_phone), provider.getFirst_name()));
            }
        });

        return this;
    }

    /**
     * Opens the chat screen with the provider as an extra. A failure to start it is ignored.
     */
    private OptionMenuHelper withOptionContactProvider(@NonNull AppointmentDetailsOptionsAdapter optionsAdapter, @NonNull final Provider provider) {
        optionsAdapter.addOption(R.drawable.ic_communication_forum, R.string.activity_appointment_details_option_contact, provider.getFirst_name(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(new Intent(mContext, ChatActivity.class).putExtra("provider", provider));
                } catch (Exception e) {}
            }
        });

        return this;
    }

    /**
     * Only an EasyContextActivity can show the loading dialog. With any other activity the cast
     * fails, the exception is swallowed and no dialog appears, so callers need not check the type.
     * The same holds for dismissLoadingDialog.
     */
    private void showLoadingDialog() {
        try { ((EasyContextActivity)mContext).showLoadingDialog(); } catch (Exception e) {}
    }

    private void dismissLoadingDialog() {
        try { ((EasyContextActivity)mContext).dismissLoadingDialog(); } catch (Exception e) {}
    }
}
