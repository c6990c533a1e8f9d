/*
 * Submits a sales entry when the dialog's button is pressed. The amounts computed before the
 * dialog opened are captured by the constructor. Field text, the date and sales.allTankList are
 * read only at click time. Each amount is rounded, resultList and allTankList are turned into
 * JSON, and everything goes to sales.addDetails in one call. The xp-prefixed values are a second
 * set handled in the same way as the plain ones.
 */
package com.ixrilor.usermodule

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.extras.Config

/**
 * When the dialog is confirmed, rounds the passed amounts, reads the form fields and hands
 * everything to sales.addDetails.
 */
internal class SubmitDialogListener(
    submitClickListener: SubmitClickListener,
    private val resultList : List<Any>,
    private val pTankReading :Double,
    private val dTankReading : Double,
    private val petrolTotalSelling: Double,
    private val petrolSellingPrice: Double,
    private val dieselTotalSelling: Double,
    private val dieselSellingPrice: Double,
    private val petrolSellingVat: Double,
    private val dieselSellingVat: Double,
    private val oilPureBenefit: Double,
    private val xpPTankReading: Double,
    private val xpDTankReading: Double,
    private val xpPetrolTotalSelling: Double,
    private val xpPetrolSellingPrice: Double,
    private val xpDieselTotalSelling: Double,
    private val xpDieselSellingPrice: Double,
    private val xpPetrolSellingVat: Double,
    private val xpDieselSellingVat: Double):
    DialogInterface.OnClickListener {
    /**
     * Taken from the listener once, at construction. Every view lookup below goes through it, so
     * its views must still exist when the button is pressed.
     */
    private val sales = submitClickListener.sales
        /**
         * The which argument is ignored, so any button wired to this listener submits.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
        // The date field's text goes through Config.DMYToYMD before it is sent.
        val date = Config.DMYToYMD(sales.findViewById<TextView>(R.id.txtDate).text.toString())
        // Lists are serialized at confirm time. Later edits to them do not change what is sent.
        val resultListJson = Gson().toJson(resultList)
        // Unlike the constructor amounts, the oil sales amount is sent as the field's raw text,
        // without parsing or rounding.
        val oilSalesAmount = sales.findViewById<EditText>(R.id.edtOilSalesAmount).text.toString()
        // These locals shadow the constructor properties, so "this." is needed to read the
        // unrounded values.
        val pTankReading = sales.roundOffTwoDigit(this.pTankReading)
        val dTankReading = sales.roundOffTwoDigit(this.dTankReading)
        // allTankList is read from sales here rather than passed in, so it reflects its contents
        // at confirm time.
        val allTankListJson = Gson().toJson(sales.allTankList)
        val petrolTotalSelling = sales.roundOffTwoDigit(this.petrolTotalSelling)
        val petrolSellingPrice = sales.roundOffTwoDigit(this.petrolSellingPrice)
        val dieselTotalSelling = sales.roundOffTwoDigit(this.dieselTotalSelling)
        val dieselSellingPrice = sales.roundOffTwoDigit(this.dieselSellingPrice)
        val petrolSellingVat = sales.roundOffTwoDigit(this.petrolSellingVat)
        val dieselSellingVat = sales.roundOffTwoDigit(this.dieselSellingVat)
        val oilPureBenefit = sales.roundOffTwoDigit(this.oilPureBenefit)

            // The testing fields are sent as raw text, without parsing or rounding.
            val petrolTesting = sales.findViewById<EditText>(R.id.edtPetrolTesting).text.toString()
            val dieselTesting = sales.findViewById<EditText>(R.id.edtDieselTesting).text.toString()
            val cashOnHand = sales.roundOff2Digit(
                sales.findViewById<EditText>(R.id.edtCashOnHand).text.toString().toDouble())

            // The xp amounts are rounded the same way as the plain set, in the same order as their
            // constructor parameters.
            val xpPTankReading = sales.roundOffTwoDigit(this.xpPTankReading)
            val xpDTankReading = sales.roundOffTwoDigit(this.xpDTankReading)
            val xpPetrolTotalSelling = sales.roundOffTwoDigit(this.xpPetrolTotalSelling)
            val xpPetrolSellingPrice = sales.roundOffTwoDigit(this.xpPetrolSellingPrice)
            val xpDieselTotalSelling = sales.roundOffTwoDigit(this.xpDieselTotalSelling)
            val xpDieselSellingPrice = sales.roundOffTwoDigit(this.xpDieselSellingPrice)
            val xpPetrolSellingVat = sales.roundOffTwoDigit(this.xpPetrolSellingVat)
            val xpDieselSellingVat = sales.roundOffTwoDigit(this.xpDieselSellingVat)

            // Like the plain testing fields, the xp testing values are sent as raw text.
            val xpPetrolTesting = sales.findViewById<EditText>(R.id.edtXPPetrolTesting).text.toString()
            val xpDieselTesting = sales.findViewById<EditText>(R.id.edtXPDieselTesting).text.toString()

        // Arguments are positional and many share a type. A swapped pair still compiles, so the
        // order must match addDetails exactly.
        sales.addDetails(
                date,resultListJson, oilSalesAmount,
                pTankReading, dTankReading,  allTankListJson, petrolTotalSelling, petrolSellingPrice,
                dieselTotalSelling,dieselSellingPrice,petrolSellingVat,dieselSellingVat,oilPureBenefit,
                petrolTesting,dieselTesting,cashOnHand,
                xpPTankReading, xpDTankReading, xpPetrolTotalSelling, xpPetrolSellingPrice,xpDieselTotalSelling,xpDieselSellingPrice,
                xpPetrolSellingVat, xpDieselSellingVat,xpPetrolTesting,xpDieselTesting)
    }

}
