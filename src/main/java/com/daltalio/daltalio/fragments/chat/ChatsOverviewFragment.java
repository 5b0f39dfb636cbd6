/*
 * Shows the user's conversations as a list, newest first, with placeholder text when there are
 * none. onCreateView binds the views and calls init, which sets up the title, the back animation
 * and row clicks, shows an empty list, then starts a load; onResume loads again. Each load fetches
 * conversations through ManeAPI, keeps the valid ones, sorts them by last-message time and
 * replaces the adapter through setAdapter, which also shows or hides the placeholder. Tapping a
 * valid row opens ChatActivity for that conversation's provider.
 */
package com.daltalio.daltalio.fragments.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.chat.ChatActivity;
import com.daltalio.daltalio.adapter.ChatsOverviewAdapter;
import com.daltalio.daltalio.api.model.Conversation;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ManeAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatsOverviewFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats_overview, container, false);
        // Binding has to happen before init, because init uses the bound views.
        ButterKnife.bind(this, view);
        init();
        return view;
    }


    @Bind(R.id.actionbar_title) TextView actionbarTitle;
    @Bind(R.id.actionbar_left_icon) View actionbarBackBtn;

    @Bind(R.id.fragment_chats_overview_listview) ListView listView;
    @Bind(R.id.fragment_chats_overview_placeholder) TextView placeholder;

    /**
     * A new adapter replaces this one on every load, and row clicks read from whichever adapter is
     * current.
     */
    private ChatsOverviewAdapter mAdapter;


    private void init() {
        ViewUtils.setTouchAnimation(actionbarBackBtn);

        actionbarTitle.setText(R.string.chats_overview_actionbar_title_chats);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The catch-all ends the click quietly, for example when the position is
                    // outside the adapter or the fragment has no activity.
                    Conversation conversation = mAdapter.getItem(position);
                    if (conversation != null && conversation.isValid()) {
                        // ChatActivity receives only the provider, under the extra key "provider".
                        startActivity(new Intent(getContext(), ChatActivity.class)
                                .putExtra("provider", conversation.getProvider()));
                        // This call comes after startActivity so the slide animation applies to
                        // the activity that was just started.
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                    }
                } catch (Exception ignored) {}
            }
        });

        // Passing null shows an empty list with the placeholder visible until the first response
        // arrives.
        setAdapter(null);
        // onResume also calls loadConversations, so on first display two requests run and the
        // response that arrives last decides the list.
        loadConversations();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    private void loadConversations() {
        ManeAPI.getConversations(getContext(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject json) {}
            @Override
            public void onSuccess(JSONArray json) {
                Log.e("CONVERSATIONS", json.length() + " conversations found.");
                List<Conversation> conversations = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    try {
                        Conversation conversation = new Conversation(json.getJSONObject(i));
                        // Each entry that fails to parse or is not valid is dropped on its own, so
                        // one bad item does not discard the rest.
                        if (conversation.isValid()) {
                            conversations.add(conversation);
                        }
                    } catch (Exception ignored) {}
                }

                Collections.sort(conversations, new Comparator<Conversation>() {
                    @Override
                    public int compare(Conversation o1, Conversation o2) {
                        int result = 0;
                        try {
                            // The arguments are reversed, so a newer createdAt sorts first: last
                            // messages at 10:00 and 09:00 put the 10:00 conversation on top. If
                            // either conversation has no last message, the exception leaves 0 and
                            // the pair counts as equal.
                            result = o2.getLast_message().getCreatedAt().compareTo(o1.getLast_message().getCreatedAt());
                        } catch (Exception ignored) {}
                        return result;
                    }
                });

                setAdapter(conversations);
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the list is emptied and the placeholder shown, rather than keeping
                // the earlier results.
                Log.e("CONVERSATIONS", message + " " + code);
                setAdapter(null);
            }
        });
    }

    private void setAdapter(@Nullable List<Conversation> conversations) {
        try {
            // Any exception in these steps is swallowed, so a response that arrives when the
            // context or views are not available does nothing.
            mAdapter = new ChatsOverviewAdapter(getContext(), conversations);
            listView.setAdapter(mAdapter);
            // The placeholder shows for a null list and for an empty list alike.
            placeholder.setVisibility((conversations != null && conversations.size() > 0) ? View.GONE : View.VISIBLE);
        } catch (Exception ignored) {}
    }


    //***************************************
    // ON-CLICK
    //***************************************

    @OnClick(R.id.actionbar_left_icon) protected void onActionbarBackButtonClick() {
        try {
            // getActivity() returns null once the fragment is detached, and the catch keeps that
            // tap from crashing.
            getActivity().onBackPressed();
        } catch (Exception ignored) {}
    }

}
