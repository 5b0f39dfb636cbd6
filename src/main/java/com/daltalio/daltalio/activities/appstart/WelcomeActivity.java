/*
 * The PAGES table drives both the adapter and the next button. The adapter makes one
 * WelcomeFragment per row, passing the drawable and the string as the "image" and "description"
 * arguments. The next button compares the current page with the row count to decide whether to
 * turn the page or leave. Swiping also moves between pages, but only the button leads on to the
 * next step.
 */
package com.daltalio.daltalio.activities.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.invites.FriendInvitedActivity;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.fragments.WelcomeFragment;

/**
 * Shown after sign-up and for a new Facebook user: the welcome pages, then the invitation-code
 * step.
 */
public class WelcomeActivity extends EasyContextActivity
{
    /**
     * One page per row: drawable, description string.
     */
    private static final int[][] PAGES = {
            {R.drawable.search_blue, R.string.welcome_description_search},
            {R.drawable.providers_blue, R.string.welcome_description_providers},
            {R.drawable.calendar_blue, R.string.welcome_description_book}
    };

    //UI
    ViewPager viewPager;
    Button nextButton;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.welcome_pager);
        nextButton = (Button) findViewById(R.id.welcome_next_button);

        viewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                onNextClick();
            }
        });
    }

    /**
     * Turns to the next page; on the last page, goes on to the invitation-code step.
     */
    protected void onNextClick()
    {
        // With three rows the last index is 2: on pages 0 and 1 the button turns the page, and on
        // page 2 it opens the invitation-code step.
        if(viewPager.getCurrentItem() < PAGES.length - 1)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
        else
        {
            startActivity(new Intent(mContext, FriendInvitedActivity.class));
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            // Finished so that back from the next step does not return to the welcome pages.
            finish();
        }
    }

    /**
     * A state adapter may drop the fragments of pages out of view and call getItem for them again,
     * so each page must be rebuilt from its row alone.
     */
    private class WelcomePagerAdapter extends FragmentStatePagerAdapter
    {
        public WelcomePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override public int getCount()
        {
            return PAGES.length;
        }

        @Override public Fragment getItem(int pos)
        {
            Bundle args = new Bundle();
            args.putInt("image", PAGES[pos][0]);
            args.putInt("description", PAGES[pos][1]);
            // Fragment.instantiate sets args as the fragment's arguments, which survive
            // recreation.
            return Fragment.instantiate(mContext, WelcomeFragment.class.getName(), args);
        }
    }
}
