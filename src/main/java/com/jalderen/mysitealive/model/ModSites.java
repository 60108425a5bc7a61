/*
 * Holds six strings copied once from a list and exposes them through getters only, so a value
 * never changes after construction.
 */
package com.jalderen.mysitealive.model;

import java.util.ArrayList;

/**
 * One site, or one stored check of a site, read from a positional list: url, status, isok, time,
 * pattern, id. DBHelper.getSites puts the added time in the time slot, and
 * DBHelper.getStateBySite puts the check's date in the pattern slot.
 */
public class ModSites {

    private String url;
    private String status;
    private String isok;
    private String time;
    private String pattern;
    private String id;

    /**
     * The list needs at least six entries, in the order the fields are declared. A shorter list
     * makes get throw IndexOutOfBoundsException, and entries past the sixth are ignored.
     */
    public ModSites(ArrayList<String> list) {
        url = list.get(0);
        status = list.get(1);
        isok = list.get(2);
        time = list.get(3);
        pattern = list.get(4);
        id = list.get(5);
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public String getIsok() {
        return isok;
    }

    public String getTime() {
        return time;
    }

    public String getPattern() {
        return pattern;
    }

    public String getId() {
        return id;
    }
}
