/*
 * Shows an order or appointment passed in the intent: the provider's picture in the action bar, an
 * order summary fragment, a booked services fragment, and an options list for contacting the
 * provider or cancelling the order. onCreate sets the layout, binds the views, then calls init,
 * which reads the extra into mOrder; the fragments, the services load and the option handlers all
 * use that field. The booked services fragment is shown first with only the order, then replaced
 * by one holding the loaded services. Options appear for plain orders and for appointments that
 * have not started yet.
 */
package com.daltalio.daltalio.activities.order.appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.adapter.AppointmentDetailsOptionsAdapter;
import com.daltalio.daltalio.api.model.Appointment;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.fragments.order.BookedServicesFragment;
import com.daltalio.daltalio.fragments.order.OrderSummaryFragment;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentDetailsSummaryActivity extends MSLocationActivity {

  @Bind(R.id.actionbar_left_icon)
  View actionbarBackButton;

  @Bind(R.id.actionbar_title)
  TextView actionbarTitle;

  @Bind(R.id.actionbar_right_icon)
  ImageView actionbarRightIcon;

  @Bind(R.id.activity_appointment_detail_summary_options_txt)
  TextView optionsTxt;

  @Bind(R.id.activity_appointment_detail_summary_options_list)
  LinearLayout optionsList;

  /**
   * Set once in init from the "appointment" or "order" extra, and null when neither is present.
   */
  private Order mOrder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_appointment_detail_summary);
    // Binding must follow setContentView so the lookups find the inflated layout, and init needs
    // the bound fields.
    ButterKnife.bind(this);
    init();
  }

  private void init() {
    ViewUtils.setTouchAnimation(actionbarBackButton);

    actionbarTitle.setText(R.string.activity_appointment_details_title);
    actionbarRightIcon.setImageResource(R.drawable.profile_placeholder);

    Intent intent = getIntent();
    try {
      if (intent != null) {
        // try to get an appointment or order
        mOrder = getIntent().hasExtra("appointment") ? (Appointment) getIntent().getSerializableExtra("appointment") :
            (Order) getIntent().getSerializableExtra("order");

        // With a missing or invalid order, only the action bar title and placeholder icon are set;
        // no fragments or options are added.
        if (mOrder != null && mOrder.isValid()) {
          Provider provider = mOrder.getProvider();
          // Without a thumbnail URL, the placeholder image set above stays.
          if (provider != null && provider.getProfile_pic_thumbnail() != null) {
            Picasso.with(mContext)
                .load(provider.getProfile_pic_thumbnail())
                .transform(new CircleTransformUser())
                .into(actionbarRightIcon);
          }

          // Both fragments receive this same bundle holding the order.
          Bundle args = new Bundle();
          args.putSerializable("order", mOrder);
          // provide the order to the summary and booked services fragments
          getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.activity_appointment_detail_summary_order_summary,
                  Fragment.instantiate(mContext, OrderSummaryFragment.class.getName(), args))
              .replace(R.id.activity_appointment_detail_summary_booked_services,
                  Fragment.instantiate(mContext, BookedServicesFragment.class.getName(), args))
              .commit();

          // load the services of the order
          showLoadingDialog();
          // Loads the services by order id; both callbacks dismiss the loading dialog shown just
          // before, so it closes on success and on error.
          BookedServicesFragment.loadOrderSummary(mContext, mOrder.getId(), new BookedServicesFragment.ServicesCallback() {
            @Override
            public void onGetServices(@NonNull List<Service> services) {
              dismissLoadingDialog();
              try {
                // services list loaded, replace the BookedServicesFragment with one showing them
                Bundle args = new Bundle();
                // The list is cast to Serializable so it fits in the bundle; any exception here is
                // caught, and the fragment built with the order stays.
                args.putSerializable("services", (Serializable) services);
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_appointment_detail_summary_booked_services,
                        Fragment.instantiate(mContext, BookedServicesFragment.class.getName(), args))
                    .commit();
              } catch (Exception e) { // do nothing...
              }
            }

            @Override
            public void onError() {
              // On error only the dialog closes, and the services view keeps the fragment created
              // from the order.
              dismissLoadingDialog();
            }
          });

          // populate the options list
          initOptionsMenu(mOrder instanceof Appointment && ((Appointment) mOrder).getStart_date().before(new Date()));
        }
      }
    } catch (Exception e) { // finish if an unexpected error is thrown
      // Any exception during setup, such as a failed cast of the extra, closes the activity.
      finish();
    }
  }

  /**
   * past is true only for an Appointment whose start date is before now, and then both option
   * views are hidden. For example, an appointment that started yesterday hides them, while a plain
   * Order always shows them. If the provider is missing or invalid, nothing changes and the views
   * keep their layout state.
   */
  private void initOptionsMenu(boolean past) {
    if (mOrder != null) {
      final Provider provider = mOrder.getProvider();
      if (provider != null && provider.isValid()) {

        if (past) {
          optionsTxt.setVisibility(View.GONE);
          optionsList.setVisibility(View.GONE);
        } else {
          optionsTxt.setVisibility(View.VISIBLE);
          optionsList.setVisibility(View.VISIBLE);

          // addOption returns the adapter, so the calls chain; the contact option comes first and
          // the cancel option second.
          AppointmentDetailsOptionsAdapter mOptionsAdapter = new AppointmentDetailsOptionsAdapter(mContext, true);
          mOptionsAdapter.addOption(R.drawable.ic_communication_forum, R.string.activity_appointment_details_option_contact, provider.getFirst_name(),
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  try {
                    // The provider goes to the chat screen as an extra; a failure to start it is
                    // ignored.
                    startActivity(new Intent(mContext, ChatActivity.class)
                        .putExtra("provider", provider));
                  } catch (Exception e) { // do nothing...
                  }
                }
              })
              .addOption(R.drawable.ic_action_navigation_close, R.string.activity_appointment_details_option_cancel_order, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // ask for confirmation before canceling the order
                  Utils.showConfirmationDialog(mContext,
                      mContext.getResources().getString(R.string.activity_appointment_details_option_cancel_order) + "?",
                      mContext.getResources().getString(R.string.activity_appointment_details_option_cancel_order),
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          showLoadingDialog();
                          // Cancels by mOrder's id; an object response closes the dialog and
                          // finishes the screen through onBackPressed, while an array response
                          // only closes the dialog.
                          UsersAPI.cancelOrder(mContext, mOrder.getId(), new RequestListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                              dismissLoadingDialog();
                              onBackPressed();
                            }

                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                              dismissLoadingDialog();
                            }

                            @Override
                            public void onFailure(int statusCode, String message) {
                              // On failure the screen stays open and shows a generic alert.
                              dismissLoadingDialog();
                              Utils.showDefaultAlertDialog(mContext);
                            }
                          });
                        }
                      });
                }
              });

          // add all the list options
          optionsList.removeAllViews();
          // Existing rows were removed just above so repeated calls don't duplicate options; the
          // adapter builds each row without a recycled view.
          for (int i = 0; i < mOptionsAdapter.getCount(); i++) {
            optionsList.addView(mOptionsAdapter.getView(i, null, optionsList));
          }
        }
      }
    }
  }

  @OnClick(R.id.actionbar_left_icon)
  protected void onActionbarBackButtonClick() {
    // onBackPressed just finishes, so this button and the system back key both close the activity
    // the same way.
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    finish();
  }
}
