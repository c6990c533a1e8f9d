package com.ixrilor.models;

/**
 * One row of a pump, meter or wallet list: a section header or a data row. Lists of these are
 * sent with Gson, so the field names are also the JSON keys. The reading typed in a pump row is
 * Reading (the row's watcher writes it, the submit checks read it as reading); a pump row's
 * previous reading is both value and prevReading.
 */
public class FuelModel {
    public String id, name, fuelType, value, txtBoxValue, updateValue, qty, Reading, prevReading;
    public int viewType;

    /**
     * Section header row.
     */
    public FuelModel(String name, int viewType, String fuelType) {
        this.name = name;
        this.viewType = viewType;
        this.fuelType = fuelType;
    }

    /**
     * Pump row. value (and prevReading) is the previous reading, txtBoxValue the text shown in the
     * row and updateValue the reading typed by the user.
     */
    public FuelModel(String id, String name, int viewType, String fuelType, String value, String txtBoxValue, String updateValue) {
        this.id = id;
        this.name = name;
        this.viewType = viewType;
        this.fuelType = fuelType;
        this.value = value;
        this.prevReading = value;
        this.txtBoxValue = txtBoxValue;
        this.updateValue = updateValue;
    }

    /**
     * Row read back from a saved entry, with its previous reading and quantity.
     */
    public FuelModel(String id, String name, String value, String fuelType, String prevReading, String qty, int viewType) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.fuelType = fuelType;
        this.prevReading = prevReading;
        this.qty = qty;
        this.viewType = viewType;
    }

    /** The typed reading, Reading under the name the submit checks use. */
    public String getReading() {
        return Reading;
    }

    public void setReading(String reading) {
        Reading = reading;
    }

    /**
     * Wallet row.
     */
    public FuelModel(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
