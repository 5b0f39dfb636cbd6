/*
 * Places a provider on a Google map as an emoji marker. The context constructor stores its
 * arguments and requests the provider service types; the marker is built later, in the array
 * success callback. That callback draws the emoji onto a 40dp square bitmap, adds a verified badge
 * through addVerifiedIcon when the provider is verified, and adds the result to the stored map.
 * The two-argument constructor wraps a marker that already exists and makes no request.
 */
package com.daltalio.daltalio.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.ProviderServiceType;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderMapMarker {

    static final String TAG = "ProviderMapMarker";

    /**
     * Null until the asynchronous callback adds a marker, so getMarker can return null for a while
     * or for good; set directly by the two-argument constructor.
     */
    private Marker marker;
    private Provider provider;
    private GoogleMap googleMap;
    private Context mContext;

    public ProviderMapMarker(@NonNull Context context,
                             @NonNull Provider provider,
                             @NonNull GoogleMap googleMap) {
        mContext = context;
        this.provider = provider;
        this.googleMap = googleMap;

        // The request is asynchronous, so the constructor returns before any marker exists; only
        // the array callback does any work.
        UsersAPI.getProviderServiceTypes(mContext, new RequestListener() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onSuccess(JSONArray response) {
                // Entries that fail to parse or are not valid are skipped, so a response with no
                // usable entry adds no marker.
                List<ProviderServiceType> providerServiceTypes = new ArrayList<>();
                for (int i = 0; i < response.length(); i ++) {
                    try {
                        ProviderServiceType pst = new ProviderServiceType(response.getJSONObject(i));
                        if (pst.isValid())
                            providerServiceTypes.add(pst);
                    } catch (Exception e) {
                    }
                }
                if (providerServiceTypes.size() > 0) {
                    // init emoji
                    String emoji;
                    // A single service type uses its own emoji; two or more use the emoji stored
                    // in preferences under multiple_services_emoji.
                    if (providerServiceTypes.size() == 1)
                        emoji = providerServiceTypes.get(0).getEmoji();
                    else
                        emoji = Preferences.getStringPreference("multiple_services_emoji", mContext);

                    // convert emoji to bitmap
                    int width = Utils.dpToPx(40);
                    int height = Utils.dpToPx(40);
                    int textSize = Utils.dpToPx(32);

                    Paint paint = new Paint();
                    paint.setTextSize(textSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setAntiAlias(true);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bmp);

                    float xPos = (canvas.getWidth() / 2);
                    // Ascent is negative, so with ascent -30 and descent 8 the baseline sits 11
                    // pixels below the middle and the glyph ends up vertically centred; CENTER
                    // alignment makes xPos the horizontal middle.
                    float yPos = (canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2);

                    canvas.drawText(emoji, xPos, yPos, paint);

                    if (provider.getVerified()) {
                        // append verified icon if verified
                        bmp = addVerifiedIcon(bmp, 7);
                    }

                    LatLng latLng = null;
                    // Without a valid location no marker is added, even though the bitmap has been
                    // drawn.
                    if (provider.getLocation().isValid())
                        latLng = new LatLng(provider.getLocation().getLatitude(), provider.getLocation().getLongitude());

                    if (latLng != null)
                        marker = ProviderMapMarker.this.googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                                .title(ProviderMapMarker.this.provider.getFirst_name()));
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
            }

        });
    }

    public ProviderMapMarker(Provider provider, Marker marker) {
        this.provider = provider;
        this.marker = marker;
    }

    public Provider getProvider() {
        return provider;
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Draws the emoji shifted down by half the badge size and the verified badge at the top right,
     * onto a new, larger bitmap. Types 8, 1 and 5 give the narrower square layout; any other
     * value, including the 7 passed by the constructor, gives the wider one. Both source bitmaps
     * are recycled, so the passed bitmap must not be used afterwards.
     */
    private Bitmap addVerifiedIcon(Bitmap provider, int serviceType) {
        Resources r = MSApplication.getAppContext()
                .getResources();

        Bitmap verified = BitmapFactory.decodeResource(r, R.drawable.verified);
        int ICON_WIDTH = provider.getWidth();
        int ICON_HEIGHT = provider.getHeight();
        int DEFAULT_ICON_SIZE = Utils.dpToPx(15);

        Bitmap bgBitmap = null;

        boolean isSquare = false;
        if (serviceType == 8 || serviceType == 1 || serviceType == 5)
            isSquare = true;

        try {
            // With a badge size of 40 pixels, the wide layout is W+30 by H+20, with the badge from
            // x W-10 to W+30 and y 0 to 40; the square layout is W+10 wide, with the badge from
            // W-30 to W+10. The emoji spans y 20 to H+20 in both.
            if (isSquare)
                bgBitmap = Bitmap.createBitmap(ICON_WIDTH + (int) (DEFAULT_ICON_SIZE * .25), ICON_HEIGHT + DEFAULT_ICON_SIZE / 2, Bitmap.Config.ARGB_8888);
            else
                bgBitmap = Bitmap.createBitmap(ICON_WIDTH + (int)(DEFAULT_ICON_SIZE * .75), ICON_HEIGHT + DEFAULT_ICON_SIZE / 2, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bgBitmap);
            Drawable foreground = new BitmapDrawable(provider);
            Drawable background = new BitmapDrawable(verified);

            int offset = DEFAULT_ICON_SIZE / 2;
            int offsetVerified = 0;
            if (isSquare)
                offsetVerified = (int) (DEFAULT_ICON_SIZE * .75);
            else
                offsetVerified = (int) (DEFAULT_ICON_SIZE * .25);

            foreground.setBounds(0, offset, ICON_WIDTH, offset + ICON_HEIGHT);

            int leftExtra = isSquare ? offsetVerified / 3 : offsetVerified * 3;
            background.setBounds(ICON_WIDTH - offsetVerified, 0, ICON_WIDTH + leftExtra,
                    DEFAULT_ICON_SIZE);

            foreground.draw(canvas);
            // The badge is drawn second so it covers the emoji where they overlap.
            background.draw(canvas);

            // free the source bitmaps
            verified.recycle();
            provider.recycle();

        } catch (Exception e) {
            // On failure the error is logged and whatever bgBitmap held is returned, null if it
            // could not be created.
            Log.e("MERGE BITMAPS", String.valueOf(e.getMessage()));
        }
        return bgBitmap;
    }

}
