package com.daltalio.daltalio.activities.appstart;

import android.content.Intent;
import android.os.Bundle;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.firebase.FirebaseInstanceIDService;
import com.daltalio.daltalio.utils.Preferences;

/**
 * Launcher. Fetches the remote config (which opens UpdateActivity when a newer version is
 * required) and registers this app open with the installation, then goes on to the tab bar for a
 * stored user, guest or full, or else to the login.
 */
public class SplashActivity extends EasyContextActivity
{
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MSApplication.getInstance().fetchGlobalConfig();
        FirebaseInstanceIDService.updateInstallation(this, true);

        if(Preferences.getCurrentUser(mContext) != null)
        {
            startActivity(new Intent(mContext, TabBarActivity.class));
        }
        else
        {
            startActivity(new Intent(mContext, LoginActivity.class));
        }
        finish();
    }
}
