/*
 * Shows one appointment passed in the intent: its services, date and time range, provider name and
 * picture, location, and a list of actions built around the provider. onCreate inflates the layout
 * and binds the views, then init reads the appointment, fills the fields through initData and
 * builds the action rows through initOptionsMenu. The service summary arrives later from an
 * asynchronous load, while the other fields are set at once. Whether the start time has passed
 * decides the actions: past appointments offer booking again, upcoming ones offer cancelling.
 * Closing, back and a successful cancel all finish the activity.
 */
package com.daltalio.daltalio.activities.order.appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.adapter.AppointmentDetailsOptionsAdapter;
import com.daltalio.daltalio.api.model.Appointment;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentDetailsActivity extends MSLocationActivity {

    /* Butter knife injections */
    @Bind(R.id.activity_appointment_details_actionbar_close_btn) View actionbarCloseBtn;
    @Bind(R.id.activity_appointment_detail_image) ImageView image;
    @Bind(R.id.activity_appointment_detail_service_description) TextView serviceDescription;
    @Bind(R.id.activity_appointment_detail_date) TextView date;
    @Bind(R.id.activity_appointment_detail_name) TextView name;
    @Bind(R.id.activity_appointment_detail_street) TextView street;
    @Bind(R.id.activity_appointment_detail_city) TextView city;
    @Bind(R.id.activity_appointment_detail_options_list) LinearLayout optionsList;

    // Data Members
    private Appointment mAppointment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_detail);
        // Must come after setContentView so the ids resolve in the inflated layout; init and
        // everything after it rely on these fields being set.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        // Set the touch animations
        ViewUtils.setTouchAnimation(new View[]{actionbarCloseBtn});
        // Change the to marquee if the text is too long
        ViewUtils.enableViewsForMarquee(new View[]{serviceDescription, date, name, street, city});

        // Set the status bar color for lollipop
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect,
            // and the version guard keeps both calls off devices older than Lollipop, where
            // setStatusBarColor does not exist.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.tabbar_background_gray));
        }
        // Clear the text fields
        serviceDescription.setText(null);
        // Fields the appointment does not supply, such as the city when the location has no comma,
        // then stay blank.
        date.setText(null);
        name.setText(null);
        street.setText(null);
        city.setText(null);

        // Get the appointment instance fom the intent
        if(getIntent() != null) {
            // The key must match the extra the caller put. A missing extra leaves mAppointment
            // null, so the fields stay blank and no action rows are added.
            mAppointment = (Appointment) getIntent().getSerializableExtra("appointment");
        }
        if(mAppointment != null) {
            // Any exception from either step is swallowed. A failure partway, such as a null start
            // date, keeps whatever fields were already set and leaves the action list empty.
            try {
                initData(mAppointment);
                // The appointment counts as past as soon as its start time is before now, even if
                // it has not ended yet.
                initOptionsMenu(mAppointment.getStart_date().before(new Date()));
            } catch (Exception ignored) {}
        } // if(mAppointment != null)
    } // private void init()

    /**
     * Sets the date, provider and location text at once, and starts the service load whose
     * callback fills the description later.
     */
    private void initData(@NonNull Appointment appointment) {
        // Load the services description
        appointment.loadServices(mContext, new OrderService.OrderServiceRequestListener() {
            @Override public void onSuccess(OrderService orderService) {}

            // With three services where the first is named Cut, the description reads "Cut + 2";
            // with one it is just the name, and an empty list leaves it blank.
            @Override public void onSuccess(ArrayList<OrderService> orderServiceArrayList) {
                if(orderServiceArrayList.size() > 0) {
                    // Create the description
                    serviceDescription.setText(String.format("%s%s",
                            orderServiceArrayList.get(0).getName(),
                            orderServiceArrayList.size() > 1 ? " + " + (orderServiceArrayList.size() - 1) : ""));
                }
            }

            // A failed load leaves the description blank and shows no error.
            @Override public void onFailure(int errorCode) {}
        });
        // The helper ends with a space, so the result reads as the day text, then the start and
        // end times in the locale's short time style joined by " - ".
        date.setText(String.format("%s%s - %s",
                getDateStringWithoutYear(appointment.getStart_date()),
                DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
                        .format(appointment.getStart_date()), DateFormat
                        .getTimeInstance(DateFormat.SHORT, Locale.getDefault())
                        .format(appointment.getEnd_date())));
        // Load the provider name and image
        Provider provider = appointment.getProvider();
        // Without a valid provider, the name and picture stay blank.
        if(provider != null && provider.isValid()) {
            name.setText(provider.getFirst_name());
            if(provider.getProfile_pic() != null && provider.getProfile_pic().length() > 0) {
                // Picasso loads the picture asynchronously, shows the placeholder meanwhile and
                // applies CircleTransformUser before setting it on the image view.
                Picasso.with(mContext)
                        .load(provider.getProfile_pic())
                        .placeholder(R.drawable.profile_placeholder)
                        .transform(new CircleTransformUser())
                        .into(image);
            }
        }
        // Load the location information
        String loc = appointment.getLocation();
        if(loc != null && loc.length() > 0) {
            // Only the first comma splits. "Main St 1, Springfield" gives street "Main St 1" and
            // city " Springfield" with its leading space, and "a,b,c" gives city "b,c".
            int index = loc.indexOf(",");
            if(index < 0) {
                street.setText(loc);
            } else {
                street.setText(loc.substring(0, index));
                city.setText(loc.substring(index + 1));
            }
        }
    } // private void initData(@NonNull Appointment appointment)

    /**
     * Returns "today", "yesterday" or "tomorrow" plus a space when the date is in the current
     * month and year and within one day of now. Otherwise it returns the day and month, and a
     * space.
     */
    private String getDateStringWithoutYear(@NonNull Date date) {
        // Both strings have the form ddMMyyyy, so characters 0–1 hold the day and the rest hold
        // month and year.
        String string = getMilitaryDateString(date);
        String now = getMilitaryDateString(new Date());

        try {
            // Days are compared only within the same month and year. On day 01, an appointment on
            // the last day of the previous month fails this test and gets the month-day form. A
            // same-month day two or more away also falls through, as does any parse error caught
            // below.
            if (string.substring(2).equals(now.substring(2))) // same month and year
                if (Integer.parseInt(string.substring(0, 2)) == Integer.parseInt(now.substring(0, 2)))
                    return mContext.getResources().getString(R.string.date_string_today) + " ";
                else if (Integer.parseInt(string.substring(0, 2)) == Integer.parseInt(now.substring(0, 2)) - 1)
                    return mContext.getResources().getString(R.string.date_string_yesterday) + " ";
                else if (Integer.parseInt(string.substring(0, 2)) == Integer.parseInt(now.substring(0, 2)) + 1)
                    return mContext.getResources().getString(R.string.date_string_tomorrow) + " ";
        } catch (Exception ignored) {}

        // The locale's own form of the day and month, without the year, wherever the locale puts it.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMd");
        // The trailing space matches the one added after today, yesterday and tomorrow, so the
        // caller's format never needs its own separator.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date) + " ";
    }

    private String getMilitaryDateString(@NonNull Date date) {
        // A fixed-width layout, which the comparison above slices by position.
        return new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(date);
    }

    /**
     * Builds the rows in AppointmentDetailsOptionsAdapter and copies each row view into
     * optionsList; nothing is added when the provider is missing or invalid. The order is: book
     * again (past only), contact, call, contact support, order summary, cancel (upcoming only).
     */
    private void initOptionsMenu(boolean past) {
        if(mAppointment != null) {
            // Final so the click listeners below can still use it after this method returns.
            final Provider provider = mAppointment.getProvider();
            if(provider != null && provider.isValid()) {
                AppointmentDetailsOptionsAdapter mOptionsAdapter = new AppointmentDetailsOptionsAdapter(mContext);
                // Add the book again option in case of past appointment
                if(past) { // Past appointment
                    mOptionsAdapter.addOption(R.drawable.ic_navigation_refresh, R.string.activity_appointment_details_option_book_again,
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // The dialog is dismissed in both callbacks below, so it does not
                                // outlive the request.
                                showLoadingDialog();
                                // Load the services of the order
                                mAppointment.loadServices(mContext, new OrderService.OrderServiceRequestListener() {
                                    @Override public void onSuccess(OrderService orderService) {}

                                    @Override public void onSuccess(ArrayList<OrderService> services) {
                                        dismissLoadingDialog();
                                        // Create the pre-selected services array
                                        List<Service> preSelectedServices = new ArrayList<>();
                                        for(OrderService orderService : services) {
                                            // Any entry whose conversion throws, for example one
                                            // with a null price or provider service, is left out,
                                            // so the list can be shorter than the order or even
                                            // empty.
                                            try {
                                                Service service = new Service(orderService.getName(),
                                                        orderService.getPrice().doubleValue(),
                                                        orderService.getProviderService().getType().intValue(),
                                                        orderService.getProviderService().getId());
                                                service.setDuration(orderService.getProviderService().getDuration());
                                                preSelectedServices.add(service);
                                            } catch (Exception ignored) {}
                                        } // for loop
                                        // Back to the main activity with the provider and preselected services data in the intent
                                        startActivity(new Intent(mContext, TabBarActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                                .putExtra("book_again_provider_id", provider.getId())
                                                .putExtra("pre_selected_services", (Serializable) preSelectedServices));
                                        // The intent uses CLEAR_TOP with SINGLE_TOP, so an
                                        // existing TabBarActivity receives it and the activities
                                        // above it are closed. Finishing here makes sure this
                                        // screen is gone as well.
                                        finish();
                                    }

                                    @Override public void onFailure(int errorCode) {
                                        dismissLoadingDialog();
                                        // The user sees a generic error and stays on this screen.
                                        Utils.showDefaultAlertDialog(mContext);
                                    }
                                }); // loadServices call
                            }
                        });
                } // if(past) // Past appointment
                // addOption returns the adapter, so the following calls chain. This row and the
                // call row also pass the provider's first name.
                mOptionsAdapter.addOption(R.drawable.ic_communication_forum, R.string.activity_appointment_details_option_contact,
                    provider.getFirst_name(), new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The provider object itself goes into the intent under the key
                            // "provider".
                            startActivity(new Intent(mContext, ChatActivity.class).putExtra("provider", provider));
                        }
                    })
                .addOption(R.drawable.ic_communication_call, R.string.activity_appointment_details_option_call,
                    provider.getFirst_name(), new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            try {
                                // ACTION_DIAL only opens the dialer with the number filled in, so
                                // no call is placed. If no app handles the intent, the alert names
                                // the provider instead.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + provider.getPhone()));
                                startActivity(callIntent);
                            } catch (Exception e) {
                                showErrorMessage();
                            }
                        }

                        private void showErrorMessage() {
                            Utils.showAlertDialog(mContext, String.format(
                                    mContext.getResources().getString(R.string.error_message_provider_no_phone), provider.getFirst_name()));
                        }
                    })
                .addOption(R.drawable.ic_communication_forum, R.string.activity_appointment_details_option_contact_daltalio,
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The array order fixes the which values handled below: 0 call, 1
                            // text, 2 email.
                            final CharSequence[] options = {getResources().getString(R.string.help_contact_call),
                                    getResources().getString(R.string.help_contact_text), getResources().getString(R.string.help_contact_email)};

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(R.string.help_contact_which_string);
                            builder.setItems(options, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case 0: // Call
                                            try {
                                                // The support number comes from stored preferences.
                                                // A failure to start the dialer, and likewise the
                                                // messaging app below, is silently ignored.
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL,
                                                        Uri.parse("tel:" + Preferences.getStringPreference("support_phone", mContext)));
                                                startActivity(callIntent);
                                            } catch (Exception ignore) {}
                                            break;
                                        case 1: // Text
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("sms:" + Preferences.getStringPreference("support_text", mContext))));
                                            } catch (Exception ignore) {}
                                            break;
                                        case 2: // Email
                                            try {
                                                // SENDTO with a mailto URI limits the chooser to
                                                // email apps. The same address is also set as
                                                // EXTRA_EMAIL.
                                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@support.example", null));
                                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@support.example"});
                                                startActivity(Intent.createChooser(emailIntent,"Send email..."));
                                            } catch (Exception ignore) {}
                                            break;
                                    } // switch statement to determine which task to perform
                                }
                            }); // builder.setItems
                            builder.setNegativeButton(R.string.dialog_string_cancel, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    })
                .addOption(R.drawable.ic_action_view_list,
                        R.string.activity_appointment_details_option_view_order_summary, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Passes the same appointment under the key this screen itself reads.
                        startActivity(new Intent(mContext, AppointmentDetailsSummaryActivity.class)
                                .putExtra("appointment", mAppointment));
                    }
                }); // adapter.addOption(
                if(!past) {
                    // Only upcoming appointments get this row, and it asks for confirmation before
                    // calling the API.
                    mOptionsAdapter.addOption(R.drawable.ic_action_navigation_close, R.string.activity_appointment_details_option_cancel_order, new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            Utils.showConfirmationDialog(mContext, mContext.getResources().getString(R.string.activity_appointment_details_option_cancel_order) + "?",
                                    mContext.getResources().getString(R.string.activity_appointment_details_option_cancel_order),
                                    new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            showLoadingDialog();
                                            // An object response counts as a completed cancel and
                                            // closes the screen; an array response only hides the
                                            // dialog and leaves the screen open.
                                            UsersAPI.cancelOrder(mContext, mAppointment.getId(), new RequestListener() {
                                                @Override public void onSuccess(JSONObject jsonObject) {
                                                    dismissLoadingDialog();
                                                    onBackPressed();
                                                }

                                                @Override public void onSuccess(JSONArray jsonArray) {
                                                    dismissLoadingDialog();
                                                }

                                                @Override public void onFailure(int i, String s) {
                                                    dismissLoadingDialog();
                                                    Utils.showDefaultAlertDialog(mContext);
                                                }
                                            });
                                        }
                                    });
                        }
                    });
                }
                // Add all the options to the list
                optionsList.removeAllViews();
                // Each row is built fresh with a null convertView. Clearing the container first
                // keeps a repeated call from duplicating rows.
                for(int i = 0; i < mOptionsAdapter.getCount(); i++) {
                    optionsList.addView(mOptionsAdapter.getView(i, null, optionsList));
                }
            } // if(provider != null && provider.isValid())
        } // if(mAppointment != null)
    } // private void initOptionsMenu(boolean past)

    /* Butterknife onClick handlers */
    @OnClick(R.id.activity_appointment_details_actionbar_close_btn) protected void onActionbarCloseBtn() {
        // Same exit as the back key, which only finishes this activity.
        onBackPressed();
    }

    /* Activity events functions */
    @Override public void onBackPressed() {
        // Close this activity
        finish();
    }

}
