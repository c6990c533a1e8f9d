/*
 * Holds one row of a bank report detail as read-only text fields. Only id, viewType and dataType
 * must be given at construction.
 */
package com.ixrilor.models

/**
 * Amounts and numbers are stored as strings, so data-class equality and copy work on the text
 * exactly as given.
 */
data class BankReportDetailModel(
    val id:String,
    val title:String = "",
    val date:String = "",
    val cashDeposit:String = "",
    val customerDeposit:String = "",
    val onlineAmount:String = "",
    val chequeTrasactionNo:String = "",
    val cardAmount:String = "",
    val batchNo:String = "",
    val viewType:Int,
    val isCustomer:Boolean = false,
    val dataType:Int,
    val name:String="",
    val transactionType:String = "",
    val paymentType:String = "",
    val remark:String=""
)
