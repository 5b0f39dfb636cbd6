package com.daltalio.daltalio.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.CircleTransformUser;

/**
 * Provider model for the app
 */
public class Provider2 {

    /**
     * These constants start at 0 for hair. getServiceIcon and Service.getTypeString key hair as 1,
     * so a value has to be converted before it is passed from one to the other.
     */
    public static final int SERVICE_TYPE_HAIR = 0;
    public static final int SERVICE_TYPE_NAILS = 1;
    public static final int SERVICE_TYPE_MASSAGE = 2;
    public static final int SERVICE_TYPE_MAKEUP = 3;
    public static final int SERVICE_TYPE_SPRAY_TANNING = 4;

    public static final int SERVICE_TYPE_PHOTOGRAPHY = 5;
    public static final int SERVICE_TYPE_VIDEO = 6;
    public static final int SERVICE_TYPE_MULTI = 7;

    /**
     * Generates the bitmap star rating based on an integer rating (0 - 5).
     *
     * @param rating    rating from 0 - 5
     * @return bitmap of integer star rating
     */
    public static Bitmap getStarsBitmap(int rating) {
        Bitmap stars;
        // Resources come from the application context, so this works without a Context argument
        // but needs MSApplication to be set up first.
        Resources res = MSApplication.getAppContext().getResources();
        // Only whole ratings 0 to 5 get their own image; anything else shows zero stars.
        // Fractional ratings must be rounded first, e.g. with ProviderReview.getRoundedRating.
        // Each call decodes a fresh bitmap.
        switch (rating) {
            case 5:
                stars = BitmapFactory.decodeResource(res, R.drawable.female_star_sm_filled5);
                break;
            case 4:
                stars = BitmapFactory.decodeResource(res, R.drawable.female_star_sm_filled4);
                break;
            case 3:
                stars = BitmapFactory.decodeResource(res, R.drawable.female_star_sm_filled3);
                break;
            case 2:
                stars = BitmapFactory.decodeResource(res, R.drawable.female_star_sm_filled2);
                break;
            case 1:
                stars = BitmapFactory.decodeResource(res, R.drawable.female_star_sm_filled1);
                break;
            case 0:
            default:
                stars = BitmapFactory.decodeResource(res, R.drawable.female_star_sm_filled0);
        }
        return stars;
    }

    /**
     * Returns the default service icon based on the service type id
     *
     * @param serviceID ID of the service type (1 - 8, others fall back to 8)
     * @return  Bitmap of the drawable flat circular icon
     *
     */
    public static Bitmap getServiceIcon(int serviceID) {
        Bitmap b;
        Resources res = MSApplication.getAppContext().getResources();
        // Ids 1 to 8 each map to one icon, all scaled to the default icon size dimension.
        switch (serviceID) {
            case 1:
                b = CircleTransformUser.getSizedBitmap(R.drawable.provider_haircut_lg,
                        res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            case 2:
                b = CircleTransformUser.getSizedBitmap(R.drawable.provider_nails_lg,
                                res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            case 3:
                b = CircleTransformUser.getSizedBitmap(R.drawable.provider_massage_lg,
                        res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            case 4:
                b = CircleTransformUser.getSizedBitmap(R.drawable.provider_makeup_lg,
                        res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            case 5:
                b = CircleTransformUser.getSizedBitmap(R.drawable.spray_tanning,
                        res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            case 6:
                b = CircleTransformUser.getSizedBitmap(R.drawable.photo,
                        res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            case 7:
                b = CircleTransformUser.getSizedBitmap(R.drawable.video,
                        res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            case 8:
                b = CircleTransformUser.getSizedBitmap(R.drawable.provider_multi_service,
                        res.getDimensionPixelSize(R.dimen.material_default_icon_size));
                break;
            default:
                // Unknown ids, including 0 and negatives, fall back to the multi-service icon. The
                // recursion ends after one step because 8 has its own case.
                b = getServiceIcon(8);
        }
        return b;
    }

}
