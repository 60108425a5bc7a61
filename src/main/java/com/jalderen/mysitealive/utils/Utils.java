/*
 * Holds shared constants (statistic kinds, content-check markers, preference keys) and helpers
 * built on one private SharedPreferences file. updateTime and periodTime turn stored menu indexes
 * into a refresh interval in milliseconds and a Unix-seconds cutoff for history queries.
 * checkInternet decides from the network type and the Wi-Fi-only setting whether a check may run.
 * preparePowerState keeps the screen on when that setting has been stored.
 */
package com.jalderen.mysitealive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

public class Utils {

    public static final int KEY_STATISTIC_LOADTIME = 1;
    public static final int KEY_STATISTIC_RESPONSECODE = 2;
    public static final String KEY_STATISTIC_TYPE_LINECHART = "KEY_STATISTIC_TYPE_LINECHART";
    public static final String KEY_STATISTIC_TYPE_PIECHART = "KEY_STATISTIC_TYPE_PIECHART";

    /**
     * Marker stored as a site's pattern when there is no content to look for; AdtSites compares
     * against it.
     */
    public static final String EMPTY_STR = "~EMPT~";
    public static final String FOUND_STR = "OK";
    public static final String NOT_FOUND_STR = "NOT FOUND";

    /**
     * Used both as the preference key and as the value that turns keep-screen-on on.
     */
    public static final String SCREEN_POWER_STATE = "ON";

    /**
     * Likewise used both as the key and as the value meaning mobile data is not allowed.
     */
    public static final String WIFI_ONLY = "WIFI_ONLY";
    private static final String SHARED_KEY = "mysitealive";
    public static final String AUTO_UPDATE_KEY = "AUTO_UPDATE_KEY";
    public static final String SELPERIOD_KEY = "SELPERIOD_KEY";
    public static final String TIMESEC_KEY = "TIMESEC_KEY";
    public static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";
    public static final String WIDGET_UPDATE_ACTION =
            "com.jalderen.mysitealive.intent.action.UPDATE_WIDGET";
    public static final String ITEM_POSITION = "item_position";

    /**
     * Maps the stored index "0" to "6" to 5 s, 10 s, 30 s, 1 min, 5 min, 30 min and 1 h in
     * milliseconds; a missing or unknown value gives 5000.
     */
    public static int updateTime(Context mContext)
    {
        int result = 5000;
        String sel_time_sec = getPreferences(mContext, TIMESEC_KEY);
        if ( sel_time_sec != null ){
            switch (sel_time_sec){
                case "0":   result =  5000;
                    break;
                case "1":   result = 10000;
                    break;
                case "2":   result = 30000;
                    break;
                case "3":   result = 60000;
                    break;
                case "4":   result = 300000;
                    break;
                case "5":   result = 1800000;
                    break;
                case "6":   result = 3600000;
                    break;
            }
        }
        return result;
    }

    /**
     * Returns a Unix-seconds lower bound for history: 0 gives one day back (86400), 1 gives 11
     * days (950400 = 11×86400) and 2 gives 31 days (2678400). Case 3 gives 0, which every stored
     * time exceeds; any other value falls back to one day.
     */
    public static int periodTime(Context mContext, int sel_time )
    {
        int result;
        long nowTime = System.currentTimeMillis() / 1000;
        switch (sel_time)
        {
            case 0:   result = (int) (nowTime - 86400L);
                break;
            case 1:   result = (int) (nowTime - 950400L);
                break;
            case 2:   result = (int) (nowTime - 2678400L);
                break;
            case 3:   result = 0;
                break;
            default:  result = (int) (nowTime - 86400L);
                break;
        }
        return result;
    }

    /**
     * Wi-Fi always passes, and mobile passes unless the WIFI_ONLY preference holds WIFI_ONLY; no
     * network or any other type gives false.
     */
    public static boolean checkInternet(Context context)
    {
        boolean state = false;
        String chkWifi = getPreferences(context, WIFI_ONLY);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                state = true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                state =  true;
                if (chkWifi != null) {
                    if(chkWifi.equals(WIFI_ONLY)) {
                        state = false;
                    }
                }
            }
        }
        return state;
    }

    public static void setPreferences(Context source, String data, String key)
    {
        // commit writes synchronously; note the argument order, with the value before the key.
        SharedPreferences sharedPreferences = source.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static String getPreferences(Context source, String key)
    {
        SharedPreferences sharedPreferences = source.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        // Returns null when the key was never set, which callers check before comparing.
        return sharedPreferences.getString(key, null);
    }

    /**
     * The flag is only added here; nothing in this method clears it.
     */
    public static void preparePowerState(Activity source){
        String power_state = getPreferences(source, SCREEN_POWER_STATE);
        if (power_state != null){
            if (power_state.equals(SCREEN_POWER_STATE))
                source.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
