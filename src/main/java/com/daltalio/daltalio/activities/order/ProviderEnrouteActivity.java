/*
 * Shows a map that tracks the provider while they travel to the user, with an options menu for the
 * order and a cancel button. The order is loaded on each resume and on push, and refreshed on each
 * polling tick. The newest order by updatedAt is kept in mOrder and shared by the menu, the status
 * check and the position loop. Between onResume and onPause a Handler loop fetches the provider's
 * location and moves one map marker. The map is created asynchronously through onMapReady, so the
 * marker code checks mMap before drawing.
 */
package com.daltalio.daltalio.activities.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.ActivityHelper;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.api.PushCallback;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.OptionMenuHelper;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.OrdersAPI;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderEnrouteActivity extends MSLocationActivity implements OnMapReadyCallback, PushCallback.PushListener {

    /**
     * Fine location is checked in onMapReady to decide whether the map shows the user's own
     * position.
     */
    private final String permissionLocation = Manifest.permission.ACCESS_FINE_LOCATION;
    @Bind(R.id.activity_provider_enroute_options_menu) LinearLayout optionsList;
    @Bind(R.id.cancel_button) View cancelButton;

    /**
     * Latest known order, or null until the first fetch succeeds. It is replaced only by a valid
     * order whose updatedAt is strictly later.
     */
    private Order mOrder;

    private GoogleMap mMap;
    /**
     * Created on the first position update and then moved, so the map holds one provider marker.
     */
    private Marker mMarkerProvider;
    /**
     * Read by the position Runnable before it reposts itself. Clearing it stops a run that is
     * already executing from scheduling another.
     */
    private boolean updating;
    /**
     * Created with the activity, so its runs execute on the main thread and may touch the map and
     * fields directly.
     */
    private final Handler mPosHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_enroute);
        // Must run before init, which uses cancelButton.
        ButterKnife.bind(this);
        // The listener is removed in onDestroy, which keeps the registration paired with this
        // activity's lifetime.
        PushCallback.addListener(this);
        // Switches on polling. onPollingIntervalAction below refetches the order on each tick.
        setPollingActive(true);
        init();
    }

    @Override
    public void onPush() {
        // Pushes are handled only while this screen has window focus. initOnResume dismisses the
        // loading dialog on both success and failure.
        if (hasWindowFocus()) {
            showLoadingDialog();
            initOnResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with stopProviderPosUpdates in onPause, so the position loop runs only while the
        // activity is in the foreground.
        startProviderPosUpdates();
        initOnResume();
    }

    @Override
    protected void onPollingIntervalAction() {
        super.onPollingIntervalAction();
        // Polling needs an order id, so nothing is fetched until initOnResume has stored an order.
        if (mOrder != null) {
            OrdersAPI.getOrder(mContext, mOrder.getId(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Order o = new Order(jsonObject);
                        // An order with the same or an earlier timestamp is ignored, so repeated
                        // polls of an unchanged order cause no status checks. The options menu is
                        // not rebuilt here.
                        if (o.isValid() && o.getUpdatedAt().after(mOrder.getUpdatedAt())) {
                            ProviderEnrouteActivity.this.mOrder = o;
                            ActivityHelper.checkOrderStatus(getActivityContext(), o);
                        }
                    } catch (Exception e) {
                        Log.e("ORDER", "error validating order: " + e.getLocalizedMessage());
                    }
                }
                @Override
                public void onSuccess(JSONArray jsonArray) {}
                @Override
                public void onFailure(int code, String message) {}
            });
        }
    }

    private void initOnResume() {
        // Asks for the user's opened orders and uses only the first element. An empty array leaves
        // mOrder and the views unchanged.
        UsersAPI.getOpenedOrder(mContext, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {}
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // Dismissed before parsing, so the dialog closes even when the order is invalid or
                // parsing throws.
                dismissLoadingDialog();
                try {
                    if (jsonArray.length() > 0) {
                        Order o = new Order(jsonArray.getJSONObject(0));
                        if (o.isValid()) {
                            // When no order is held yet, any valid order is accepted. After that,
                            // only a newer one is. On acceptance the menu is rebuilt before
                            // checkOrderStatus runs.
                            if (mOrder == null || o.getUpdatedAt().after(mOrder.getUpdatedAt())) {
                                mOrder = o;
                                initViews();
                                ActivityHelper.checkOrderStatus(getActivityContext(), o);
                            }
                        }
                    }
                } catch (Exception e) {}
            }
            @Override
            public void onFailure(int code, String message) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopProviderPosUpdates();
    }

    @Override
    protected void onDestroy() {
        PushCallback.removeListener(this);
        super.onDestroy();
    }

    private void init() {
        // The cancel button does not leave the order. It goes through onBackPressed, which returns
        // to the tab bar.
        cancelButton.setVisibility(View.VISIBLE);
        ViewUtils.setTouchAnimation(new View[] {cancelButton});
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initMap();
    }

    private void initViews() {
        try {
            // The menu is built only when both the order and its provider are valid. Otherwise
            // optionsList keeps whatever it held.
            if (mOrder != null && mOrder.isValid()) {
                Provider p = mOrder.getProvider();
                if (p != null && p.isValid()) {
                    OptionMenuHelper.loadMenu(getActivityContext(), mOrder, p, false)
                            .withOptionContactProvider()
                            .withOptionCallProvider()
                            .withOptionCancelOrder()
                            .into(optionsList);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Initialize the Google Maps Map
     */
    private void initMap() {
        //init Gmap only if it hasn't been initialized yet!
        if (mMap == null) {
            // getMapAsync returns at once and delivers the map later to onMapReady. Until then
            // mMap is null and updateProviderPos does nothing.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main_view);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        //disable map tilt gestures
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        //disable built-in button for zoom in/out
        mMap.getUiSettings().setZoomControlsEnabled(false);
        //disable map rotate gestures
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        //disable button that automatically moves to the user's current location on tap
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        //disable toolbar that pops up on marker click
        mMap.getUiSettings().setMapToolbarEnabled(false);
        //disable button to set map orientation to north
        mMap.getUiSettings().setCompassEnabled(false);
        //disable floors level picker in multi-floor maps
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        //enable my location if the permissionLocation are granted
        boolean permissions_granted = ContextCompat.checkSelfPermission(this, permissionLocation) == PackageManager.PERMISSION_GRANTED;
        // Without the permission the location layer stays off, so the listener below gets no fix
        // and the map is not centered on the user.
        mMap.setMyLocationEnabled(permissions_granted);
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Zoom level 13 is also used when following the provider, so both views share one
                // scale.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                // center the map only once, on the first location fix
                mMap.setOnMyLocationChangeListener(null);
            }
        });
    }

    /**
     * Runs once immediately, then reposts itself every 30000 ms while updating is true. Stopping
     * clears the flag and drops a run that is already posted, so a quick resume starts one loop.
     */
    private void startProviderPosUpdates() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Log.d("ProviderPos", "updating provider pos");
                if (mOrder != null && mOrder.getProvider() != null) {
                    try {
                        // The request is asynchronous. The repost below happens at once, so the
                        // 30000 ms interval runs from each send, not from each response.
                        ProvidersAPI.getProvider(mContext, mOrder.getProvider().getId(), new RequestListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // A response that arrives after stopProviderPosUpdates is still
                                // applied, because updateProviderPos checks only the map and the
                                // order.
                                Provider p = new Provider(jsonObject);
                                if (p.isValid()) {
                                    try {
                                        updateProviderPos(p.getLocation().toLatLng());
                                    } catch (Exception e) {}
                                }
                            }
                            @Override
                            public void onSuccess(JSONArray jsonArray) {}
                            @Override
                            public void onFailure(int code, String message) {}
                        });
                    }catch (Exception e) {}
                }
                // The loop continues even when the order or provider is missing, so it starts
                // fetching as soon as an order arrives.
                if (updating) mPosHandler.postDelayed(this, 30000);
            }
        };
        updating = true;
        mPosHandler.post(run);
    }

    private void stopProviderPosUpdates() {
        updating = false;
        // A null token removes every pending callback on mPosHandler, which in this class carries
        // only the position loop.
        mPosHandler.removeCallbacksAndMessages(null);
    }

    private void updateProviderPos(LatLng location) {
        // Skipped until the map is ready and an order with a provider is known.
        if (mMap != null && mOrder != null && mOrder.getProvider() != null) {
            if (mMarkerProvider == null) {
                // The marker's title is the provider's first name. Its icon is the provider
                // location drawable scaled to the default material image size.
                mMarkerProvider = mMap.addMarker(new MarkerOptions()
                        .position(location)
                        .title(mOrder.getProvider().getFirst_name())
                        .icon(BitmapDescriptorFactory.fromBitmap(CircleTransformUser.getSizedBitmap(R.drawable.provider_location_icon, getResources().getDimensionPixelSize(R.dimen.material_default_img_size)))));
            } else {
                mMarkerProvider.setPosition(location);
            }
            // Each update recenters on the provider over 2000 ms at zoom 13. Panning the map by
            // hand is therefore undone at the next update.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 13), 2000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {}
                @Override
                public void onCancel() {}
            });
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // NEW_TASK with CLEAR_TASK starts the tab bar in a fresh task, removing this screen
            // and any others below it. finish is called as well.
            startActivity(new Intent(mContext, TabBarActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            finish();
        } catch (Exception e) {}
    }
}
