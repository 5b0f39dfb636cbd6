/*
 * Holds one review's date, text and three ratings, and derives an overall rating and a formatted
 * date from them.
 */
package com.daltalio.daltalio.models;

import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Review details for provider
 *
 */
public class ProviderReview {

    private Date date;
    private String text;
    private float qualityRating, onTimeRating, vibesRating;
    private boolean reviewImage;

    public void setUserProfileImage(ImageView view) {

    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getQualityRating() {
        return qualityRating;
    }

    public void setQualityRating(float qualityRating) {
        this.qualityRating = qualityRating;
    }

    public float getOnTimeRating() {
        return onTimeRating;
    }

    public void setOnTimeRating(float onTimeRating) {
        this.onTimeRating = onTimeRating;
    }

    public float getVibesRating() {
        return vibesRating;
    }

    public void setVibesRating(float vibesRating) {
        this.vibesRating = vibesRating;
    }

    /**
     * Weighs the three ratings equally: 5, 4 and 3 give 4.0, while 5, 4 and 4 give about 4.33.
     */
    public float getRating() {
        return (getQualityRating() + getOnTimeRating() + getVibesRating()) / 3.0f;
    }

    /**
     * Math.round rounds halves upward, so 4.33 gives 4 and 4.5 gives 5.
     */
    public int getRoundedRating() {
        return Math.round(getRating());
    }

    /**
     * Always day, month and two-digit year separated by dots, whatever order the locale would
     * normally use.
     */
    public String getFormattedDate() {
        return new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(date);
    }

}
