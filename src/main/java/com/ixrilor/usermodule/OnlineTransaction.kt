/*
 * Activity for recording a payment to a creditor, sent through an API call. On creation it opens
 * the date picker and fetches the creditor list into modelList. Index 0 of modelList is a
 * placeholder with id "0", and that list is bound to the spinner, so a spinner position maps
 * directly to a list index. The update button checks the inputs, picks a payment type from the
 * radio group and submits the transaction. A status "1" reply shows a toast and closes the screen,
 * and a status "3" reply from either call opens the login dialog.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.ModelCustomer

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_online_transaction.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineTransaction : DrawerActivity() {
    /**
     * Recreated on each showDatePicker call and updated by the picker, so it always holds the date
     * shown in txtDate.
     */
    lateinit var calendar: Calendar
    /**
     * Only snackBarInfinity assigns it; getCreditors dismisses it once creditors load.
     */
    var snackbar: Snackbar? = null
    /**
     * Filled only by getCreditors callbacks; after any response or failure, index 0 is the
     * placeholder.
     */
    val modelList: MutableList<ModelCustomer> = ArrayList<ModelCustomer>()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown.
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_transaction)
        findViews()
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    private fun findViews() {
        // The picker opens immediately; even Cancel fills txtDate, so a date is present before
        // submit.
        showDatePicker()
        getCreditors()
        txtDate.setOnClickListener { showDatePicker() }
        btnUpdate.setOnClickListener {
            // Checks run in order and only the first failing one shows an error, so fix-and-retry
            // reveals them one at a time.
            if (Utils.validateEmpty(txtInputInvoiceNo)) {
                txtInputInvoiceNo.error = "Invoice No. Can't Be Empty !"
            } else if (modelList[spnrCreditor.selectedItemPosition].id == "0") {
                showSnackbar(root1, Utils.getSelectCustomerValidation())
            } else if (Utils.validateEmpty(txtInputAmount)) {
                txtInputAmount.error = "Amount Can't Be Empty !"

            } else if ((rdbGrpPaidBy.checkedRadioButtonId == R.id.rdbChecque || rdbGrpPaidBy.checkedRadioButtonId == R.id.rdbLastBalance) && Utils.validateEmpty(txtInputChequeNo)) {
                txtInputChequeNo.error = "Cheque / Transaction No. Can't Be Empty !"
            } else if (rdbGrpPaidBy.checkedRadioButtonId == R.id.rdbChecque && Utils.validateEmpty(txtInputBankName)) {
                txtInputBankName.error = "Bank Name Can't Be Empty !"
            } else if (edtPaidSalary.text.toString().toDoubleOrNull() == null) {
                txtInputAmount.error = "Amount Is Not Valid !"
            } else {
                // Net banking is the default, covering last balance and any other checked option.
                var paidBy = Config.typeNetBanking
                var bankName = ""
                if (rdbGrpPaidBy.checkedRadioButtonId == R.id.rdbChecque) {
                    paidBy = Config.typeCheque
                    bankName = edtBankName.text.toString()
                } else if (rdbGrpPaidBy.checkedRadioButtonId == R.id.rdbCash) {
                    paidBy = Config.typeCash
                }
                // The date goes from day-month-year to year-month-day form; cash sends an empty
                // cheque number and only cheque sends a bank name.
                addOnlineTransaction(
                    Config.DMYToYMD(txtDate.text.toString()),
                    edtInvoiceNo.text.toString(),
                    modelList[spnrCreditor.selectedItemPosition].id,
                    roundOff2Digit(edtPaidSalary.text.toString().toDouble()),
                    paidBy,
                    if (rdbGrpPaidBy.checkedRadioButtonId == R.id.rdbCash) "" else edtChequeNo.text.toString(),
                    bankName
                )
            }
        }
        // Cheque shows both extra fields, cash hides both, and every other option shows only the
        // cheque number.
        rdbGrpPaidBy.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rdbChecque -> {
                    txtInputChequeNo.visibility = View.VISIBLE
                    txtInputBankName.visibility = View.VISIBLE
                }
                R.id.rdbCash -> {

                    txtInputBankName.visibility = View.GONE
                    txtInputChequeNo.visibility = View.GONE

                }
                else -> {
                    txtInputChequeNo.visibility = View.VISIBLE
                    txtInputBankName.visibility = View.GONE
                }
            }
            // Runs for every option, including cash where the field is hidden.
            edtChequeNo.requestFocus()
        }
    }

    private fun getCreditors() {
        // This dialog cannot be cancelled, so it blocks the screen until a callback dismisses it.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")

        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.company_creditors_list(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Clearing before re-adding the placeholder keeps retries from duplicating
                // entries.
                modelList.clear()
                modelList.add(0, ModelCustomer("0", "Select Creditor"))
                // On an HTTP error the dialog offers a retry, and the spinner is bound with only
                // the placeholder.
                if (!response.isSuccessful) {
                    showdialog(
                        "${response.code()}:${response.message()}",
                        0,
                        true
                    ) { getCreditors() }
                    spnrCreditor.adapter = ArrayAdapter(this@OnlineTransaction, R.layout.support_simple_spinner_dropdown_item, modelList)
                    return
                }
                // Status "3" asks for login, status "0" shows the server message with a retry, and
                // any other status is treated as success.
                if (response.body()!!.status == "3") {
                    showLoginDialog(root, OnlineTransaction::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {
                    val results = response.body()!!.data
                    if (!results.isEmpty()) {
                        if (snackbar?.isShown == true) {
                            snackbar?.dismiss()
                        }
                        // Each entry's id and name values are turned into strings; missing keys
                        // become the text "null".
                        for (result in results) {
                            val modelCustomer =
                                ModelCustomer(result["id"].toString(), result["name"].toString())
                            modelList.add(modelCustomer)
                        }
                        // The submit button is shown only when at least one creditor arrives.
                        btnUpdate.visibility = View.VISIBLE
                    } else {
                        // An empty list gives a dialog whose action does nothing.
                        showdialog("No Creditors Available !", 0, true) {

                        }

                    }
                } else {
                    showdialog(response.body()!!.error_msg, 0, true) { getCreditors() }
                }

                // The spinner gets a new adapter on every response, so it reflects the rebuilt
                // list.
                val adapter1 = ArrayAdapter(
                    this@OnlineTransaction,
                    R.layout.support_simple_spinner_dropdown_item,
                    modelList
                )
                spnrCreditor.adapter = adapter1
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                // The list is reset the same way as in onResponse, leaving only the placeholder
                // selectable.
                modelList.clear()
                modelList.add(0, ModelCustomer("0", "Select Creditor"))

                val adapter1 = ArrayAdapter(
                    this@OnlineTransaction,
                    R.layout.support_simple_spinner_dropdown_item,
                    modelList
                )
                spnrCreditor.adapter = adapter1

                // The dialog action retries the whole fetch, including a new progress dialog.
                showdialog("Internet Not Available! Please Try Again !", 0, true) { getCreditors() }
            }
        })

    }

    fun snackBarInfinity(msg: String) {
        // The snackbar stays until dismissed; its action fetches the creditor list again.
        snackbar = Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again") { getCreditors() }
        snackbar!!.show()
    }

    private fun showDatePicker() {
        // A fresh instance means the picker always opens at today and discards any earlier choice.
        calendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // The chosen date is written back in day-month-year form, which the submit handler
            // converts later.
            txtDate.text = Config.CalToDMY(calendar)
        }
        val dialog = DatePickerDialog(
            this, R.style.myDialog, date,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        dialog.setCancelable(false)
        dialog.setButton(
            DatePickerDialog.BUTTON_NEGATIVE,
            "Cancel"
        ) { dialog1, which -> txtDate.text = Config.CalToDMY(calendar) }
        // The current time is the upper bound, so future dates cannot be picked.
        dialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        dialog.show()


    }

    private fun addOnlineTransaction(
        date: String,
        invoice_no: String,
        creditor_id: String,
        amount: String,
        paidBy: String,
        chequeno: String,
        bankName: String
    ) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")

        progressBarDialog.setCancelable(false)
        progressBarDialog.show()


        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // Remarks are read straight from the view rather than passed in as a parameter.
        val call = apiService.addOnlineTransaction(
            preferences.getString(Config.TOKEN, ""),
            date,
            invoice_no,
            creditor_id,
            amount,
            paidBy,
            chequeno,
            bankName, edtCashRemarks.text.toString()
        )
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // HTTP errors show a dialog without retry, and the form stays filled for another
                // attempt.
                if (!response.isSuccessful) {
                    showdialog("${response.code()}:${response.message()}", 0
                    ) { }
                    return
                }
                if (response.body()!!.status == "3") {
                    showLoginDialog(root1, OnlineTransaction::class.java.canonicalName)
                } else if (response.body()!!.status == "1") {
                    Toast.makeText(this@OnlineTransaction, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    // Any other status shows the server's message, and the user stays on the form.
                    showdialog(response.body()!!.error_msg, 0) {}
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()

                // A network failure leaves the inputs untouched, so pressing update again resends
                // them.
                showdialog("Internet Not Available! Please Try Again !", 0) {}
            }
        })
    }
}
