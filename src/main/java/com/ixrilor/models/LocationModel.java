package com.ixrilor.models;

/**
 * A location as listed in the location spinners. The spinners show it through toString, so the
 * name is what appears.
 */
public class LocationModel {
    private String l_id;
    private String l_name;
    private String report;

    public LocationModel(String l_id, String l_name, String report) {
        this.l_id = l_id;
        this.l_name = l_name;
        this.report = report;
    }

    public String getL_id() {
        return l_id;
    }

    public String getL_name() {
        return l_name;
    }

    @Override
    public String toString() {
        return l_name;
    }
}
