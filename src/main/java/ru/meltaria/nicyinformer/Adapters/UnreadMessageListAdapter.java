/*
 * Binds UnreadListItem summaries into rows built from the select_dialog_item_material layout,
 * reusing recycled rows through a holder stored in the view tag. Each bind sets the photo from
 * external storage or a dialog_background fallback, writes the six text fields, and picks the
 * background colour from mNewMsg. Unlike MessagesListAdapter, it offers no way to mark an item
 * read.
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

public class UnreadMessageListAdapter extends ArrayAdapter<UnreadListItem> {
	Context context;
	int layoutResourceId;
	/**
	 * The list given to ArrayAdapter, so the displayed positions and getUserId agree.
	 */
	ArrayList<UnreadListItem> listItem;

	public UnreadMessageListAdapter(Context context, ArrayList<UnreadListItem> listItem) {
		super(context, 0, listItem);
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		UnreadListHolder holder;
		// The layout is inflated only for a new row, and each view is looked up once and kept in
		// the holder for later binds.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.select_dialog_item_material, parent, false);
			holder = new UnreadListHolder();
			holder.bgLayout = (RelativeLayout) rowView
					.findViewById(R.id.fragmentmessagesLayoutInfoDelete);
			holder.txtTotal = (TextView) rowView.findViewById(R.id.line1);
			holder.imgPhoto = (ImageView) rowView.findViewById(R.id.action0);
			holder.txtNick = (TextView) rowView.findViewById(R.id.media_actions);
			holder.txtYears = (TextView) rowView.findViewById(R.id.action_divider);
			holder.txtMessage = (TextView) rowView.findViewById(R.id.time);
			holder.txtSend = (TextView) rowView.findViewById(R.id.text2);
			holder.txtOnSite = (TextView) rowView.findViewById(R.id.chronometer);

			rowView.setTag(holder);

		} else {
			holder = (UnreadListHolder) convertView.getTag();
		}
		
		UnreadListItem item = listItem.get(position);
		
		// An empty mImgUrl or a missing file shows dialog_background, so a recycled row never
		// keeps another row's bitmap.
		if(!item.mImgUrl.equals("")){
			String path = Environment.getExternalStorageDirectory().toString();
			path = path + "/nicy_saved_images" + "/" + item.mImgUrl;
			File pic = new File(path);
			if (pic.exists()) {
				Log.i("nicyinfolog", "FILE EXIST");
				// If the file cannot be decoded, decodeFile gives null and the ImageView shows
				// nothing.
				Bitmap mBitmap = BitmapFactory.decodeFile(pic.getAbsolutePath());
				holder.imgPhoto.setImageBitmap(mBitmap);
			} else {
				holder.imgPhoto.setImageResource(R.drawable.dialog_background);
			}
		} else {
			Log.i("nicyinfolog", "NO PIC");
			holder.imgPhoto.setImageResource(R.drawable.dialog_background);
		}
		// Converted to a String so that setText does not read the int as a resource id.
		holder.txtTotal.setText(String.valueOf(item.mTotal));
		holder.txtNick.setText(item.mNick);
		holder.txtYears.setText(item.mYears);
		holder.txtMessage.setText(item.mMessage);
		holder.txtSend.setText(item.mSend);
		holder.txtOnSite.setText(item.mOnSite);
		// Only "1" gives get_message_color and every other value gives bottom_color; setting a
		// colour in both cases resets recycled rows.
		if(item.mNewMsg.equals("1")){
			holder.bgLayout.setBackgroundResource(R.color.get_message_color);
		} else {
			holder.bgLayout.setBackgroundResource(R.color.bottom_color);
		}

		return rowView;
	}

	public String getUserId(int position) {
		// ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
		return listItem.get(position).mUserId;
	}

	/**
	 * The position is returned as is, without using itemHeight.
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
