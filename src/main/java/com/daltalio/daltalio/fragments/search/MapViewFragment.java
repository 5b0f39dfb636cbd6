/*
 * Shows providers as markers on a Google map and opens ProviderFragment when a marker is tapped.
 * The MapView needs the fragment's lifecycle events forwarded to it, so onCreateView, onResume,
 * onPause, onDestroy and onLowMemory each pass theirs on. initMap requests the map asynchronously,
 * and onMapReady does the rest. It configures the map, positions the camera using the saved
 * "last_location" preference, the filter address or the device location, and loads providers
 * through FilterHelper. The markers are kept in providersOnMap so that the click handler can map a
 * tapped Marker back to its Provider, and so that a reload can remove the old markers.
 */
package com.daltalio.daltalio.fragments.search;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.API;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.SimpleLocation;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.fragments.providers.ProviderFragment;
import com.daltalio.daltalio.models.ProviderMapMarker;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import java.util.ArrayList;
import java.util.List;

public class MapViewFragment
extends Fragment
implements OnMapReadyCallback {

	@Bind(R.id.activity_map_view) MapView mapView;

	/**
	 * This field stays null until onMapReady runs. Marker creation in addProviderToMap uses it.
	 */
	private GoogleMap mMap;
	/**
	 * The list is null until the first provider is added, and it is set back to null before each
	 * reload.
	 */
	private List<ProviderMapMarker> providersOnMap;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_map_view, container, false);
		ButterKnife.bind(this, root);

		// The MapView is created and resumed here by hand because the map is set up during view
		// creation.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();

		initMap();

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			mapView.onResume();
		}
		catch (Exception ignore) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			mapView.onPause();
		}
		catch (Exception ignore) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			mapView.onDestroy();
		}
		catch (Exception ignore) {

		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		try {
			mapView.onLowMemory();
		}
		catch (Exception ignore) {

		}
	}

	private void initMap() {
		try {
			MapsInitializer.initialize(getContext());
		}
		catch (Exception ignore) {

		}

		// onMapReady on this fragment receives the map once it is available, and all of the map
		// setup happens there.
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// All built-in map controls and the rotate and tilt gestures are turned off, which leaves
		// panning and pinch-zooming.
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// This loop matches the tapped Marker against each stored one by equals, and it
				// stops at the first match that has a valid provider.
				for (ProviderMapMarker providerMapMarker : providersOnMap) {
					try {
						if (providerMapMarker.getMarker() != null && marker.equals(providerMapMarker.getMarker())) {
							Provider provider = providerMapMarker.getProvider();
							// If the matching entry has a null or invalid provider, the loop moves
							// on to the next entry and does not navigate.
							if (provider == null) continue;
							if (!provider.isValid()) continue;

							FilterHelper.getInstance(getContext()).setFilterUsed(true);
							Bundle b = new Bundle();
							b.putSerializable("provider_bundle", provider);
							SearchTabFragment.getInstance().nextScreen(
									Fragment.instantiate(getContext(), ProviderFragment.class.getName(), b)
							);
							break;
						}
					}
					catch (Exception ignore) {

					}
				}

				// Returning true consumes the click, so the map's default marker behaviour does
				// not run.
				return true;
			}
		});

		// The saved location is applied at once with moveCamera, and it does not animate. A later
		// step may then animate the camera to a newer position.
		SimpleLocation location = new SimpleLocation(EasyJSONObject.createObject(Preferences.getStringPreference("last_location", MSApplication.getAppContext())).toJSONObject());
		if (location.isValid()) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14.f));
		}

		try {
			// The filter's address takes priority over the device location. Whichever one is used
			// is saved as "last_location" for the next time the map opens.
			LatLng filterLocation = FilterHelper.getInstance(getActivity()).getAddressLatLng();
			if (filterLocation != null) {
				Preferences.setStringPreference("last_location", new SimpleLocation(filterLocation.latitude, filterLocation.longitude).toJSONObject().toString(), getActivity());
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(filterLocation, 14.f));
			}
			else {
				// With no filter address, the camera waits for a one-off device location. A null
				// location leaves the camera where it is.
				API.getLocation(getActivity(), new API.SingleLocationCallback() {

					@Override
					public void onLocation(Location location) {
						if (location != null) {
							try {
								Preferences.setStringPreference("last_location", new SimpleLocation(location).toJSONObject().toString(), getActivity());
								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14.f));
							}
							catch (Exception ignore) {

							}
						}
					}
				});
			}
		}
		catch (Exception ignore) {

		}

		try {
			// On success the markers are rebuilt from the list. onError does nothing, so any
			// markers already on the map stay in place.
			FilterHelper.getInstance(getContext()).loadProviders(new FilterHelper.ProviderListener() {
				@Override
				public void onProvidersLoaded(@NonNull List<Provider> providerList) {
					setProviderMapMarkers(providerList);
				}

				@Override
				public void onError() {

				}
			});
		}
		catch (Exception ignore) {

		}
	}

	private void setProviderMapMarkers(List<Provider> providers) {
		if (providers != null) {
			if (providersOnMap != null) {
				for (ProviderMapMarker providerMapMarker : providersOnMap) {
					if (providerMapMarker.getMarker() != null) {
						providerMapMarker.getMarker().remove();
					}
				}

				// Resetting the list to null makes addProviderToMap start a fresh list for the new
				// markers.
				providersOnMap = null;
			}

			for (Provider provider : providers) {
				addProviderToMap(provider);
			}
		}
	}

	public void addProviderToMap(Provider provider) {
		// The list is created lazily, so this method also works on its own without
		// setProviderMapMarkers having run first.
		if (providersOnMap == null) {
			providersOnMap = new ArrayList<>();
		}

		try {
			// If building a ProviderMapMarker against mMap throws, that provider is skipped, and
			// the other providers are still added.
			providersOnMap.add(new ProviderMapMarker(getActivity(), provider, mMap));
		}
		catch (Exception ignore) {

		}
	}
}
