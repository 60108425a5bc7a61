/*
 * Drives MainActivity against real local servers. Sites are seeded through DBHelper and the
 * activity is started. waitForRound idles the main looper until the progress view hides. Rows are
 * then rebuilt from the list's adapter and their texts and colors compared, along with the state
 * rows each check stored. start, waitForRound and row are package-level for Launch and
 * SettingsTest.
 */
package com.jalderen.mysitealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalderen.mysitealive.activity.MainActivity;
import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String live;
    private String dead;

    @Before
    public void setUp() throws Exception {
        new DBHelper(context).createDataBase();
        // Each test gets a new server, which also resets Sites.requests, and a free port with no
        // listener.
        live = Sites.serve("<p>hello world</p>");
        dead = Sites.dead();
    }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRound(activity);
        return activity;
    }

    /** Waits until every request of the current round is answered. */
    static void waitForRound(Activity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.loadapi);
        Sites.idleUntil(() -> progress.getVisibility() == View.GONE);
    }

    /** The row the app's adapter shows for url. */
    static View row(MainActivity activity, String url) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ModSites) list.getItemAtPosition(i)).getUrl().equals(url)) {
                // A null convertView makes the adapter build a new row for the item, so this need
                // not be the view on screen.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + url);
    }

    private int color(int id) {
        return ContextCompat.getColor(context, id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int textColor(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText field(MaterialDialog dialog, int id) {
        return dialog.getCustomView().findViewById(id);
    }

    private int stateCount(String siteId) {
        // A cut-off of 0 counts every stored check of the site.
        return DBHelper.getStateBySite(context, 0, Integer.parseInt(siteId)).size();
    }

    @Test
    public void checksEveryStoredSiteOnStartAndOnRefresh() throws Exception {
        DBHelper.insertSite(context, live, "hello");
        DBHelper.insertSite(context, dead, "hello");
        MainActivity activity = start();

        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getCount());
        View up = row(activity, live);
        assertEquals("200", text(up, R.id.status));
        // The live site answers 200 and its body contains hello. So the row shows the load time
        // and the content string, in the accent color.
        assertTrue(text(up, R.id.time).matches("Load time: \\d+ ms"));
        assertEquals(context.getString(R.string.content), text(up, R.id.content));
        assertEquals(color(R.color.colorAccent), textColor(up, R.id.status));
        assertEquals(color(R.color.colorAccent), textColor(up, R.id.content));
        View down = row(activity, dead);
        // With nothing listening, the status reads 0 and both name and content turn red.
        assertEquals("0", text(down, R.id.status));
        assertEquals(color(R.color.colorRed), textColor(down, R.id.name));
        assertEquals(color(R.color.colorRed), textColor(down, R.id.content));

        ArrayList<ModSites> sites = DBHelper.getSites(context);
        // getSites lists the live site first, as it was inserted first. Each check stored one
        // state row: OK for the 200, and NOT FOUND with status 0 for the dead site.
        ModSites upState = DBHelper.getStateBySite(context, 0, Integer.parseInt(sites.get(0).getId())).get(0);
        assertEquals("200", upState.getStatus());
        assertEquals("OK", upState.getIsok());
        ModSites downState = DBHelper.getStateBySite(context, 0, Integer.parseInt(sites.get(1).getId())).get(0);
        assertEquals("0", downState.getStatus());
        assertEquals("NOT FOUND", downState.getIsok());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForRound(activity);
        // The refresh ran one more round, so each site now has two checks.
        assertEquals(2, stateCount(sites.get(0).getId()));
        assertEquals(2, stateCount(sites.get(1).getId()));
    }

    @Test
    public void addDialogKeepsBadUrlsAndStoresAGoodOne() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = dialog();
        EditText url = field(dialog, R.id.alertEditText);
        View add = dialog.getActionButton(DialogAction.POSITIVE);

        // An empty URL sets an error, which is cleared so the next assertion proves a new one.
        add.performClick();
        assertNotNull(url.getError());
        url.setError(null);
        // A URL without a scheme is rejected too; the dialog stays open and nothing is stored.
        url.setText("127.0.0.1/");
        add.performClick();
        assertNotNull(url.getError());
        assertTrue(dialog.isShowing());
        assertEquals(0, DBHelper.getSites(context).size());

        url.setText(live);
        add.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(context.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        ModSites site = DBHelper.getSites(context).get(0);
        assertEquals(live, site.getUrl());
        // The content field was left empty, which is stored as ~EMPT~ and shown as an empty
        // content text once checked.
        assertEquals("~EMPT~", site.getPattern());
        // Adding starts a new round, which must end before the row is read.
        waitForRound(activity);
        View row = row(activity, live);
        assertEquals("200", text(row, R.id.status));
        assertEquals("", text(row, R.id.content));
    }

    @Test
    public void tappingARowEditsTheSite() throws Exception {
        DBHelper.insertSite(context, dead, "~EMPT~");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        list.performItemClick(null, 0, 0); // before the new round's first answer
        waitForRound(activity);
        MaterialDialog dialog = dialog();
        EditText url = field(dialog, R.id.alertEditText);
        EditText content = field(dialog, R.id.alertEditContent);
        assertEquals(dead, url.getText().toString());
        // The stored ~EMPT~ pattern comes back as an empty content field.
        assertEquals("", content.getText().toString());

        url.setText(live);
        content.setText("hello");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ModSites site = DBHelper.getSites(context).get(0);
        assertEquals(live, site.getUrl());
        assertEquals("hello", site.getPattern());
        waitForRound(activity);
        // Saving edits the same row instead of adding one, and the new URL is checked in the round
        // that follows.
        assertEquals(1, list.getCount());
        assertEquals("200", text(row(activity, live), R.id.status));
    }

    @Test
    public void longTapDeletesTheSiteAfterConfirming() throws Exception {
        DBHelper.insertSite(context, live, "hello");
        DBHelper.insertSite(context, dead, "hello");
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        // The dead site's position is looked up, since the test does not rely on list order.
        int position = ((ModSites) list.getItemAtPosition(0)).getUrl().equals(dead) ? 0 : 1;
        // The listener is called directly, with a null view and the position passed as id too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(1, DBHelper.getSites(context).size());
        assertEquals(live, DBHelper.getSites(context).get(0).getUrl());
        // Deleting starts a round; once it ends, the list holds only the live site.
        waitForRound(activity);
        assertEquals(1, list.getCount());
        assertEquals(live, ((ModSites) list.getItemAtPosition(0)).getUrl());
    }
}
