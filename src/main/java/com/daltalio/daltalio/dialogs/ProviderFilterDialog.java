/*
 * Filter dialog in which each of four rows (service, price, proximity, reviews) steps through a
 * fixed set of choices on every tap, updating its label, and the bottom button hands the four
 * chosen indices to a listener. Each row keeps an int code. A tap handler advances the code modulo
 * the row's count, and a matching setter maps the code to text (and, for service, an icon). The
 * constructor sets the layout, binds the views, and shows every row at code 0. Confirming
 * dismisses the dialog and then reports the codes.
 */
package com.daltalio.daltalio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.utils.ViewUtils;

public class ProviderFilterDialog extends Dialog {

    /**
     * Used to load drawables when the service icon changes.
     */
    private Context mContext;
    /**
     * Optional. With no listener set, confirming only dismisses the dialog.
     */
    private OnRefineSearchListener mListener;
    /**
     * Receives the four row indices: service 0–7, price 0–4, proximity 0–9, reviews 0–5.
     */
    public interface OnRefineSearchListener {
        void onRefineSearch(int service, int price, int proximity, int reviews);
    }

    /**
     * Current service choice in 0..7. Each row code starts at 0 for a new dialog and lasts only as
     * long as that instance.
     */
    private int serviceCode = 0;
    @Bind(R.id.alert_service_layout) View serviceLayout;
    @Bind(R.id.alert_service_icon) ImageView serviceIcon;
    @Bind(R.id.alert_service_text) TextView serviceText;

    private int priceCode = 0;
    @Bind(R.id.alert_price_layout) View priceLayout;
    @Bind(R.id.alert_price_text) TextView priceText;

    private int proximityCode = 0;
    @Bind(R.id.alert_prox_layout) View proxLayout;
    @Bind(R.id.alert_prox_text) TextView proxText;

    private int reviewsCode = 0;
    @Bind(R.id.alert_reviews_layout) View reviewsLayout;
    @Bind(R.id.alert_reviews_text) TextView reviewsText;

    @Bind(R.id.alert_button_bot) Button refineSearchButton;

    public ProviderFilterDialog(Context context) {
        super(context);
        mContext = context;
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_search);
        // Binding must follow setContentView, because the views are looked up in that content.
        // initViews must follow binding, because it uses the bound fields.
        ButterKnife.bind(this);

        initViews();
    }

    public void setOnRefineSearchListener(OnRefineSearchListener listener){
        mListener = listener;
    }

    /**
     * Builds the dialog, attaches the listener and shows it.
     */
    public static ProviderFilterDialog showDialog(Context context, OnRefineSearchListener listener){
        ProviderFilterDialog dialog = new ProviderFilterDialog(context);
        dialog.setOnRefineSearchListener(listener);
        // If show() throws, the message is logged and the dialog is still returned, unshown.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("ProviderFilterDialog", "Activity Finished: " + e.getMessage());
        }
        return dialog;
    }

    /**
     * Adds the touch animation to the four rows and the button, then draws every row at code 0 so
     * the labels match the initial codes.
     */
    private void initViews(){
        ViewUtils.setTouchAnimation(new View[]{
                serviceLayout,
                priceLayout,
                proxLayout,
                reviewsLayout,
                refineSearchButton
        });
        setAlertServiceLabel(0);
        setAlertPriceLabel(0);
        setAlertProximityLabel(0);
        setAlertReviewsLabel(0);
    }

    @OnClick(R.id.alert_service_layout) protected void onServiceClick(){
        // Wraps around after the last choice. For example, 7 → (7 + 1) % 8 = 0.
        serviceCode = (serviceCode + 1) % 8;
        setAlertServiceLabel(serviceCode);
    }

    /**
     * Codes outside 0..7 match no case and leave the icon and text unchanged.
     */
    private void setAlertServiceLabel(int code){
        switch (code){
            case 0:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.provider_multi_service));
                serviceText.setText(R.string.service_multi);
                break;
            case 1:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.provider_haircut_lg));
                serviceText.setText(R.string.service_hair);
                break;
            case 2:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.provider_nails_lg));
                serviceText.setText(R.string.service_nail);
                break;
            case 3:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.provider_massage_lg));
                serviceText.setText(R.string.service_massage);
                break;
            case 4:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.provider_makeup_lg));
                serviceText.setText(R.string.service_makeup);
                break;
            case 5:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.spray_tanning));
                serviceText.setText(R.string.service_spray);
                break;
            case 6:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.photo));
                serviceText.setText(R.string.service_photo);
                break;
            case 7:
                serviceIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.video));
                serviceText.setText(R.string.service_video);
                break;
        }
    }

    @OnClick(R.id.alert_price_layout) protected void onPriceClick(){
        // Cycles through five choices: 0..4.
        priceCode = (priceCode + 1) % 5;
        setAlertPriceLabel(priceCode);
    }

    /**
     * Code 0 reuses the service row's service_multi string. Codes outside 0..4 change nothing.
     */
    private void setAlertPriceLabel(int code){
        switch (code){
            case 0:
                priceText.setText(R.string.service_multi);
                break;
            case 1:
                priceText.setText(R.string.price1);
                break;
            case 2:
                priceText.setText(R.string.price2);
                break;
            case 3:
                priceText.setText(R.string.price3);
                break;
            case 4:
                priceText.setText(R.string.price4);
                break;
        }
    }

    @OnClick(R.id.alert_prox_layout) protected void onProxClick(){
        // Cycles through ten choices, 0..9. For example, 9 → (9 + 1) % 10 = 0.
        proximityCode = (proximityCode + 1) % 10;
        setAlertProximityLabel(proximityCode);
    }

    /**
     * Code 0 shows service_multi, and codes 1–9 map to prox1–prox9.
     */
    private void setAlertProximityLabel(int code){
        switch (code) {
            case 0:
                proxText.setText(R.string.service_multi);
                break;
            case 1:
                proxText.setText(R.string.prox1);
                break;
            case 2:
                proxText.setText(R.string.prox2);
                break;
            case 3:
                proxText.setText(R.string.prox3);
                break;
            case 4:
                proxText.setText(R.string.prox4);
                break;
            case 5:
                proxText.setText(R.string.prox5);
                break;
            case 6:
                proxText.setText(R.string.prox6);
                break;
            case 7:
                proxText.setText(R.string.prox7);
                break;
            case 8:
                proxText.setText(R.string.prox8);
                break;
            case 9:
                proxText.setText(R.string.prox9);
                break;
        }
    }

    @OnClick(R.id.alert_reviews_layout) protected void onReviewsClick(){
        // Cycles through six choices, 0..5.
        reviewsCode = (reviewsCode + 1) % 6;
        setAlertReviewsLabel(reviewsCode);
    }

    /**
     * Code 0 shows service_multi, and codes 1–5 map to review1–review5.
     */
    private void setAlertReviewsLabel(int code){
        switch (code){
            case 0:
                reviewsText.setText(R.string.service_multi);
                break;
            case 1:
                reviewsText.setText(R.string.review1);
                break;
            case 2:
                reviewsText.setText(R.string.review2);
                break;
            case 3:
                reviewsText.setText(R.string.review3);
                break;
            case 4:
                reviewsText.setText(R.string.review4);
                break;
            case 5:
                reviewsText.setText(R.string.review5);
                break;
        }
    }

    /**
     * Dismisses first and then reports the current codes, so the listener runs after the dialog
     * has been closed.
     */
    @OnClick(R.id.alert_button_bot) protected void onRefineSearchButtonClick(){
        dismiss();
        if (mListener != null){
            mListener.onRefineSearch(serviceCode, priceCode, proximityCode, reviewsCode);
        }
    }
}
