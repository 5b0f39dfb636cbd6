/*
 * Shows chat messages as rows, using an outgoing layout for messages the user sent and an incoming
 * one otherwise, each with its text and a time label. Messages are kept in the adapter's own list
 * as well as in ArrayAdapter's list. Count and items are read from the adapter's own list.
 */
package com.daltalio.daltalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.models.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {
	
	private List<ChatMessage> chatMessageList = new ArrayList<>();
	
	TextView chatText;
	TextView timeText;
	
	public ChatArrayAdapter(int textViewResourceId) {
		super(MSApplication.getAppContext(), textViewResourceId);
	}
	
	
	@Override
	public void add(ChatMessage object) {
		chatMessageList.add(object);
		super.add(object);
	}
	
	
	public void addUpdate(ChatMessage object) {
		// Skips a message that the own list already holds by equals, so repeated updates add it
		// only once.
		if (!chatMessageList.contains(object)) {
			add(object);
		}
	}
	
	@Override
	public int getCount() {
		return this.chatMessageList.size();
	}
	
	
	@Override
	public ChatMessage getItem(int index) {
		return this.chatMessageList.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ChatMessage chatMessageObj = getItem(position);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (chatMessageObj.isSentByUser()) {
			// A new row is inflated on every call; convertView is never reused.
			convertView = vi.inflate(R.layout.chat_message_out, parent, false);
			// The progress bar shows until the message is marked sent.
			convertView.findViewById(R.id.message_send_progressbar).setVisibility(chatMessageObj.isSent() ? View.INVISIBLE : View.VISIBLE);
		} else {
			convertView = vi.inflate(R.layout.chat_message_in, parent, false);
		}

		chatText = (TextView) convertView.findViewById(R.id.message_view);
		timeText = (TextView) convertView.findViewById(R.id.message_time);

		chatText.setText(chatMessageObj.getMessage());

		// The difference in day values between now and the send date picks the label. 0 shows only
		// the time, 1 adds the yesterday word, and anything else, including negatives, shows the
		// date and the time.
		switch (ChatMessage.getDateValue(ChatMessage.getDateString(new Date())) - chatMessageObj.getSentDateValue()) {

			//  TODAY
			case 0:
				timeText.setText(chatMessageObj.getSentDateTimeString());
				break;

			//  YESTERDAY
			case 1:
				timeText.setText(MSApplication.getAppString(R.string.date_string_yesterday) + " " + chatMessageObj.getSentDateTimeString());
				break;
			default:
				timeText.setText(chatMessageObj.getSentDateString() + " " + chatMessageObj.getSentDateTimeString());
				break;
		}
		
		return convertView;
	}

}
