/*
 * Drives the statistic screen's three buttons into the line, pie and bar chart screens, with
 * checks seeded by DBHelperTest.storeChecks. Plotted values are read from each chart's first data
 * set. open starts the chart screen from the intent the button fired and idles the main looper.
 * choose changes a spinner and idles again.
 */
package com.jalderen.mysitealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.jalderen.mysitealive.activity.MainActivity;
import com.jalderen.mysitealive.activity.StatisticActivity;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void createTables() throws Exception {
        new DBHelper(context).createDataBase();
    }

    /** The chart screen that the statistic screen's button opens. */
    private Activity open(int button) {
        StatisticActivity statistic = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        statistic.findViewById(button).performClick();
        Intent intent = shadowOf(statistic).getNextStartedActivity();
        Activity chart;
        try {
            chart = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Idling runs whatever the chart screen posted before the chart is read.
        shadowOf(Looper.getMainLooper()).idle();
        return chart;
    }

    private static List<Float> values(Activity activity) {
        Chart<?> chart = activity.findViewById(R.id.chart1);
        List<Float> values = new ArrayList<>();
        // Values are read in entry order. getData is null when nothing was plotted, which callers
        // check separately.
        for (Entry entry : ((DataSet<?>) chart.getData().getDataSetByIndex(0)).getYVals()) {
            values.add(entry.getVal());
        }
        return values;
    }

    private static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statisticMenuOpensEachChartWithItsTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_statistic);
        assertEquals(StatisticActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Activity line = open(R.id.btnLoadTime);
        assertEquals(Utils.KEY_STATISTIC_LOADTIME, line.getIntent().getIntExtra(Utils.KEY_STATISTIC_TYPE_LINECHART, 0));
        assertEquals(context.getString(R.string.loadtime_statistic), line.getTitle().toString());
        Activity pie = open(R.id.btnResponseCode);
        assertEquals(Utils.KEY_STATISTIC_RESPONSECODE, pie.getIntent().getIntExtra(Utils.KEY_STATISTIC_TYPE_PIECHART, 0));
        assertEquals(context.getString(R.string.responsecode_statistic), pie.getTitle().toString());
        Activity bar = open(R.id.btnContentFound);
        assertEquals(context.getString(R.string.contentfound_statistic), bar.getTitle().toString());
        // With nothing stored, the bar chart gets no data.
        assertNull(((Chart<?>) bar.findViewById(R.id.chart1)).getData());

        shadowOf(bar).clickMenuItem(android.R.id.home);
        assertTrue(bar.isFinishing());
    }

    @Test
    public void loadTimeChartPlotsEachCheckOfTheChosenSiteAndPeriod() {
        DBHelperTest.storeChecks(context);
        Activity line = open(R.id.btnLoadTime);
        // The default period keeps site 1's two checks from now: 120 ms, and the 404 check plotted
        // as 0. The 560 ms check from two days ago is left out.
        assertEquals(Arrays.asList(120f, 0f), values(line));

        choose(line, R.id.spinnerPeriod, 3);
        assertEquals("3", Utils.getPreferences(context, Utils.SELPERIOD_KEY));
        // Period 3 adds that check, and points run oldest first: 560, 120, 0.
        assertEquals(Arrays.asList(560f, 120f, 0f), values(line));
        choose(line, R.id.spinnerSites, 1);
        // The second site's only check is 780 ms.
        assertEquals(Arrays.asList(780f), values(line));
        DBHelperTest.age(context, 4, 86400);
        choose(line, R.id.spinnerPeriod, 0);
        // With that check moved to one day after the epoch, period 0 has no points and the chart
        // gets no data.
        assertNull(((Chart<?>) line.findViewById(R.id.chart1)).getData());
    }

    @Test
    public void responseCodeChartHasASliceForEachCode() {
        DBHelperTest.storeChecks(context);
        // Storing period 3 beforehand makes the pie screen open with it selected.
        Utils.setPreferences(context, "3", Utils.SELPERIOD_KEY);
        Activity pie = open(R.id.btnResponseCode);
        assertEquals(3, ((Spinner) pie.findViewById(R.id.spinnerPeriod2)).getSelectedItemPosition());
        Chart<?> chart = pie.findViewById(R.id.chart1);
        List<String> labels = chart.getData().getXVals();
        List<Float> counts = values(pie);
        // Labels combine the status and its count. Slices are found by label because their order
        // is not assumed.
        assertEquals(2f, counts.get(labels.indexOf("Code 200: 2")), 0f);
        assertEquals(1f, counts.get(labels.indexOf("Code 404: 1")), 0f);

        choose(pie, R.id.spinnerPeriod2, 0);
        // Period 0 drops the 200 from two days ago, leaving one check of each code.
        assertEquals(new HashSet<>(Arrays.asList("Code 200: 1", "Code 404: 1")), new HashSet<>(chart.getData().getXVals()));
    }

    @Test
    public void contentFoundChartRaisesFoundAndLowersNotFound() {
        DBHelperTest.storeChecks(context);
        Utils.setPreferences(context, "3", Utils.SELPERIOD_KEY);
        Activity bar = open(R.id.btnContentFound);
        // Each check is a bar of 10 when its result was OK and -10 when NOT FOUND, oldest first:
        // row 3 OK, row 1 OK, row 2 NOT FOUND.
        assertEquals(Arrays.asList(10f, 10f, -10f), values(bar));
        BarDataSet set = (BarDataSet) ((Chart<?>) bar.findViewById(R.id.chart1)).getData().getDataSetByIndex(0);
        assertEquals(Color.rgb(110, 190, 102), set.getColor(0));
        // Bars are colored one by one: green for the found bar at index 0 and red for the
        // not-found one at index 2.
        assertEquals(Color.rgb(211, 74, 88), set.getColor(2));

        choose(bar, R.id.spinnerSites3, 1);
        // The second site's check has ~EMPT~ as its result, which gives a bar of 0.
        assertEquals(Arrays.asList(0f), values(bar));
    }
}
