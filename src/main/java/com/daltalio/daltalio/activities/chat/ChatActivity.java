/*
 * Shows the chat with one provider passed in the intent. onCreate binds views and init reads the
 * "provider" extra, closing the screen when it is absent and otherwise building a
 * ChatMessagesAdapter for that provider's id. Messages load and periodic reloading starts in
 * onResume and stops in onPause, so the adapter refreshes only while the screen is visible.
 * Sending clears the input, posts the text through UsersAPI and reloads the messages on success,
 * retrying after failures.
 */
package com.daltalio.daltalio.activities.chat;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.adapter.ChatMessagesAdapter;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends EasyContextActivity {

    @Bind(R.id.actionbar_title)
    TextView actionBarText;
    @Bind(R.id.chat_message)
    EditText messageText;
    @Bind(R.id.chat_listview)
    ListView listView;
    @Bind(R.id.chat_message_button)
    Button sendButton;

    private Provider mProvider;
    private ChatMessagesAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Binding must come before init, which uses sendButton, actionBarText and listView.
        ButterKnife.bind(this);
        init();
    }

    private void loadMessages() {
        // Both are null when init closed the screen for lack of a provider, so nothing loads in
        // that case.
        if(mProvider != null && mAdapter != null) {
            mAdapter.loadChatMessages();
            mAdapter.startReloading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    @Override
    protected void onPause() {
        if(mAdapter != null) {
            mAdapter.stopReloading();
        }
        super.onPause();
    }

    private void init() {

        mProvider = null;
        //Load provider object from the intent
        if(getIntent() != null) {
            mProvider = (Provider) getIntent().getSerializableExtra("provider");
        }
        //If no provider was found, finish/close the activity
        if(mProvider == null) {
            // Finishing here still returns normally from onCreate, and the null check in
            // loadMessages keeps onResume from touching the missing adapter.
            onBackClick();
        } else {

            sendButton.setOnTouchListener(ViewUtils.tl_animation);

            actionBarText.setText(mProvider.getFirst_name());
            //Init list adapter for messages
            mAdapter = new ChatMessagesAdapter(mContext, mProvider.getId(), null);
            // ALWAYS_SCROLL makes the list follow new rows to the bottom. The observer below also
            // selects the last row on every data change; for example, 12 messages select index 11.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.setAdapter(mAdapter);

            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    listView.setSelection(mAdapter.getCount() - 1);
                }
            });
        }
    }

    @OnClick(R.id.chat_message_button)
    protected void onSendClick() {
        // Blank or whitespace-only input is ignored, so no empty message is sent.
        if(!(Utils.textIsNullOrEmpty(messageText.getText().toString().trim()))) {
            sendChatMessage();
        }
    }

    private boolean sendChatMessage() {

        final String msg = messageText.getText().toString().trim();
        // The box is cleared before the server answers; if every attempt fails, the text can be
        // put back.
        messageText.getText().clear();

        // 3 is the number of retries left, so a message gets at most four attempts, three seconds
        // apart.
        sendMessageToServer(msg, 3);

        return true;
    }

    private void sendMessageToServer(@NonNull final String text, final int i) {
        UsersAPI.sendChatMessage(mContext, mProvider.getId(), text, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e("SEND_MESSAGE", jsonObject.toString());
                // The sent message appears by reloading the list from the server, not by adding it
                // locally.
                mAdapter.loadChatMessages();
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("SEND_MESSAGE", message + " " + code);
                // Each failure with retries left schedules the same text again with one fewer
                // retry, for example 3, then 2, 1 and 0. The attempt made with 0 left falls into
                // the else branch when it fails.
                if(i > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMessageToServer(text, i - 1);
                        }
                    }, 3000);
                } else {
                    // Every attempt failed: the text goes back into the box, unless a new message
                    // is being typed there, and the user is told.
                    if (messageText.getText().length() == 0) messageText.setText(text);
                    Utils.showLongToast(mContext, "The message could not be sent. Try again, please");
                }
            }
        });
    }


    @OnClick(R.id.actionbar_left_icon)
    protected void onBackClick() {
        Utils.hideSoftKeyboard(this, messageText);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the action bar icon, so both hide the keyboard and
        // use the same exit animation.
        onBackClick();
    }
}
