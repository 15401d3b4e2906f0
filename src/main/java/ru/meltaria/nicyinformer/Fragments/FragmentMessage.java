/*
 * Shows one row per correspondent, built from the widget's database, and opens that conversation
 * in MessageActivity on a tap. getAllMessagesCallback rebuilds the list on every onResume, so
 * changes made in the conversation show on return. It rebuilds the list again when a
 * GetAllMessages task calls back; that task is started from the one menu item this fragment adds
 * and gets this fragment as its callback.
 */
package ru.meltaria.nicyinformer.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import ru.meltaria.nicyinformer.Adapters.MessagesListAdapter;
import ru.meltaria.nicyinformer.Adapters.UnreadListItem;
import ru.meltaria.nicyinformer.Connects.GetAllMessages;
import ru.meltaria.nicyinformer.Interface.GetAllMessagesInterface;
import ru.meltaria.nicyinformer.MessageActivity;
import ru.meltaria.nicyinformer.R;
import ru.meltaria.nicyinformer.util.Converter;
import ru.meltaria.nicyinformer.util.DBHelper;

// the conversations tab: one row a correspondent, from the widget's database
public class FragmentMessage extends ListFragment implements GetAllMessagesInterface {

    int widgetID;
    MessagesListAdapter adapter;

    /**
     * The widget id travels in the arguments bundle, so it is restored when the system recreates
     * the fragment.
     */
    public static FragmentMessage newInstance(int widgetID) {
        FragmentMessage fragment = new FragmentMessage();
        Bundle args = new Bundle();
        args.putInt("widgetID", widgetID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgetID = getArguments().getInt("widgetID");
        // Without this call the fragment's sync item is never added to the activity's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getAllMessagesCallback();
    }

    // (re)reads the list: each correspondent's newest message, their count and unread state
    @Override
    public void getAllMessagesCallback() {
        ArrayList<UnreadListItem> items = new ArrayList<UnreadListItem>();
        SQLiteDatabase db = new DBHelper(getActivity(), widgetID).getReadableDatabase();
        // The outer WHERE keeps, for each user_id, only the row with the highest message_id, and
        // ORDER BY puts the conversation with the newest message first. The sub-selects add
        // MAX(new_msg), compared as text, and COUNT(*) of that user's stored rows.
        Cursor c = db.rawQuery("SELECT user_id,"
                + " (SELECT MAX(new_msg) FROM messages n WHERE n.user_id = m.user_id),"
                + " (SELECT COUNT(*) FROM messages n WHERE n.user_id = m.user_id),"
                + " photo, name, years, message, send, on_site FROM messages m"
                + " WHERE message_id = (SELECT MAX(message_id) FROM messages n"
                + " WHERE n.user_id = m.user_id) ORDER BY message_id DESC", null);
        while (c.moveToNext()) {
            // Column indexes follow the SELECT: 0 is user_id, 1 is MAX(new_msg), 2 is the count,
            // and 3 to 8 run from photo to on_site; the send date at 7 is rewritten by Converter.
            items.add(new UnreadListItem(c.getString(0), c.getString(1), c.getInt(2),
                    c.getString(3), c.getString(4), c.getString(5), c.getString(6),
                    new Converter().dateToRussFormat(c.getString(7)), c.getString(8)));
        }
        c.close();
        db.close();
        // A new adapter is set on every reload, so the positions used in onListItemClick refer to
        // the latest list.
        adapter = new MessagesListAdapter(getActivity(), items);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        adapter.checkMessageRead(position);
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        // The conversation is chosen by the user id as a string, the same text as the user_id
        // column.
        intent.putExtra("userId", adapter.getUserId(position));
        intent.putExtra("widgetID", widgetID);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(R.string.sync_dialog_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts the sync in the background and returns true to mark the selection as handled.
        new GetAllMessages(getActivity(), this, widgetID).execute();
        return true;
    }
}
