/*
 * Shows a map while the provider travels to the user, together with an options menu and a cancel
 * button that acts as back. The order arrives in the fragment arguments. Its provider's position
 * is fetched right after resume and then every 30 seconds while resumed, and each result places or
 * moves a single provider marker and animates the camera to it. The map comes from a child
 * SupportMapFragment asynchronously, so positions that arrive before onMapReady are dropped. The
 * user's own location is shown only if fine location permission is granted, and the first fix
 * centres the camera once.
 */
package com.daltalio.daltalio.fragments.order;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.daltalio.utils.OptionMenuHelper;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderEnrouteFragment extends Fragment implements OnMapReadyCallback {

    @Bind(R.id.activity_provider_enroute_options_menu) LinearLayout optionsList;

    @Bind(R.id.cancel_button) View cancelButton;

    /**
     * Null until onMapReady runs. updateProviderPos ignores positions while it is null.
     */
    private GoogleMap mMap;
    /**
     * Created on the first position update and moved on later ones, so at most one marker exists.
     */
    private Marker mMarkerProvider;

    private final String permissionLocation = Manifest.permission.ACCESS_FINE_LOCATION;

    private Order mOrder;
    /**
     * Set while position polling should continue. Stopping also drops a run that is already
     * posted, so a quick resume starts one loop.
     */
    private boolean updating;
    private final Handler mPosHandler = new Handler();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_provider_enroute, container, false);

        ButterKnife.bind(this, view);

        cancelButton.setVisibility(View.VISIBLE);
        ViewUtils.setTouchAnimation(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    getActivity().onBackPressed();
                }
                catch (Exception e){
                }
            }
        });

        initMap();
        // Without arguments or with an invalid order, the menu is not built and each position run
        // skips its request.
        if(getArguments() != null){
            try {
                mOrder = (Order) getArguments().getSerializable("order");
                if(mOrder!=null && mOrder.isValid()){
                    initViews();
                }
            }
            catch (Exception e){
            }
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Polling starts on every resume and stops on every pause, so it runs only while the
        // fragment is resumed.
        startProviderPosUpdates();
    }


    @Override
    public void onPause() {
        stopProviderPosUpdates();
        super.onPause();
    }


    private void initViews(){
        try {
            if (mOrder != null && mOrder.isValid()) {
                final Provider provider = mOrder.getProvider();
                if (provider != null && provider.isValid()) {
                    // Builds the en-route option rows for this order and provider into
                    // optionsList.
                    OptionMenuHelper.loadMenu(getActivity(), mOrder, provider, false)
                        .withOptionContactProvider()
                        .withOptionCallProvider()
                        .withOptionCancelOrder()
                        .into(optionsList);
                }
            }
        }
        catch (Exception e){
        }
    }


    private void initMap(){
        if (mMap == null) {
            // Expects a SupportMapFragment with id activity_main_view inside this fragment's
            // layout, found through the child fragment manager. The map is then delivered to
            // onMapReady.
            SupportMapFragment mapFragment = ((SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.activity_main_view));
            mapFragment.getMapAsync(this);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Tilt, rotate and every on-screen control are turned off, leaving panning and zooming by
        // gesture.
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        // The user's location layer is enabled only when fine location permission has already been
        // granted.
        boolean permissions_granted = ContextCompat.checkSelfPermission(getActivity(), permissionLocation) == PackageManager.PERMISSION_GRANTED;
        mMap.setMyLocationEnabled(permissions_granted);

        // On the first location fix, the camera moves there at zoom 13 and the listener removes
        // itself, so later fixes leave the camera alone.
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                mMap.setOnMyLocationChangeListener(null);
            }
        });
    }


    private void startProviderPosUpdates(){
        // The runnable fetches the provider, then re-posts itself 30000 ms later while updating is
        // true. The next run is queued without waiting for the response.
        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("ProviderPos", "updating provider pos");
                if(mOrder!=null && mOrder.isValid()) {
                    if(mOrder.getProvider()!=null && mOrder.getProvider().isValid()){
                        try {
                            ProvidersAPI.getProvider(getActivity(), mOrder.getProvider().getId(), new RequestListener() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // The response is parsed as a fresh Provider, and only its
                                    // location is used. An invalid provider is ignored.
                                    Provider provider = new Provider(response);
                                    if (provider.isValid()) {
                                        try {
                                            // A missing location throws here and is swallowed, so
                                            // that run leaves the marker where it was.
                                            updateProviderPos(provider.getLocation().toLatLng());
                                        }
                                        catch (Exception e){
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess(JSONArray response) {
                                }

                                @Override
                                public void onFailure(int statusCode, String errorResponse) {
                                }
                            });
                        }
                        catch (Exception e){
                        }
                    }
                }
                if(updating){
                    mPosHandler.postDelayed(this, 30000);
                }
            }
        };
        updating = true;
        // post runs the first fetch on the next loop pass instead of after 30 s. updating is set
        // first so that this run reschedules itself.
        mPosHandler.post(updateRunnable);
    }


    private void stopProviderPosUpdates(){
        updating = false;
        // Passing null removes every pending callback on this handler, including the queued
        // position run.
        mPosHandler.removeCallbacksAndMessages(null);
    }


    private void updateProviderPos(LatLng newPos){
        // The marker needs the map, plus the order's provider for its title. Without them the
        // position is discarded.
        if(mMap!=null && mOrder!=null && mOrder.getProvider()!=null){
            if(mMarkerProvider==null){
                mMarkerProvider = mMap.addMarker(new MarkerOptions()
                        .position(newPos)
                        .title(mOrder.getProvider().getFirst_name())
                        .icon(BitmapDescriptorFactory.fromBitmap(CircleTransformUser.getSizedBitmap(R.drawable.provider_location_icon, getResources().getDimensionPixelSize(R.dimen.material_default_img_size)))));
            }
            else{
                mMarkerProvider.setPosition(newPos);
            }

            // Each update recentres the camera on the provider at zoom 13 over 2000 ms. The
            // callback is empty because nothing follows the animation.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newPos, 13), 2000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }

}
