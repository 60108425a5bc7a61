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

public class AdtSiteList extends BaseAdapter {
    ArrayList<ModSites> result;

    public AdtSiteList(ArrayList<ModSites> listData) {
        // The list is held by reference, not copied; getCount and getItem read it on every call.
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
        Context context = parent.getContext();
        if (convertView == null) {
            result = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_list_entry, parent, false);
        } else {
            result = convertView;
        }
        String newUrl = item.getUrl().replace("https://","");
        TextView id = result.findViewById(R.id.id);
        TextView urls = result.findViewById(R.id.name);
        id.setText(item.getId());
        urls.setText(newUrl.replace("http://",""));
        int rColor = ContextCompat.getColor(context, R.color.colorBlack);
        urls.setTextColor(rColor);
        return result;
    }
}
