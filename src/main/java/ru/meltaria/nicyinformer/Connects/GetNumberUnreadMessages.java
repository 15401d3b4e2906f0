package ru.meltaria.nicyinformer.Connects;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.AppSettings.WriteToBase;
import ru.meltaria.nicyinformer.WidgetProvider;
import ru.meltaria.nicyinformer.util.DBHelper;
import ru.meltaria.nicyinformer.util.Notify;

public class GetNumberUnreadMessages extends AsyncTask<Void, Void, Integer> {

    public GetNumberUnreadMessages(Context context, int widgetID) {
        this.context = context;
        this.widgetID = widgetID;
        doPref = new DoPreferences(context);
        write = new WriteToBase(this.context, this.widgetID);
    }

    Context context;
    public int widgetID;
    DoPreferences doPref;
    WriteToBase write;

    Map<String, String> loginCookies = new HashMap<String, String>();

    public int unreadMessages = 0;

    @Override
    protected void onPreExecute() {
        String cookievalue = doPref.loadData("cookiesvalue_" + widgetID, null);
        loginCookies.put("PHPSESSID", cookievalue);

    }


    @Override
    protected Integer doInBackground(Void... unused) {
        Log.w("nicyinfolog", "GetNumberUnreadMessages.doInBackground: ");

        try {

            String url = "http://mirplus.info/mod/cmc_view.php?dls=2&tp=3&lm=";
            Document document = Jsoup.connect(url)
                    .cookies(loginCookies)
                    .get();

            Elements messages = document.select("div.em_blok.clear.sel_yell");

            for (Element e : messages) {

                unreadMessages++;

                //GET ID OF SINGLE MESSAGE
                String messageId = e.select("div.em_sys").attr("id").substring(1);

                //check for duplications
                DBHelper dbHelper = new DBHelper(context, widgetID);
                boolean dubUp = dbHelper.dubUpCheck(messageId);

                if (!dubUp) {
                    write.toBase(new Elements(e), "1", "get");
                    new Notify(context, widgetID, 1);
                }
                Log.w("nicyinfolog", "for(...) unreadMessages= " + unreadMessages);
            }
        } catch(IOException e) {
            Log.e("nicyinfolog", "GetNumberUnreadMessages Exeption: " + e);
        }

        return unreadMessages;
    }

    @Override
    protected void onPostExecute(Integer v) {
        Log.w("nicyinfolog", "GetNumberUnreadMessages.onPostExecute v= " + v);
        doPref.saveData("unread_messages_" + widgetID, String.valueOf(v));
        WidgetProvider.updateWidget(context, AppWidgetManager.getInstance(context), widgetID);
    }
}
