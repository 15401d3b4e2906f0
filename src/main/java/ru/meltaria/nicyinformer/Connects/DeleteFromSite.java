/*
 * Deletes one message on the site in the background, then tells the hosting screen which list
 * position to remove. The constructor reads the widget's saved session cookie, doInBackground
 * posts the delete request with it, and onPostExecute calls back on the UI thread.
 */
package ru.meltaria.nicyinformer.Connects;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.Interface.DeleteMessagesInterface;

public class DeleteFromSite extends AsyncTask<Void, Void, Void> {

    Context context;
    DeleteMessagesInterface dmi;

    DoPreferences doPref;
    Map<String, String> loginCookies = new HashMap<String, String>();
    public int widgetID, messageID, position, tp;

    public DeleteFromSite(Context c, int widgetID, int messageID, int tp, int position) {
        Log.i("nicyinfolog", "DeleteFromSite.class");
    this.context = c;

        this.widgetID = widgetID;
        this.messageID = messageID;
        this.position = position;
        this.tp = tp;
        // The context must implement DeleteMessagesInterface, otherwise this cast throws
        // ClassCastException when the task is constructed.
        dmi = (DeleteMessagesInterface) context;

        doPref = new DoPreferences(context);
        String cookiesvalue_ = doPref.loadData("cookiesvalue_" + widgetID, null);

        // The stored value is sent as the PHPSESSID cookie. It is read once here, so this task
        // never sees a cookie that is refreshed later.
        loginCookies.put("PHPSESSID", cookiesvalue_);
    }

    @Override
    protected Void doInBackground(Void... params) {

        String http_address = "http://mirplus.info/mod/cmc_del.php?id=" +
                messageID +"&tp=" + tp + "&uid=1";
        try {
            Log.d("nicyinfolog", "POST messageID: "+ messageID);
            Jsoup.connect(http_address)
                    .userAgent("Opera/9.80 (Windows NT 6.1; U; Edition Yx; ru) Presto/2.10.229 Version/11.64")
                    .timeout(10000)
                    .referrer("http://mirplus.info/?p=nmail")
                    .cookies(loginCookies)
                    .post();
        } catch (IOException e) {
            // A network failure is only logged, and onPostExecute still runs and passes the
            // position to the callback.
            Log.e("nicyinfolog", "IOException "+e);
        }

        return null;
    }

    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Void res) {
        Log.w("nicyinfolog", "DeleteFromSite.onPostExecute");
        dmi.deleteMessagesCallback(position);

    }
}
