/*
 * Shows three buttons and starts a chart screen for each. Load time goes to LineChartActivity and
 * response codes to PieChartActivity, each with an int extra naming the statistic. Content found
 * goes to BarChartPNActivity with no extra. The up arrow closes this screen instead of starting a
 * parent one.
 */
package com.jalderen.mysitealive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.utils.Utils;

/**
 * Lists the statistics and opens the chart screen of each one.
 */
public class StatisticActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        setTitle(R.string.action_statistic);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is null when the theme gives no action bar, so the up arrow is
        // enabled only when one exists.
        if (ab != null) { ab.setDisplayHomeAsUpEnabled(true); }

        findViewById(R.id.btnLoadTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatisticActivity.this, LineChartActivity.class);
                // The extra's key differs per chart class, so the load-time value goes under the
                // line-chart key and the response-code value under the pie-chart key.
                intent.putExtra(Utils.KEY_STATISTIC_TYPE_LINECHART, Utils.KEY_STATISTIC_LOADTIME);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnResponseCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatisticActivity.this, PieChartActivity.class);
                intent.putExtra(Utils.KEY_STATISTIC_TYPE_PIECHART, Utils.KEY_STATISTIC_RESPONSECODE);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnContentFound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StatisticActivity.this, BarChartPNActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish returns to whatever started this screen, and returning true keeps the item
            // from reaching the superclass.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
