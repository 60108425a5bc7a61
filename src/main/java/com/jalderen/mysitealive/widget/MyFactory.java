package com.jalderen.mysitealive.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// класс для обработки виджета: загружает сайты из БД и показывает результаты проверки в списке.
public class MyFactory implements RemoteViewsService.RemoteViewsFactory {

    private ArrayList<ModSites> results;
    Context context;
    int widgetID; // идентификатор
    /**
     * 0 means idle and lets onDataSetChanged start a new round. Otherwise it holds the number of
     * sites in the current round, and getViewAt resets it to 0 when it renders any row once all
     * of them have a result.
     */
    int isLoading=0; // Идет ли что-то загружать 0 - нет. дальше количество записей в БД
    private String timestamp; // если включено, к адресу добавляется метка времени, чтобы обойти кеш


    MyFactory(Context ctx, Intent intent) {
        context = ctx; // получаем контекст чтобы получить файлы ресурсов
        widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    public void onCreate() {
    }

    public synchronized int getCount() {
        return results.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public RemoteViews getLoadingView() {
        return null;
    }

    public synchronized RemoteViews getViewAt(int position) {
        // пишем все действия для отображения отдельных строк виджета
        RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.widgel_list_item);
        RemoteViews rView_widget = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Results arrive through network callbacks, so the list can be shorter than the site
        // count. The header is updated only once at least one result exists.
        if ((isLoading>=0)&&(results.size()>0)) {
            ModSites items = results.get(position); // получаем ссылку на обект
            Intent clickIntent = new Intent();
            clickIntent.putExtra("item_position", position);
            rView.setTextViewText(R.id.tvItemText, items.getUrl().replace("https://", "").replace("http://", "")); // адрес сайта
            rView.setTextViewText(R.id.tvItemTextSt, items.getTime()); // результат
            if (items.getStatus().equals("200")) {
                rView.setTextColor(R.id.tvItemText, ContextCompat.getColor(context, R.color.colorAccentWidget));
            } else {
                rView.setTextColor(R.id.tvItemText, ContextCompat.getColor(context, R.color.colorRed));
            }
            rView.setOnClickFillInIntent(R.id.widg_items, clickIntent); // по нажатию на строку
            if (!items.getPattern().equals("~EMPT~")) {// если не пустой
                if (items.getIsok().equals("OK")) { // есть ли паттерн
                    rView.setTextColor(R.id.tvItemTextSt, ContextCompat.getColor(context, R.color.colorAccentWidget));
                } else {
                    rView.setTextColor(R.id.tvItemTextSt, ContextCompat.getColor(context, R.color.colorRed));
                }
            } else {
                rView.setTextColor(R.id.tvItemTextSt, ContextCompat.getColor(context, R.color.colorPrimaryGrey));
            }
            // Example: with 5 sites, rendering any row once 5 results exist sets isLoading to 0,
            // even when the last row is out of view. That hides the spinner below and lets the
            // next onDataSetChanged start a new round.
            if (results.size()==isLoading) isLoading=0;    // ставим в ноль чтобы дальше не дергать

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM HH:mm:ss"); // время последнего обновления
            rView_widget.setTextViewText(R.id.textView3, sdf.format(new Date()));
            if (isLoading==0) rView_widget.setViewVisibility(R.id.widget_load, View.INVISIBLE);
            else rView_widget.setViewVisibility(R.id.widget_load, View.VISIBLE);

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
            // Merges the header (update time and spinner) into every instance of this provider, not
            // just widgetID; a partial update keeps their list adapter and click handlers.
            mgr.partiallyUpdateAppWidget(appWidgetIds, rView_widget);
        }
        return rView;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return true;
    }

    public synchronized void onDataSetChanged() {
        // вызывается перед созданием всех строк listWidget-а всегда. Данные которые получаем из preferenses для отображения в listView и тп.
        if (isLoading==0) {   // ставим isloading при 0 обновляем список .. для того чтобы сразу все запросы не кидать. а то несколько десятков запросов сразу бьет и не успевает
            timestamp = Utils.getPreferences(context, "TIMESTAMP_KEY");
            // A new list is made only when a round starts. While a round runs, notify calls from
            // addToRez re-render the growing results instead of sending requests again.
            results = new ArrayList<>();
            ArrayList<ModSites> sites = DBHelper.getSites(context);
            int size_category = sites.size();
            if (size_category>0) {
                isLoading=size_category; // запоминаем общее количество записей
                for (int i=0; i<size_category; i++) {
                    ModSites items = sites.get(i);
                    // Connectivity is checked for each site. An offline site gets a placeholder
                    // row at once instead of a request.
                    if (Utils.checkInternet(context)) {
                        // Results are appended in the order responses arrive, not in database
                        // order. startTime is taken here, so the measured time includes any delay
                        // before the request starts.
                        loadUrl(items.getUrl(), items.getPattern(), System.nanoTime(), items.getId());
                    } else {
                        // Same six-field order that addToRez builds: url, status, match flag,
                        // time, pattern, id. The empty status and flag make both texts red in
                        // getViewAt.
                        ArrayList<String> data = new ArrayList<>();
                        data.add(context.getResources().getString(R.string.no_inet)); //сайт
                        data.add(""); // 200 статус
                        data.add("");//паттерн
                        data.add(""); //время
                        data.add("");//паттерн
                        data.add(items.getId()); //_id
                        results.add(new ModSites(data));
                    }
                }

            }

            }
    }


    private void loadUrl(String url,String pat,long startTime, String id) {
        AsyncHttpClient client = new AsyncHttpClient();

        String mURL= url;
        // Only the exact stored value "TIMESTAMP_KEY" turns the cache-busting suffix on.
        if ((timestamp!=null)&&(timestamp.equals("TIMESTAMP_KEY"))) {
            String mPref;
            if (mURL.indexOf("?")>0) {
                mPref="&";
            } else {
                mPref="?";
            }
            mURL = mURL+mPref+System.nanoTime();
        }


        // The handler is bound to the main looper, so onSuccess and onFailure run on the main
        // thread and results is appended from that thread only.
        client.get(mURL, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            public void onStart() {
                // called before request is started
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    String ok = "";
                    // Plain substring search over the body decoded as UTF-8. An empty pattern
                    // always matches.
                    if (response.indexOf(pat)>=0) {ok="OK";}
                    addToRez(url, Integer.toString(statusCode),ok,startTime, pat, id,"");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failed requests are still recorded, and the error text is passed on for the SSL
                // check.
                addToRez(url, Integer.toString(statusCode),"",startTime, pat, id, error.toString());
            }


        });
    }

    private synchronized void addToRez(String url, String statusCode,String ok,long startTime, String pat,String id, String error) {
        long endTime = System.nanoTime();
        // Nanoseconds to milliseconds, truncated: 1,234,567,890 ns gives 1234 ms.
        long timeToFullLoad = (endTime - startTime) / 1000000;
        ArrayList<String> data = new ArrayList<>();
        data.add(url); //сайт
        data.add(statusCode); // 200 статус
        data.add(ok);//паттерн
        // A certificate path failure shows "SSL" in the time column. The database still receives
        // the measured milliseconds.
        if (error.indexOf("CertPathValidatorException") >0) {
            data.add("SSL");//время
        } else {
            data.add(timeToFullLoad+" ms"); //время
        }
        data.add(pat);//паттерн
        data.add(id); //_id

        results.add(new ModSites(data));

        // Stored state: "~EMPT~" when no pattern is set, "OK" when it was found, otherwise "NOT
        // FOUND". A failed request with a pattern is stored as "NOT FOUND".
        String chek = "NOT FOUND";
        if (pat.equals("~EMPT~")) {
            chek = "~EMPT~";
        } else {
            if (ok.equals("OK")) chek = "OK";
        }
        DBHelper.insertState(context, id, timeToFullLoad, statusCode, chek); // запись в БД результатов

        // During a round results never grows past isLoading, so this holds after every response
        // and the list re-renders as each result lands. Once getViewAt has reset isLoading to 0,
        // it no longer fires.
        if ( isLoading >= results.size()) { // когда все добили
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

            mgr.notifyAppWidgetViewDataChanged(widgetID, R.id.widget_listView);
            RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.widget);
            mgr.partiallyUpdateAppWidget(widgetID, views2);

        }


    }


    public void onDestroy() {
    }

}
