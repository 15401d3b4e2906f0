package ru.meltaria.nicyinformer.Connects;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.Interface.GetCookiesInterface;
import ru.meltaria.nicyinformer.R;

public class GetCookies extends AsyncTask <Void, Void, String> {

    public GetCookies(Context context, int widgetID, String login, String password) {
        this.context = context;
        this.widgetID = widgetID;
        this.login = login;
        this.password = password;
        this.needCallback = true;
        this.gci = (GetCookiesInterface) context;
        doPref = new DoPreferences(context);
    }

    public GetCookies(Context context, int widgetID, String login, String password, boolean needCallback) {
        this.context = context;
        this.widgetID = widgetID;
        this.login = login;
        this.password = password;
        this.needCallback = needCallback;

        Log.w("nicyinfolog", "login: " + login);

        doPref = new DoPreferences(context);
    }

    Context context;
    public int widgetID;
    DoPreferences doPref;

    GetCookiesInterface gci;
    String login;
    String password;

    Map<String, String> loginCookies = new HashMap<String, String>();

    ProgressDialog pd;

    @Override
    protected void onPreExecute(){

        if (needCallback) {
            String load = context.getResources().getString(R.string.check_user);
            LoadDialog(load);
        }

        Log.d("nicyinfolog", "GetCookies.class");
    }

    String userNick;
    Boolean needCallback;

    @Override
    protected String doInBackground(Void... unused) {

        Log.i("nicyinfolog", "GetCookies.class doInBackground");

        try {
            Connection.Response response;
            Document logonPage;

            response = Jsoup.connect("http://mirplus.info/?p=login")
                    .data("log", login)
                    .data("pas", password)
                    .userAgent("Mozilla")
                    .timeout(10000)
                    .method(Connection.Method.POST)
                    .execute();

            Log.i("nicyinfolog", "GetCookies.class statusCode: " + response.statusCode());

            loginCookies = response.cookies();

            Log.d("nicyinfolog", "GetCookies.class cookie " + loginCookies.keySet());

            logonPage = Jsoup.connect("http://mirplus.info/?p=login")
                    .cookies(loginCookies)
                    .get();

            Element nickElement = logonPage.select("td.bg5").select("a.bbs_grey").first();
            if (nickElement == null) return "error";
            userNick = nickElement.text();

            if (!userNick.equals("пользователь: Гость")) {
                doPref.saveData("user_login_" + widgetID, login);
                doPref.saveData("user_password_" + widgetID, password);

                doPref.saveData("cookiesvalue_" + widgetID, loginCookies.get("PHPSESSID"));
            }


        } catch (IOException e) {
            e.printStackTrace();
            Log.e("nicyinfolog", "GetCookies. Exception: " + e);
            return "error";
        }
        Log.d("nicyinfolog", "GetCookies.class return");
        return loginCookies.get("PHPSESSID");
    }


    @Override
    protected void onPostExecute(String status) {
        Log.i("nicyinfolog", "GetCookies. onPostExecute");

        if (needCallback && pd.isShowing()) pd.dismiss();

        if (!status.equals("error"))
        // the site shows the guest label when the login failed
        if (userNick.equals("пользователь: Гость")) {
                if (needCallback) {    //если не с виджета
                    gci.cookiesCallback(0);
                }
        } else {

            if (needCallback) {				//если не с виджета
                gci.cookiesCallback(1);
            } else {
                Log.w("nicyinfolog", "GetCookies. sendIntent ***");
            }

        } else Toast.makeText(context, "Сервер не отвечает", Toast.LENGTH_SHORT).show();
    }

    public void LoadDialog(String load) {
        pd = new ProgressDialog(context);
        String wait = context.getResources().getString(R.string.wait);
        pd.setTitle(load);
        pd.setMessage(wait);
        pd.show();
    }


}
