package ru.meltaria.nicyinformer.Connects;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.Interface.GetSendMessagesInterface;

public class Send extends AsyncTask <Void, Void, Integer>{

    public Send(Context context, int widgetID, String link, String from, String to, String message) {
        this.context = context;
        this.widgetID = widgetID;

        this.link = link;
        this.from = from;
        this.to = to;
        this.message = message;

        this.gsmi = (GetSendMessagesInterface) context;
        doPref = new DoPreferences(context);

        String cookievalue = doPref.loadData("cookiesvalue_" + widgetID, null);
        loginCookies.put("PHPSESSID", cookievalue);
    }

    Context context;
    public int widgetID;
    DoPreferences doPref;
    Map<String, String> loginCookies = new HashMap<String, String>();

    GetSendMessagesInterface gsmi;

    String link, from, to, message;

    Connection.Response resp;
    int res = 0;

    @Override
    protected Integer doInBackground(Void... unused) {
        Log.w("nicyinfolog", "SEND: doInBackground");

        try {

            Log.d("nicyinfolog", "POST ****");

            Connection connection = Jsoup.connect(link + "fr=" + from + "&to=" + to + "&mes=" + URLEncoder.encode(message, "UTF-8"));
            connection.userAgent("Mozilla");
            connection.timeout(10000);
            connection.cookies(loginCookies);

            resp = connection.execute();
            res = resp.statusCode();

        } catch (IOException e) {
        }
        return res;
    }

    protected void onPostExecute(Integer status){

        Log.w("nicyinfolog", "SEND: onPostExecute: statusCode: " + status);
        if(status == 200) {
            GetSendMessagesOnly getSendMessages = new GetSendMessagesOnly(context, widgetID);
            getSendMessages.execute();
        }

        else {
            gsmi.sendMessagesCallback(0);
        }
    }

}
