/*
 * Binds ModSites check results to rows of site_list_entry showing id, URL, HTTP status, load time
 * and a content-check label. A status of "200" colours the status and URL with the accent colour,
 * and any other status colours them red. The content label is filled only when the record has a
 * search pattern other than the EMPTY_STR marker. It is then coloured accent when getIsok equals
 * FOUND_STR and red otherwise. Row views handed back by the list are reused instead of inflated
 * again.
 */
package com.jalderen.mysitealive.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalderen.mysitealive.R;
import com.jalderen.mysitealive.model.ModSites;

import java.util.ArrayList;

import static com.jalderen.mysitealive.utils.Utils.EMPTY_STR;
import static com.jalderen.mysitealive.utils.Utils.FOUND_STR;

public class AdtSites extends BaseAdapter {
    private Context context;
    ArrayList<ModSites> result;

    public AdtSites(ArrayList<ModSites> listData) {
        result = listData;
    }

    public int getCount() {
        return result.size();
    }

    public Object getItem(int itemPosition) {
        return result.get(itemPosition);
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModSites item = (ModSites) getItem(position);
        View result;
        // The context field is refreshed from the parent on each call, before the colour and
        // string lookups below use it.
        context = parent.getContext();
        if (convertView == null) {
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_list_entry, parent, false);
        } else {
            result = convertView;
        }

        TextView id = result.findViewById(R.id.id);
        TextView sts = result.findViewById(R.id.status);
        TextView urls = result.findViewById(R.id.name);
        TextView time = result.findViewById(R.id.time);
        TextView content = result.findViewById(R.id.content);

        String chek;
        int aColor = ContextCompat.getColor(context, R.color.colorAccent);
        int rColor = ContextCompat.getColor(context, R.color.colorRed);

        // This is a string comparison, so any other code, such as "301" or "404", shows red.
        if (item.getStatus().equals("200")) {
            sts.setTextColor(aColor);
            urls.setTextColor(aColor);
        } else {
            sts.setTextColor(rColor);
            urls.setTextColor(rColor);
        }
        // EMPTY_STR marks a site with no pattern to look for; the label is set to an empty string
        // so a reused row does not keep an earlier row's label.
        if (item.getPattern().equals(EMPTY_STR)) {
            chek = "";
        } else {
            chek = context.getString(R.string.content);
            if  (item.getIsok().equals(FOUND_STR)) {
                content.setTextColor(aColor);
            } else {
                content.setTextColor(rColor);
            }
        }

        id.setText(item.getId());
        urls.setText(item.getUrl());
        // The time_load format string receives the load time as its argument.
        time.setText(context.getString(R.string.time_load, item.getTime()));
        sts.setText(item.getStatus());
        content.setText(chek);

        return result;
    }
}
