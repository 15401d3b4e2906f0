package ru.meltaria.nicyinformer.Connects;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.Interface.GetUserDataInterface;
import ru.meltaria.nicyinformer.R;
import ru.meltaria.nicyinformer.util.SaveBitmap;

public class GetUserInfo extends AsyncTask<Void, Void, Void> {

    public GetUserInfo(Context context, int widgetID) {
        this.context = context;
        this.gudi = (GetUserDataInterface) context;
        this.widgetID = widgetID;
        doPref = new DoPreferences(context);
    }

    Context context;
    public int widgetID;
    DoPreferences doPref;

    GetUserDataInterface gudi;

    Map<String, String> loginCookies = new HashMap<String, String>();

    ProgressDialog pd;

    @Override
    protected void onPreExecute() {
        String load = context.getResources().getString(R.string.getting_data);

        LoadDialog(load);

        String cookievalue = doPref.loadData("cookiesvalue_" + widgetID, null);
        loginCookies.put("PHPSESSID", cookievalue);
        Log.w("nicyinfolog", "loginCookies: " + loginCookies.keySet());

    }

    String userName, userCity, userId, userLink;
    public String userPhotoLink;

    @Override
    protected Void doInBackground(Void... unused) {

        try {

            //GET USER NAME
            Document logonPage = Jsoup.connect("http://mirplus.info/?p=login")
                    .cookies(loginCookies)
                    .get();

            Element nameElement = logonPage.select("td.bg5").select("a.bbs_grey").first();
            if (nameElement == null) return null;
            userName = nameElement.text();

            userLink = logonPage.select("div.nav4").eq(7).select("a[href]").first().attr("href");
            userId = userLink.substring(11);

            Document userPage = Jsoup.connect("http://mirplus.info/" + userLink)
                    .cookies(loginCookies)
                    .get();

            Element userPhotoElement = userPage.select("table.p4").select("img.con1").first();
            userCity = userPage.select("table.p4").select("tbody").eq(1).select("td").eq(3).first().text();
            if(userPhotoElement != null)
                userPhotoLink = "http://mirplus.info/" + userPhotoElement.attr("src");
            else userPhotoLink = "";

            Log.d("nicyinfolog", "userName " + userName);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("nicyinfolog", "Exception: " + e);
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void v) {
        if (pd.isShowing()) pd.dismiss();
        // the photo link is set last: without it the user's pages did not arrive
        if (userPhotoLink == null) {
            Toast.makeText(context, "Сервер не отвечает", Toast.LENGTH_SHORT).show();
            return;
        }
        doPref.saveData("user_name_" + widgetID, userName);
        doPref.saveData("user_link_" + widgetID, userLink);
        doPref.saveData("user_id_" + widgetID, userId);
        doPref.saveData("user_photo_link_" + widgetID, userPhotoLink);
        doPref.saveData("user_city_" + widgetID, userCity);

        //write bitmap to storage
        if(!userPhotoLink.equals("")) {
            SaveBitmap saveBitmap = new SaveBitmap(context, userPhotoLink, widgetID, true);
            saveBitmap.execute();
        }

        GetAllMessages getAllMessages = new GetAllMessages(context, widgetID);
        getAllMessages.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        gudi.userDataCallback(userName, userCity);
    }

    public void LoadDialog(String load) {
        pd = new ProgressDialog(context);
        String wait = context.getResources().getString(R.string.wait);
        pd.setTitle(load);
        pd.setMessage(wait);
        pd.show();
    }

}
