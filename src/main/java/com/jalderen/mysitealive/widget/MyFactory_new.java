/*
 * Builds the widget's list rows lazily: onDataSetChanged loads the site list from the database
 * once per round, and each getViewAt call for a position not yet seen starts an HTTP check and
 * returns a placeholder row. When the response arrives, addToRez times it, writes the outcome into
 * that same RemoteViews row, stores the check state through DBHelper and pushes the header views
 * to the widget. The static isLoading counter decides whether onDataSetChanged starts a new round
 * or hands back an empty list. pos_arr keeps a position from sending a second request within one
 * round.
 */
package com.jalderen.mysitealive.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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

public class MyFactory_new implements RemoteViewsService.RemoteViewsFactory {

    private ArrayList<ModSites> sites;
    Context context;
    int widgetID; // идентификатор
    /**
     * Static, so every factory instance in the process shares it; onDataSetChanged sets it to the
     * number of sites at the start of a round, and while it is nonzero later calls replace the
     * list with an empty one.
     */
    public static int isLoading=0; // Идет ли что-то загружать 0 - нет. дальше количество записей в БД
    private String timestamp; // если включено, к адресу добавляется метка времени, чтобы обойти кеш
    /**
     * Counts the rows whose request was started this round; onDataSetChanged resets it, and only
     * the log lines read it.
     */
    int isLoadUrl = 0;
    /**
     * Holds "pos_N" tags for positions that have already begun a request; it is created anew at
     * the start of each round.
     */
    ArrayList<String> pos_arr;


    MyFactory_new(Context ctx, Intent intent) {
        Log.i("nice", "5 MyFactory");
        context = ctx; // получаем контекст чтобы получить файлы ресурсов
        widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    public void onCreate() {
        Log.i("nice", "onCreate");
    }

    /**
     * Returns the size of the list set by the last onDataSetChanged, which is 0 whenever that call
     * found isLoading nonzero.
     */
    public int getCount() {
        Log.i("nice", "getCount "+sites.size());
        return sites.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public RemoteViews getLoadingView() {
        return null;
    }

    public RemoteViews getViewAt(int position) {
        Log.i("nice", "getViewAt. " + "position = "+position+" isLoadUrl = "+ isLoadUrl);
        RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.widgel_list_item);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);

        if (getCount()>0) {


            // A position already tagged in pos_arr skips the whole block below, so the call
            // returns the bare row layout with no text and no click intent.
            boolean notcontainVal = true;
            for(String curVal : pos_arr){
                if(curVal.contains("pos_"+position)){
                    notcontainVal = false;
                }
            }
            if (notcontainVal) {
                pos_arr.add("pos_" + position);
                ModSites items = sites.get(position); // получаем ссылку на обект
                String siteURL = items.getUrl();
                ArrayList<String> lst = new ArrayList<>();
                // With a connection the request starts first, and the row shows "Loading..." until
                // addToRez fills the same rView; without one the row shows the no-internet text
                // and no request is made.
                if (Utils.checkInternet(context)) {
                    Log.i("nice", "getViewAt. " + "loadUrl = " + siteURL + " isLoading = " + isLoading + " isLoadUrl = " + isLoadUrl);
                    loadUrl(siteURL, items.getPattern(), System.nanoTime(), items.getId(), rView, remoteViews, mgr);

                    lst.add("Loading..."); //сайт
                    lst.add("200"); // 200 статус
                    lst.add("");//паттерн
                    lst.add(""); //время
                    lst.add(""); //паттерн
                    lst.add(items.getId()); //_id
                } else {
                    lst.add(context.getResources().getString(R.string.no_inet)); //сайт
                    lst.add(""); // 200 статус
                    lst.add("");//паттерн
                    lst.add(""); //время
                    lst.add("");//паттерн
                    lst.add(items.getId()); //_id
                }

                // Carries the row position as a fill-in extra, which is merged into the list's
                // pending-intent template when the row is tapped.
                Intent clickIntent = new Intent();
                clickIntent.putExtra("item_position", position);
                rView.setOnClickFillInIntent(R.id.widg_items, clickIntent); // по нажатию на строку

                setDataToView(rView, new ModSites(lst));

                Log.i("nice", "getViewAt. rView = " + rView);
                isLoadUrl = isLoadUrl + 1;
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM HH:mm:ss"); // время последнего обновления
                remoteViews.setTextViewText(R.id.textView3, sdf.format(new Date()));

            }


        }
        Log.i("nice", "getViewAt.return  rView = "+ rView);
        return rView;
    }

    /**
     * Strips the scheme prefixes for display and colors the address by HTTP status: accent for
     * "200", red for anything else. The result text is grey when the pattern is the "~EMPT~"
     * marker; otherwise it is accent for "OK" and red for a miss.
     */
    private void setDataToView(RemoteViews rView, ModSites items) {
        String newUrl = items.getUrl().replace("https://", "");
        rView.setTextViewText(R.id.tvItemText, newUrl.replace("http://", "")); // адрес сайта
        Log.i("nice", "setTextViewText = " + newUrl);
        rView.setTextViewText(R.id.tvItemTextSt, items.getTime()); // результат
        Log.i("nice", "setTextViewText = " + items.getTime());
        if (items.getStatus().equals("200")) {
            rView.setTextColor(R.id.tvItemText, ContextCompat.getColor(context, R.color.colorAccentWidget));
        } else {
            rView.setTextColor(R.id.tvItemText, ContextCompat.getColor(context, R.color.colorRed));
        }

        if (!items.getPattern().equals("~EMPT~")) {// если не пустой
            if (items.getIsok().equals("OK")) { // есть ли паттерн
                rView.setTextColor(R.id.tvItemTextSt, ContextCompat.getColor(context, R.color.colorAccentWidget));
            } else {
                rView.setTextColor(R.id.tvItemTextSt, ContextCompat.getColor(context, R.color.colorRed));
            }
        } else {
            rView.setTextColor(R.id.tvItemTextSt, ContextCompat.getColor(context, R.color.colorPrimaryGrey));
        }
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Example: with 4 sites in the database and isLoading at 0, this call loads the 4 sites,
     * clears pos_arr and sets isLoading to 4; a later call while it is still 4 swaps in an empty
     * list, so getCount returns 0.
     */
    public void onDataSetChanged() {
        // вызывается перед созданием всех строк listWidget-а всегда. Данные которые получаем из preferenses для отображения в listView и тп.
        Log.i("nice", "onDataSetChanged isLoading = "+isLoading);
        if (isLoading==0) {   // ставим isloading при 0 обновляем список .. для того чтобы сразу все запросы не кидать. а то несколько десятков запросов сразу бьет и не успевает
            timestamp = Utils.getPreferences(context, "TIMESTAMP_KEY");
            sites = DBHelper.getSites(context);
            isLoadUrl = 0;
            pos_arr = new ArrayList<>();
            isLoading = sites.size();
        } else {
            sites =  new ArrayList<>();
        }
    }


    // отправляем запрос на загрузку
    private void loadUrl(String url,String pat,long startTime, String id ,RemoteViews rView, RemoteViews remoteViews, AppWidgetManager manager) {
        AsyncHttpClient client = new AsyncHttpClient();

        String mURL= url;
        if ((timestamp!=null)&&(timestamp.equals("TIMESTAMP_KEY"))) {
            String mPref;
            if (mURL.indexOf("?")>0) {
                mPref="&";
            } else {
                mPref="?";
            }
            mURL = mURL+mPref+System.nanoTime();
        }

        // The handler is bound to the main looper, so onSuccess and onFailure, and through them
        // addToRez, run on the main thread.
        client.get(mURL, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            public void onStart() {
                // called before request is started
            }

            // ok becomes "OK" when the body, decoded as UTF-8, contains the pattern anywhere; an
            // empty pattern always matches, because indexOf returns 0 for it.
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    String ok = "";
                    if (response.indexOf(pat)>=0) {ok="OK";}
                    addToRez(url, Integer.toString(statusCode), ok, startTime, pat, id, "", rView, remoteViews, manager);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                addToRez(url, Integer.toString(statusCode),"",startTime, pat, id, error.toString(), rView, remoteViews, manager);
            }


        });
    }

    // формируем список результатов из загруженных сайтов
    private void addToRez(String url, String statusCode,String ok,long startTime, String pat,String id, String error, RemoteViews rView , RemoteViews remoteViews, AppWidgetManager manager) {
        long endTime = System.nanoTime();
        // Elapsed time in milliseconds since the nanoTime taken before loadUrl; for example, a
        // start of 2,000,000,000 and an end of 2,350,000,000 give 350.
        long timeToFullLoad = (endTime - startTime) / 1000000;
        Log.i("nice", "addToRez. "+ timeToFullLoad+" ms"+ " url = "+url
        +" sites.size() = "+sites.size());
        ArrayList<String> lst = new ArrayList<>();
        lst.add(url); //сайт
        lst.add(statusCode); // 200 статус
        lst.add(ok);//паттерн
        // The time column shows "SSL" instead of milliseconds when the error text holds
        // CertPathValidatorException after its first character; the database still receives the
        // measured time.
        if (error.indexOf("CertPathValidatorException") >0) {
            lst.add("SSL");//время
        } else {
            lst.add(timeToFullLoad+" ms"); //время
        }
        lst.add(pat);//паттерн
        lst.add(id); //_id

        // Writes the result into the RemoteViews object that getViewAt built and returned for this
        // row.
        setDataToView(rView, new ModSites(lst));

        Log.i("nice", "addToRez. rView = "+ rView);

        // The stored state is "~EMPT~" when the pattern is that marker, "OK" when the body
        // contained the pattern, and "NOT FOUND" otherwise, failures included.
        String chek = "NOT FOUND";
        if (pat.equals("~EMPT~")) {
            chek = "~EMPT~";
        } else {
            if (ok.equals("OK")) chek = "OK";
        }
        DBHelper.insertState(context, id, timeToFullLoad, statusCode, chek); // запись в БД результатов

        Log.i("nice", "addToRez. notifyAppWidgetViewDataChanged isLoading= "+isLoading + " sites.size() = "+ sites.size());


        // Merges the header views built in getViewAt, including its update time, into this
        // widget's current layout, so its list adapter and click templates stay.
        manager.partiallyUpdateAppWidget(widgetID, remoteViews);

    }


    public void onDestroy() {
    }

}
