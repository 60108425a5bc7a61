/*
 * Settings screen that connects four checkboxes and one spinner to string preferences through
 * Utils. Each checkbox stores its own key name as the value when checked and null when unchecked,
 * and MainActivity tests for exactly that value. On start, each define method reads the stored
 * value to set the widget, then attaches a listener that writes changes right away. The spinner
 * stores its selected position as a string under TIMESEC_KEY.
 */
package com.jalderen.mysitealive.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.utils.Utils;

public class SettingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.action_settings);

        ActionBar ab = getSupportActionBar();
        if(ab!=null) { ab.setDisplayHomeAsUpEnabled(true); }
        mContext = this;

        defineAutoUpdate();
        defineTimeUpdate();
        defineIgnoreCache();
        defineChkPower();

        defineWiFiOnly();

    }

    //when activity started check wi-fi mode if 'checked' then update result only by WI-FI
    private void defineWiFiOnly(){
        String chkWifi;
        chkWifi = Utils.getPreferences(mContext, "WIFI_ONLY");
        CheckBox chk_only_wifi = findViewById(R.id.chkWifi);
        assert chk_only_wifi != null;
        chk_only_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( ((CheckBox)v).isChecked() ){
                    Utils.setPreferences(mContext, "WIFI_ONLY", "WIFI_ONLY");
                }
                else if(!((CheckBox)v).isChecked() ){
                    Utils.setPreferences(mContext, null, "WIFI_ONLY");
                }
            }
        });
        // Without a stored value the checkbox is left as the layout defines it.
        if(chkWifi!= null) {
            if (chkWifi.equals("WIFI_ONLY")) { // if checked
                chk_only_wifi.setChecked(true);
            } else {
                chk_only_wifi.setChecked(false);
            }
        }
    }

    //when activity started check selected time interval of update
    private void defineTimeUpdate(){
        String sel_time_sec;
        sel_time_sec = Utils.getPreferences(mContext, "TIMESEC_KEY");
        Spinner time_sec = findViewById(R.id.spinner);
        assert time_sec != null;
        // The listener is attached before setSelection, so restoring the saved position also fires
        // onItemSelected, which writes the same value back.
        time_sec.setOnItemSelectedListener(this);
        if(sel_time_sec != null){ time_sec.setSelection( Integer.parseInt(sel_time_sec) );}
    }

    // when activity started check ignore cache is enabled or not
    private void defineIgnoreCache(){
        String timestamp;
        timestamp = Utils.getPreferences(mContext, "TIMESTAMP_KEY");
        CheckBox chk_timestamp = findViewById(R.id.timestamp);
        assert chk_timestamp != null;
        chk_timestamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( ((CheckBox)v).isChecked() ){
                    // MainActivity.loadURL adds a timestamp to the URL only when this value equals
                    // "TIMESTAMP_KEY".
                    Utils.setPreferences(mContext, "TIMESTAMP_KEY", "TIMESTAMP_KEY");
                }
                else if(!((CheckBox)v).isChecked() ){
                    Utils.setPreferences(mContext, null, "TIMESTAMP_KEY");
                }
            }
        });
        if(timestamp != null) {
            if (timestamp.equals("TIMESTAMP_KEY")) { // if checked
                chk_timestamp.setChecked(true);
            } else {
                chk_timestamp.setChecked(false);
            }
        }
    }

    // when activity started check 'auto-update' is enabled or not
    private void defineAutoUpdate(){
        String auto_update;
        auto_update = Utils.getPreferences(mContext, "AUTO_UPDATE_KEY");
        CheckBox chk_autoupdate = findViewById(R.id.autoupdate);
        assert chk_autoupdate != null;
        chk_autoupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( ((CheckBox)v).isChecked() ){
                    // MainActivity.onResume starts the repeating check only when this value equals
                    // "AUTO_UPDATE_KEY", so the change takes effect the next time that screen
                    // resumes.
                    Utils.setPreferences(mContext, "AUTO_UPDATE_KEY", "AUTO_UPDATE_KEY");
                }
                else if(!((CheckBox)v).isChecked() ){
                    Utils.setPreferences(mContext, null, "AUTO_UPDATE_KEY");
                }
            }
        });
        if(auto_update != null) {
            if (auto_update.equals("AUTO_UPDATE_KEY")) { // if checked
                chk_autoupdate.setChecked(true);
            } else {
                chk_autoupdate.setChecked(false);
            }
        }
    }

    //Handled clicking menu button on action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // when activity started check 'Power saving mode' is enabled or not
    public void defineChkPower(){
        // The power-saving preference uses "ON" as both the key and the checked value.
        String power_state = Utils.getPreferences(mContext, "ON");
        CheckBox chkPower = findViewById(R.id.chkScreen);
        assert chkPower != null;
        chkPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ((CheckBox)v).isChecked() ) {
                    Utils.setPreferences(mContext, "ON", "ON");
                } else if(!((CheckBox)v).isChecked() ) {
                    Utils.setPreferences(mContext, null, "ON");
                }
            }
        });
        if(power_state != null) {
            if (power_state.equals("ON")) { // if checked
                chkPower.setChecked(true);
            } else {
                chkPower.setChecked(false);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar shows no menu items. The up
        // arrow still works through onOptionsItemSelected.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // store selected time info
        Utils.setPreferences(mContext, Integer.toString(position), "TIMESEC_KEY");
    }

    /**
     * Leaves the stored interval unchanged when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
