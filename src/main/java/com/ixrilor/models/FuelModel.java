package com.ixrilor.models;

/**
 * One row of a pump, meter or wallet list: a section header or a data row. Lists of these are
 * sent with Gson, so the field names are also the JSON keys. Reading and reading are two fields.
 */
public class FuelModel {
    public String id, name, fuelType, value, txtBoxValue, updateValue, qty, Reading, reading, prevReading;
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
     * Pump row. value is the previous reading, txtBoxValue the text shown in the row and
     * updateValue the reading typed by the user.
     */
    public FuelModel(String id, String name, int viewType, String fuelType, String value, String txtBoxValue, String updateValue) {
        this.id = id;
        this.name = name;
        this.viewType = viewType;
        this.fuelType = fuelType;
        this.value = value;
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

    /**
     * Wallet row.
     */
    public FuelModel(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
