/*
 * Plots the load times of one stored site over a chosen period as a line chart. onCreate picks the
 * title from the intent extra, loads the sites, wires the site and period spinners and restores
 * the last period from preferences under SELPERIOD_KEY. Each draw goes through loadDiagram, using
 * the shared fields selectedSiteId and selectedPeriod. loadDiagram reads the rows, maps them to
 * entries and hands them to setData, which either updates the existing dataset or builds a styled
 * one. Rows whose status is not "200" are plotted at 0.
 */
package com.jalderen.mysitealive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.adapter.AdtSiteList;
import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import java.util.ArrayList;

public class LineChartActivity extends AppCompatActivity {

    /**
     * loadDiagram assigns the chart and setData reads it, so setData relies on loadDiagram having
     * run first.
     */
    private LineChart mChart;
    private Activity mContext;
    /**
     * Spinner position index that Utils.periodTime converts into the period start; stays 0 until a
     * stored preference or a spinner choice replaces it.
     */
    private int selectedPeriod = 0;
    private int selectedSiteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linechart);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // Defaults to KEY_STATISTIC_LOADTIME when there are no extras. Only that type sets a title;
        // any other type keeps the activity's default title.
        Integer ex_type = Utils.KEY_STATISTIC_LOADTIME;

        if (extras != null) {
            // The extra is cast to Integer, so the caller must put an Integer under
            // KEY_STATISTIC_TYPE_LINECHART.
            ex_type = (Integer) extras.get("KEY_STATISTIC_TYPE_LINECHART");
        }

        if (ex_type == Utils.KEY_STATISTIC_LOADTIME) {
            setTitle(R.string.loadtime_statistic);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);

        }

        mContext = this;

        Spinner spinnerSites = findViewById(R.id.spinnerSites);

        Spinner spinnerPeriod = findViewById(R.id.spinnerPeriod);

        ArrayList<ModSites> sites_list = DBHelper.getSites(mContext);

        int size_category = sites_list.size();
        // With no sites no adapter or listener is set and loadDiagram is never called.
        if (size_category > 0) {
            ModSites items = sites_list.get(0);
            // Seeds the first site's id so the initial draw has a target before any spinner
            // callback; the id must parse as an integer.
            selectedSiteId = Integer.parseInt(items.getId());

            assert spinnerSites != null;
            spinnerSites.setAdapter(new AdtSiteList(sites_list));

            spinnerSites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                    // The id is read from the row's R.id.id TextView filled by AdtSiteList, not
                    // derived from position.
                    String ids = ((TextView) v.findViewById(R.id.id)).getText().toString();
                    selectedSiteId = Integer.parseInt(ids);

                    loadDiagram(selectedPeriod, selectedSiteId);


                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            assert spinnerPeriod != null;
            spinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                    // Written under the same SELPERIOD_KEY as BarChartPNActivity, so both charts
                    // open on the last chosen period.
                    Utils.setPreferences(mContext, Integer.toString(position), "SELPERIOD_KEY");

                    selectedPeriod = position;
                    loadDiagram(selectedPeriod, selectedSiteId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            String sel_period = Utils.getPreferences(mContext, "SELPERIOD_KEY");

            if (sel_period != null) {
                // The stored string must be a valid spinner position, since it goes straight to
                // setSelection.
                selectedPeriod = Integer.parseInt(sel_period);
                spinnerPeriod.setSelection(selectedPeriod);
            }

            // Draws once explicitly; a spinner listener can trigger further redraws, and each one
            // re-queries the database.
            loadDiagram(selectedPeriod, selectedSiteId);

        }

    }


    private void loadDiagram(int period, int site_id) {

        // The chart is looked up and reconfigured on every call, and the result is kept in the
        // field for setData.
        mChart = findViewById(R.id.chart1);
        assert mChart != null;
        mChart.setDescription("");
        mChart.setNoDataText(getResources().getString(R.string.no_data));
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setPinchZoom(true);

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        // Rows for this site from the period start onward; each row becomes one point, with its
        // pattern used as the x label.
        ArrayList<ModSites> sites = DBHelper.getStateBySite(mContext, Utils.periodTime(mContext, period), site_id);
        int size_category = sites.size();

        if (size_category > 0) {

            for (int i = 0; i < size_category; i++) {
                ModSites items = sites.get(i);

                String x = items.getPattern();
                xVals.add(x);

                // getTime must be an integer string, or parseInt throws; for example, time "350"
                // with status "200" gives the point (350, i), while status "404" gives (0, i).
                int y = Integer.parseInt(items.getTime());
                // Will be 0
                if (!items.getStatus().equals("200")) {
                    y = 0;
                }


                // i is the x index, which keeps each point aligned with its label in xVals.
                Entry entry = new Entry(y, i);
                yVals.add(entry);
            }

            setData(xVals, yVals);
        } else {
            // With no rows the previous site's or period's data is dropped and no_data shows.
            mChart.clear();
        }

        // Replays the horizontal entry animation on every load, including spinner-triggered
        // reloads.
        mChart.animateX(1500);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setGridColor(ContextCompat.getColor(mContext, R.color.colorAccentWidget));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        mChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Fixing the floor at 0 keeps the zero points of non-200 checks on the bottom edge.
        leftAxis.setAxisMinValue(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGridColor(ContextCompat.getColor(mContext, R.color.colorAccentWidget));


        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        Legend l = mChart.getLegend();
        l.setTextSize(11f);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

    }


    /**
     * On later loads this replaces the y values and x labels of the existing first dataset, then
     * notifies the data and the chart so ranges are recomputed. The first load builds a styled
     * dataset and a new LineData.
     */
    private void setData(ArrayList<String> xVals, ArrayList<Entry> yVals) {
        LineDataSet set1;

        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setYVals(yVals);
            // The labels must be replaced together with the values, or points would be matched
            // with the previous site's labels.
            mChart.getData().setXVals(xVals);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // create a dataset
            set1 = new LineDataSet(yVals, getResources().getString(R.string.stat_exercise));
            set1.enableDashedLine(10f, 5f, 0f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set1.setColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            set1.setCircleColor(ContextCompat.getColor(mContext, R.color.colorAccentWidget));
            set1.setLineWidth(1f);
            set1.setCircleRadius(2f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setDrawFilled(true);
            set1.setFillColor(ContextCompat.getColor(mContext, R.color.colorAccentWidget));

            // create a data object with the datasets
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            LineData data = new LineData(xVals, dataSets);

            // set data
            mChart.setData(data);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up button simply finishes this activity.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
