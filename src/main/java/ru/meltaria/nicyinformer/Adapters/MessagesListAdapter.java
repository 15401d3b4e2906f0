/*
 * Shows one summary row per conversation from UnreadListItem data, recycling row views through a
 * holder kept in the view tag. Each bind loads the photo from external storage or falls back to a
 * placeholder, fills the text fields, and colours the background by the item's new-message flag.
 * checkMessageRead changes that flag in the shared list, so the row shows as read the next time it
 * is bound.
 */
package ru.meltaria.nicyinformer.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.meltaria.nicyinformer.R;

public class MessagesListAdapter extends ArrayAdapter<UnreadListItem> {
	Context context;
	int layoutResourceId;
	/**
	 * The same list handed to ArrayAdapter, so the item count and these lookups agree on
	 * positions.
	 */
	ArrayList<UnreadListItem> listItem;

	public MessagesListAdapter(Context context, ArrayList<UnreadListItem> listItem) {
		super(context, 0, listItem);
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		UnreadListHolder holder;
		// A row is inflated only when there is no recycled view; the holder caches the views found
		// here, so findViewById runs once per row view rather than on every bind.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.unread_items, parent, false);
			holder = new UnreadListHolder();
			holder.bgLayout = (RelativeLayout) rowView
					.findViewById(R.id.unreaditemsMainRelativeLayout);
			holder.txtTotal = (TextView) rowView.findViewById(R.id.unreaditemsTextViewAll);
			holder.imgPhoto = (ImageView) rowView.findViewById(R.id.ivUnreadPhoto);
			holder.txtNick = (TextView) rowView.findViewById(R.id.textNick);
			holder.txtYears = (TextView) rowView.findViewById(R.id.unreaditemsTextViewYears);
			holder.txtMessage = (TextView) rowView.findViewById(R.id.textMessage);
			holder.txtSend = (TextView) rowView.findViewById(R.id.textSend);
			holder.txtOnSite = (TextView) rowView.findViewById(R.id.textOnSite);

			rowView.setTag(holder);

		} else {
			holder = (UnreadListHolder) convertView.getTag();
		}

		UnreadListItem item = listItem.get(position);

		// An empty mImgUrl shows the placeholder. Otherwise the file is read from external
		// storage, for example "<external>/nicy_saved_images/a.jpg" for mImgUrl "a.jpg". If that
		// file does not exist, the placeholder shows too.
		if (!item.mImgUrl.equals("")) {
			String path = Environment.getExternalStorageDirectory().toString();
			path = path + "/nicy_saved_images" + "/" + item.mImgUrl;
			File pic = new File(path);
			if (pic.exists()) {
				Log.i("nicyinfolog", "FILE EXIST");
				// decodeFile returns null for a file it cannot decode, and the ImageView is then
				// left with no image.
				Bitmap mBitmap = BitmapFactory.decodeFile(pic.getAbsolutePath());
				holder.imgPhoto.setImageBitmap(mBitmap);
			} else {
				holder.imgPhoto.setImageResource(R.drawable.no_img);
			}
		} else {
			Log.i("nicyinfolog", "NO PIC");
			holder.imgPhoto.setImageResource(R.drawable.no_img);
		}
		// mTotal is an int, so it is converted first; setText(int) would treat the number as a
		// string resource id.
		holder.txtTotal.setText(String.valueOf(item.mTotal));
		holder.txtNick.setText(item.mNick);
		holder.txtYears.setText(item.mYears);
		holder.txtMessage.setText(item.mMessage);
		holder.txtSend.setText(item.mSend);
		holder.txtOnSite.setText(item.mOnSite);
		// Both branches set a background, so a recycled view never keeps the colour of the item it
		// showed before.
		if (isNewMessage(position)) {
			holder.bgLayout.setBackgroundResource(R.color.center_color);
		} else {
			holder.bgLayout.setBackgroundResource(R.color.bg_text_color);
		}

		return rowView;
	}

	public String getUserId(int position) {
		return listItem.get(position).mUserId;
	}

	public boolean isNewMessage(int position) {
		// Only the exact string "1" counts as new; "0" or any other value reads as already read.
		return listItem.get(position).mNewMsg.equals("1");
	}

	/**
	 * Changes only the in-memory item; the colour updates when getView next binds this position.
	 */
	public void checkMessageRead(int position) {
		listItem.get(position).mNewMsg = "0";
	}

	/**
	 * Returns the position unchanged; itemHeight plays no part in the result.
	 */
	public int getScrollPosition(int position, int itemHeight) {
		return position;
	}

	static class UnreadListHolder {
		TextView txtTotal, txtNick, txtYears, txtMessage, txtSend, txtOnSite;
		ImageView imgPhoto;
		RelativeLayout bgLayout;
	}
}
