/*
 * Wraps the app's private "widget_pref" SharedPreferences file, which holds string settings.
 * saveData and loadData read and write single keys, while clearData removes every setting stored
 * for one widget and deletes that widget's cached user photo from external storage.
 */
package ru.meltaria.nicyinformer.AppSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DoPreferences {

    SharedPreferences sp;
    SharedPreferences.Editor edit;
    Context context;

    public DoPreferences(Context c) {
        this.context = c;
        sp = this.context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        edit = sp.edit();
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns, and each call
     * commits alone.
     */
    public void saveData(String name, String value) {
        edit.putString(name, value);
        edit.commit();
    }

    /**
     * Returns val when the key is absent, so each caller picks its own default, such as null or an
     * empty string.
     */
    public String loadData(String name, String val) {
        return sp.getString(name, val);
    }

    public void clearData(int widgetID) {
        SharedPreferences sp = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();

        e.remove("user_login_" + widgetID);
        e.remove("user_password_" + widgetID);
        e.remove("user_name_" + widgetID);
        e.remove("user_link_" + widgetID);
        e.remove("user_photo_link_" + widgetID);
        e.remove("cookiesvalue_" + widgetID);
        e.remove("user_city_" + widgetID);
        e.remove("remember_" + widgetID);
        e.remove("valid_widget_" + widgetID);
        e.remove("unread_messages_" + widgetID);
        // This key has no widget suffix, so clearing any widget also removes the single stored
        // unlock pattern hash.
        e.remove("pin_code_");
        e.remove("user_id_" + widgetID);
        e.remove("understand_1_" + widgetID);
        e.remove("understand_2_" + widgetID);

        e.commit();

        String sdir = Environment.getExternalStorageDirectory().toString();
        String user_image_name = sdir + "/nicy_saved_images" + "/" + "UserImage_" + widgetID + ".jpg";

        //определяем файл
        File file = new File(user_image_name);
        //удаляем
        file.delete();
        Log.w("nicyinfolog", "FileDelete path: " + sdir + "/nicy_saved_images" + "/" + "UserImage_" + widgetID + ".jpg");
    }
}
