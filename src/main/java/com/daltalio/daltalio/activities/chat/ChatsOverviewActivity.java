/*
 * Hosts the chat list. onCreate sets the layout, and init places a new ChatsOverviewFragment in
 * the view with id root. Any exception from the fragment transaction is swallowed, which leaves
 * the container empty. Back simply finishes the activity.
 */
package com.daltalio.daltalio.activities.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.fragments.chat.ChatsOverviewFragment;

public class ChatsOverviewActivity extends EasyContextActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_overview);
        init();
    }

    private void init() {
        //Instantiate empty ChatsOverviewFragment
        try {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.root, Fragment.instantiate(mContext, ChatsOverviewFragment.class.getName()))
                    .commit();
        } catch(Exception e) {}
    }


    @Override
    public void onBackPressed() {
        finish();
    }
}
