package ru.meltaria.nicyinformer.Connects;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;

public class IsCookiesCorrect extends AsyncTask <Void, Void, Boolean> {

    public IsCookiesCorrect(Context context, int widgetID) {
        this.context = context;
        this.widgetID = widgetID;
        doPref = new DoPreferences(context);

        String cookievalue = doPref.loadData("cookiesvalue_" + this.widgetID, null);
        loginCookies.put("PHPSESSID", cookievalue);
        Log.i("nicyinfolog", "IsCookiesCorrect.class");
    }

    Context context;
    public int widgetID;
    DoPreferences doPref;

    Map<String, String> loginCookies = new HashMap<String, String>();

    @Override
    protected Boolean doInBackground(Void... unused) {

        Log.i("nicyinfolog", "IsCookiesCorrect.doInBackground: ");

        boolean valid = false;

        try {
            Document logonPage;

            logonPage = Jsoup.connect("http://mirplus.info/?p=login")
                    .cookies(loginCookies)
                    .get();

            Element nickElement = logonPage.select("td.bg5").select("a.bbs_grey").first();
            if (nickElement == null) return valid;
            String userNick = nickElement.text();
            Log.i("nicyinfolog", "IsCookiesCorrect. userNick= " + userNick);
            if (!userNick.equals("пользователь: Гость")) valid=true;

        } catch (IOException e) {
        }

        return valid;
    }


    @Override
    protected void onPostExecute(Boolean isCorrect) {
        Log.w("nicyinfolog", "IsCookiesCorrect.onPostExecute " + isCorrect);

    }


}
