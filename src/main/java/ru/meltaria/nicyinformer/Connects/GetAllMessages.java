/*
 * Downloads a widget's full message history from the site and rebuilds its local database from it,
 * showing a progress dialog meanwhile. Each constructor wipes the widget's database at once and
 * prepares a WriteToBase writer. onPreExecute shows the dialog, and doInBackground fetches four
 * listing pages with the saved session cookie and hands the matched message blocks to the writer.
 * onPostExecute closes the dialog, reports failure and, only for the constructor taking a
 * GetAllMessagesInterface, calls back.
 */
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
import org.jsoup.select.Elements;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.AppSettings.WriteToBase;
import ru.meltaria.nicyinformer.Interface.GetAllMessagesInterface;
import ru.meltaria.nicyinformer.R;
import ru.meltaria.nicyinformer.util.DBHelper;

public class GetAllMessages extends AsyncTask<Void, Void, Void> {

    Context context;
    Map<String, String> loginCookies = new HashMap<String, String>();
    public int widgetID;
    ProgressDialog pd;
    DoPreferences doPref;
    String dialogTitle;
    GetAllMessagesInterface gami;
    boolean needCallBack;
    WriteToBase write;
    DBHelper dbHelper;
    /**
     * Set when a fetch throws, after which onPostExecute shows a toast saying the server is not
     * responding.
     */
    boolean failed;


    public GetAllMessages(Context c, int widgetID) {
        this.context = c;

        this.widgetID = widgetID;
        dialogTitle = this.context.getResources().getString(R.string.load_messages);

        doPref = new DoPreferences(context);
        needCallBack= false;

        dbHelper = new DBHelper(context, widgetID);
        // The database is cleared when the task is built, not when it runs, so it stays empty if
        // execute is never called or the download fails before writing.
        dbHelper.deleteDb(context, widgetID);

        write = new WriteToBase(context, widgetID);
    }

    public GetAllMessages(Context c, GetAllMessagesInterface gami, int widgetID) {
        this.context = c;

        this.widgetID = widgetID;
        this.gami =gami;
        dialogTitle = this.context.getResources().getString(R.string.sync_dialog_title);

        doPref = new DoPreferences(context);
        needCallBack = true;

        dbHelper = new DBHelper(context, widgetID);
        dbHelper.deleteDb(context, widgetID);

        write = new WriteToBase(context, widgetID);
    }

    protected void onPreExecute() {
        LoadDialog(dialogTitle);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The cookie is read here on the background thread, so it reflects any value saved after
        // construction.
        String cookiesvalue_ = doPref.loadData("cookiesvalue_" + widgetID, null);
        loginCookies.put("PHPSESSID", cookiesvalue_);

        Log.w("nicyinfolog", "GetAllMessages.doInBackground: ");
        Document doc;
        Elements msg;
        String empty = "0";
        try {
            Log.w("nicyinfolog", "GetAllMessages. cookies: "+loginCookies.keySet());

//******************************************** GET ********************************************

            doc = Jsoup.connect("http://mirplus.info/mod/cmc_view.php?dls=2&tp=1&lm=").cookies(loginCookies).get();
            // Only the first received page drops blocks that also carry the sel_yell class, and
            // the later pages keep every em_blok block.
            msg = doc.select("div.em_blok.clear").not("div.sel_yell");
            // The "get" and "send" labels tell the writer which listing the blocks came from,
            // matching tp=1 and tp=2 in the request URLs.
            write.toBase(msg, empty, "get");
//----------------------------------------------------------------------------------------------------
            doc = Jsoup.connect("http://mirplus.info/mod/cmc_view.php?dls=2&tp=1&lm=30").cookies(loginCookies).get();
            msg = doc.select("div.em_blok.clear");
            write.toBase(msg, empty, "get");
//******************************************** SEND ********************************************

            doc = Jsoup.connect("http://mirplus.info/mod/cmc_view.php?dls=2&tp=2&lm=").cookies(loginCookies).get();
            msg = doc.select("div.em_blok.clear");
            write.toBase(msg, empty, "send");
//----------------------------------------------------------------------------------------------------
            doc = Jsoup.connect("http://mirplus.info/mod/cmc_view.php?dls=2&tp=2&lm=30").cookies(loginCookies).get();
            msg = doc.select("div.em_blok.clear");
            write.toBase(msg, empty, "send");
//----------------------------------------------------------------------------------------------------

        } catch (IOException e) {
            // An IOException skips the remaining pages, and blocks that earlier calls already
            // wrote stay in the database.
            Log.e("nicyinfolog", "GetAllMessages Exeption: "+e);
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.w("nicyinfolog", "GetAllMessages.onPostExecute");
        // pd is created in onPreExecute through LoadDialog, so it exists by the time this runs.
        if (pd.isShowing()) pd.dismiss();
        if (failed) Toast.makeText(context, "Сервер не отвечает", Toast.LENGTH_SHORT).show();
        if (needCallBack) gami.getAllMessagesCallback();

    }
    // метод для загрузки диалога
    public void LoadDialog(String title) {
        pd = new ProgressDialog(context);
        pd.setTitle(title);
        pd.setMessage(context.getResources().getString(R.string.wait));
        pd.show();
    }

}
