/*
 * Draws each home-screen widget from the name, unread count and photo saved for it, and removes
 * the widget's preferences and database when it is deleted. onUpdate redraws only widgets whose
 * configuration was confirmed, and then starts a GetNumberUnreadMessages task for each of them.
 * updateWidget and openMessages are public static, so other code can redraw a widget or reuse its
 * tap target, as Notify does.
 */
package ru.meltaria.nicyinformer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.io.File;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.Connects.GetNumberUnreadMessages;
import ru.meltaria.nicyinformer.util.DBHelper;
import ru.meltaria.nicyinformer.util.SaveBitmap;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DoPreferences doPref = new DoPreferences(context);
        for (int widgetID : appWidgetIds) {
            // a widget whose config screen was not finished with OK is left alone
            if (doPref.loadData("valid_widget_" + widgetID, "").equals("OK")) {
                updateWidget(context, appWidgetManager, widgetID);
                // The widget is drawn first from the saved values, so it shows the last known
                // state while the task runs.
                new GetNumberUnreadMessages(context, widgetID).execute();
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int widgetID : appWidgetIds) {
            new DoPreferences(context).clearData(widgetID);
            DBHelper.deleteDb(context, widgetID);
        }
    }

    // draws the widget from what was saved for it: name, photo and unread count
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int widgetID) {
        DoPreferences doPref = new DoPreferences(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.widgetName, doPref.loadData("user_name_" + widgetID, ""));
        views.setTextViewText(R.id.widgetCount,
                doPref.loadData("unread_messages_" + widgetID, "0"));
        // The widget's own photo is stored under the widget id, using SaveBitmap's naming; when
        // there is no file, the layout's default image stays.
        File photo = SaveBitmap.imageFile(widgetID);
        if (photo.exists()) {
            views.setImageViewBitmap(R.id.widgetPhoto,
                    BitmapFactory.decodeFile(photo.getAbsolutePath()));
        }
        // The click target is set again on every redraw, because updateAppWidget applies the whole
        // RemoteViews set here.
        views.setOnClickPendingIntent(R.id.widgetLayout, openMessages(context, widgetID));
        appWidgetManager.updateAppWidget(widgetID, views);
    }

    // opens MainActivity on the widget's messages; the widget and its notifications use it
    public static PendingIntent openMessages(Context context, int widgetID) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("widgetID", widgetID);
        // Page 0 is the messages tab of MainActivity's pager.
        intent.putExtra("page", 0);
        // NEW_TASK is needed because the start comes from a widget or a notification, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the widget id as the request code keeps one PendingIntent per widget.
        // PendingIntents that differ only in extras count as the same one, so with a shared code
        // FLAG_UPDATE_CURRENT would overwrite one widget's widgetID with another's.
        return PendingIntent.getActivity(context, widgetID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
