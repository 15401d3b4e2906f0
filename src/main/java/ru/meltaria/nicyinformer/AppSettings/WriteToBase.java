/*
 * Turns each parsed message block of a site page into one row of the widget's messages table, and
 * stamps the caller's new_msg and get_or_send values on every row. Photos are not kept in the
 * database: the row holds only a file name, and a SaveBitmap task downloads the picture in the
 * background under that name.
 */
package ru.meltaria.nicyinformer.AppSettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.meltaria.nicyinformer.util.DBHelper;
import ru.meltaria.nicyinformer.util.SaveBitmap;

// stores the message blocks of a site page in the widget's database
public class WriteToBase {

    Context context;
    int widgetID;
    DBHelper dbHelper;

    public WriteToBase(Context context, int widgetID) {
        this.context = context;
        this.widgetID = widgetID;
        // Each WriteToBase opens the database of its own widget, so rows from different widgets
        // never mix.
        dbHelper = new DBHelper(context, widgetID);
    }

    public void toBase(Elements messages, String newMsg, String getOrSend) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Element e : messages) {
            // the correspondent's link is "?p=user&id=<user id>", as the user's own one
            String userId = e.select("a.em_nick").attr("href").substring(11);
            String photo = e.select("img.em_foto").attr("src");
            ContentValues cv = new ContentValues();
            // The site id is the element's id without its first character; DBHelper.dubUpCheck
            // matches against this value.
            cv.put("message_id", e.select("div.em_sys").attr("id").substring(1));
            cv.put("new_msg", newMsg);
            cv.put("user_id", userId);
            cv.put("name", e.select("a.em_nick").text());
            cv.put("get_or_send", getOrSend);
            cv.put("message", e.select("div.em_text").text());
            cv.put("send", e.select("span.em_date").text());
            // The name is the one SaveBitmap.imageFile(userId) builds, so it points at the file
            // the download below writes.
            cv.put("photo", photo.equals("") ? "" : "UserImage_" + userId + ".jpg");
            cv.put("years", e.select("span.em_age").text());
            cv.put("on_site", e.select("span.em_visit").text());
            db.insert("messages", null, cv);
            if (!photo.equals("")) {
                // replace is false, so a correspondent whose photo is already on storage is not
                // downloaded again for each of their messages.
                new SaveBitmap(context, "http://mirplus.info/" + photo,
                        Integer.parseInt(userId), false).execute();
            }
        }
        db.close();
    }
}
