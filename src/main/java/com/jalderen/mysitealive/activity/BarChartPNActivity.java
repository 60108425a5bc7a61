/*
 * Draws a bar chart of whether expected content was found on one stored site over a chosen period:
 * each check becomes a green bar pointing up for "OK", a red bar pointing down for "NOT FOUND",
 * and a zero-height bar otherwise. onCreate loads the sites from DBHelper, fills the site spinner,
 * wires both spinners and restores the last period from preferences. Every draw then goes through
 * loadDiagram, using the shared fields selectedSiteId and selectedPeriod.
 */
package com.jalderen.mysitealive.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.adapter.AdtSiteList;
import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BarChartPNActivity extends AppCompatActivity {

    /**
     * Kept as the context for DBHelper and Utils calls, including those made from the spinner
     * listeners.
     */
    private Activity mContext;
    /**
     * Spinner position index that Utils.periodTime turns into the period start; stays 0 until a
     * stored preference or a spinner choice replaces it.
     */
    private int selectedPeriod = 0;
    private int selectedSiteId;
    /**
     * Background colour of lay1, reused for the chart background, the hidden left-axis labels and
     * the bars of checks that are neither found nor not found.
     */
    int bgcolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barchartpn);

        setTitle(R.string.contentfound_statistic);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);

        }

        mContext = this;

        Spinner spinnerSites = findViewById(R.id.spinnerSites3);

        Spinner spinnerPeriod = findViewById(R.id.spinnerPeriod3);

        LinearLayout lay = findViewById(R.id.lay1);
        // Only a ColorDrawable exposes a single colour, so any other background leaves bgcolor at
        // 0 (fully transparent).
        bgcolor = 0;
        Drawable background = lay.getBackground();
        if (background instanceof ColorDrawable)
            bgcolor = ((ColorDrawable) background).getColor();

        ArrayList<ModSites> sites_list = DBHelper.getSites(mContext);

        int size_category = sites_list.size();
        // With no sites nothing is wired and the chart is never loaded.
        if (size_category > 0) {
            ModSites items = sites_list.get(0);
            // Seeds the first site's id so the initial draw has a site before the spinner reports
            // a selection; the id must parse as an integer.
            selectedSiteId = Integer.parseInt(items.getId());
            assert spinnerSites != null;
            spinnerSites.setAdapter(new AdtSiteList(sites_list));

            spinnerSites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                    // The id comes from the row's R.id.id TextView that AdtSiteList fills, not
                    // from position.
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

                    // Stored as a string under SELPERIOD_KEY, the same key LineChartActivity
                    // writes, so the period choice is shared between both charts.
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
                // The stored value must be a valid spinner position, because it is passed straight
                // to setSelection.
                selectedPeriod = Integer.parseInt(sel_period);
                spinnerPeriod.setSelection(selectedPeriod);
            }

            // Draws once explicitly; a spinner listener can redraw again, and each call rebuilds
            // the chart from the database.
            loadDiagram(selectedPeriod, selectedSiteId);

        }

    }


    private void loadDiagram(int period, int site_id) {
        BarChart mChart = findViewById(R.id.chart1);
        // The chart is looked up and restyled on every call, so repeated loads apply the same
        // settings.
        mChart.setBackgroundColor(bgcolor);

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setDescription("");

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(10f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setZeroLineColor(Color.GRAY);
        leftAxis.setZeroLineWidth(.7f);
        // Label text in the background colour with size 0 hides the values, while the gray zero
        // line stays visible as the baseline between up and down bars.
        leftAxis.setTextColor(bgcolor);
        leftAxis.setTextSize(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        ArrayList<BarEntry> values = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        int green = Color.rgb(110, 190, 102);
        int red = Color.rgb(211, 74, 88);

        // Fetches this site's stored checks from the period start onward, one row per bar.
        ArrayList<ModSites> sites = DBHelper.getStateBySite(mContext, Utils.periodTime(mContext, period), site_id);
        int size_category = sites.size();
        ArrayList<String> xVals = new ArrayList<>();

        if (size_category > 0) {
            for (int i = 0; i < size_category; i++) {
                ModSites items = sites.get(i);
                xVals.add(items.getPattern());
                // Each branch adds exactly one colour, keeping colors index-aligned with values;
                // for example states OK, NOT FOUND, ERROR give values 10, -10, 0 coloured green,
                // red, bgcolor.
                float val = 0;
                String content = items.getIsok();
                if (content.equals("OK")) {
                    val = 10f;
                    colors.add(green);
                } else if (content.equals("NOT FOUND")) {
                    val = -10f;
                    colors.add(red);

                } else {
                    colors.add(bgcolor);
                }

                // Uses i as the x index, so the bar lines up with the label at the same position
                // in xVals.
                BarEntry entry = new BarEntry(val, i);
                values.add(entry);

            }

        }

        BarDataSet set1;

        // On a redraw the existing first dataset gets the new values and colours; the first draw
        // creates the set with value text size 0 so numbers stay hidden.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setYVals(values);
            set1.setColors(colors);

        } else {
            set1 = new BarDataSet(values, "Found/Not found content");
            set1.setColors(colors);
            set1.setValueTextSize(0f);
        }

        // A new BarData pairs the current labels with the set, and invalidate makes the chart
        // redraw.
        BarData data = new BarData(xVals, set1);

        mChart.setData(data);
        mChart.invalidate();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up button closes this activity instead of navigating to a parent.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
