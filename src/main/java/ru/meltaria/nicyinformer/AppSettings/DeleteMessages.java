/*
 * Removes one stored message row from a widget's database: the constructor binds a DBHelper to the
 * widget ID, and fromBase deletes the row with the given ID.
 */
package ru.meltaria.nicyinformer.AppSettings;

import android.content.Context;
import android.util.Log;

import ru.meltaria.nicyinformer.util.DBHelper;

public class DeleteMessages {

    int widgetID, rowId;
    Context context;
    DBHelper dbHelper;

    public DeleteMessages(Context context, int id, int widgetid) {
        Log.i("nicyinfolog", "DeleteMessages.class");
        this.context = context;
        this.rowId = id;
        this.widgetID = widgetid;
        dbHelper = new DBHelper(this.context, widgetID);
    }

    public void fromBase() {
        dbHelper.deleteRowById(rowId);
    }
}
