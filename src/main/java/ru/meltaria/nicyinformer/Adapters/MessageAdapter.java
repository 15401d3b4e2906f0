/*
 * Renders a chat thread from a list of MessageItem rows. getView inflates a fresh incoming or
 * outgoing row for every position, fills its message and date text, and dims rows whose position
 * is listed in Constants.arrayForDelete. The getters read the same list the ArrayAdapter displays,
 * so a position given to them matches the row on screen.
 */
package ru.meltaria.nicyinformer.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.meltaria.nicyinformer.AppSettings.Constants;
import ru.meltaria.nicyinformer.R;

public class MessageAdapter extends ArrayAdapter<MessageItem> {
	/**
	 * Shared by every getView call and overwritten by each one, so it only ever refers to the last
	 * row bound.
	 */
	TextView txtMessage;
	Context context;
	int layoutResourceId;
	ArrayList<MessageItem> listItem;

	public MessageAdapter(Context context, ArrayList<MessageItem> listItem) {
		super(context, 0, listItem);
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		MessageItem item = listItem.get(position);
		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// Only the exact string "get" selects the incoming layout; any other value selects the
		// outgoing one.
		if (item.mGetOrSend.equals("get")) {
			rowView = inflater.inflate(R.layout.get_message_item, parent, false);
			txtMessage = (TextView) rowView.findViewById(R.id.getMessageItemTextView);
		} else {
			rowView = inflater.inflate(R.layout.send_message_item, parent, false);
			txtMessage = (TextView) rowView.findViewById(R.id.sendMessageItemTextView);
		}
		TextView txtSend = (TextView) rowView.findViewById(R.id.messageitemTextViewDate);

		txtMessage.setText(item.mMessage);
		txtSend.setText(item.mSend);

		// For example, if arrayForDelete holds 2, row 2 is drawn at 30% opacity. Each row is
		// inflated anew, so the alpha never carries over to another position.
		if (Constants.arrayForDelete.contains(position)) {
			rowView.setAlpha(0.3f);
		}

		return rowView;
	}

	public int getRowId(int position) {
		return listItem.get(position).mRowId;
	}

	public int getMessageId(int position) {
		return listItem.get(position).mMessId;
	}

	/**
	 * Encodes the same choice getView makes: "get" gives 1 and every other value gives 2.
	 */
	public int getOrSend(int position) {
		return listItem.get(position).mGetOrSend.equals("get") ? 1 : 2;
	}

	static class MessageListHolder {
		TextView txtMessage, txtSend;
	}
}
