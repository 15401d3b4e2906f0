/*
 * Runs the config screen, the pattern lock screens and the widget against SiteTest's test site
 * under Robolectric. One test signs in and finishes configuration, checking what is saved along
 * the way: the photo file, a message in the widget's database, the widget's name and the
 * remembered login. Another checks the error toast when the site stops answering or returns a page
 * without the expected data. The last draws a pattern to set the pin code and then confirms it.
 */
package ru.meltaria.nicyinformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.AppSettings.MyPatternActivity;
import ru.meltaria.nicyinformer.util.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest extends SiteTest {

    @Test
    public void signsInWithTheRightPasswordOnly() throws Exception {
        // One message on the site gives the sign-in something to store; its site id is expected to
        // be 1001 further down.
        site.addMessage(2, 1, "Привет", "2026-12-15 09:30:00", true);
        // The widget is created through the shadow manager, so the finished config can draw it and
        // getViewFor can read it back.
        int widgetID = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(WidgetProvider.class, R.layout.widget);
        ConfigActivity config = configScreen(widgetID);
        View ok = config.findViewById(R.id.configButtonOk);

        // A wrong password must show the error text and keep OK disabled.
        connect(config, "anna", "wrong");
        until(() -> config.findViewById(R.id.txtError).getVisibility() == View.VISIBLE);
        assertFalse(ok.isEnabled());

        connect(config, "anna", "anna1");
        // Only a successful sign-in enables OK; the test waits on the condition because the
        // sign-in runs in background tasks.
        until(() -> ok.isEnabled());
        assertEquals(View.GONE, config.findViewById(R.id.txtError).getVisibility());
        assertEquals("Анна", ((TextView) config.findViewById(R.id.configTextViewNick)).getText().toString());
        assertEquals("Москва", ((TextView) config.findViewById(R.id.configTextViewCity)).getText().toString());
        ImageView photo = (ImageView) config.findViewById(R.id.configImageViewPhoto);
        until(() -> photo.getDrawable() instanceof BitmapDrawable);
        // All background tasks must finish before the photo file is checked, because a task writes
        // the image.
        untilTasksDone();
        // The account photo is saved under the widget id, which is where
        // WidgetProvider.updateWidget reads it.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "nicy_saved_images/UserImage_" + widgetID + ".jpg").exists());
        // Sign-in also stores the site's messages: the one added above is found by its site id.
        assertTrue(new DBHelper(context, widgetID).dubUpCheck("1001"));

        config.findViewById(R.id.configCheckBox1).performClick();
        ok.performClick();
        // OK closes the screen with RESULT_OK and opens the pattern screen next.
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(MyPatternActivity.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetID);
        assertEquals("Анна", ((TextView) widget.findViewById(R.id.widgetName)).getText().toString());

        // "remember" was checked: the next config screen of this widget is filled in
        EditText login = (EditText) configScreen(widgetID).findViewById(R.id.etLogin);
        assertEquals("anna", login.getText().toString());
    }

    @Test
    public void saysWhenTheSiteDoesNotAnswer() throws Exception {
        site.addMessage(2, 1, "Привет", "2026-12-15 09:30:00", true);
        // Widget id 3 is used without creating a widget; only its preferences and database are
        // checked.
        ConfigActivity config = configScreen(3);
        signInAsAnna(config);
        // With the site stopped after a good sign-in, the next connect fails at the network.
        site.stop();
        connect(config, "anna", "anna1");
        until(() -> "Сервер не отвечает".equals(ShadowToast.getTextOfLatestToast()));

        // the site is gone once the sign-in got through: what was saved stays
        ShadowToast.reset();
        // Calling cookiesCallback directly acts as if sign-in had just returned one cookie, to
        // reach the steps that follow it while the site is down.
        config.cookiesCallback(1);
        until(() -> "Сервер не отвечает".equals(ShadowToast.getTextOfLatestToast()));
        untilTasksDone();
        // The name and message saved by the earlier sign-in survive the failed steps.
        assertEquals("Анна", new DoPreferences(context).loadData("user_name_3", ""));
        assertTrue(new DBHelper(context, 3).dubUpCheck("1001"));

        // the site answers with a page that has no nick on it, as when it is under maintenance
        HttpServer maintenance = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same page, sent with its exact byte length as the content length.
        maintenance.createContext("/", exchange -> {
            byte[] page = "<html><body>Технические работы</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        maintenance.start();
        // Points the HTTP proxy port at this server, so requests the app sends through the proxy
        // receive this page.
        System.setProperty("http.proxyPort", String.valueOf(maintenance.getAddress().getPort()));
        ShadowToast.reset();
        connect(config, "anna", "anna1");
        // A page without the user's data is reported the same way as a site that does not answer.
        until(() -> "Сервер не отвечает".equals(ShadowToast.getTextOfLatestToast()));
        maintenance.stop(0);
    }

    @Test
    public void drawnPatternIsSavedAsThePinCode() throws Exception {
        MyPatternActivity lock = Robolectric.buildActivity(MyPatternActivity.class).setup().get();
        View pattern = lock.findViewById(R.id.pl_pattern);
        draw(pattern);
        // The pattern is drawn twice, once to enter it and once to repeat it, and the right button
        // is pressed after each drawing.
        lock.findViewById(R.id.pl_right_button).performClick();
        draw(pattern);
        lock.findViewById(R.id.pl_right_button).performClick();
        assertTrue(lock.isFinishing());
        // the top row and the middle: the Base64 SHA-1 of the cells 0, 1, 2, 4
        assertEquals("bjapv6z2xGN9ZAQrEct4v92vi/M=",
                new DoPreferences(context).loadData("pin_code_", ""));

        // the confirm screen takes the saved pattern
        ActivityController<MyPatternActivity.SampleConfirmPatternActivity> confirm =
                Robolectric.buildActivity(MyPatternActivity.SampleConfirmPatternActivity.class);
        // The theme is set before setup, because setup runs onCreate, which inflates the views
        // with it.
        confirm.get().setTheme(R.style.PatternTheme);
        draw(confirm.setup().get().findViewById(R.id.pl_pattern));
        // Drawing the same pattern on the confirm screen ends it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm.get()).getResultCode());
    }

    // a finger over the top row, then down to the centre
    static void draw(View pattern) {
        // w and h are the size of one cell of the 3 x 3 grid.
        float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
        // Points are given in cell units, each at a cell centre: on a 300 x 300 view they land at
        // (50, 50), (150, 50), (250, 50) and (150, 150).
        float[][] points = {{0.5f, 0.5f}, {1.5f, 0.5f}, {2.5f, 0.5f}, {1.5f, 1.5f}};
        long t = 0;
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events are 50 ms apart, a down first and moves after it, in the order a real finger
            // produces them.
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, t += 50, action, points[i][0] * w, points[i][1] * h, 0));
        }
        // The up is sent at the centre cell, where the last move ended.
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, t + 50, MotionEvent.ACTION_UP, 1.5f * w, 1.5f * h, 0));
    }
}
