/*
 * Shows the conversation with one user for one widget. onCreate reads userId and widgetID from the
 * Intent, loads the saved session cookie and the cached photo, and fills messageList from the
 * local messages table through getMessages. Swiping rows marks their positions in the static
 * Constants.arrayForDelete and shows the floating button, and tapping a marked row unmarks it. The
 * button checks connectivity with CanIDidIt and starts one DeleteFromSite task per mark; each task
 * reports back through deleteMessagesCallback with its index. Sending goes through Send, which
 * reports back through sendMessagesCallback.
 */
package ru.meltaria.nicyinformer;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFloat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.meltaria.nicyinformer.Adapters.MessageAdapter;
import ru.meltaria.nicyinformer.Adapters.MessageItem;
import ru.meltaria.nicyinformer.AppSettings.Constants;
import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.Connects.CanIDidIt;
import ru.meltaria.nicyinformer.Connects.DeleteFromSite;
import ru.meltaria.nicyinformer.Connects.DoMessageRead;
import ru.meltaria.nicyinformer.Connects.Send;
import ru.meltaria.nicyinformer.Interface.DeleteMessagesInterface;
import ru.meltaria.nicyinformer.Interface.GetSendMessagesInterface;
import ru.meltaria.nicyinformer.Swipes.SwipeDismissListViewTouchListener;
import ru.meltaria.nicyinformer.util.Converter;
import ru.meltaria.nicyinformer.util.DBHelper;
import ru.meltaria.nicyinformer.util.MyIntComparable;

/*
 * Выводит список сообщений выбранного пользователя.
 * Данные получаем из Базы.
 */
public class MessageActivity
    extends Activity
    implements GetSendMessagesInterface, DeleteMessagesInterface,
    View.OnClickListener
{

    /**
     * Each getMessages call opens this database and closes it before returning, so it is not
     * usable outside that method.
     */
    private SQLiteDatabase newDB;
    DBHelper dbHelper;
    ListView list;
    String userId;

    /**
     * Defaults to 0 when the Intent has no such extra. It selects the DBHelper database and is the
     * suffix of every preference key read here.
     */
    int widgetID;

    MessageAdapter adapter;

    ImageView ivPhoto;
    TextView nick;
    Button sendSms;
    EditText etSms;
    ButtonFloat FAB;

    /**
     * getMessages clears and refills this same list object rather than replacing it, and the
     * adapter is notified afterwards.
     */
    ArrayList<MessageItem> messageList = new ArrayList<MessageItem>();
    // the positions that the FAB sends to the site; Back and onPause may clear the marks first
    ArrayList<Integer> positionsForDelete = new ArrayList<Integer>();
    /**
     * Holds only PHPSESSID. Its value is null when no cookie was saved for this widget.
     */
    Map<String, String> loginCookies = new HashMap<String, String>();

    DoPreferences doPref;
    Resources res;

    // ~ Callbacks from AsyncTask-classes (interfaces)
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------

    /*
     * Callback from DeleteFromSite
     */
    @Override
    public void deleteMessagesCallback(int i) {
        /*
         * Удаляет сообщение из массива и из БД по введенному индексу,
         * перерисовывает список
         */

        messageList.remove(positionsForDelete.get(i));
        // The table row is found through adapter.getRowId at the marked position. getMessages then
        // rebuilds messageList from the rows that remain.
        dbHelper.deleteRowById(adapter.getRowId(positionsForDelete
                .get(i)));
        getMessages();
        adapter.notifyDataSetChanged();
        scrollListViewToBottom();
        // i is the loop index that onClick gave this DeleteFromSite task. The shared marks are
        // cleared and one toast is shown only at the last index. For example, with three marks the
        // callbacks carry 0, 1 and 2, and only 2 >= 3 - 1 holds.
        if (i >= positionsForDelete.size() - 1)
        {
            Constants.arrayForDelete.clear();
            Toast.makeText(
                this,
                res.getString(R.string.messages_was_deleted),
                Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Callback from Send
     */
    @Override
    public void sendMessagesCallback(int i) {
        /* Показывает результат отправки и обновляет список сообщений */
        switch (i)
        {
            // Code 0 shows only the retry-later toast and keeps the typed text in etSms.
            case 0:
                Toast.makeText(
                    this,
                    res.getString(R.string.try_later),
                    Toast.LENGTH_SHORT).show();
                break;
            // Code 1 reloads messageList from the database, scrolls to the newest row and empties
            // the input. Any other code does nothing.
            case 1:
                Toast.makeText(
                    this,
                    res.getString(R.string.messages_was_sended),
                    Toast.LENGTH_SHORT).show();
                getMessages();
                adapter.notifyDataSetChanged();
                scrollListViewToBottom();
                etSms.setText("");
                break;
        }
    }

    // ~ SYSTEM EVENTS
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.messages_list);

        // получаем widgetID, userId из Intent;
        Intent intent = getIntent();
        // Used both as the SQL parameter in getMessages and in the cached photo file name. It is
        // null if the extra is absent.
        userId = intent.getStringExtra("userId");
        widgetID = intent.getIntExtra("widgetID", 0);

        // открываем БД-объект
        dbHelper = new DBHelper(this, widgetID);

        doPref = new DoPreferences(this);
        res = getResources();
        // The cookie is stored per widget, so widgetID 5 reads the key "cookiesvalue_5". A null
        // default flows straight into loginCookies.
        String phpsessidCookie = "cookiesvalue_" + widgetID;
        String phpsessidCookieValue = doPref.loadData(phpsessidCookie,
            null);
        loginCookies.put("PHPSESSID", phpsessidCookieValue);

        // ~ Layout с удалением
        // ----------------------------------------------------------------------------------
        if (doPref.loadData("understand_2_" + widgetID, "0").equals("0"))
        {
            // The hint panel is visible only while "understand_2_<widgetID>" still holds its
            // default "0". The first touch hides it and stores "1", so it does not return for that
            // widget.
            final LinearLayout layout = (LinearLayout) findViewById(R.id.fragmentmessagesLayoutInfoDelete);
            layout.setVisibility(View.VISIBLE);

            // слушатель нажатия
            layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    Log.w("nicyinfolog", "*** TOUCHED ***");
                    layout.setVisibility(View.GONE);
                    doPref.saveData("understand_2_" + widgetID, "1");
                    // Returning false leaves the touch unconsumed.
                    return false;
                }
            });
        }

        // ~ Плавающая кнопка FAB (удаление)
        // ----------------------------------------------------------------------------------
        FAB = (ButtonFloat) findViewById(R.id.buttonFloat);
        // FAB clicks are handled by this activity's onClick, which starts the deletions.
        FAB.setOnClickListener(this);

        // ~ Остальное
        // ----------------------------------------------------------------------------------
        ivPhoto = (ImageView) findViewById(R.id.messageslistImageView1);
        nick = (TextView) findViewById(R.id.messageslistTextViewName);
        list = (ListView) findViewById(R.id.messageslistListView1);
        sendSms = (Button) findViewById(R.id.messageslistButtonSend);
        etSms = (EditText) findViewById(R.id.messageslistEditText1);

        // ~ SwipeDismiss
        // ----------------------------------------------------------------------------------
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                list, new SwipeDismissListViewTouchListener.OnDismissCallback() {
                    // Swiped rows are only marked, not removed. Each position is added once, the
                    // button is shown, and the adapter is notified so the rows redraw.
                    public void onDismiss(
                            ListView listView,
                            int[] reverseSortedPositions) {
                        for (int i = 0; i < reverseSortedPositions.length; i++)
                        {
                            final int pos = reverseSortedPositions[i];
                            if (!Constants.arrayForDelete.contains(pos))
                            {
                                Constants.arrayForDelete.add(pos);
                            }

                            // This runs inside the loop right after an add, so the size is always
                            // above zero here. The button therefore shows whenever at least one
                            // position was swiped.
                            if (Constants.arrayForDelete.size() > 0) FAB.
                                    show();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
        // назначаем TouchListener
        list.setOnTouchListener(touchListener);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked,
            int position, long id) {
                // Tapping a marked row drops its mark, and the button hides once no marks remain.
                // Unmarked rows only trigger a redraw.
                if (Constants.arrayForDelete.contains(position))
                {
                    for (int i = 0; i <= Constants.arrayForDelete.size() - 1; i++)
                    {
                        if (Constants.arrayForDelete.get(i) == position)
                        {
                            Constants.arrayForDelete.remove(i);
                        }
                    }
                }
                if (Constants.arrayForDelete.size() <= 0)
                {
                    FAB.hide();
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The photo is read from nicy_saved_images/UserImage_<userId>.jpg on external storage. The
        // no_img drawable is used when that file does not exist.
        String root = Environment.getExternalStorageDirectory().toString();
        String filepath = root + "/nicy_saved_images" + "/" + "UserImage_" +
                            userId + ".jpg";
        File file = new File(filepath);
        if (file.exists())
        {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            ivPhoto.setImageBitmap(bmp);
        }
        else
            ivPhoto.setImageResource(R.drawable.no_img);

        // messageList must be filled before the adapter is built and the list is scrolled. The
        // posted scroll reads adapter.getCount(), so the adapter has to exist first.
        getMessages();
        adapter = new MessageAdapter(this, messageList);
        list.setAdapter(adapter);
        scrollListViewToBottom();
    }

    @Override
    public void onClick(View v) {
        Log.w("nicyinfolog", "*** FAB pressed");
        // The marks are ordered with MyIntComparable before use. Task indices and
        // positionsForDelete follow that order.
        Collections.sort(Constants.arrayForDelete,
            new MyIntComparable());
        CanIDidIt canido = new CanIDidIt(this, widgetID);
        // Code 100 shows try_later, 200 starts the deletions and 300 shows check_internet. Any
        // other code only hides the button.
        switch (canido.getRequest())
        {
            case 100:
                Toast.makeText(
                    this,
                    res.getString(R.string.try_later),
                    Toast.LENGTH_SHORT).show();
                break;
            case 200:
                // This is a copy, so later clearing of the shared list does not change the
                // positions that deleteMessagesCallback looks up by index.
                positionsForDelete = new ArrayList<Integer>(Constants.arrayForDelete);
                for (int i = 0; i <= Constants.arrayForDelete.
                        size() - 1; i++)
                {
                    Log.d("nicyinfolog", "adapter.getRowId: "
                            + adapter.getRowId(Constants.arrayForDelete.get(i)));
                    int orSend = adapter.getOrSend(Constants.arrayForDelete.get(i));
                    int messageId = adapter.getMessageId(Constants.arrayForDelete.get(i));
                    // The message id and the get_or_send flag are read from the adapter at each
                    // marked position. The loop index i travels with the task and comes back in
                    // the callback.
                    DeleteFromSite dfs = new DeleteFromSite(this,
                        widgetID, messageId, orSend, i);
                    // SERIAL_EXECUTOR runs the tasks one after another. Callbacks therefore arrive
                    // in index order, and the last index, which clears the marks, arrives last.
                    dfs.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                break;
            case 300:
                Toast.makeText(
                    this,
                    res.getString(R.string.check_internet),
                    Toast.LENGTH_SHORT).show();
                break;
        }
        // The button hides whatever the result. On 100 or 300 the marks stay in place until Back,
        // onPause or a later delete.
        FAB.hide();
    }

    // ~ ОСНОВНЫЕ методы:
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------

    /*
     * Заполняет массив Сообщений (messageList) из БД
     */
    public void getMessages() {
        // Clearing first keeps repeated calls from appending duplicate rows.
        messageList.clear();

        // Rows come back ordered by message_id ascending, oldest first, so the newest message is
        // the last adapter item that scrollListViewToBottom selects.
        newDB = dbHelper.getReadableDatabase();

        /* Формируем SELECT */
      /* @formatter:off */
      String selectQuery = "SELECT * FROM messages WHERE user_id= ?" +
        " ORDER BY message_id ASC";
      /* @formatter:on */
        /* Формируем объект cursor */
        Cursor cursor = newDB.rawQuery(selectQuery,
            new String[] { String.valueOf(userId) });
        /* Позиционируемся на первую запись */
        if (cursor.moveToFirst())
        {
            // Column indexes are looked up once per query, not once per row.
            int messageIdColIndex = cursor.getColumnIndex("message_id");
            int newMsgColIndex = cursor.getColumnIndex("new_msg");
            int idColIndex = cursor.getColumnIndex("id");
            int nameColIndex = cursor.getColumnIndex("name");
            int getOrSendColIndex = cursor.getColumnIndex("get_or_send");
            int messageColIndex = cursor.getColumnIndex("message");
            int sendColIndex = cursor.getColumnIndex("send");

            // Имя на обложке меняем
            nick.setText(cursor.getString(nameColIndex));

            // Each row becomes a MessageItem holding the direction flag, text, send date converted
            // by Converter, row id and site message id.
            do {
                Log.i("nicyinfolog", "MESSAGE: "+cursor.getString(messageColIndex));
                messageList.add(new MessageItem(cursor
                        .getString(getOrSendColIndex), cursor.
                        getString(messageColIndex),
                    new Converter().dateToRussFormat(cursor
                    .getString(sendColIndex)),
                    cursor.getInt(idColIndex),
                    cursor.getInt(messageIdColIndex)));
                // Unread rows (new_msg "1") are set to "0" locally and reported to the site with
                // DoMessageRead. A message is therefore reported only on the first load that finds
                // it unread.
                if (cursor.getString(newMsgColIndex).equals("1"))
                {
                    ContentValues cv = new ContentValues();
                    cv.put("new_msg", "0");
                    // The row is matched by the value in column 0 of the SELECT * result.
                    String where = "id = " + cursor.getLong(0);
                    newDB.update("messages", cv, where, null);
                    new DoMessageRead(this, widgetID, cursor.getInt(messageIdColIndex)).execute();
                }
            } while (cursor.moveToNext());
        }
        // When the user has no rows, nick keeps its previous text and messageList stays empty.
        cursor.close();
        newDB.close();

    }

    /**
     * Скроллит ListView к последнему объекту adapter
     */
    private void scrollListViewToBottom() {
        // The selection is posted so that it runs after the list has taken the new data. With 10
        // items it selects position 9.
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setSelection(adapter.getCount() - 1);
            }
        });
    }

    // ~ Работа с Сообщениями
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    /* onClick кнопки отправки сообщения */
    public void sendSms(View view) {
        // Takes the clicked View as a click handler does, ignores it and delegates to send.
        Log.w("nicyinfolog","*** PRESSED ***");
        // отправка сообщения
        send();
    }

    /**
     * Метод производит отправку написанного сообщения
     * */
    public void send() {
        // idLogin is the sender id saved per widget under "user_id_<widgetID>", and it may be
        // null. An empty message skips everything below.
        String message = etSms.getText().toString();
        String idLog = "user_id_" + widgetID;
        DoPreferences dp = new DoPreferences(this);
        String idLogin = dp.loadData(idLog, null);

        // проверка сообщения на пустоту
        if (!message.equals(""))
        {
            // скрыть клавиатуру после нажатиея SEND
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the connectivity check and the request.
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // отправка сообщения
            String messageForUser = res.getString(R.string.send_messages);

            // The toast below shows send_messages when the task was started, or try_later or
            // check_internet for codes 100 and 300. On success sendMessagesCallback shows a second
            // toast later.
            CanIDidIt canido = new CanIDidIt(this, widgetID);
            switch (canido.getRequest())
            {
                case 100:
                    messageForUser = res.getString(R.string.try_later);
                    break;
                case 200:
                    Send send = new Send(this, widgetID,
                            "http://mirplus.info/mod/cmc_post.php?", idLogin, userId,
                            message);
                    send.execute();
                    break;
                case 300:
                    messageForUser = res.getString(R.string.check_internet);
                    break;
            }
            Toast.makeText(this, messageForUser, Toast.LENGTH_SHORT).show();
        }
    }

    /* Закрывает диалог */
    class DismissDialogListener
        implements android.content.DialogInterface.OnClickListener
    {
        /**
         * Only dismisses the dialog that was clicked, whichever button was pressed.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * With marks present, Back only clears them, redraws and hides the button. A further press
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // called by the system.

        if (Constants.arrayForDelete.size() > 0)
        {
            Constants.arrayForDelete.clear();
            adapter.notifyDataSetChanged();
            FAB.hide();
        }
        else
        {

            Constants.arrayForDelete.clear();
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The marks live in the static Constants.arrayForDelete, so they are cleared on pause
        // rather than kept for the next time the screen opens. Tasks already started still use
        // their own copy in positionsForDelete.
        FAB.hide();
        Constants.arrayForDelete.clear();
        super.onPause();
    }
}
