/*
 * Checks three Utils helpers against the Robolectric application context: the refresh interval
 * picked by an index stored under TIMESEC_KEY, the cut-off in epoch seconds for a period index,
 * and the internet check that combines the active network with the Wi-Fi-only setting. Each test
 * stores a preference with Utils.setPreferences and then calls the helper, so later assertions see
 * values written earlier in the same test.
 */
package com.jalderen.mysitealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalderen.mysitealive.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void updateTimeMapsTheIntervalIndexToMilliseconds() {
        // Before anything is stored the interval is 5000 ms, the same as index 0.
        assertEquals(5000, Utils.updateTime(context));
        int[] millis = {5000, 10000, 30000, 60000, 300000, 1800000, 3600000};
        for (int i = 0; i < millis.length; i++) {
            Utils.setPreferences(context, Integer.toString(i), Utils.TIMESEC_KEY);
            assertEquals(millis[i], Utils.updateTime(context));
        }
        // An index past the end of the table falls back to 5000 ms.
        Utils.setPreferences(context, "7", Utils.TIMESEC_KEY);
        assertEquals(5000, Utils.updateTime(context));
    }

    @Test
    public void periodTimeCutsOffOneElevenOrThirtyOneDaysOrNothing() {
        long now = System.currentTimeMillis() / 1000;
        // The offsets are whole days in seconds: 86400 is one day, 950400 is 11 × 86400 and
        // 2678400 is 31 × 86400; the delta of 2 allows for the clock moving between now and the
        // call.
        assertEquals(now - 86400, Utils.periodTime(context, 0), 2);
        assertEquals(now - 950400, Utils.periodTime(context, 1), 2);
        assertEquals(now - 2678400, Utils.periodTime(context, 2), 2);
        assertEquals(0, Utils.periodTime(context, 3));
        assertEquals(now - 86400, Utils.periodTime(context, 9), 2);
    }

    /** Makes the active network Wi-Fi or mobile (a ConnectivityManager type), or none for -1. */
    static void network(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network at all, which checkInternet must treat as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void checkInternetAllowsMobileOnlyWithoutWifiOnly() {
        network(context, ConnectivityManager.TYPE_MOBILE);
        assertTrue(Utils.checkInternet(context));
        // The value stored under WIFI_ONLY is the key string itself, which switches the setting
        // on, so a mobile network no longer counts.
        Utils.setPreferences(context, Utils.WIFI_ONLY, Utils.WIFI_ONLY);
        assertFalse(Utils.checkInternet(context));
        network(context, ConnectivityManager.TYPE_WIFI);
        assertTrue(Utils.checkInternet(context));
        network(context, -1);
        assertFalse(Utils.checkInternet(context));
    }
}
