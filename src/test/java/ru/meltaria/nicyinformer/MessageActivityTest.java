/*
 * Drives MessageActivity under Robolectric against the in-memory site that SiteTest starts, for a
 * widget signed in as user 1 (through addWidget) chatting with user 2. One test sends texts
 * through the field and send button and checks the toasts, the list size and what the site stored,
 * including after sessions expire, for a blank text and with no network. The other swipes rows to
 * mark them, checks the delete hint and back handling, then deletes through the floating button.
 * The helpers build the activity from an intent and fake typing and swipes, while until polls the
 * main looper as background requests finish.
 */
package ru.meltaria.nicyinformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ru.meltaria.nicyinformer.AppSettings.Constants;
import ru.meltaria.nicyinformer.AppSettings.DoPreferences;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends SiteTest {

    @Test
    public void sendsAMessageOrSaysWhyNot() throws Exception {
        // One read message from user 2 to user 1 is on the site before the activity opens, so the
        // list starts with one row.
        site.addMessage(2, 1, "Привет", "2026-12-15 09:30:00", true);
        MessageActivity chat = chatWithBoris(addWidget());
        ListView list = (ListView) chat.findViewById(R.id.messageslistListView1);

        // The sending toast is expected at once, with no looper run, but the sent toast only after
        // the request, hence until. Then the list grows from 1 to 2 rows, the field is empty, and
        // site.texts(2, 1), user 2's inbox newest first, starts with the new text.
        send(chat, "Как дела?");
        assertEquals("Отправка сообщения", ShadowToast.getTextOfLatestToast());
        until(() -> "Сообщение отправлено".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.messageslistEditText1)).getText().toString());
        assertEquals("Как дела?", site.texts(2, 1).get(0));

        // the session ran out: the saved login signs in again and the message goes
        site.expireSessions();
        send(chat, "Ты здесь?");
        until(() -> "Сообщение отправлено".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ты здесь?", site.texts(2, 1).get(0));

        // the site refuses a blank message
        send(chat, " ");
        // A blank text gets the try-later toast, and the list keeps its 3 rows: the first message
        // plus the two sent ones.
        until(() -> "Попробуйте позже".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getCount());

        // With no active network the check-connection toast is expected straight after the click,
        // with no until.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        send(chat, "Алло");
        assertEquals("Проверьте подключение к интернету", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesTheMarkedMessagesOnly() throws Exception {
        // Odd i gives a message from user 2 to user 1 and even i one from user 1 to user 2, with
        // texts m1 to m4 in order: i = 1 gives m1 from 2 to 1, and i = 2 gives m2 from 1 to 2.
        for (int i = 1; i <= 4; i++) {
            site.addMessage(i % 2 == 1 ? 2 : 1, i % 2 == 1 ? 1 : 2, "m" + i, "2026-12-1" + i + " 10:00:00", true);
        }
        int widgetID = addWidget();
        MessageActivity chat = chatWithBoris(widgetID);
        ListView list = (ListView) chat.findViewById(R.id.messageslistListView1);
        View fab = chat.findViewById(R.id.buttonFloat);

        // The hint hides on its first touch, and an activity built afresh for the same widget
        // still shows it gone, so the dismissal outlives the activity.
        View hint = chat.findViewById(R.id.fragmentmessagesLayoutInfoDelete);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.GONE, chatWithBoris(widgetID).findViewById(R.id.fragmentmessagesLayoutInfoDelete).getVisibility());

        // Back with one marked row clears the marks, leaving Constants.arrayForDelete empty, and
        // does not finish the activity.
        swipe(list, 1);
        chat.onBackPressed();
        assertTrue(Constants.arrayForDelete.isEmpty());
        assertFalse(chat.isFinishing());

        // Marking rows 0, 2 and 3 shows the floating button and dims a marked row to alpha 0.3. A
        // click on marked row 3 unmarks it back to alpha 1, so only rows 0 and 2 (m1 and m3) stay
        // marked.
        swipe(list, 0);
        swipe(list, 2);
        swipe(list, 3);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(0.3f, list.getChildAt(2).getAlpha(), 0.01);
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertEquals(1f, list.getChildAt(3).getAlpha(), 0.01);

        // The delete answer still arrives after two backs, and the list then holds only m2 and m4.
        // On the site user 1's inbox (tp 1) is empty and the outbox (tp 2) lists m4 and m2 newest
        // first, so only the received m1 and m3 were removed.
        fab.performClick();
        // the user leaves before the site has answered
        chat.onBackPressed();
        chat.onBackPressed();
        until(() -> "Сообщения удалены".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("m2", ((TextView) list.getChildAt(0).findViewById(R.id.sendMessageItemTextView)).getText().toString());
        assertEquals("m4", ((TextView) list.getChildAt(1).findViewById(R.id.sendMessageItemTextView)).getText().toString());
        // A fresh activity for the widget also reads 2 messages, so the deletion is kept on the
        // device as well.
        assertEquals(2, chatWithBoris(widgetID).messageList.size());
        assertEquals(Arrays.asList(), site.texts(1, 1));
        assertEquals(Arrays.asList("m4", "m2"), site.texts(1, 2));
    }

    /**
     * Runs the activity through setup (create, start and resume); userId goes as the String "2",
     * and widgetID as an int.
     */
    MessageActivity chatWithBoris(int widgetID) {
        Intent intent = new Intent().putExtra("userId", "2").putExtra("widgetID", widgetID);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /**
     * As in SiteTest.connect, focus is set both on the view and in the activity's shadow before
     * the text is typed and send is clicked.
     */
    static void send(MessageActivity chat, String text) {
        EditText field = (EditText) chat.findViewById(R.id.messageslistEditText1);
        field.requestFocus();
        shadowOf(chat).setCurrentFocus(field);
        field.setText(text);
        chat.findViewById(R.id.messageslistButtonSend).performClick();
    }

    // a finger across the row, from left to right
    static void swipe(ListView list, int row) {
        // The gesture runs along the row's vertical middle, its top plus half its height, and
        // moves in x from 10 to the list width minus 10, halfway at the move event. For a 480-wide
        // list the move is at 235 and the up at 470.
        float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
        float right = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, right, y, 0));
    }
}
