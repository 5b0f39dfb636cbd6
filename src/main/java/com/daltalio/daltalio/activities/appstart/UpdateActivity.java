package com.daltalio.daltalio.activities.appstart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.daltalio.daltalio.R;

/**
 * Shown by MSApplication when the config requires a newer version. It extends AppCompatActivity,
 * not EasyContextActivity, because EasyContextActivity closes itself while an update is forced.
 */
public class UpdateActivity extends AppCompatActivity
{
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + getPackageName()));

                try
                {
                    startActivity(intent);
                }
                catch (Exception e) {}
            }
        });
    }
}
