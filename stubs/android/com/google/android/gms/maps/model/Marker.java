// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker shown on
// a map, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> shownOn;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;

    /**
     * @param shownOn the map's marker collection; the marker adds itself and remove() takes it out
     */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        this.shownOn = shownOn;
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.position = options.getPosition();
        shownOn.add(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
