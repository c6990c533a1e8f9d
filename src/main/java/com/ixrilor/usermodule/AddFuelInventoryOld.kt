/*
 * Records one day's petrol and diesel purchases and sends them to the server, using the previous
 * day's stock and price as the base. Choosing a date runs getPreviousStock for the day before,
 * which fills the p_prev_* and d_prev_* fields and the price inputs from the server reply. Text
 * watchers keep each fuel's nett total equal to purchase plus VAT plus cess, and the price equal
 * to that total divided by the purchase quantity. The submit button checks the inputs in a fixed
 * order and passes the first failure to a snackbar; if all pass, addDetails posts every value in
 * one request. A failed stock fetch shows a snackbar that stays up and hides submit until a retry
 * succeeds.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_fuel_inventory.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Form screen built on DrawerActivity; every view is reached through the synthetic accessors of
 * activity_add_fuel_inventory, so the layout must be set before any of them is used.
 */
class AddFuelInventoryOld : DrawerActivity() {


    /**
     * Returning false means Android shows no options menu for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * The prev fields hold raw strings from the last successful stock fetch; each starts empty and
     * keeps its value until a later fetch overwrites it.
     */
    val TAG = "AddFuelInventory"
    var snackbar: Snackbar? = null
    var p_prev_stock = ""
    var p_prev_price = ""
    /**
     * The selling values are filled from the reply's selling list and are read only by the log
     * output.
     */
    var p_prev_selling = ""
    var p_prev_quantity = ""
    var d_prev_stock = ""
    var d_prev_price = ""
    var d_prev_selling = ""
    var d_prev_quantity = ""

    /**
     * Answers true on every call; the base DrawerActivity decides what to do with that answer.
     */
    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    /**
     * setContentView must run before findViews, because the synthetic view references there need
     * the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fuel_inventory)
        findViews()
    }

    /**
     * Opens the date picker at once, so a stock fetch can start before the user types anything,
     * then wires the listeners that link the inputs together.
     */
    private fun findViews() {

        showDatePicker()

        txtDate.setOnClickListener { showDatePicker() }

        // Selecting the cheque option shows the petrol bank-name input; any other option in the
        // group hides it again.
        rdbGrpPetrolPaidBy.setOnCheckedChangeListener { _, i ->
            when (i) {

                R.id.rdbPetrolCheque -> {
                    txtPetrolInputBankName.visibility = View.VISIBLE
                }
                else -> {
                    txtPetrolInputBankName.visibility = View.GONE
                }
            }
        }

        // onTextChanged passes the new text as s, so the field being edited is read from s while
        // the other two are read from their views. For example, purchase 1000, VAT 150 and cess 50
        // set a nett total of 1200, and that write fires the nett-total watcher below.
        edtPetrolPurchaseAmount.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val purchase = Utils.convertToFloat(s.toString()); val vat = Utils.convertToFloat(edtPetrolVATTax.text.toString()); val cess = Utils.convertToFloat(
                    edtPetrolCESSTax.text.toString()
                )
                val calculatenettotal = calculateNettTotal(purchase,vat,cess)
                edtPetrolNettTotal.setText(roundOffTwoDigit(calculatenettotal))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Same sum as the purchase watcher, with the VAT value taken from s.
        edtPetrolVATTax.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val purchase = Utils.convertToFloat(edtPetrolPurchaseAmount.text.toString()); val vat = Utils.convertToFloat(s.toString()); val cess = Utils.convertToFloat(
                    edtPetrolCESSTax.text.toString()
                )
                val calculatenettotal = calculateNettTotal(purchase,vat,cess)
                edtPetrolNettTotal.setText(roundOffTwoDigit(calculatenettotal))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Same sum again, with the cess value taken from s.
        edtPetrolCESSTax.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val purchase = Utils.convertToFloat(edtPetrolPurchaseAmount.text.toString()); val vat = Utils.convertToFloat(
                    edtPetrolVATTax.text.toString()
                ); val cess = Utils.convertToFloat(s.toString())
                val calculatenettotal = calculateNettTotal(purchase,vat,cess)
                edtPetrolNettTotal.setText(roundOffTwoDigit(calculatenettotal))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Each write to the petrol nett total fires this watcher, so the price follows any change
        // to amount, VAT or cess. The chain is: an input changes, the nett total is rewritten,
        // then the price is rewritten.
        edtPetrolNettTotal.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Only the quantity is passed in; calculatePrice reads amount, VAT and cess from
                // their views again instead of reading the nett-total text.
                edtPetrolPrice.setText(calculatePrice(Utils.convertToFloat(edtPetrolPurchaseQty.text.toString()), Config.typePetrol))
            }
        })


        // When the quantity changes the total stays the same, so only the price is worked out
        // again; a quantity of 12 with a total of 1200 gives a price of 100.
        edtPetrolPurchaseQty.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                edtPetrolPrice.setText(calculatePrice(Utils.convertToFloat(edtPetrolPurchaseQty.text.toString()), Config.typePetrol))
            }
        })


        // Diesel copy of the petrol payment switch: cheque shows the bank-name input, anything
        // else hides it.
        rdbGrpDieselPaidBy.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rdbDieselCheque -> {
                    txtDieselInputBankName.visibility = View.VISIBLE
                }
                else -> {
                    txtDieselInputBankName.visibility = View.GONE
                }
            }
        }

        // Diesel copy of the petrol sum; it writes to the diesel nett total, which in turn updates
        // the diesel price.
        edtDieselPurchaseAmount.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val purchase = Utils.convertToFloat(s.toString()); val vat = Utils.convertToFloat(edtDieselVATTax.text.toString()); val cess = Utils.convertToFloat(
                    edtDieselCESSTax.text.toString()
                )

                val calculatenettotal = calculateNettTotal(purchase,vat,cess)
                edtDieselNettTotal.setText(roundOffTwoDigit(calculatenettotal))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Diesel VAT watcher; it takes VAT from s and the other two values from their views.
        edtDieselVATTax.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val purchase = Utils.convertToFloat(edtDieselPurchaseAmount.text.toString()); val vat = Utils.convertToFloat(s.toString()); val cess = Utils.convertToFloat(
                    edtDieselCESSTax.text.toString()
                )

                val calculatenettotal = calculateNettTotal(purchase,vat,cess)
                edtDieselNettTotal.setText(roundOffTwoDigit(calculatenettotal))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Diesel cess watcher; it takes cess from s and the other two values from their views.
        edtDieselCESSTax.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val purchase = Utils.convertToFloat(edtDieselPurchaseAmount.text.toString()); val vat = Utils.convertToFloat(
                    edtDieselVATTax.text.toString()
                ); val cess = Utils.convertToFloat(s.toString())

                val calculatenettotal = calculateNettTotal(purchase,vat,cess)
                edtDieselNettTotal.setText(roundOffTwoDigit(calculatenettotal))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Unlike the petrol version, this one reacts in onTextChanged, but it also runs after each
        // setText, so the diesel price is recomputed at the same point in the chain.
        edtDieselNettTotal.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtDieselPrice.setText(calculatePrice(Utils.convertToFloat(edtDieselPurchaseQty.text.toString()), Config.typeDiesel))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })


        // Recomputes the diesel price from the current diesel quantity whenever that text changes.
        edtDieselPurchaseQty.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                edtDieselPrice.setText(calculatePrice(Utils.convertToFloat(edtDieselPurchaseQty.text.toString()), Config.typeDiesel))
            }
        })

        // Each check runs only if all earlier ones passed, so at most one message appears, with
        // petrol checked before diesel. The invoice number is required only when the quantity
        // parses above zero; with a quantity of "0" and no invoice, the first check fails and the
        // empty-field checks come next.
        btnSubmit.setOnClickListener {
            if (edtPetrolPurchaseQty.text.toString().trim().length > 0 && Utils.convertToFloat(
                    edtPetrolPurchaseQty.text.toString()
                ) > 0 && TextUtils.isEmpty(
                    edtPetrolInvoice.text
                )
            ) {
                showSnackbar(linParent, Utils.getInvoiceNoValidation())
            } else if (Utils.validateEmpty(edtPetrolPurchaseQty)) {
                showSnackbar(linParent, Utils.getQuantityEmptyValidation())
            } else if (Utils.validateEmpty(
                    edtPetrolPurchaseAmount
                )
            ) {
                showSnackbar(linParent, Utils.getFuelAmountEmptyValidation())
            } else if (Utils.validateEmpty(edtPetrolVATTax)) {
                showSnackbar(linParent, Utils.getTaxAmountEmptyValidation())
            } else if (Utils.validateEmpty(
                    edtPetrolCESSTax
                )
            ) {
                showSnackbar(linParent, Utils.getCessTaxEmptyValidation())
            } else if (edtDieselPurchaseQty.text.toString().trim().length > 0 && Utils.convertToFloat(
                    edtDieselPurchaseQty.text.toString()
                ) > 0 && TextUtils.isEmpty(edtDieselInvoice.text)
            ) {
                showSnackbar(linParent, Utils.getInvoiceNoValidation())
            } else if (Utils.validateEmpty(
                    edtDieselPurchaseQty
                )
            ) {
                showSnackbar(linParent, Utils.getQuantityEmptyValidation())
            } else if (Utils.validateEmpty(
                    edtDieselPurchaseAmount
                )
            ) {
                showSnackbar(linParent, Utils.getFuelAmountEmptyValidation())
            } else if (Utils.validateEmpty(edtDieselVATTax)) {
                showSnackbar(linParent, Utils.getTaxAmountEmptyValidation())
            } else if (Utils.validateEmpty(
                    edtDieselCESSTax
                )
            ) {
                showSnackbar(linParent, Utils.getCessTaxEmptyValidation())
            } else {

                // Net banking is the default payment type; only the cheque radio button changes
                // it.
                var petrolPaymentType: String = Config.typeNetBanking
                if (rdbGrpPetrolPaidBy.checkedRadioButtonId == R.id.rdbPetrolCheque)
                    petrolPaymentType = Config.typeCheque

                var p_new_price: String
                // With a zero quantity the price comes from the last fetch and not from the price
                // field. For example, quantity "0" sends p_prev_price, while quantity "12" sends
                // the price field's current text.
                p_new_price = if(Utils.convertToFloat(edtPetrolPurchaseQty.text.toString().trim()) != 0.0F){
                    edtPetrolPrice.text.toString()
                }else{
                    p_prev_price
                }
                var dieselPaymentType: String = Config.typeNetBanking
                if (rdbGrpDieselPaidBy.checkedRadioButtonId == R.id.rdbDieselCheque)
                    dieselPaymentType = Config.typeCheque
                var d_new_price: String
                // Same rule for diesel: a zero quantity falls back to d_prev_price.
                d_new_price = if(Utils.convertToFloat(edtDieselPurchaseQty.text.toString().trim()) != 0.0F){
                     edtDieselPrice.text.toString()
                }else{
                    d_prev_price
                }

                // The picker's day-month-year text is converted to year-month-day for the request.
                // The fetched previous price is sent both as the price and as the previous price;
                // the new price goes in its own slot.
                addDetails(Config.DMYToYMD(txtDate.text.toString()),   //date
                    edtPetrolInvoice.text.toString(),   //p_invoice_no
                    petrolPaymentType,   //p_paymenttype
                    edtPetrolChequeNo.text.toString(),   //p_chequenumber
                    edtPetrolBankName.text.toString(),   //p_bank_name
                    edtPetrolPurchaseQty.text.toString(),   //p_purchase_quantity
                    edtPetrolPurchaseAmount.text.toString(),   //p_purchase_amount
                    edtPetrolVATTax.text.toString(),   //p_purchase_vat
                    p_prev_price,   //p_price
                    p_prev_stock,   //p_prev_stock
                    p_prev_price,   //p_prev_price
                    p_new_price,   //p_new_price
                    edtPetrolCESSTax.text.toString(),   //p_cess_tax
                    edtPetrolNettTotal.text.toString(), //p_total_amount
                    edtDieselInvoice.text.toString(),//d_invoice_no
                    dieselPaymentType,    //d_paymenttype
                    edtDieselChequeNo.text.toString(), //d_chequenumber
                    edtDieselBankName.text.toString(), //d_bank_name
                    edtDieselPurchaseQty.text.toString(), //d_purchase_quantity
                    edtDieselPurchaseAmount.text.toString(), //d_purchase_amount
                    edtDieselVATTax.text.toString(), //d_purchase_vat
                    d_prev_price, //d_price
                    d_prev_stock, //prev_d_stock
                    d_prev_price, //prev_d_price
                    d_new_price, //d_new_price
                    edtDieselCESSTax.text.toString(), //d_cess_tax
                    edtDieselNettTotal.text.toString()        //d_total_amount
                )
            }
        }
    }


    /**
     * Works out a per-unit price for one fuel. Petrol inputs and p_prev_price are read first, and
     * they are replaced by the diesel inputs and d_prev_price only when fuel_type equals
     * Config.typeDiesel. The return expression below picks between the fallback and the quotient.
     */
    private fun calculatePrice(quantity: Float, fuel_type: String): String {
        var purchase = Utils.convertToFloat(edtPetrolPurchaseAmount.text.toString())
        var vat = Utils.convertToFloat(edtPetrolVATTax.text.toString())
        var cess = Utils.convertToFloat(edtPetrolCESSTax.text.toString())
        var state_price = p_prev_price
        Log.e(TAG, (fuel_type == Config.typeDiesel).toString() + "")
        if (fuel_type == Config.typeDiesel) {
            purchase = Utils.convertToFloat(edtDieselPurchaseAmount.text.toString())
            vat = Utils.convertToFloat(edtDieselVATTax.text.toString())
            cess = Utils.convertToFloat(edtDieselCESSTax.text.toString())
            state_price = d_prev_price
        }
        val price = calculateNettTotal(purchase, vat, cess)
        // Falls back to the previous price when total or quantity is zero
        return if (price == 0F || quantity == 0F)
                    state_price
               else
                    roundOffTwoDigit(price/ quantity)
    }


    /**
     * Each call builds a new Calendar, so the dialog opens on today and not on the date picked
     * last time.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val datePicker = DatePickerDialog(this, R.style.myDialog, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            txtDate.text = Config.CalToDMY(calendar)

            // The stock is fetched for the day before the chosen date. Calendar.add rolls across
            // month bounds, so choosing the first of a month fetches the last day of the month
            // before.
            calendar.add(Calendar.DATE, -1)
            getPreviousStock(Config.CalToYMD(calendar))

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        // Turning off cancel means a back press or an outside tap cannot dismiss the dialog; only
        // its buttons close it.
        datePicker.setCancelable(false)
        // Cancel keeps an already chosen date and fills only an empty text with the current date.
        // It fetches no stock, so the p_prev_* and d_prev_* values keep whatever they held before.
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _: DialogInterface, _: Int ->
            if (TextUtils.isEmpty(txtDate.text))
                txtDate.text = Config.CalToDMY(calendar)
        }
        // Limits the picker to today and earlier.
        datePicker.datePicker.maxDate = Calendar.getInstance().timeInMillis;
        datePicker.show()
    }


    /**
     * Asks the server for the stock on prevDate and stores it in the prev fields. A modal progress
     * dialog blocks input until the callback dismisses it. The token comes from preferences, with
     * an empty string when none is saved.
     */
    private fun getPreviousStock(prevDate: String) {

        val progressBarDialog: ProgressDialog
        progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call: Call<GenericClass> =
            apiClient.inventory_detail_for_add(getPreferences().getString(Config.TOKEN, ""), prevDate)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (response.isSuccessful) {
                    // Status "3" opens the login dialog. body() is forced non-null here, so a
                    // successful response with no body throws.
                    if (response.body()!!.status == "3")
                        showLoginDialog(linParent, AddFuelInventory::class.java.canonicalName)
                    else {
                        // Any status except "0" counts as success: submit becomes visible even
                        // when the data list then proves empty. Status "0" and an empty list both
                        // show the retry snackbar.
                        if (response.body()!!.status != "0") {
                            btnSubmit.visibility = View.VISIBLE
                            val mainArray = response.body()!!.data
                            if (mainArray.isNotEmpty()) {

                                // Closes a retry snackbar left from an earlier failed fetch once
                                // data arrives.
                                if (snackbar != null && snackbar!!.isShown)
                                    snackbar!!.dismiss()

                                // Only the first data element is read. The unchecked cast throws
                                // if "petrol" is missing or is not a list. When the list holds
                                // several entries the last one wins, and each entry overwrites the
                                // price field with its price.
                                val petrolArray = mainArray[0]["petrol"] as List<Map<String, Any>>
                                for (k in petrolArray) {
                                    p_prev_stock = k["p_stock"].toString()
                                    p_prev_price = k["p_price"].toString()
                                    p_prev_quantity = k["p_quantity"].toString()
                                    edtPetrolPrice.setText(p_prev_price)
                                    Log.e(
                                        TAG, "p_prev_stock : $p_prev_stock " +
                                                "p_prev_selling : $p_prev_selling " +
                                                "p_quantity : $p_prev_quantity"
                                    )
                                }

                                // Same handling for the diesel list, which fills the d_prev values
                                // and the diesel price field.
                                val disselArray = mainArray[0]["diesel"] as List<Map<String, Any>>
                                for (k in disselArray) {
                                    d_prev_stock = k["d_stock"].toString()
                                    d_prev_price = k["d_price"].toString()
                                    d_prev_quantity = k["d_quantity"].toString()
                                    edtDieselPrice.setText(d_prev_price)
                                    Log.e(
                                        TAG, "d_prev_stock : $d_prev_stock " +
                                                "d_prev_selling : $d_prev_selling " +
                                                "d_quantity : $d_prev_quantity"
                                    )
                                }

                                // Keeps the tank readings from the last entry of the selling list.
                                val sellingArray = mainArray[0]["selling"] as List<Map<String, Any>>
                                for (k in sellingArray) {
                                    p_prev_selling = k["p_tank_reading"].toString()
                                    d_prev_selling = k["d_tank_reading"].toString()
                                }
                            } else {
                                snackBarInfinity(response.body()!!.error_msg, prevDate)
                            }
                        } else
                            snackBarInfinity(response.body()!!.error_msg, prevDate)
                    }
                } else
                    snackBarInfinity(Config.serverError, prevDate)
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                snackBarInfinity(Config.serverError, prevDate)
            }
        })
    }


    /**
     * The snackbar is stored in a field so a later successful fetch can close it. Its action
     * starts a new fetch for the same date and hides submit. Because enqueue returns before the
     * reply comes back, the hide always runs first, and a successful reply shows the button again.
     */
    fun snackBarInfinity(msg: String, prevDate: String) {
        snackbar = Snackbar.make(linParent, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again") { _ ->
                getPreviousStock(prevDate)
                btnSubmit.visibility = View.GONE
            }
        snackbar!!.show()
    }

    /**
     * Sends all of a day's petrol and diesel values in one request; the parameter order has to
     * match the addFuelInventory call below. The trailing arguments to that call are fixed empty
     * strings and nulls.
     */
    private fun addDetails(
        date: String, p_invoice_no: String, p_paymenttype: String, p_chequenumber: String,
        p_bank_name: String, p_purchase_quantity: String, p_purchase_amount: String, p_purchase_vat: String,
        p_price: String, p_prev_stock: String, p_prev_price: String, p_new_price: String,
        p_cess_tax: String, p_total_amount: String, d_invoice_no: String, d_paymenttype: String,
        d_chequenumber: String, d_bank_name: String, d_purchase_quantity: String, d_purchase_amount: String,
        d_purchase_vat: String, d_price: String, prev_d_stock: String, prev_d_price: String,
        d_new_price: String, d_cess_tax: String, d_total_amount: String
    ) {
        val progressBarDialog: ProgressDialog
        progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call: Call<GenericClass> =
            apiClient.addFuelInventory(
                getPreferences().getString(Config.TOKEN, ""),
                date, p_invoice_no, p_paymenttype,
                p_chequenumber, p_bank_name, p_purchase_quantity, p_purchase_amount,
                p_purchase_vat, p_price, p_prev_stock, p_prev_price,
                p_new_price, p_cess_tax, p_total_amount, d_invoice_no,
                d_paymenttype, d_chequenumber, d_bank_name, d_purchase_quantity,
                d_purchase_amount, d_purchase_vat, d_price, prev_d_stock,
                prev_d_price, d_new_price, d_cess_tax, d_total_amount,
                "", "", "", null, "", "",
                "", null, "", "", ""
            )

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (response.isSuccessful) {
                    // Status "3" opens the login dialog, and status "1" counts as success: it
                    // shows the server's error_msg text in a toast and closes the screen.
                    if (response.body()!!.status == "3")
                        showLoginDialog(linParent, AddFuelInventory::class.java.canonicalName)
                    else {
                        if (response.body()!!.status == "1") {
                            Toast.makeText(this@AddFuelInventoryOld, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                            this@AddFuelInventoryOld.finish()

                        } else
                            Snackbar.make(linParent, response.body()!!.error_msg, Snackbar.LENGTH_LONG)
                                .show()
                    }
                } else
                    Snackbar.make(linParent, Config.serverError, Snackbar.LENGTH_LONG).show()
            }

            // A network failure leaves the form open and shows the generic server error.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                Snackbar.make(linParent, Config.serverError, Snackbar.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Plain sum with no rounding, for example 1000 + 150 + 50 = 1200. Input that
     * Utils.convertToFloat cannot parse adds whatever value that method returns for it.
     */
    private fun calculateNettTotal(purchase: Float, vat: Float, cess: Float): Float {
        return  purchase + vat + cess
    }

}
