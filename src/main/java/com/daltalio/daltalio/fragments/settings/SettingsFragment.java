package com.daltalio.daltalio.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.appstart.JoinActivity;
import com.daltalio.daltalio.activities.appstart.LoginActivity;
import com.daltalio.daltalio.activities.invites.InviteFriendsActivity;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.fragments.SettingsTabFragment;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First screen of the settings tab. A signed-in user reaches the profile, the payment card, the
 * invitations and the log out; a guest (trial user) gets sign in and sign up instead.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        View[] buttons = new View[]{v.findViewById(R.id.settings_edit_profile), v.findViewById(R.id.settings_payment),
                v.findViewById(R.id.settings_invite_friends), v.findViewById(R.id.settings_log_out),
                v.findViewById(R.id.settings_sign_in), v.findViewById(R.id.settings_sign_up)};
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
        ViewUtils.setTouchAnimation(buttons);

        // The view is built again whenever a pushed screen is popped, so this follows the stored
        // user.
        User user = Preferences.getCurrentUser(getActivity());
        boolean guest = user == null || user.isTrialUser();
        v.findViewById(R.id.settings_account_layout).setVisibility(guest ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.settings_guest_layout).setVisibility(guest ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.settings_edit_profile) {
            SettingsTabFragment.getInstance().nextScreen(Fragment.instantiate(getContext(), EditProfileFragment.class.getName()));
        } else if (id == R.id.settings_payment) {
            SettingsTabFragment.getInstance().nextScreen(Fragment.instantiate(getContext(), EditPaymentFragment.class.getName()));
        } else if (id == R.id.settings_invite_friends) {
            startActivity(new Intent(getContext(), InviteFriendsActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
        } else if (id == R.id.settings_log_out) {
            logOut();
        } else if (id == R.id.settings_sign_in) {
            openStartScreen(getActivity(), LoginActivity.class);
        } else if (id == R.id.settings_sign_up) {
            openStartScreen(getActivity(), JoinActivity.class);
        }
    }

    private void logOut() {
        final Activity activity = getActivity();
        try {
            ((EasyContextActivity) activity).showLoadingDialog();
        } catch (Exception ignored) {}
        // logoutUserMe drops the session token on every outcome, so the stored user goes too and
        // the login opens even when the server could not be reached.
        UsersAPI.logoutUserMe(activity, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                loggedOut();
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                loggedOut();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                loggedOut();
            }

            private void loggedOut() {
                try {
                    ((EasyContextActivity) activity).dismissLoadingDialog();
                } catch (Exception ignored) {}
                Preferences.setLogout(activity);
                openStartScreen(activity, LoginActivity.class);
            }
        });
    }

    /**
     * Clearing the task keeps back navigation from returning to the tab bar.
     */
    private static void openStartScreen(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
