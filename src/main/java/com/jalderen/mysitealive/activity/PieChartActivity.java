/*
 * Draws a pie chart of response-code counts for one stored site over a chosen period. onCreate
 * fills the site spinner from DBHelper, restores the period saved in the SELPERIOD_KEY preference,
 * and wires both spinners so that any change calls loadDiagram with the current selectedPeriod and
 * selectedSiteId. loadDiagram asks DBHelper for a map from code to count and turns each entry into
 * one slice with a matching legend label. When no sites are stored, the spinners get no adapter or
 * listeners and no chart is drawn.
 */
package com.jalderen.mysitealive.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.adapter.AdtSiteList;
import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;
import com.jalderen.mysitealive.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class PieChartActivity extends AppCompatActivity {

    private PieChart mChart;
    private Activity mContext;
    /**
     * Spinner position for the period, which Utils.periodTime turns into the time bound for the
     * query.
     */
    private int selectedPeriod = 0;
    /**
     * Id of the site to chart. It starts as the first stored site and is then taken from the
     * selected spinner row.
     */
    private int selectedSiteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piechart);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Integer ex_type;

        // Without extras the type defaults to KEY_STATISTIC_RESPONSECODE. Only that type changes the
        // title.
        if(extras != null){
            ex_type = (Integer) extras.get("KEY_STATISTIC_TYPE_PIECHART");
        } else { ex_type = Utils.KEY_STATISTIC_RESPONSECODE; }

        // The Integer is unboxed before the compare, so a missing "KEY_STATISTIC_TYPE_PIECHART"
        // extra in a non-empty bundle would throw here.
        if (ex_type == Utils.KEY_STATISTIC_RESPONSECODE){
            this.setTitle(R.string.responsecode_statistic);
        }

        ActionBar ab = getSupportActionBar();
        if(ab!=null) { ab.setDisplayHomeAsUpEnabled(true); }
        mContext = this;

        final Spinner spinnerSites = findViewById(R.id.spinnerSites2);
        final Spinner spinnerPeriod = findViewById(R.id.spinnerPeriod2);

        ArrayList<ModSites> sites_list = DBHelper.getSites(mContext);
        int size_category = sites_list.size();
        if (size_category > 0) {
            ModSites items;
            items = sites_list.get(0);
            // Defaults to the first site so the chart can be drawn before the user picks one.
            selectedSiteId = Integer.parseInt(items.getId());

            assert spinnerSites != null;
            spinnerSites.setAdapter(new AdtSiteList(sites_list));

            spinnerSites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                    // The id is read from the row view's hidden id TextView, not from the
                    // position, so it matches whatever order AdtSiteList shows.
                    String ids = ((TextView)v.findViewById(R.id.id)).getText().toString();
                    selectedSiteId = Integer.parseInt(ids);
                    loadDiagram(selectedPeriod, selectedSiteId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) { }

            });

            assert spinnerPeriod != null;
            spinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                    // The position is saved as a string, so the next visit opens on the same
                    // period.
                    Utils.setPreferences(mContext, Integer.toString(position), "SELPERIOD_KEY");
                    selectedPeriod = position;
                    loadDiagram(selectedPeriod, selectedSiteId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) { }

            });

            // get selected period
            String sel_period;
            sel_period = Utils.getPreferences(mContext, "SELPERIOD_KEY");
            if(sel_period != null) {
                // The period is restored before the first draw, so the initial chart already uses
                // the saved period.
                selectedPeriod = Integer.parseInt(sel_period);
                spinnerPeriod.setSelection(selectedPeriod);
            }

            loadDiagram(selectedPeriod, selectedSiteId);
        }

    }

    /**
     * Rebuilds the whole chart on every call, applying the styling again and replacing the data.
     */
    private void loadDiagram(int period, int site_id) {

        mChart = findViewById(R.id.chart1);

        // change the color of the center-hole
        mChart.setHoleColor(Color.rgb(235, 235, 235));

        mChart.setHoleRadius(50f);
        mChart.setDescription("");
        mChart.setNoDataText(getResources().getString(R.string.no_data));

        mChart.setDrawHoleEnabled(true);
        mChart.setRotationAngle(0);
        mChart.setDrawSliceText(false); // display or not name on diagram

        mChart.setRotationEnabled(true);
        // With percentage values, each slice shows its share of the total. For example, {200: 15,
        // 500: 5} is drawn as 75% and 25%.
        mChart.setUsePercentValues(true); // display as percent for all

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        Map<String, Integer> responseCodes = DBHelper.getResponseCode(mContext, Utils.periodTime(mContext, period), site_id);
        int size_category = responseCodes.size();
        if (size_category > 0) {
            int i = 0;
             // iteration for all
            for (Map.Entry<String, Integer> entry : responseCodes.entrySet()) {

                // Each entry uses the running index i as its x position, so slice i matches legend
                // label i in xVals. The order follows the map's iteration order.
                yVals1.add(new Entry(entry.getValue(), i));
                // Legend label such as "Code 200: 15", so the raw count stays visible while the
                // slices show percentages.
                xVals.add("Code " + entry.getKey() + ": " + entry.getValue());
                i++;
            }
        }

        PieDataSet set1 = new PieDataSet(yVals1, "");
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : ColorTemplate.MATERIAL_COLORS){ colors.add(c); }
        set1.setColors(colors);

        PieData data = new PieData(xVals, set1);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // Clears any slice highlighted in the earlier data before the new data is shown.
        mChart.highlightValues(null);

        mChart.invalidate();

        mChart.animateXY(1500, 1500);
        // The chart turns one full circle from its current angle.
        mChart.spin(1000, mChart.getRotationAngle(), mChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen and returns to the one that opened it.
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
