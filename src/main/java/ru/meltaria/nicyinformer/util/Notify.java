package ru.meltaria.nicyinformer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ru.meltaria.nicyinformer.MainActivity;
import ru.meltaria.nicyinformer.R;

// posts a new-message notification that opens the widget's messages
public class Notify {

    static int lastId = 0;

    public Notify(Context context, int widgetID, int count) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("widgetID", widgetID);
        intent.putExtra("page", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, widgetID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("messages",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "messages");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.sym_action_email)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.new_messages, count))
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(++lastId, builder.build());
    }
}
