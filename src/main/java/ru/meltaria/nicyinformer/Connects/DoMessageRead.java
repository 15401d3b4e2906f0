/*
 * Marks one message as read on the site with a background POST that uses the widget's saved
 * session cookie. Nothing is reported back: the task has no onPostExecute, and failures are only
 * logged.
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

public class DoMessageRead extends AsyncTask<Void, Void, Void> {

    Context context;

    DoPreferences doPref;
    Map<String, String> loginCookies = new HashMap<String, String>();
    public int widgetID, messageID;

    public DoMessageRead(Context c, int widgetID, int messageID) {
        Log.i("nicyinfolog", "DoMessageRead.class");
    this.context = c;

        this.widgetID = widgetID;
        this.messageID = messageID;

        doPref = new DoPreferences(context);
        String cookiesvalue_ = doPref.loadData("cookiesvalue_" + widgetID, null);

        // The cookie is captured at construction, so the request uses whatever value was saved
        // when the task was created.
        loginCookies.put("PHPSESSID", cookiesvalue_);

    }


    @Override
    protected Void doInBackground(Void... params) {

        // tp is fixed at 1 here, whereas DeleteFromSite takes tp from its caller.
        String http_address = "http://mirplus.info/mod/cmc_read.php?id=" +
                messageID + "&tp=1";
        Log.d("nicyinfolog", "POST ****");

        try {
            Jsoup.connect(http_address)
                    .userAgent("Mozilla")
                    .timeout(10000)
                    .cookies(loginCookies)
                    .post();
        } catch (IOException e) {
            Log.e("nicyinfolog", "IOException "+e);
        }

        return null;
    }

}
