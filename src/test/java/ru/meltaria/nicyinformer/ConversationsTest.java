/*
 * Puts two correspondents' messages on the test site and lets a widget update pull them in. It
 * then checks the conversations list, opening a conversation, the list after returning, the sync
 * menu item, and the error toast when the site is down. List and chat rows are read back through
 * their views with the text and background helpers at the end.
 */
package ru.meltaria.nicyinformer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends SiteTest {

    @Test
    public void listsCorrespondentsAndOpensAConversation() throws Exception {
        site.addMessage(2, 1, "Привет, Анна!", "2026-12-15 09:30:00", true);
        site.addMessage(1, 2, "Привет! Как дела?", "2026-12-15 10:02:00", true);
        site.addMessage(3, 1, "Завтра встречаемся?", "2026-12-16 18:45:00", true);
        site.addMessage(2, 1, "Всё хорошо", "2026-12-17 08:15:00", false);
        int widgetID = addWidget();
        updateWidget(widgetID);
        // The wait ends only once the widget's saved unread count reads "1" and the site condition
        // holds.
        until(() -> site.texts(1, 3).size() == 1 && newCount(widgetID).equals("1"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("widgetID", widgetID)).setup();
        ListView list = (ListView) main.get().findViewById(android.R.id.list);
        // Four messages from two correspondents collapse into two rows, one per correspondent.
        assertEquals(2, list.getChildCount());
        // The first row belongs to the correspondent of the newest message, dated 17 December,
        // with its date formatted by Converter.
        assertEquals("Борис", text(list.getChildAt(0), R.id.textNick));
        assertEquals("Всё хорошо", text(list.getChildAt(0), R.id.textMessage));
        assertEquals("17 декабря 2026, 08:15", text(list.getChildAt(0), R.id.textSend));
        // The first row's background differs from the white second row until its conversation has
        // been opened.
        assertEquals(0xFFFFE082, background(list.getChildAt(0)));
        assertEquals(0xFFFFFFFF, background(list.getChildAt(1)));

        // Clicking row 0 must start MessageActivity with that correspondent's user id as a string
        // and with the widget id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("userId"));
        assertEquals(widgetID, open.getIntExtra("widgetID", 0));
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.messageslistListView1);
        assertEquals("Борис", ((TextView) chat.findViewById(R.id.messageslistTextViewName)).getText().toString());
        // The conversation holds the three messages exchanged with user 2, oldest first, and the
        // middle one is shown as sent.
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("Привет, Анна!", text(messages.getChildAt(0), R.id.getMessageItemTextView));
        assertEquals("15 декабря 2026, 10:02", text(messages.getChildAt(1), R.id.messageitemTextViewDate));
        assertEquals("Привет! Как дела?", text(messages.getChildAt(1), R.id.sendMessageItemTextView));
        assertEquals("Всё хорошо", text(messages.getChildAt(2), R.id.getMessageItemTextView));
        until(() -> site.texts(1, 3).isEmpty());

        // Pausing and resuming runs FragmentMessage.onResume, which rereads the database; idling
        // the main looper then applies the list update before the row is checked.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFFFFFF, background(list.getChildAt(0)));
        assertEquals(Collections.emptyList(), site.texts(1, 3));

        // the sync action reloads everything from the site
        site.addMessage(3, 1, "Жду ответа", "2026-12-17 09:00:00", true);
        Menu menu = new RoboMenu(context);
        // onCreatePanelMenu lets the fragments add their items to the fake menu before one is
        // selected.
        main.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        // Waits for the sync's background task to finish and its callback to rebuild the list.
        untilTasksDone();
        assertEquals("Жду ответа", text(list.getChildAt(0), R.id.textMessage));
        // Still two rows: the new message joins an existing conversation.
        assertEquals(2, list.getChildCount());

        // a sync that the site does not answer says so
        site.stop();
        main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
        until(() -> "Сервер не отвечает".equals(ShadowToast.getTextOfLatestToast()));
    }

    String newCount(int widgetID) {
        return new DoPreferences(context)
                .loadData("unread_messages_" + widgetID, "");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row) {
        // The cast needs a plain colour background on the row's layout; getColor returns ARGB, so
        // white is 0xFFFFFFFF.
        return ((ColorDrawable) row.findViewById(R.id.unreaditemsMainRelativeLayout).getBackground()).getColor();
    }
}
