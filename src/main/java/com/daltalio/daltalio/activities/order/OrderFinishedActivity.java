/*
 * Shows the screen reached when an order has finished: the provider's round picture and a menu of
 * follow-up options built from the order in the launching intent. onCreate sets the layout, binds
 * the views and then runs init, which closes the screen if the "order" extra is missing,
 * unreadable or not valid. The continue button restarts the app at TabBarActivity in a fresh task.
 * Back sends the task to the background instead of returning to earlier screens.
 */
package com.daltalio.daltalio.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.utils.OptionMenuHelper;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;

public class OrderFinishedActivity extends MSLocationActivity{

    /**
     * Assigned only in initWithOrder, and initOptionsMenu reads it, so the menu must be built
     * after this is set.
     */
    private Order mOrder;

    @Bind(R.id.activity_order_finished_image)ImageView image;
    @Bind(R.id.activity_order_finished_options_list)LinearLayout optionsList;
    @Bind(R.id.activity_order_finished_continue_btn)View continueBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_finished);
        // Binding must come after setContentView so the ids resolve, and before init, which uses
        // continueBtn.
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        ViewUtils.setTouchAnimation(continueBtn);
        if(getIntent()!=null){
            try{
                Order order = (Order) getIntent().getSerializableExtra("order");
                if(order!=null && order.isValid()){
                    initWithOrder(order);
                    return;
                }
            }catch(Exception e){
            }
        }
        // Reached on every path that did not return early: no intent, no order, an invalid order,
        // or a failed read of the extra.
        finish();
    }

    private void initWithOrder(@NonNull Order order){
        mOrder = order;
        try{
            Provider provider = order.getProvider();
            // Picture and menu are built only when the order carries a valid provider; otherwise
            // only the continue button is usable.
            if(provider!=null && provider.isValid()){
                new PicassoImageLoader(provider.getProfile_pic()).loadMediaCircleThumbnail(mContext, image, null);
                initOptionsMenu(provider);
            }
        }catch(Exception e){}
    }

    private void initOptionsMenu(@NonNull Provider provider){
        OptionMenuHelper.loadMenu(this, mOrder, provider, false)
                .withOptionFavorites()
                .withOptionBookAgain()
                .withOptionBookAnotherService()
                .withOptionShare(null)
                .into(optionsList);
    }

    @SuppressWarnings("unused") @OnClick(R.id.activity_order_finished_continue_btn)
    protected void onContinueBtnClick(){
        try {
            // NEW_TASK with CLEAR_TASK empties the back stack, leaving TabBarActivity as the only
            // activity; finish runs whether or not starting it succeeds.
            Intent intent = new Intent(mContext, TabBarActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }catch (Exception e){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(false) moves the task only when this is its root activity; when it
        // returns false, the default Back handling closes the screen.
        if(!moveTaskToBack(false))
            super.onBackPressed();
    }
}
