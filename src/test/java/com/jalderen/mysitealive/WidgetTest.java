/*
 * Exercises the home-screen widget under Robolectric with the PartialUpdates shadow. Two sites are
 * stored, the widget is created through the shadow AppWidgetManager, and the list service intent
 * is taken from the widget's last full update by reflection. That intent builds MyService's
 * factory, which round drives the way a launcher does. The assertions read the inflated rows, the
 * widget's own view, the stored state rows per site and the requests counted by Sites.
 */
package com.jalderen.mysitealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;
import com.jalderen.mysitealive.widget.MyService;
import com.jalderen.mysitealive.widget.MyWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartialUpdates.class)
public class WidgetTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private String live;
    private String dead;
    private int widgetId;
    /**
     * Created in addWidget from the widget's own intent; both rounds of a test go through this one
     * factory.
     */
    private RemoteViewsService.RemoteViewsFactory factory;

    /** Two sites stored, the widget added to the home screen and its list bound as a launcher does. */
    @Before
    public void addWidget() throws Exception {
        new DBHelper(context).createDataBase();
        live = Sites.serve("<p>hello</p>");
        dead = Sites.dead();
        DBHelper.insertSite(context, live, "hello");
        DBHelper.insertSite(context, dead, "~EMPT~");
        // Creating the widget runs the provider's update, which puts the adapter intent into the
        // widget's RemoteViews that adapterIntent reads next.
        widgetId = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget);
        Intent service = adapterIntent();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals(widgetId, service.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The factory gets the widget's own intent, as the launcher would pass it, and onCreate
        // runs before any data change.
        factory = Robolectric.setupService(MyService.class).onGetViewFactory(service);
        factory.onCreate();
    }

    /** The list adapter's service intent in the widget's last full update, or null. */
    private Intent adapterIntent() {
        // The shadow keeps the last full update in private fields that are read by name, so these
        // names follow the Robolectric and platform classes in use.
        Map<Integer, Object> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(widgets.get(widgetId), "lastRemoteViews");
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            // Matched by simple name because the action class is private inside RemoteViews.
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                return ReflectionHelpers.getField(action, "mIntent");
            }
        }
        return null;
    }

    /**
     * Runs a round as the launcher does: data changed, then, notified as answers arrive, data
     * changed again (which starts no new round while rows are still to be shown), then the first
     * shown rows.
     */
    private View[] round(int shown) throws InterruptedException {
        factory.onDataSetChanged();
        // Answers arrive asynchronously, so the test idles until the factory reports both rows
        // instead of reading them at once.
        Sites.idleUntil(() -> factory.getCount() == 2);
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        View[] rows = new View[shown];
        for (int i = 0; i < shown; i++) {
            // apply inflates the row's RemoteViews into a real View under a throwaway parent so
            // that its TextViews can be read.
            rows[i] = factory.getViewAt(i).apply(context, new FrameLayout(context));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int stateCount(int siteId) {
        return DBHelper.getStateBySite(context, 0, siteId).size();
    }

    @Test
    public void listShowsEachCheckedSite() throws Exception {
        View[] rows = round(2);
        // Rows may come in either order, so the live row is found by its text: the address without
        // its first seven characters.
        View up = text(rows[0], R.id.tvItemText).equals(live.substring(7)) ? rows[0] : rows[1];
        View down = up == rows[0] ? rows[1] : rows[0];
        assertEquals(live.substring(7), text(up, R.id.tvItemText));
        // The live row's status is a response time such as "120 ms", and both of its texts use the
        // accent colour.
        assertTrue(text(up, R.id.tvItemTextSt).matches("\\d+ ms"));
        int accent = ContextCompat.getColor(context, R.color.colorAccentWidget);
        assertEquals(accent, ((TextView) up.findViewById(R.id.tvItemText)).getCurrentTextColor());
        assertEquals(accent, ((TextView) up.findViewById(R.id.tvItemTextSt)).getCurrentTextColor());
        // The dead site shows its name in red over a grey status.
        assertEquals(dead.substring(7), text(down, R.id.tvItemText));
        assertEquals(ContextCompat.getColor(context, R.color.colorRed), ((TextView) down.findViewById(R.id.tvItemText)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimaryGrey), ((TextView) down.findViewById(R.id.tvItemTextSt)).getCurrentTextColor());
        // One round stores exactly one state row for each site.
        assertEquals(1, stateCount(1));
        assertEquals(1, stateCount(2));

        View widget = shadowOf(manager).getViewFor(widgetId);
        // The header shows the last update as two digits, a dot, two digits, a space and a
        // colon-separated time with seconds.
        assertTrue(text(widget, R.id.textView3).matches("\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_load).getVisibility());
    }

    @Test
    public void refreshStartsANewRoundOnceAllSitesAnswered() throws Exception {
        // Only the first row is fetched, so the round still has a row to show when the refresh
        // arrives.
        round(1); // the second row is out of view
        // The click fires the button's pending intent, which Robolectric records as a broadcast on
        // the application.
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.imageButton).performClick();
        Intent refresh = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Utils.WIDGET_UPDATE_ACTION, refresh.getAction());
        assertEquals(MyWidgetProvider.class.getName(), refresh.getComponent().getClassName());
        // Delivered to a new provider by hand, so that its handling of the refresh runs inside the
        // test.
        new MyWidgetProvider().onReceive(context, refresh);
        round(2);
        assertNotNull(adapterIntent());
        // After two rounds the served site has been requested once per round, and every site has a
        // second state row.
        assertEquals(2, Sites.requests.get());
        assertEquals(2, stateCount(1));
        assertEquals(2, stateCount(2));
    }
}
