package ru.meltaria.nicyinformer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import site.SiteStandIn;

// starts the site stand-in and points the app at it; signs in as a user does
public abstract class SiteTest {

    protected SiteStandIn site;
    protected Context context;

    @Before
    public void startSite() throws IOException {
        context = RuntimeEnvironment.getApplication();
        site = new SiteStandIn(0);
        site.addUser(1, "anna", "anna1", "Анна", "Москва", "25 лет", true);
        site.addUser(2, "boris", "boris2", "Борис", "Казань", "31 год", true);
        site.addUser(3, "vera", "vera3", "Вера", "Тверь", "28 лет", false);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
    }

    @After
    public void stopSite() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        site.stop();
    }

    // runs the main looper until the condition holds, while the app's tasks run in the background
    protected static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    // the last progress dialog a task showed is gone: that task is done
    protected static void untilTasksDone() throws Exception {
        until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
    }

    protected static ConfigActivity configScreen(int widgetID) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
    }

    protected static void connect(ConfigActivity config, String login, String password) {
        EditText etLogin = (EditText) config.findViewById(R.id.etLogin);
        // the field typed into has the focus; Robolectric's activity keeps it apart
        etLogin.requestFocus();
        shadowOf(config).setCurrentFocus(etLogin);
        etLogin.setText(login);
        ((EditText) config.findViewById(R.id.etPassword)).setText(password);
        config.findViewById(R.id.configButtonConnect).performClick();
    }

    // adds the widget as a home screen does and signs in as anna on its config screen
    protected int addWidget() throws Exception {
        int widgetID = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(WidgetProvider.class, R.layout.widget);
        ConfigActivity config = configScreen(widgetID);
        signInAsAnna(config);
        config.findViewById(R.id.configButtonOk).performClick();
        return widgetID;
    }

    // signs in as anna and waits until the config screen and its tasks are done
    protected static void signInAsAnna(ConfigActivity config) throws Exception {
        connect(config, "anna", "anna1");
        until(() -> config.findViewById(R.id.configButtonOk).isEnabled());
        untilTasksDone();
    }

    // the host's periodic update of the widget
    protected void updateWidget(int widgetID) {
        new WidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetID}));
    }
}
