/*
 * Starts MainActivity with nothing stored and checks its views, and that the database file holds
 * both tables.
 */
package com.jalderen.mysitealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.jalderen.mysitealive.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenOpensAndCreatesTables() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.fab));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
        // Flags 0 opens the existing file read-write without creating it, so a missing file fails
        // the test.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("mysitealive_sqlite.db").getPath(), null, 0);
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('sites', 'state')", null);
        // The count is 2 only when both the sites and state tables exist.
        assertEquals(2, tables.getCount());
        tables.close();
    }
}
