/*
 * Exercises DBHelper's static calls against the SQLite file under Robolectric. Sites are stored
 * and read back by position, state rows are filtered by a cut-off from Utils.periodTime, and
 * response codes are counted. Every call is also checked to close the handle it opened.
 * storeChecks and age are package-level so StatisticsTest can seed the same checks and move them
 * in time.
 */
package com.jalderen.mysitealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void createTables() throws Exception {
        new DBHelper(context).createDataBase();
    }

    @Test
    public void sitesAreReadBackInTheirPositions() {
        DBHelper.insertSite(context, "http://a.test/?q=\"x\"", "found");
        ModSites site = DBHelper.getSites(context).get(0);
        // The double quotes in the stored URL come back as single quotes. As the first row in an
        // empty table, the site gets id 1.
        assertEquals("http://a.test/?q='x'", site.getUrl());
        assertEquals("found", site.getPattern());
        assertEquals("1", site.getId());
        // The time slot holds the insertion time in Unix seconds, allowed to differ from now by 2.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(site.getTime()), 2);
    }

    /** Moves the state row with this id to the given Unix second. */
    static void age(Context context, int id, long added) {
        // Opens the same database file that DBHelper's tables live in, binds both values rather
        // than building the SQL text, and closes the handle afterwards.
        SQLiteDatabase db = context.openOrCreateDatabase("mysitealive_sqlite.db", Context.MODE_PRIVATE, null);
        db.execSQL("UPDATE state SET added = ? WHERE id = ?", new Object[]{added, id});
        db.close();
    }

    /** Two sites: the first checked three times (the third two days ago), the second once. */
    static void storeChecks(Context context) {
        DBHelper.insertSite(context, "http://one.test/", "hello");
        DBHelper.insertSite(context, "http://two.test/", "~EMPT~");
        // insertState takes the site id, load time in ms, status code and result. The four rows
        // get ids 1 to 4 in this order, which the calls to age rely on.
        DBHelper.insertState(context, "1", 120, "200", "OK");
        DBHelper.insertState(context, "1", 340, "404", "NOT FOUND");
        DBHelper.insertState(context, "1", 560, "200", "OK");
        DBHelper.insertState(context, "2", 780, "200", "~EMPT~");
        // Row 3, the 560 ms check of site 1, is moved two days back.
        age(context, 3, System.currentTimeMillis() / 1000 - 2 * 86400);
    }

    @Test
    public void stateQueriesKeepOnlyChecksOfTheSiteAfterThePeriodCutOff() {
        storeChecks(context);
        // Row 1 is moved to second 86400, one day after the epoch. Of site 1's checks, only row 2
        // (now) falls in period 0, rows 2 and 3 fall in period 1, and all three fall in period 3.
        age(context, 1, 86400);

        ArrayList<ModSites> lastDay = DBHelper.getStateBySite(context, Utils.periodTime(context, 0), 1);
        assertEquals(1, lastDay.size());
        assertEquals("404", lastDay.get(0).getStatus());
        assertEquals("NOT FOUND", lastDay.get(0).getIsok());
        assertEquals("340", lastDay.get(0).getTime());
        assertEquals(2, DBHelper.getStateBySite(context, Utils.periodTime(context, 1), 1).size());
        ArrayList<ModSites> all = DBHelper.getStateBySite(context, Utils.periodTime(context, 3), 1);
        assertEquals(3, all.size());
        // Rows come oldest added first, not by id. Row 1, one day after the epoch, leads with its
        // date formatted as day.month hours:minutes, and the 560 ms row 3 follows.
        assertEquals("02.01 00:00", all.get(0).getPattern());
        assertEquals("560", all.get(1).getTime());

        Map<String, Integer> codes = DBHelper.getResponseCode(context, Utils.periodTime(context, 3), 1);
        assertEquals(2, codes.size());
        // Period 3 counts rows 1 and 3 under 200 and row 2 under 404. Period 0 keeps only row 2,
        // so it has one code.
        assertEquals(2, (int) codes.get("200"));
        assertEquals(1, (int) codes.get("404"));
        assertEquals(1, DBHelper.getResponseCode(context, Utils.periodTime(context, 0), 1).size());
    }

    /** Whether the database handle that the last call opened is still open. */
    private static boolean leftOpen() {
        return ReflectionHelpers.<SQLiteDatabase>getStaticField(DBHelper.class, "db").isOpen();
    }

    @Test
    public void everyCallClosesTheHandleItOpened() {
        DBHelper.insertSite(context, "http://a.test/", "found");
        assertFalse(leftOpen());
        DBHelper.editSite(context, "http://b.test/", "found", "1");
        assertFalse(leftOpen());
        DBHelper.insertState(context, "1", 120, "200", "OK");
        assertFalse(leftOpen());
        // A cut-off of 0 covers every row; these queries run only so their handles can be seen
        // closed.
        DBHelper.getResponseCode(context, 0, 1);
        assertFalse(leftOpen());
        DBHelper.getStateBySite(context, 0, 1);
        assertFalse(leftOpen());
        DBHelper.deleteSite(context, "1");
        assertFalse(leftOpen());
    }
}
