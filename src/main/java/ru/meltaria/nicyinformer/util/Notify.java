/*
 * Posts, from its constructor, a notification with the number of new messages. Tapping it opens
 * MainActivity for the given widget through WidgetProvider.openMessages.
 */
package ru.meltaria.nicyinformer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ru.meltaria.nicyinformer.WidgetProvider;
import ru.meltaria.nicyinformer.R;

// posts a new-message notification that opens the widget's messages
public class Notify {

    /**
     * Ids count up from 1 with each notification, so a new one appears beside earlier ones instead
     * of replacing them; the counter starts over with the process.
     */
    static int lastId = 0;

    public Notify(Context context, int widgetID, int count) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a channel is required; creating one that already exists with the same
            // id leaves it as it is, so repeating the call each time changes nothing.
            nm.createNotificationChannel(new NotificationChannel("messages",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "messages");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.sym_action_email)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.new_messages, count))
                .setContentIntent(WidgetProvider.openMessages(context, widgetID))
                .setAutoCancel(true);
        nm.notify(++lastId, builder.build());
    }
}
