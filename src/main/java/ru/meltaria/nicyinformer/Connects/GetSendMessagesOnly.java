package ru.meltaria.nicyinformer.Connects;

import android.app.ProgressDialog;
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
import ru.meltaria.nicyinformer.Interface.GetSendMessagesInterface;
import ru.meltaria.nicyinformer.R;

public class GetSendMessagesOnly extends AsyncTask<Void, Void, Void>{

    public GetSendMessagesOnly(Context context, int widgetID){
        this.context = context;
        this.widgetID = widgetID;
        this.gsmi = (GetSendMessagesInterface) context;
        doPref = new DoPreferences(context);
        write = new WriteToBase(this.context, this.widgetID);
    }

    Context context;
    public int widgetID;
    DoPreferences doPref;
    WriteToBase write;

    GetSendMessagesInterface gsmi;

    Map<String, String> loginCookies = new HashMap<String, String>();

    ProgressDialog pd;

    @Override
    protected void onPreExecute() {
        String cookievalue = doPref.loadData("cookiesvalue_" + widgetID, null);
        loginCookies.put("PHPSESSID", cookievalue);

        Log.w("nicyinfolog", "GetSendMessages.doInBackground: ");

    }


    @Override
    protected Void doInBackground(Void... unused) {

        try {

            Log.w("nicyinfolog", "GetSendMessages. cookies: " + loginCookies.keySet());

            String url = "http://mirplus.info/mod/cmc_view.php?dls=2&tp=2&lm=";

            Document document = Jsoup.connect(url)
                    .cookies(loginCookies)
                    .get();

            Element message = document.select("div.em_blok.clear").first();

            write.toBase(new Elements(message), "0", "send");

        } catch (IOException e) {
            Log.e("nicyinfolog", "GetAllMessages Exeption: " + e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        gsmi.sendMessagesCallback(1);
    }

    public void LoadDialog(String load) {
        pd = new ProgressDialog(context);
        String wait = context.getResources().getString(R.string.wait);
        pd.setTitle(load);
        pd.setMessage(wait);
        pd.show();
    }
}
