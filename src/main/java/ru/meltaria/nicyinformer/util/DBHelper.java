/*
 * Keeps one SQLite file per widget, named messages_<widgetID>.db, holding a single messages table.
 * Each instance method opens its own database and closes it before returning. deleteDb needs no
 * instance, so a removed widget's file can be dropped by name alone.
 */
package ru.meltaria.nicyinformer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// one database a widget: the messages of its account
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, int widgetID) {
        // Version 1 with an empty onUpgrade: the schema is created once and never migrated.
        super(context, dbName(widgetID), null, 1);
    }

    static String dbName(int widgetID) {
        return "messages_" + widgetID + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the local row key used by deleteRowById; message_id is the site's id, which
        // dubUpCheck looks up.
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message_id INTEGER, new_msg TEXT, user_id TEXT, name TEXT, get_or_send TEXT, "
                + "message TEXT, send TEXT, photo TEXT, years TEXT, on_site TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteRowById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("messages", "id = ?", new String[] {String.valueOf(id)});
        db.close();
    }

    public static void deleteDb(Context context, int widgetID) {
        context.deleteDatabase(dbName(widgetID));
    }

    // true when the message with this site id is stored
    public boolean dubUpCheck(String messageId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM messages WHERE message_id = ?",
                new String[] {messageId});
        // moveToFirst is true when the query returned at least one row, so duplicate rows also
        // count as stored.
        boolean stored = cursor.moveToFirst();
        cursor.close();
        db.close();
        return stored;
    }
}
