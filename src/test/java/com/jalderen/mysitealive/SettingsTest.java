/*
 * Checks SettingActivity's stored choices and their effect on MainActivity with one served site.
 * openSettings pauses the main screen and builds the settings screen from the intent it started.
 * change clicks boxes, destroys the settings screen and resumes the main one, and refresh runs one
 * round. Sites.requests counts the checks that reach the server.
 */
package com.jalderen.mysitealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jalderen.mysitealive.activity.MainActivity;
import com.jalderen.mysitealive.activity.SettingActivity;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String live;
    private ActivityController<MainActivity> main;

    @Before
    public void startWithOneSite() throws Exception {
        new DBHelper(context).createDataBase();
        live = Sites.serve("<p>hello</p>");
        // The query lets the ignore-cache test see a number appended after an existing parameter.
        DBHelper.insertSite(context, live + "?page=1", "hello");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first round uses the default settings; the tests expect Sites.requests at 1 after
        // it.
        MainScreenTest.waitForRound(main.get());
    }

    /** Opens the settings from the main screen's menu, which it covers. */
    private ActivityController<SettingActivity> openSettings() {
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Pausing matches the settings screen covering this one. The tests expect the resume in
        // change to bring the new settings into effect.
        main.pause();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    /** Changes the settings with these checkboxes clicked, then goes back to the main screen. */
    private void change(int... checkboxes) {
        ActivityController<SettingActivity> settings = openSettings();
        for (int id : checkboxes) {
            settings.get().findViewById(id).performClick();
        }
        settings.pause().stop().destroy();
        main.resume();
    }

    private void refresh() throws InterruptedException {
        shadowOf(main.get()).clickMenuItem(R.id.action_refresh);
        MainScreenTest.waitForRound(main.get());
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        ActivityController<SettingActivity> settings = openSettings();
        int[] boxes = {R.id.autoupdate, R.id.timestamp, R.id.chkScreen, R.id.chkWifi};
        for (int id : boxes) {
            settings.get().findViewById(id).performClick();
        }
        ((Spinner) settings.get().findViewById(R.id.spinner)).setSelection(4);
        // Idling runs the spinner's selection callback, which stores the period.
        shadowOf(Looper.getMainLooper()).idle();
        // A checked box stores a fixed string: the key's own name, ON or WIFI_ONLY. Unchecking
        // removes it, so the read gives null, as the last assertion shows.
        assertEquals("AUTO_UPDATE_KEY", Utils.getPreferences(context, Utils.AUTO_UPDATE_KEY));
        assertEquals("TIMESTAMP_KEY", Utils.getPreferences(context, Utils.TIMESTAMP_KEY));
        assertEquals("ON", Utils.getPreferences(context, Utils.SCREEN_POWER_STATE));
        assertEquals("WIFI_ONLY", Utils.getPreferences(context, Utils.WIFI_ONLY));
        // Spinner position 4 gives an update interval of 300000 ms, five minutes.
        assertEquals(300000, Utils.updateTime(context));
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());

        // A new settings screen shows the stored boxes and period.
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        for (int id : boxes) {
            assertTrue(((CheckBox) settings.get().findViewById(id)).isChecked());
        }
        assertEquals(4, ((Spinner) settings.get().findViewById(R.id.spinner)).getSelectedItemPosition());
        settings.get().findViewById(R.id.chkWifi).performClick();
        assertNull(Utils.getPreferences(context, Utils.WIFI_ONLY));
    }

    @Test
    public void autoUpdateChecksAgainEveryIntervalUntilPaused() throws Exception {
        change(R.id.autoupdate);
        // Resuming with auto update on starts no extra round, so the count is still that of the
        // first one.
        assertEquals(1, Sites.requests.get());
        // Advancing the main looper by one interval runs the scheduled round, the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Utils.updateTime(context)));
        MainScreenTest.waitForRound(main.get());
        assertEquals(2, Sites.requests.get());

        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After pausing, a minute of looper time brings no round. The real sleep gives any started
        // request time to arrive before counting.
        Thread.sleep(300);
        assertEquals(2, Sites.requests.get());
    }

    @Test
    public void ignoreCacheAppendsANumberToTheRequestOnly() throws Exception {
        change(R.id.timestamp);
        refresh();
        // The request carries &digits after page=1, and the failure message shows the actual
        // request.
        assertTrue(Sites.lastRequest, Sites.lastRequest.matches("/\\?page=1&\\d+"));
        // row still finds the site by its stored URL, so the number is added to the request only.
        MainScreenTest.row(main.get(), live + "?page=1");
    }

    @Test
    public void keepScreenOnFlagsTheMainWindow() {
        change(R.id.chkScreen);
        int flags = main.get().getWindow().getAttributes().flags;
        // Masking isolates the keep-screen-on bit from the other window flags.
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void wifiOnlySkipsChecksOnAMobileNetwork() throws Exception {
        change(R.id.chkWifi);
        refresh();
        // The default network here is not Wi-Fi, so the round sends nothing and shows the no_inet
        // toast. After switching to Wi-Fi, the next round reaches the server.
        assertEquals(1, Sites.requests.get());
        assertEquals(context.getString(R.string.no_inet), ShadowToast.getTextOfLatestToast());

        UtilsTest.network(context, ConnectivityManager.TYPE_WIFI);
        refresh();
        assertEquals(2, Sites.requests.get());
    }
}
