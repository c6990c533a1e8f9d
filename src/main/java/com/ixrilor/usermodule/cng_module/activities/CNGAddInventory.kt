/*
 * Activity with a form for entering one CNG inventory purchase and sending it to the server.
 * Typing an amount or quantity starts a chain of text watchers: price per 1000 is filled in, then
 * VAT and TCS tax, and each of those updates the nett total. The tax rates come from preferences.
 * Each date field keeps its chosen Calendar in its view tag, and the date pickers read and update
 * that tag. Submit checks the fields in a fixed order and then posts all values through the
 * Retrofit ApiClient.
 */
package com.ixrilor.usermodule.cng_module.activities

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils.getAmountEmptyValidation
import com.ixrilor.extras.Utils.getAssignmentEmptyValidation
import com.ixrilor.extras.Utils.getEndDateValidation
import com.ixrilor.extras.Utils.getInvoiceNoValidation
import com.ixrilor.extras.Utils.getQuantityEmptyValidation
import com.ixrilor.extras.Utils.getStartDateValidation
import com.ixrilor.extras.hideLoading
import com.ixrilor.extras.setSafeOnClickListener
import com.ixrilor.extras.showLoading
import com.ixrilor.extras.toAny
import com.ixrilor.extras.toNonNullDouble
import com.ixrilor.extras.validateEmpty

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_c_n_g_add_inventory.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CNGAddInventory : DrawerActivity() {
    /**
     * Log tag for this class, used when logging the computed price per kg on submit.
     */
    private val TAG = this::class.java.simpleName
    var snackbar: Snackbar? = null
    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_n_g_add_inventory)
        findViews()
    }

    private fun findViews() {

        // The hints show the VAT and TCS rates stored in preferences, so the user sees the
        // percentages that calPayableVAT and calOtherTax will apply.
        findViewById<TextInputLayout>(R.id.txtInputVat).hint = "Payable VAT (${preferences.getString(Config.cngPayableVAT, "0")}%)"
        findViewById<TextInputLayout>(R.id.txtInputOtherTax).hint = "TCS Tax (${preferences.getString(Config.cngOtherTax, "0")}%)"
        //Select date
        val selectedDate = Calendar.getInstance()
        // The Calendar is stored in the tag before the picker opens, because showDatePicker and
        // the submit handler read the date from this tag.
        txtDate.tag = selectedDate
        txtDate.setText(Config.CalToDMY(selectedDate))
        // The date picker opens as soon as the screen is built, so the entry date is chosen first.
        showDatePicker(txtDate)
        txtDate.setSafeOnClickListener {
            showDatePicker(txtDate)
        }

        //calculation
        edtAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Price per 1000 uses the new amount and the current quantity. Setting this field
                // fires its own watcher, which recomputes VAT, TCS tax and the nett total.
                edtPricePer1000.setText(calPricePer1000KG(s.toString().toNonNullDouble(), edtQuantity.text.toString().toNonNullDouble()))
            }
        })

        edtQuantity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtPricePer1000.setText(calPricePer1000KG(edtAmount.text.toString().toNonNullDouble(), s.toString().toNonNullDouble()))
            }
        })
        edtPricePer1000.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // VAT is set before the TCS tax on purpose, because calOtherTax reads the VAT
                // field. For example, amount 5000 at a 5% rate gives VAT 250. At a 1% TCS rate,
                // the TCS tax is (5000+250)*1/100 = 52.5.
                edtVat.setText(calPayableVAT(edtAmount.text.toString().toNonNullDouble()).roundOffTwoDigit())
                edtOtherTax.setText(calOtherTax(edtAmount.text.toString().toNonNullDouble(), edtVat.text.toString().toNonNullDouble()).roundOffTwoDigit())
            }
        })

        edtVat.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The VAT, TCS tax and round-off watchers all rebuild the nett total from the
                // current field texts. The result is amount + VAT + TCS tax + round-off, for
                // example 5000 + 250 + 52.5 + 0 = 5302.5.
                edtNettTotal.setText(calNettTotal().roundOffTwoDigit())
            }
        })

        edtOtherTax.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtNettTotal.setText(calNettTotal().roundOffTwoDigit())
            }
        })

        edtRoundOff.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtNettTotal.setText(calNettTotal().roundOffTwoDigit())
            }
        })

        //Select date
        edStartDate.setOnClickListener {
            // Start and end dates have no tag at first, so the EditText picker falls back to today
            // the first time it opens.
            showDatePicker(edStartDate)
        }
        edtEndDate.setOnClickListener {
            showDatePicker(edtEndDate)
        }
        //submitButton click here
        btnSubmit.setSafeOnClickListener {
            // The checks run in order, and only the first failing field gets an error. Nothing is
            // sent until every check passes.
            if (txtStartDate.validateEmpty()) {
                txtStartDate.error = getStartDateValidation()
            } else if (txtEndDate.validateEmpty()) {
                txtEndDate.error = getEndDateValidation()
            } else if (txtInputInvoiceNo.validateEmpty()) {
                txtInputInvoiceNo.error = getInvoiceNoValidation()
            } else if (txtInputAssignment.validateEmpty()) {
                txtInputAssignment.error = getAssignmentEmptyValidation()
            } else if (txtInputQuantity.validateEmpty()) {
                txtInputQuantity.error = getQuantityEmptyValidation()
            } else if (edtQuantity.text.toString().toNonNullDouble() == 0.0) {
                txtInputQuantity.error = getQuantityEmptyValidation()
            } else if (txtInputAmount.validateEmpty()) {
                txtInputAmount.error = getAmountEmptyValidation()
            }
            else {
                //call function here
                val pricePerKg = edtNettTotal.text.toString().toNonNullDouble() / edtQuantity.text.toString().toNonNullDouble()
                Log.e(TAG, "findViews: pricePerKg : $pricePerKg")
                // The tag holds the Calendar set in findViews, or the Calendar changed by the date
                // picker.
                val selectedCalendar = txtDate.tag as Calendar
                addSellingPrice(
                        selectedCalendar.toAny(),
                        edtAssignment.text.toString(),
                        edtInvoiceNo.text.toString(),
                        edtQuantity.text.toString(),
                        edtAmount.text.toString(),
                        pricePerKg.roundOffTwoDigit(),
                        edtVat.text.toString(),
                        edtOtherTax.text.toString(),
                        edtRoundOff.text.toString(),
                        edtNettTotal.text.toString(),
                        edtRemarks.text.toString(),
                        Config.DMYToYMD(edStartDate.text.toString()),
                        Config.DMYToYMD(edtEndDate.text.toString())
                )
            }
        }

    }

    /**
     * A zero quantity returns an empty string instead of dividing. For example, amount 5000 and
     * quantity 250 give 5000*1000/250 = 20000.
     */
    private fun calPricePer1000KG(amount: Double, qty: Double): String = if (qty == 0.0) "" else (amount * 1000 / qty).roundOffTwoDigit()

    /**
     * The rate is read from preferences on every call, so a changed preference takes effect on the
     * next keystroke. A missing value defaults to 0.0, giving 0 VAT.
     */
    private fun calPayableVAT(amount: Double): Double = (amount * preferences.getString(Config.cngPayableVAT, "0.0")!!.toNonNullDouble()) / 100
    /**
     * The TCS tax is charged on the amount plus the VAT, not on the amount alone.
     */
    private fun calOtherTax(amount: Double, payableVat: Double): Double = ((amount + payableVat) * preferences.getString(Config.cngOtherTax, "0.0")!!.toNonNullDouble()) / 100

    /**
     * Empty or non-numeric fields count as the value toNonNullDouble returns for them, so a blank
     * round-off still allows a total.
     */
    private fun calNettTotal(): Double = edtAmount.text.toString().toNonNullDouble() + edtVat.text.toString().toNonNullDouble() + edtOtherTax.text.toString().toNonNullDouble() + edtRoundOff.text.toString().toNonNullDouble()

    private fun addSellingPrice(date: String, assignmentNo: String, invoiceNo: String, quantity: String, amount: String, pricePerKg: String, vat: String, tcsTax: String, roundOff: String, nettTotal: String, remarks: String, fromDate: String, toDate: String) {
        // The button shows loading while the request runs. Both callbacks turn it off before
        // acting on the result.
        btnSubmit.showLoading()
        ServiceGenerator.createService(ApiClient::class.java).addCNGInventory(preferences.getString(Config.TOKEN, ""), date, assignmentNo, invoiceNo, quantity, amount, pricePerKg, vat, tcsTax, roundOff, nettTotal, remarks, fromDate, toDate).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                btnSubmit.hideLoading()
                showdialog(Config.serverError, 0) {}
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                btnSubmit.hideLoading()

                if (response.isSuccessful) {
                    // Status "3" opens the login dialog for this screen, and "1" reports success
                    // and closes the activity. Any other status shows the server's error_msg.
                    when (response.body()!!.status) {
                        "3" -> showLoginDialog(cnstrntParent, CNGAddInventory::class.java.canonicalName)
                        "1" -> {
                            Toast.makeText(this@CNGAddInventory, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                            finish()
                        }
                        else -> {
                            showdialog(response.body()!!.error_msg, 0) {}
                        }
                    }

                } else {
                    // A non-2xx HTTP reply is shown as the code and message, for example
                    // "500:Internal Server Error".
                    showdialog(response.code().toString() + ":" + response.message(), 0) {}
                }
            }
        })
    }

    private fun showDatePicker(tv: TextView) {
        val year: Int
        val month: Int
        val day: Int
        val calendar: Calendar

        // This cast expects the view to already carry a Calendar in its tag, as txtDate does from
        // findViews.
        calendar = tv.tag as Calendar


        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this@CNGAddInventory, R.style.myDialog, DatePickerDialog.OnDateSetListener { datePicker, year1, month1, dayOfMonth ->
            calendar.set(Calendar.YEAR, year1)
            calendar.set(Calendar.MONTH, month1)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            tv.tag = calendar
            tv.text = Config.CalToDMY(calendar)
        }, year, month, day)

        // The dialog cannot be dismissed by back press or by touching outside, so it closes only
        // through its buttons.
        datePickerDialog.setCancelable(false)
        // Cancel writes the unchanged Calendar back to the tag and the text, so the previous date
        // stays in place.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { dialogInterface, i ->
            tv.tag = calendar
            tv.text = Config.CalToDMY(calendar)
        }
        val dp = datePickerDialog.datePicker
        val cal = Calendar.getInstance()
        // The maximum date is now, so future dates cannot be picked.
        dp.maxDate = cal.timeInMillis
        datePickerDialog.show()
    }

    private fun showDatePicker(ed: EditText) {
        val year: Int
        val month: Int
        val day: Int

        // The Calendar comes from the tag if present, otherwise today. After the first pick, the
        // tag holds it for the next opening.
        val calendar: Calendar = if (ed.tag != null) {
            ed.tag as Calendar
        } else {
            Calendar.getInstance()
        }

        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this@CNGAddInventory, R.style.myDialog, DatePickerDialog.OnDateSetListener { datePicker, year1, month1, dayOfMonth ->
            calendar.set(Calendar.YEAR, year1)
            calendar.set(Calendar.MONTH, month1)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            ed.tag = calendar
            ed.setText(Config.CalToDMY(calendar))
        }, year, month, day)

        datePickerDialog.setCancelable(false)
        // Cancel also writes the date, so an untouched start or end field gets today's date shown
        // even when the user cancels.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { dialogInterface, i ->
            ed.tag = calendar
            ed.setText(Config.CalToDMY(calendar))
        }
        val dp = datePickerDialog.datePicker
        val cal = Calendar.getInstance()
        // The same rule as the TextView picker applies here: start and end dates cannot be later
        // than today.
        dp.maxDate = cal.timeInMillis
        datePickerDialog.show()
    }
}
