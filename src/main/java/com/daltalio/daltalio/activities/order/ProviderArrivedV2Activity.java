/*
 * Shows the screen for an order whose provider has arrived, and keeps it in step with the server
 * by polling. onCreate binds the views, turns polling on and shows a loading dialog. onResume and
 * each polling tick call checkOrder, which fetches the open order: a newer order replaces mOrder
 * and redraws the views, while an empty result ends the service and opens the review screen.
 * checkAdditionalOrders opens the additional orders screen the first time it finds a pending
 * additional order. The end service button asks for confirmation, then calls UsersAPI.cancelOrder,
 * and on success goes on to the review screen.
 */
package com.daltalio.daltalio.activities.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.ActivityHelper;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.api.model.AdditionalOrder;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.OrderService;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.utils.OptionMenuHelper;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderArrivedV2Activity extends MSLocationActivity {
	
	/*
	 * Views  bindings
	 */
	@Bind(R.id.activity_arrived_actionbar_title) TextView actionbarTitle;
	@Bind(R.id.activity_arrived_actionbar_close_btn) View actionbarCloseBtn;
	@Bind(R.id.activity_arrived_image) ImageView image;
	@Bind(R.id.activity_arrived_service_description) TextView serviceDescription;
	@Bind(R.id.activity_arrived_options_list) LinearLayout optionList;
	@Bind(R.id.activity_arrived_continue_btn) View endServiceBtn;
	
	/*
	 * Current Order
	 */
	private Order mOrder;
	
	/*
	 * Pending additional order
	 */
	private AdditionalOrder mAdditionalOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrived_v2);
		ButterKnife.bind(this);
		// Once polling is active, onPollingIntervalAction calls checkOrder on every interval.
		setPollingActive(true);
		init();
	}

	private void init(){

		try {
			// Status bar colouring needs API 21 or later, and any failure here is ignored so the
			// screen still opens.
			if (Build.VERSION.SDK_INT >= 21) {
	
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.tabbar_background_gray));
			}
		} catch (Exception e) {
		}

		ViewUtils.setTouchAnimation(new View[]{
			actionbarCloseBtn,
			endServiceBtn
		});
		
		/*
		 * Set initial visibility
		 */
		actionbarTitle.setText(null);
		serviceDescription.setText(null);
		actionbarCloseBtn.setVisibility(View.VISIBLE);
		actionbarCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ViewUtils.enableViewsForMarquee(new View[]{
			actionbarTitle,
			serviceDescription
		});
		
		// Stays visible until initViews, serviceEnded or a failed request dismisses it.
		showLoadingDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the field lets an additional order that is still pending reopen its screen
		// after the user returns here.
		mAdditionalOrder = null;
		checkOrder();
	}

	@Override
	protected void onPollingIntervalAction() {
		super.onPollingIntervalAction();
		checkOrder();
	}

	/*
	 * Check if there are any pending order, if there no pending order, then service is ended.
	 */
	private void checkOrder(){
		
		UsersAPI.getOpenedOrder(mContext, new RequestListener() {
			@Override
			public void onSuccess(JSONObject json) {}
			@Override
			public void onSuccess(JSONArray jsonArray) {
				try{
					/*
					 * If there is pending orders
					 */
					if (jsonArray.length() > 0) {
						// Only the first open order in the array is used.
						Order order = new Order(jsonArray.getJSONObject(0));
						if (order.isValid()) {
							/*
							 * New Order
							 */
							if (mOrder == null || order.getUpdatedAt().after(mOrder.getUpdatedAt())) {
								mOrder = order;
								// This runs again with the new mOrder, because the call at the end
								// of checkOrder ran before this response arrived. On the first
								// fetch that earlier call does nothing, since mOrder was still
								// null.
								checkAdditionalOrders();
								initViews();
								ActivityHelper.checkOrderStatus(getActivityContext(), mOrder);
							}
						}
					} else{
						// An empty array means no order is open. mOrder can still be null here if
						// no order was ever accepted.
						serviceEnded();
					}
				}catch (Exception ex){}
			}
			@Override
			public void onFailure(int statusCode, String errorString) {
				Log.e("OPENED_ORDER", errorString + " " + statusCode);
				// A failed request says nothing about the order, so the next poll asks again.
				dismissLoadingDialog();
			}
		});
		// This runs as soon as the request is sent and uses the mOrder from an earlier fetch.
		checkAdditionalOrders();
	}
	
	private void checkAdditionalOrders(){
	
		if(mOrder != null && mOrder.isValid()){
			OrdersAPI.getAdditionalOrders(mContext, mOrder.getId(), new RequestListener() {
				
				@Override
				public void onSuccess(JSONObject json) {
				}
				
				@Override
				public void onSuccess(JSONArray jsonArray) {
					try{
						boolean pendingFound = false;
						if(jsonArray.length() > 0){
							// The first valid additional order with status 1 decides the outcome,
							// and the entries after it are not checked.
							for(int i=0; i < jsonArray.length(); i++){
								try{
									AdditionalOrder order = new AdditionalOrder(jsonArray.getJSONObject(i));
									// Status 1: additional order waiting for an answer
									if(order.isValid() && order.getStatus() == 1){
										
										if(mAdditionalOrder == null){
											mAdditionalOrder = order;
											pendingFound = true;
											break;
										}
										// A pending additional order already exists, so nothing is
										// launched.
										return;
									}
								}catch(Exception ex){}
							}
						}
						if(!pendingFound) return;
					}catch(Exception ex){return;}

					try{
						// The additional orders screen gets no extras.
						startActivity(new Intent(mContext, ProviderArrivedV2AdditionalOrdersActivity.class));
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
					}catch(Exception ex){}
				}
				
				@Override
				public void onFailure(int statusCode, String errorString) {}
			});
		}
	}
	
	/*
	 * Call when service is end
	 */
	private void serviceEnded(){
	
		dismissLoadingDialog();
		try{
			startActivity(new Intent(mContext, ReviewActivity.class).putExtra("order", mOrder));
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);

			// Finishing here means that Back from the review screen does not return to this one.
			finish();
		}catch(Exception ex){
			/*
			 * Finish the activity immediatly
			 */
			finish();
		}
	}


	private String getFormattedResourceString(int resId, @NonNull String arg){
		// The resource string must hold one format specifier, and arg fills it. The default locale
		// controls the formatting.
		return  String.format(Locale.getDefault(), getResources().getString(resId), arg);
	}
	
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		
		// The dialog is dismissed before the checks, so it closes even when the order or the
		// provider is invalid.
		dismissLoadingDialog();
		try{
			
			/*
			 * Order is null
			 */
			if(mOrder == null || !mOrder.isValid() )return;
			Provider provider = mOrder.getProvider();
			
			/*
			 * Provider is not valid
			 */
			if(provider == null || !provider.isValid())return;
			
			/*
			 * Set actionbar title
			 */
			actionbarTitle.setText(getFormattedResourceString(R.string.activity_provider_arrived_info_string1, provider.getFirst_name()));
			
			/*
			 * Set Image 
			 */
			PicassoImageLoader imageLoader = new PicassoImageLoader(provider.getProfile_pic());
			imageLoader.loadMediaCircleThumbnail(mContext, image, null);
			/*
			 * Fetch list of services
			 */
			if(mOrder != null && mOrder.isValid()){
				mOrder.loadServices(mContext, new OrderService.OrderServiceRequestListener() {
					@Override
					public void onSuccess(OrderService orderService) {}
					@Override
					public void onSuccess(ArrayList<OrderService> orderServices) {
						try{
							if(orderServices.size() > 0){
								String description = orderServices.get(0).getName();
								// For example, services named A, B and C give the text "A + 2",
								// and a single service A gives "A".
								if(orderServices.size() > 1)description += " + " + (orderServices.size()-1);
								
								final String _description = description;
								// Posting to the view sets the text on its UI thread, whatever
								// thread the callback runs on.
								serviceDescription.post(new Runnable() {
									@Override
									public void run() {
										serviceDescription.setText(_description);
									}
								});
							}
						}catch(Exception ex){}
					}
					@Override
					public void onFailure(int statusCode) {}
				});
			}
			
			// The option menu is rebuilt into optionList each time a newer order arrives. It
			// offers five options: contact provider, call provider, contact support, order summary
			// and favorites.
			OptionMenuHelper.loadMenu(getActivityContext(), mOrder, provider, false)
				.withOptionContactProvider()
				.withOptionCallProvider()
				.withOptionContactDaltalio()
				.withOptionViewOrderSummary()
				.withOptionFavorites()
				.into(optionList);
			
		}catch(Exception ex){
		}
	}
	/**
	 * The click reaches this method through the binder's listener. The order request only starts
	 * after the user confirms the dialog.
	 */
	@OnClick(R.id.activity_arrived_continue_btn)
	protected void onEndServiceBtn(){

		try{
			Utils.showConfirmationDialog(mContext,
				getResources().getString(R.string.activity_provider_arrived_end_service_confirmation_string),
				getResources().getString(R.string.activity_provider_arrived_end_service_string),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							if(mOrder != null && mOrder.isValid()){
								showLoadingDialog();
								// On success, serviceEnded closes the dialog and opens the review
								// screen. On failure the dialog closes, an alert is shown and the
								// user stays on this screen.
								UsersAPI.cancelOrder(mContext, mOrder.getId(), new RequestListener()  {

									@Override
									public void onSuccess(JSONObject jsonObject) {
										serviceEnded();
									}
									@Override
									public void onSuccess(JSONArray jsonArray) {}
									@Override
									public void onFailure(int statusCode, String errorString) {
										dismissLoadingDialog();
										Utils.showDefaultAlertDialog(mContext);
									}
								});
							}
						}catch(Exception ex){}
					}
				}
			);
		}catch(Exception ex){}
	}


	@Override
	public void onBackPressed() {
		
		try{
			// Clearing the task makes the tab bar the only screen in a new task, so this screen
			// cannot be reached again with Back.
			startActivity(new Intent(mContext, TabBarActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
			finish();
		}catch(Exception ex){}
	}
}
