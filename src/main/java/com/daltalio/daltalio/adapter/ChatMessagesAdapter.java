/*
 * Fills the list for one chat thread from the server's message array and rebuilds the whole item
 * list on every load. Loads come from the two-argument constructor, a Handler timer chain and push
 * callbacks, and all of them go through loadChatMessages(). Its success callback replaces
 * messageList and then calls notifyDataSetChanged, which refreshes the list and calls the optional
 * update listener. getView turns each item into one of three row layouts (own message, other
 * party's message or day separator) and binds its text. Other-party rows also get the provider's
 * name and round picture. stopReloading() and startReloading() change the timer flag and the push
 * registration together.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.PushCallback;
import com.daltalio.daltalio.api.model.ChatMessage;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.utils.CircleTransformUser;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List adapter for one chat thread. It shows day separators and messages, reloads every 5 s while
 * the timer runs, and also reloads on push until stopReloading().
 */
public class ChatMessagesAdapter extends BaseAdapter implements PushCallback.PushListener {
    
    /**
     * Null until the first successful load, so getCount reports 0 before then. Each load swaps in
     * a new list instead of editing this one.
     */
    private List<ChatItem> messageList;
    private Context mContext;
    private String providerId;
    /**
     * Row kinds picked in getView. The kind is stored in the holder and decides which layout is
     * inflated.
     */
    private static final int TYPE_MESSAGE_ME = 0;
    private static final int TYPE_MESSAGE_OTHER = 1;
    private static final int TYPE_MESSAGE_SEPERATOR = 2;

    /**
     * The timer runnable reads this after issuing its request. When it is true, the runnable does
     * not post itself again, so the chain ends at that run.
     */
    private boolean stopTimer = false;
    private Handler reloadTimer;
    private Runnable reloadRunnable;
    /**
     * Null with the one-argument constructor, in which case notifyDataSetChanged only refreshes
     * the list.
     */
    private ChatAdapterUpdateListener updateListener;
    
    /*
     * Constructors
     */
    public ChatMessagesAdapter(Context ctx) {
        mContext = ctx;
        // Registers this adapter for push callbacks, so every push triggers loadChatMessages()
        // until stopReloading().
        PushCallback.addListener(this);
        // Created without a looper argument, so it uses the constructing thread's looper, and
        // every timed reload is started on that thread.
        reloadTimer = new Handler();
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                loadChatMessages();
                // Each tick issues one asynchronous request and then decides whether to schedule
                // the next one. It does not wait for the response.
                if (!stopTimer) reloadTimer.postDelayed(this, 5000);
            }
        };
        // With the one-argument constructor providerId stays null, so each tick returns at the
        // guard in loadChatMessages.
        reloadTimer.postDelayed(reloadRunnable, 5000);
    }
    
    public ChatMessagesAdapter(Context ctx, String provider_id, ChatAdapterUpdateListener _updateListener) {
        // Sets up the timer and push registration first, then loads once at once so the list need
        // not wait for the first 5-second tick.
        this(ctx);
        providerId = provider_id;
        updateListener = _updateListener;
        loadChatMessages();
    }
    
    /*
     * Push Callback
     */
    @Override
    public void onPush() {
        loadChatMessages();
    }  
    
    /*
     * Stop reloading
     */
    public void stopReloading() {
        // Takes effect at the next timer tick. It doesn't cancel the pending post. Pushes no longer
        // reload until startReloading(), and a closed screen's adapter is no longer held.
        stopTimer = true;
        PushCallback.removeListener(this);
    }

    /*
     * Restart reloading
     */
    public void startReloading() {
        // A run still pending from before the stop is dropped, so only one timer runs; likewise
        // the push listener is registered once.
        stopTimer = false;
        reloadTimer.removeCallbacks(reloadRunnable);
        reloadTimer.postDelayed(reloadRunnable, 5000);
        PushCallback.removeListener(this);
        PushCallback.addListener(this);
    }

    /*
     * public methods
     */
    public void loadChatMessages() {
        // Without a provider id no request is made, and the list keeps whatever it last showed.
        if (providerId == null || providerId.length() == 0) return;
        UsersAPI.getChatMessages(mContext, providerId, new RequestListener() {
            // An object response is ignored. Only an array of messages updates the list, and a
            // failure leaves it as it was.
            @Override
            public void onSuccess(JSONObject response) {
            }
            
            @Override
            public void onSuccess(JSONArray response) {
                // A null array leaves the previous list in place.
                if (response == null) return;
                // The list is swapped and built while holding the adapter's monitor, so two
                // responses handled on different threads cannot interleave their writes.
                synchronized (ChatMessagesAdapter.this) {
                    messageList = new ArrayList<ChatItem>();
                    // The epoch start is the baseline, so the first message dated after it gets a
                    // separator before it.
                    Date lastAddedDate = new Date(0);
                    // Walks from the last index down, so the server order is reversed. Each
                    // message is compared with the one added just before it.
                    for (int i = response.length() - 1; i > -1; i--) {
                        try {
                            // If building the message or reading its date throws, the outer catch
                            // skips this entry, nothing of it is added, and the loop goes on.
                            ChatMessage msg = new ChatMessage(response.getJSONObject(i));
                            // Insert a date separator whenever the day changes
                            if (msg.getCreatedAt().after(lastAddedDate) && !new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(msg.getCreatedAt()).equals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(lastAddedDate))) {
                                ChatItem item = new ChatItem();
                                String now = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(msg.getCreatedAt());
                                String today = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date());
                                // Yesterday is the current time minus one calendar day, compared
                                // through the same dd.MM.yyyy string.
                                Calendar yesterday = Calendar.getInstance();
                                yesterday.add(Calendar.DATE, -1);
                                try {
                                    if (now.equals(today)) {
                                        item.title = mContext.getResources().getString(R.string.date_string_today);
                                    } else if (now.equals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(yesterday.getTime()))) {
                                        item.title = mContext.getResources().getString(R.string.date_string_yesterday);
                                    } else {
                                        // Older days get a short date-and-time label taken from
                                        // the first message of that day, so the label also shows
                                        // that message's time.
                                        item.title = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(msg.getCreatedAt());
                                    }
                                } catch (Exception e) {}
                                messageList.add(item);
                            }
                            messageList.add(new ChatItem(msg));
                            // Tracks the last message added, not the last separator.
                            lastAddedDate = msg.getCreatedAt();
                        } catch (Exception e) {}
                    }                  
                    //Send result list to listener
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        });
    }
    
    @Override
    public void notifyDataSetChanged() {
        // Every refresh also calls the listener, so it fires once per successful array response
        // and on any direct call.
        super.notifyDataSetChanged();
        //Send result list to listener
        if (updateListener != null) updateListener.onUpdated();
    }
    
    /*
     * Adapter implementation
     */
    @Override
    public int getCount() {
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public ChatItem getItem(int position) {
        // Unlike getCount there is no null check here. The list only asks for positions below
        // getCount.
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so items cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem item = getItem(position);
        int type;
        if (item.isSeparator()) {
            type = TYPE_MESSAGE_SEPERATOR;
        } else {
            // A non-separator item without a message falls to the other-party layout. Only a
            // message marked as sent by the user uses the own layout.
            type = item.chatMessage != null && item.chatMessage.getSent_by_user() ? TYPE_MESSAGE_ME : TYPE_MESSAGE_OTHER;
        }
        
        // Views are never recycled; a new row is always inflated
        boolean recycle = false;
        
        // A new holder is made on each call. With recycle false, the branch that reads
        // convertView's tag never runs.
        ChatItemViewHolder holder = new ChatItemViewHolder();
        if (recycle) {
            holder = (ChatItemViewHolder) convertView.getTag();
        }
        
        if (!recycle || holder.type != type) {
            switch (type) {
                case TYPE_MESSAGE_ME:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_provider_message_me, parent, false);
                    holder.message_text = (TextView) convertView.findViewById(R.id.message_text);                      
                    holder.type = TYPE_MESSAGE_ME;
                    convertView.setTag(holder);
                    break;
                case TYPE_MESSAGE_OTHER:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_provider_message_other, parent, false);
                    holder.message_text = (TextView) convertView.findViewById(R.id.message_text);              
                    holder.message_client_name = (TextView) convertView.findViewById(R.id.message_client_name);
                    holder.message_picture = (ImageView) convertView.findViewById(R.id.message_picture);
                    holder.message_picture_tap_area = (RelativeLayout) convertView.findViewById(R.id.message_picture_tap_area);
                    holder.type = TYPE_MESSAGE_OTHER;
                    convertView.setTag(holder);
                    break;
                case TYPE_MESSAGE_SEPERATOR:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_provider_message_separator, parent, false);
                    holder.message_text = (TextView) convertView.findViewById(R.id.message_text);
                    holder.type = TYPE_MESSAGE_SEPERATOR;
                    convertView.setTag(holder);
                    break;
            }
        }
        
        // Set Message Text
        holder.message_text.setText(item.isSeparator() ? item.getTitle() : item.chatMessage != null ? item.chatMessage.getText() : "");
        // Set Provider name and image
        if (type == TYPE_MESSAGE_OTHER && item.chatMessage != null && item.chatMessage.getProvider() != null) {
            // Name and picture are bound only for other-party rows whose message has a provider.
            // Picasso shows the placeholder until the circle-cropped thumbnail arrives.
            Provider prov = item.chatMessage.getProvider();
            holder.message_client_name.setText(prov.getFirst_name());
            Picasso.with(mContext).load(prov.getProfile_pic_thumbnail()).placeholder(R.drawable.profile_placeholder).transform(new CircleTransformUser()).into(holder.message_picture);
        }

        return convertView;
    }
/*
 * ChatItem helper class
 */
    
    private static class ChatItem {
        
        /**
         * A separator item uses only title and a message item uses only chatMessage. The separator
         * flag tells getView which one applies.
         */
        String title;
        boolean separator;
        ChatMessage chatMessage;
        
        /**
         * A separator without a title. loadChatMessages fills in the title right after creating
         * it.
         */
        public ChatItem() {
            title = null;
            separator = true;
            chatMessage = null;
        }
        public ChatItem(String title) {
            this.title = title;
            separator = true;
            chatMessage = null;
        }
        public ChatItem(ChatMessage chat) {
            chatMessage = chat;
            title = null;
            separator = false;
        }
        public String getTitle() {
            return title;
        }
        public boolean isSeparator() {
            return separator;
        }
        public ChatMessage getChatMessage() {
            return chatMessage;
        }
    }
    
    /**
     * Holds a row's views and its kind. message_text is set for all three layouts; the other views
     * are looked up only for the other-party layout.
     */
    private static class ChatItemViewHolder {
        TextView message_client_name;
        ImageView message_picture;
        RelativeLayout message_picture_tap_area;
        TextView message_text;
        int type;
    }

    
    /**
     * Called after every notifyDataSetChanged on this adapter, on whatever thread made that call.
     */
    public interface ChatAdapterUpdateListener {
        public void onUpdated();
    }
}
