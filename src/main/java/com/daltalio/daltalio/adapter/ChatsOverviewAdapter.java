/*
 * Shows a list of conversations. Each row has the provider's round picture, first name, the text
 * of the last message and how long ago it was sent. The constructor copies the given conversations
 * into its own list, so later changes to the caller's list are not seen. getView reuses rows
 * through a ButterKnife-bound holder stored as the view's tag. It fills in only the conversations
 * that report themselves valid.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.ChatMessage;
import com.daltalio.daltalio.api.model.Conversation;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.views.PicassoImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatsOverviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Conversation> mConversations;

    public ChatsOverviewAdapter(@NonNull Context context, @Nullable List<Conversation> conversations) {
        mContext = context;
        // Never null, so a null argument gives an empty list with count 0.
        mConversations = new ArrayList<>();
        if (conversations != null) {
            mConversations.addAll(conversations);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int size = 0;
        try {
            size = mConversations.size();
        } catch (Exception e) {}

        return size;
    }

    @Override
    public Conversation getItem(int position) {
        // A position out of range gives null instead of throwing. getView treats null as a row
        // with empty texts.
        Conversation con = null;
        try {
            con = mConversations.get(position);
        } catch (Exception e) {
        }
        return con;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row is bound through ButterKnife; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_conversation, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Conversation convers = getItem(position);
        // The texts a reused row showed are cleared first, so null or invalid conversations leave
        // them empty (and the image as inflated or as last bound).
        holder.name.setText(null);
        holder.lastMessage.setText(null);
        holder.date.setText(null);
        if (convers != null && convers.isValid()) {
            // A missing provider or last message stops binding at that point. Fields not reached
            // stay empty.
            try {
                // The image request comes before any text is set, so a conversation with a null
                // provider sets nothing at all.
                Provider p = convers.getProvider();

                // set provider image
                PicassoImageLoader picassoImageLoader = new PicassoImageLoader(p.getProfile_pic());
                picassoImageLoader.loadMediaCircleThumbnail(mContext, holder.image, null);

                // set provider name
                holder.name.setText(p.getFirst_name());

                // set last conversation text
                ChatMessage chatMessage = convers.getLast_message();
                // A null last message stops here with the name already shown, leaving message and
                // date empty.
                holder.lastMessage.setText(chatMessage.getText());

                // set conversation last date
                holder.date.setText(DateUtils.getRelativeTimeSpanString(chatMessage.getCreatedAt().getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));

            } catch (Exception e) {}
        }

        return convertView;
    }

    /**
     * The generated ViewBinder fills these fields when ButterKnife.bind runs in the constructor.
     */
    static class ViewHolder {
        @Bind(R.id.chats_img)
        ImageView image;
        @Bind(R.id.chats_name)
        TextView name;
        @Bind(R.id.chats_msg)
        TextView lastMessage;
        @Bind(R.id.chats_date)
        TextView date;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
