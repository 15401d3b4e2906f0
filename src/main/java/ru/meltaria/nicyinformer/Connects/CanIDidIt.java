/*
 * Decides whether the widget can reach the site. getRequest returns 300 with no network, 200 once
 * the stored session cookie checks as valid, and 100 on failure. It blocks on IsCookiesCorrect
 * and, when that check fails, on GetCookies with the saved login and password, then retries in a
 * loop.
 */
package ru.meltaria.nicyinformer.Connects;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;

public class CanIDidIt {

    Context context;
    DoPreferences doPref;
    int trying = 0;
    String cookiesValue;
    int widgetId;
    boolean correct, chInternet;

    public CanIDidIt(Context c, int widgetId){
        Log.i("nicyinfolog", "CanIDidIt.class");
        this.context = c;
        this.widgetId =widgetId;

        doPref = new DoPreferences(context);
    }

    /**
     * Blocks the calling thread on each task's get(). Trace: the check fails, the refresh
     * succeeds, trying becomes 1 and the loop repeats. After the fourth successful refresh trying
     * is 4, so the loop exits without rechecking and the result stays 100.
     */
    public int getRequest() {
        int request = 100;
        chInternet = new CheckInternet().isNetworkAvailable(context);
        if (chInternet) {
            Log.d("nicyinfolog", "CanIDidIt: check internet");

            try {
                Log.d("nicyinfolog", "CanIDidIt: check cookies");
                do {
                    // Runs on the serial executor, so this check queues behind any other AsyncTask
                    // that uses it.
                    correct = new IsCookiesCorrect(context, widgetId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
                    if (correct) {
                        request = 200;
                        break;
                    } else {
                        Log.d("nicyinfolog", "CanIDidIt: cookies not correct");
                        GetCookies getCookies = new GetCookies(context, widgetId,
                                doPref.loadData("user_login_"+widgetId, ""),
                                doPref.loadData("user_password_"+widgetId, ""), false);
                        cookiesValue = getCookies.execute().get();

                        Log.d("nicyinfolog", "CanIDidIt: cookiesValue received");

                        // An "error" result from the cookie fetch stops the retries at once.
                        if (cookiesValue.equals("error")) {
                            request = 100;
                            break;
                        } else {
                            trying++;
                            Log.w("nicyinfolog", "trying: "+trying);
                        }
                    }
                } while (!correct && trying <= 3);

            } catch (ExecutionException e) {
                Log.e("nicyinfolog", "ExecutionException " + e);
                request = 100;
            } catch (InterruptedException e) {
                Log.e("nicyinfolog", "InterruptedException " + e);
                request = 100;

            }
        }    else  { request = 300;
            Log.w("nicyinfolog", "CanIDidIt: no internet"); }

        return request;
    }
}
