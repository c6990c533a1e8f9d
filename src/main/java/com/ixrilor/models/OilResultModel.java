/*
 * Holds one oil line's figures, including id, buy price, quantity, litres, totals, the two tax
 * shares and name, all as public strings. toString returns name so the object can be shown
 * directly as a label.
 */
package com.ixrilor.models;

public class OilResultModel {
    public String oil_id,buyprice,qty,ltr,total,name,cgst,sgst,nettTotal;

    /**
     * Empty result; every field stays null until it is assigned.
     */
    public OilResultModel() {
    }

    /**
     * buyprice is the eighth argument here but the second declared field, so positional calls must
     * follow this constructor's order.
     */
    public OilResultModel(String oil_id, String qty, String ltr, String total, String name, String cgst, String sgst, String buyprice, String nettTotal) {
        this.oil_id = oil_id;
        this.qty = qty;
        this.ltr = ltr;
        this.total = total;
        this.name = name;
        this.cgst = cgst;
        this.sgst = sgst;
        this.buyprice = buyprice;
        this.nettTotal = nettTotal;
    }

    @Override
    public String toString() {
        return name;

    }
}
