package ru.meltaria.nicyinformer.Connects;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;

public class GetUnreadMessages extends AsyncTask <Void, Void, Elements>{

    public GetUnreadMessages(Context context, int widgetID){
        this.context = context;
        this.widgetID = widgetID;
        doPref = new DoPreferences(context);
    }

    Context context;
    public int widgetID;
    DoPreferences doPref;

    Map<String, String> loginCookies = new HashMap<String, String>();

    @Override
    protected void onPreExecute() {

    }




    @Override
    protected Elements doInBackground(Void... unused) {

        String cookievalue = doPref.loadData("cookiesvalue_" + widgetID, null);
        loginCookies.put("PHPSESSID", cookievalue);

        Log.w("nicyinfolog", "GetUnreadMessages.doInBackground: ");

        Elements messages = null;

        try {

                Log.w("nicyinfolog", "GetUnreadMessages. cookies: " + loginCookies.keySet());

                String url = "http://mirplus.info/mod/cmc_view.php?dls=2&tp=3&lm=";

                Document document = Jsoup.connect(url)
                        .cookies(loginCookies)
                        .get();

                Log.w("nicyinfolog", "GetUnreadMessages. doc: " + document.text());

                messages = document.select("div.em_blok.clear.sel_yell");

        } catch (IOException e) {
            Log.e("nicyinfolog", "GetUnreadMessages Exeption: " + e);
        }

        return messages;
    }
}
