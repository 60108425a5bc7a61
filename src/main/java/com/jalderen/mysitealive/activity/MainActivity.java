/*
 * Shows the stored sites and checks whether each one is up. onCreate opens the database and calls
 * runLoad. runLoad checks for a network connection and then calls loadSites. loadSites sends one
 * asynchronous GET per stored site, and each response goes through addToResult, which adds a row,
 * records the state through DBHelper and redraws the list. The isLoading counter is shared across
 * these calls so that a new round cannot start while responses are still pending. onResume reads
 * the cache-busting and auto-update preferences, and the m_Runnable loop repeats the whole check
 * at the Utils.updateTime interval until onPause removes it.
 */
package com.jalderen.mysitealive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.adapter.AdtSites;
import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Rows for the current round, replaced by an empty list at the start of each round and added
     * to as each response arrives.
     */
    private ArrayList<ModSites> results;
    /**
     * Runs a check and then posts itself again, so the check repeats until stopTimer removes the
     * pending callback.
     */
    private final Runnable m_Runnable = new Runnable() {
        public void run() {
            runLoad();
            mHandler.postDelayed(m_Runnable, Utils.updateTime(mContext));
        }
    };

    static Activity mContext;
    MaterialDialog mDialog;
    String timestamp;
    ProgressBar loadapi;
    ListView lv;
    /**
     * Counts requests that have not answered yet. loadSites adds one per request and addToResult
     * subtracts one per response, so the value returns to 0 only after every request of the round
     * has answered.
     */
    int isLoading = 0;
    private Handler mHandler;
    DBHelper dbcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        loadapi = findViewById(R.id.loadapi);
        lv = findViewById(R.id.listView);

        setSupportActionBar(toolbar);
        mContext = this;

        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlertAdd();
                }
            });
        }
        connectDatabase();
        runLoad();
    }

    /*
        Database connect & create tables
     */
    private void connectDatabase(){
        try {
            dbcon = new DBHelper(mContext);
            dbcon.createDataBase();
            dbcon.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
        Check network & loadSites
     */
    private void runLoad(){

        if (Utils.checkInternet(mContext)) {
            loadSites();
        } else {
            Toast.makeText(mContext, R.string.no_inet, Toast.LENGTH_SHORT).show();
        }
    }

    /*
        Load sites from database or show empty list
     */
    private void loadSites(){
        // A refresh, timer tick or dialog save that arrives while requests are still pending does
        // nothing, which keeps two rounds from writing into the same results list.
        if(isLoading == 0 ){ // for check are all results loaded
            results = new ArrayList<ModSites>();
            ArrayList<ModSites> sites_list = DBHelper.getSites(mContext);
            int size_category = sites_list.size();
            // With no stored sites, no request is sent and an empty adapter clears the list right
            // away.
            if (size_category > 0) {
                loadapi.setVisibility(View.VISIBLE); // show progress of loading
                ModSites items;
                for (int i = 0; i < size_category; i++) {
                    items = sites_list.get(i);
                    // The start time is taken just before the request is queued, so the measured
                    // time includes time spent waiting in the client's queue.
                    long startTime = System.nanoTime();
                    isLoading++;
                    loadURL(items.getUrl(), items.getPattern(), startTime, items.getId());
                }
            } else {
                AdtSites adapter = new AdtSites(results);
                lv.setAdapter(adapter);
            }
        }
    }

    /*
          Load site by AsyncHttpClient
    */
    private void loadURL(String url, String pat, long startTime, String id ){

        AsyncHttpClient client = new AsyncHttpClient();
        String mURL = url;

        // The timestamp field is filled only in onResume, from the ignore-cache preference.
        if(timestamp != null){
            if(timestamp.equals("TIMESTAMP_KEY")) {
                String mPref ;
                if(mURL.indexOf("?") > 0) { mPref = "&"; }
                else { mPref = "?"; }
                mURL += mPref + System.nanoTime();
            }
        }
        Log.i("nice","1 "+mURL);

        // send request
        client.get(mURL, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Gets the original url rather than mURL, so the list and the database show the
                // address without the added timestamp.
                addToResult(url, Integer.toString(statusCode), "", startTime, pat, id, throwable.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The check is a plain substring match on the response body, and the result is
                // "OK" or an empty string.
                String ok = responseString.indexOf(pat) >= 0 ? "OK" : ""; // check for exist pattern
                addToResult(url, Integer.toString(statusCode), ok, startTime, pat, id, "");
            }
        });
    }

    /*
     Stop Timer when Activity Paused
    */
    private void stopTimer(){
        if (mHandler != null) { mHandler.removeCallbacks(m_Runnable); }
    }

    /*
        Add all results to ArrayList - mark SSL errors, store state in database
    */
    private void addToResult(String url, String statusCode, String ok, long startTime, String pat, String id, String error){

        long endTime = System.nanoTime();
        // Converts nanoseconds to milliseconds by integer division. For example, 250,400,000 ns
        // becomes 250 ms.
        long timeToFullLoad = (endTime - startTime) / 1000000L ;

        // The order of the fields is fixed: url, status, ok, time, pattern, id. ModSites reads the
        // values by position, so changing the order would shift every field.
        ArrayList<String> listOf = new ArrayList<>();
        listOf.add(url);
        // A certificate validation error is shown as "SSL" in place of the status code. The
        // database still gets the raw statusCode.
        if (error.indexOf("CertPathValidatorException") > 0) { listOf.add("SSL"); }
        else { listOf.add( statusCode ); }
        listOf.add( ok );
        listOf.add(timeToFullLoad + " ms");
        listOf.add(pat);
        listOf.add(id);

        results.add(new ModSites(listOf));

        // Stored state: "~EMPT~" when the site has no pattern, "OK" when the pattern was found,
        // and "NOT FOUND" otherwise. This includes failed requests.
        String chek = "NOT FOUND";
        if(pat.equals("~EMPT~")) { chek = "~EMPT~"; }
        else if( ok.equals("OK") ) { chek = "OK"; }

        DBHelper.insertState(mContext, id, timeToFullLoad, statusCode, chek);
        // The list is redrawn after every response, so rows appear one at a time in the order
        // responses arrive, not in database order.
        resultToAdapter();

        isLoading--;
        // The progress bar is hidden only when the last response of the round has been handled.
        if (isLoading == 0) {
            loadapi.setVisibility(View.GONE); // hide loading icon
        }
    }

    /*
        Show result on listView, and Click or LongClick
     */
    private void resultToAdapter(){

        // A new adapter is built on every call, and both listeners are attached again to the
        // ListView.
        AdtSites adapter = new AdtSites(results);

        if (adapter != null) {

            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { // show edit dialog
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The row is read from the adapter, as a new round may already have replaced
                    // results with an empty list.
                    ModSites obj = (ModSites) parent.getItemAtPosition(pos);
                    showAlertEdit(obj);
                }
            });

            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { // delete section

                @Override
                public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                    final ModSites obj = (ModSites) av.getItemAtPosition(pos);

                    MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                            .title(R.string.del_serial)
                            .positiveText(R.string.delete)
                            .content(obj.getUrl())
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    DBHelper.deleteSite(mContext, obj.getId()); /* remove from database */
                                    // Deleting a site starts a new round. Because of the isLoading
                                    // guard, that round is skipped if the previous one is still
                                    // running.
                                    runLoad(); /* reLoad sites */
                                }
                            })
                            .build();
                    // run alert dialog
                    dialog.show();

                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also open the edit dialog.
                    return true;
                }
            });
        }
    }

    /*
        Inflate action bar menu
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /*
        Define action bar buttons
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();
        // Handle action bar item clicks here.
        if (id == R.id.action_refresh) {
            // refresh sites & load
            runLoad();
        } else {
            // Settings and Statistic start their screens and then fall through to super. Refresh
            // returns true without calling super.
            if (id == R.id.action_settings) {
                startActivity(new Intent(this, SettingActivity.class));
            } else if (id == R.id.action_statistic) {
                startActivity(new Intent(this, StatisticActivity.class));
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*
        Show new section dialog
    */
    private void showAlertAdd(){

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.new_section);
        builder.customView(R.layout.alert_dialog, true);
        builder.positiveText(R.string.add_new);
        builder.negativeText(R.string.cancel);
        // With autoDismiss off, a failed check leaves the dialog open with an error on the field.
        // Closing happens only through the explicit mDialog.dismiss calls.
        builder.autoDismiss(false);
        // get view
        final View mView = builder.build().getCustomView();
        // check POSITIVE button
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                EditText urlE = mView.findViewById(R.id.alertEditText);
                EditText srtE = mView.findViewById(R.id.alertEditContent);
                String urlS = urlE.getText().toString();
                String srtS = srtE.getText().toString();

                if(TextUtils.isEmpty(urlS)){
                    urlE.setError( getString(R.string.enter_section) );

                } else if ( !urlS.contains("http://") && !urlS.contains("https://")) {
                    urlE.setError( getString(R.string.enter_section) );
                } else {
                    // An empty pattern is stored as the "~EMPT~" marker. addToResult and the edit
                    // dialog both test for that marker.
                    if(TextUtils.isEmpty(srtS)) { srtS = "~EMPT~"; }

                    DBHelper.insertSite(mContext, urlS, srtS); // add new section
                    runLoad(); // run section load

                    mDialog.dismiss(); // remove dialog
                    Toast.makeText(mContext, R.string.added, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // check NEGATIVE button
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mDialog.dismiss();
            }
        });

        // mDialog is assigned here, before either button can be pressed, so the callbacks above
        // can dismiss it.
        mDialog = builder.show();
    }

    /*
        Edit section dialog
     */
    private void showAlertEdit(final ModSites obj){

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.edit_site);
        builder.customView(R.layout.alert_dialog, true);
        builder.positiveText(R.string.save);
        builder.negativeText(R.string.cancel);
        builder.autoDismiss(false);
        // get view
        final View mView = builder.build().getCustomView();
        // Identify fields
        EditText urlE = mView.findViewById(R.id.alertEditText);
        EditText srtE = mView.findViewById(R.id.alertEditContent);
        // Fill fields
        urlE.setText(obj.getUrl());
        // The "~EMPT~" marker is shown as an empty field. Saving the field empty writes the marker
        // back.
        if(obj.getPattern().equals("~EMPT~")){
            srtE.setText("");
        }
        else{
            srtE.setText(obj.getPattern());
        }
        // check POSITIVE button
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                EditText urlE = mView.findViewById(R.id.alertEditText);
                EditText srtE = mView.findViewById(R.id.alertEditContent);
                String urlS = urlE.getText().toString();
                String srtS = srtE.getText().toString();

                if(TextUtils.isEmpty(urlS)){
                    urlE.setError( getString(R.string.enter_section) );
                } else if ( !urlS.contains("http://") && !urlS.contains("https://")) {
                    urlE.setError( getString(R.string.enter_section) );
                } else{
                    if(TextUtils.isEmpty(srtS)) { srtS = "~EMPT~"; }

                    // The site is updated by its id, so changing the URL keeps the same stored
                    // record.
                    DBHelper.editSite(mContext, urlS, srtS, obj.getId() );
                    runLoad();

                    mDialog.dismiss();
                    Toast.makeText(mContext, R.string.saved, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // check NEGATIVE button
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mDialog.dismiss();
            }
        });
        mDialog = builder.show();
    }

    /*
        Start Timer
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Power-state preparation runs on every resume, before the timers are set up.
        Utils.preparePowerState(mContext);
        String auto_update;
        // Re-reading the preference here means a change made in the settings screen takes effect
        // for the next request.
        timestamp = Utils.getPreferences(mContext, "TIMESTAMP_KEY");
        auto_update = Utils.getPreferences(mContext, "AUTO_UPDATE_KEY");

        // The timer starts only when the stored value equals the key name. Any other value, or no
        // value, cancels a pending run. The first timed check happens one interval after resume,
        // because onCreate has already done an immediate check.
        if(auto_update != null) {
            if (auto_update.equals("AUTO_UPDATE_KEY")) {
                mHandler = new Handler();
                mHandler.postDelayed(m_Runnable, Utils.updateTime(mContext));
            } else { stopTimer(); }
        } else { stopTimer(); }
    }

    /*
        Stop timer
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops the loop while the screen is not shown. onResume posts it
        // again if auto-update is on.
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbcon stays null if the database could not be created, so it is closed only when it
        // exists.
        if (dbcon != null) { dbcon.close(); }
    }

}
