/*
 * Turns a provider JSON object into a model and wraps the provider network calls that produce one.
 * The constructor reads plain fields through the API helpers, then builds nested TimeSlot and
 * SimpleLocation objects, so one bad time slot marks the whole provider invalid. Request and Login
 * hand ProvidersAPI a callback that parses the object response and forwards either the model or an
 * error code to a ProviderRequestListener. Login also stores the response's session token in
 * SessionCache before it reports success. The static bitmap helpers read drawables through the
 * application context's resources and use no instance state.
 */
package com.daltalio.daltalio.api.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.API;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.SessionCache;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provider model for the app
 *
 * Model built from a provider JSON object. Parsing never throws: any exception sets is_valid to
 * false, fields read before the failure keep their values and later ones stay null.
 */
public class Provider extends APIModelBase {
    /**
     * Starts true and is only ever cleared, by the catch block or by an invalid time slot, so
     * callers should check isValid before trusting the other fields.
     */
    protected Boolean is_valid = true;
    private String email;
    private String phone;
    private String last_name;
    private String first_name;
    private String profile_pic_thumbnail;
    private String profile_pic;
    private String status;
    private String bio;
    private Boolean verified;
    private Boolean recommended;
    private Boolean online;
    private Boolean available;
    private Boolean is_salon;
    private Integer years_business;
    private Integer onStep;
    private String payout;
    /**
     * Holds only the slots that parsed as valid; invalid ones are left out rather than stored.
     */
    private ArrayList<TimeSlot> time_slots;
    private SimpleLocation location;
    private String social_facebook;
    private String social_instagramm;
    private String social_twitter;

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes this
     * provider's slots.
     */
    public ArrayList<TimeSlot> getTime_slots() {
        return time_slots;
    }

    /**
     * Reads fields in declaration order inside one try, so a failure part way through leaves every
     * later field null, including time_slots and location.
     */
    public Provider(JSONObject object) {
        try {
            super.parseBase(object, this);
            email = API.getJSONStringSafe(object, "email", true);
            phone = API.getJSONStringSafe(object, "phone", true);
            last_name = API.getJSONStringSafe(object, "last_name", false);
            first_name = API.getJSONStringSafe(object, "first_name", false);
            profile_pic_thumbnail = API.getJSONStringSafe(object, "profile_pic_thumbnail", false);
            profile_pic = API.getJSONStringSafe(object, "profile_pic", false);
            status = API.getJSONStringSafe(object, "status", true);
            bio = API.getJSONStringSafe(object, "bio", false);
            verified = API.getJSONBooleanSafe(object, "verified", true);
            recommended = API.getJSONBooleanSafe(object, "recommended", false);
            online = API.getJSONBooleanSafe(object, "online", true);
            available = API.getJSONBooleanSafe(object, "available", true);
            is_salon = API.getJSONBooleanSafe(object, "is_salon", true);
            years_business = API.getJSONIntegerSafe(object, "years_business", false);
            onStep = API.getJSONIntegerSafe(object, "on_step", true);
            payout = API.getJSONStringSafe(object, "payout", false);
            // Created before the key check so a response without "time_slots" yields an empty list
            // rather than null.
            time_slots = new ArrayList<TimeSlot>();

            if(object.has("time_slots")) {
                // This local array shadows the field of the same name, which is why the loop adds
                // through this.time_slots.
                JSONArray time_slots = API.getJSONArraySafe(object, "time_slots", false);
                for (int i = 0; i < time_slots.length(); i++) {
                    TimeSlot p = new TimeSlot(time_slots.getJSONObject(i));
                    // An invalid slot is dropped and flags the provider invalid, but the loop
                    // keeps going: with three slots and the second bad, the list holds two and
                    // isValid returns false.
                    if (p.isValid())
                        this.time_slots.add(p);
                    else
                        is_valid = false;
                }
            }
            // Location validity is not folded into is_valid: an object without readable numeric
            // "latitude" and "longitude" gives a SimpleLocation whose isValid is false while the
            // provider can stay valid.
            location = new SimpleLocation(API.getJSONObjectSafe(object, "location"));
            social_facebook = API.getJSONStringSafe(object, "social_facebook");
            social_instagramm = API.getJSONStringSafe(object, "social_instagramm");
            social_twitter = API.getJSONStringSafe(object, "social_twitter");

        } catch (Exception ex) {
            is_valid = false;
            Log.e("Obj parse error", "Error while parsing object of type Provider:" + ex.getMessage());
        }
    }
    /**
     * Request and Login only ever call the single-provider onSuccess or onFailure.
     */
    public interface ProviderRequestListener {
        public void onSuccess(ArrayList<Provider> response);
        public void onSuccess(Provider response);
        public void onFailure(int errorcode);
    }
    /**
     * Calls ProvidersAPI.getProviderMe and parses the object response; a body that parses but
     * fails validation is reported as onFailure(-1), so -1 marks a bad body here.
     */
    public static void Request(Context context, final ProviderRequestListener listener) {
        ProvidersAPI.getProviderMe(context, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Provider res = new Provider(jsonObject);
                if (res.isValid()) {
                    listener.onSuccess(res);
                } else {
                    listener.onFailure(-1);
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int errorcode, String errorMessage) {
                // Forwards the code and drops the message, since the listener interface takes only
                // the code.
                listener.onFailure(errorcode);
            }
        });
    }
    /**
     * Sends the given credentials through ProvidersAPI.loginProvider; the same JSON object
     * supplies both the provider fields and "session_token".
     */
    public static void Login(Context context, String email, String password, final ProviderRequestListener listener) {
        ProvidersAPI.loginProvider(context, email, password, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Provider res = new Provider(jsonObject);
                if (res.isValid()) {
                    // The token is stored before onSuccess runs, so SessionCache already holds it
                    // when the listener hears of success; if reading or saving it throws, the
                    // listener gets onFailure(-1) and the return skips onSuccess.
                    try {
                        // Uses the application context from MSApplication rather than the context
                        // passed to Login.
                        SessionCache.setAuthToken(MSApplication.getAppContext(), API.getJSONStringSafe(jsonObject, "session_token", true));
                    } catch(Exception ex) {
                        listener.onFailure(-1);
                        return;
                    }
                    listener.onSuccess(res);
                } else {
                    // An invalid parse reports -1 and never touches SessionCache.
                    listener.onFailure(-1);
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int errorcode, String errorMessage) {
                listener.onFailure(errorcode);
            }
        });
    }

    /**
     * Returns the boxed flag; it is never null because it starts true and is only set to false.
     */
    public Boolean isValid() {
        return is_valid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getProfile_pic_thumbnail() {
        return profile_pic_thumbnail;
    }

    public void setProfile_pic_thumbnail(String profile_pic_thumbnail) {
        this.profile_pic_thumbnail = profile_pic_thumbnail;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public Boolean getIs_salon() {
        return is_salon;
    }

    public void setIs_salon(Boolean is_salon) {
        this.is_salon = is_salon;
    }

    public Integer getYears_business() {
        return years_business;
    }

    public void setYears_business(Integer years_business) {
        this.years_business = years_business;
    }

    /**
     * Backed by the "on_step" key read in the constructor.
     */
    public Integer getSignUpStep() {
        return onStep;
    }

    public SimpleLocation getLocation() {
        return location;
    }

    public Boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(Boolean recommended) {
        this.recommended = recommended;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSocialFacebook() {
        return social_facebook;
    }
    public String getSocialInstagramm() {
        return social_instagramm;
    }
    public String getSocialTwitter() {
        return social_twitter;
    }

    /**
     * Service type ids numbered 0 through 7.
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
        // Uses the application context, so this static helper needs no Context argument.
        Resources res = MSApplication.getAppContext().getResources();
        // Any value outside 0 to 5 falls to the default branch, so 7 or -1 both give the filled0
        // drawable; each call decodes a fresh Bitmap from resources.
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
        // Keys run 1 to 8, one above the SERVICE_TYPE constants 0 to 7; every case sizes its
        // drawable to the material_default_icon_size dimension, in pixels, through
        // CircleTransformUser.getSizedBitmap.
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
                // Any other id, such as 0 or 9, recurses once with 8, and that call hits case 8
                // directly, so the recursion cannot loop.
                b = getServiceIcon(8);
        }
        return b;
    }

}
