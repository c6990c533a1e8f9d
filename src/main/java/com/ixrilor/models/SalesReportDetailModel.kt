/*
 * Holds one sales report row as strings plus an Int viewType.
 */
package com.ixrilor.models

data class SalesReportDetailModel(var name:String,var packet_value: String,
var p_qty: String,
var packet_type: String,
var p_type: String,
var id: String,
var RDRId: String,
var pumpID: String,
var type: String,
var reading: String,
var qty: String,
var viewType:Int
) {
    /**
     * Builds a reading row; the packet fields and RDRId are left empty.
     */
    constructor(name: String, id: String, pumpID: String, type: String, reading: String, qty: String,viewType: Int):
            this(name,"","","","",id,"",pumpID,type,reading,qty,viewType)

    /**
     * Builds a row with only name, type and viewType; every other field is empty.
     */
    constructor(name: String,type: String,viewType: Int):
            this(name,"","","","","","","",type,"","",viewType)
}
