/*
 * Checks the widget provider against the in-memory site. An update broadcast puts user 1's unread
 * count on the widget, posts notifications and flags rows in the widget's database. A delete
 * broadcast clears the widget's saved login and removes that database file. newMessages reads the
 * flag count straight from the SQLite database that DBHelper opens for the widget.
 */
package ru.meltaria.nicyinformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.util.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest extends SiteTest {

    @Test
    public void updateCountsUnreadMessagesAndNotifiesEachOnce() throws Exception {
        int widgetID = addWidget();
        // Two unread messages, from users 2 and 3 to user 1, arrive only after sign-in, so the
        // update is what finds them.
        site.addMessage(2, 1, "Ты дома?", "2026-12-17 08:15:00", false);
        site.addMessage(3, 1, "Позвони мне", "2026-12-17 08:20:00", false);
        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // A second update must leave the count at 2, the notifications at 2 and the flagged rows
        // at 2, so messages already seen are neither added nor notified again.
        for (int update = 0; update < 2; update++) {
            updateWidget(widgetID);
            until(() -> "2".equals(((TextView) shadowOf(AppWidgetManager.getInstance(context))
                    .getViewFor(widgetID).findViewById(R.id.widgetCount)).getText().toString()));
            assertEquals(2, shadowOf(nm).getAllNotifications().size());
            assertEquals(2, newMessages(widgetID));
        }
        // Both the first notification's tap and a click on the widget's view must open
        // MainActivity carrying this widget's id.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(widgetID, tap.getIntExtra("widgetID", 0));
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetID).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(widgetID, open.getIntExtra("widgetID", 0));
    }

    @Test
    public void removingTheWidgetClearsItsData() throws Exception {
        int widgetID = addWidget();
        assertTrue(context.getDatabasePath("messages_" + widgetID + ".db").exists());
        // Deletion comes as a broadcast with the single id extra, unlike updateWidget, which sends
        // an id array.
        new WidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID));
        assertEquals("", new DoPreferences(context).loadData("user_login_" + widgetID, ""));
        assertFalse(context.getDatabasePath("messages_" + widgetID + ".db").exists());
    }

    /**
     * Counts rows whose new_msg is the text '1'; the cursor and database are closed before
     * returning.
     */
    int newMessages(int widgetID) {
        SQLiteDatabase db = new DBHelper(context, widgetID).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM messages WHERE new_msg = '1'", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }
}
