package com.jalderen.mysitealive.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jalderen.mysitealive.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyWidgetProvider extends AppWidgetProvider {

    public void onReceive(Context context, Intent intent) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context); // mgr прирабатывает как ссылка на наш виджет
        final String action = intent.getAction();
        // Sent by the buttons and row taps set up in setList. Notifying the list makes the
        // factory's onDataSetChanged run.
        if (action.equals("com.jalderen.mysitealive.intent.action.UPDATE_WIDGET")) {
            ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
            int[] appWidgetIds = mgr.getAppWidgetIds(componentName);
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            updateViews.setTextViewText(R.id.textView3, new SimpleDateFormat("dd.MM HH:mm:ss").format(new Date()));
            // A partial update keeps the list adapter and click handlers that setList gave.
            mgr.partiallyUpdateAppWidget(appWidgetIds, updateViews); // обновляем чтобы дату
            mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listView);// по нажатию кнопочки мы обновляем лист
        }
        // Lets AppWidgetProvider dispatch the standard widget broadcasts, such as update to
        // onUpdate.
        super.onReceive(context, intent); // передаем другим исполнение кода!
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        pushWidgetUpdate(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static void pushWidgetUpdate(Context context) {
        ComponentName myWidget = new ComponentName(context, MyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = manager.getAppWidgetIds(myWidget);
        for (int i = 0; i < allWidgetIds.length; i++) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM HH:mm:ss"); // время последнего обновления
            remoteViews.setTextViewText(R.id.textView3, sdf.format(new Date()));
            // Only the first instance gets the list adapter and click handlers. Every other id is
            // deleted, so at most one widget stays.
            if (i==0) { // только для одного виджета
                setList(remoteViews, context, allWidgetIds[i]);
                manager.updateAppWidget(allWidgetIds[i], remoteViews);
            } else {
                // остальные экземпляры виджета удаляются
                AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 22);
                // Host id 22 serves only to get a host object that can delete the id.
                mAppWidgetHost.deleteAppWidgetId(allWidgetIds[i]);
            }
        }
    }


    // запускает сервис и все наши мельницы
    public static void setList(RemoteViews remoteViews, Context context, int appWidgetId) {
        //Здесь будем указывать необходимые настройки для списка
        Intent intent = new Intent(context, MyService.class); // сервис привязкой навесили
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); // по appWidgetId точно знаем виджет который отвечает за вызов

        // Intent.filterEquals ignores extras, so the widget id is folded into the data URI.
        // Without it, intents for different widgets would compare equal and could share one
        // factory.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))); // запугиваем сервис с намерением установленным раннее

        remoteViews.setRemoteAdapter(R.id.widget_listView, intent); // подпрягаем список к нашему виджету!

        // настройка для нажатий по позициям
        Intent wintent = new Intent(context, MyWidgetProvider.class);
        wintent.setAction("com.jalderen.mysitealive.intent.action.UPDATE_WIDGET");
        wintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, wintent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Row taps merge the factory's item_position fill-in into this template, so tapping a row
        // sends the same refresh broadcast as the buttons.
        remoteViews.setPendingIntentTemplate(R.id.widget_listView, pendingIntent);// по нажатию на строку
        remoteViews.setOnClickPendingIntent(R.id.layoutButton, pendingIntent); // по нажатию на кнопку
        remoteViews.setOnClickPendingIntent(R.id.imageButton, pendingIntent); // по нажатию на кнопку


    }

}
