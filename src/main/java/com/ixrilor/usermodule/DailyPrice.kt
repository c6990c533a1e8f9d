/*
 * Lets the user pick today or an earlier date, loads any prices already stored for that day, and
 * submits petrol, diesel and optional XP petrol and XP diesel prices for it. onCreate calls
 * findViews, which opens the date picker at once. Picking a date calls getData, which fills the
 * four price fields from the server reply. The update button validates the fields, passes each
 * price through roundOff2Digit and sends them with the date, turned into year-month-day form, to
 * addDailyPrice. Both network calls show a progress dialog that cannot be cancelled until their
 * callback runs, and a status of "3" from either call opens the login dialog.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.FuelTypesModel

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_daily_price.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyPrice : DrawerActivity() {
    private var list: List<FuelTypesModel> = ArrayList()
    /**
     * Holds the picked date; showDatePicker replaces it with a fresh instance each time it runs,
     * so it is set before any listener reads it.
     */
    lateinit var calendar: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_price)
        findViews()
    }

    private fun findViews() {
        calendar = Calendar.getInstance()

        // The picker is opened before txtDate is filled, so its captured shownDate is empty on
        // this first opening, and Cancel then writes today's date.
        showDatePicker()
        // dialog.show() does not block, so this puts today's date in txtDate while the picker is
        // still open; it stays there until a date is picked.
        txtDate.text = Config.CalToDMY(calendar)
        // The XP fields are hidden unless their preference flag is set, and the same flags gate
        // their checks below, so a hidden field is never required.
        txtInputXPDiesel.visibility = if (preferences!!.getBoolean(Config.IS_XP_DIESEL, false)) View.VISIBLE else View.GONE
        txtInputXPPetrol.visibility = if (preferences!!.getBoolean(Config.IS_XP_PETROL, false)) View.VISIBLE else View.GONE
        btnUpdate.setOnClickListener {
            // A field fails if validateEmpty is true or its text does not parse as a double; for
            // example "12.3.4" gives null and blocks the submit. Checks stop at the first failure,
            // so each press shows one error.
            if (Utils.validateEmpty(txtInputPetrol) || edtPetrolPrice.text.toString().toDoubleOrNull() == null) {
                txtInputPetrol.error = "Petrol Price Can't be Empty"
                return@setOnClickListener
            }
            // Diesel errors appear on txtInputWithdrawal, which holds edtDieselPrice.
            if (Utils.validateEmpty(txtInputWithdrawal) || edtDieselPrice.text.toString().toDoubleOrNull() == null) {
                txtInputWithdrawal.error = "Diesel Price Can't be Empty"
                return@setOnClickListener
            }
            // An empty or unparsable XP price blocks the submit only when its flag is on.
            if ((Utils.validateEmpty(txtInputXPPetrol) || edtXPPetrolPrice.text.toString().toDoubleOrNull() == null) && preferences!!.getBoolean(Config.IS_XP_PETROL, false)) {
                txtInputXPPetrol.error = "XP Petrol Price Can't be Empty"
                return@setOnClickListener
            }
            if ((Utils.validateEmpty(txtInputXPDiesel) || edtXPDieselPrice.text.toString().toDoubleOrNull() == null) && preferences!!.getBoolean(Config.IS_XP_DIESEL, false)) {
                txtInputXPDiesel.error = "XP Diesel Price Can't be Empty"
                return@setOnClickListener
            }

            val xp_petrol = if (preferences!!.getBoolean(Config.IS_XP_PETROL, false)) roundOff2Digit(edtXPPetrolPrice.text.toString().toDouble()) else ""
            val xp_diesel = if (preferences!!.getBoolean(Config.IS_XP_DIESEL, false)) roundOff2Digit(edtXPDieselPrice.text.toString().toDouble()) else ""
            // The date comes from txtDate's text, so it is whatever the field shows, including a
            // value written back by Cancel.
            addDailyPrice(Config.DMYToYMD(txtDate.text.toString()), roundOff2Digit(edtPetrolPrice.text.toString().toDouble()), roundOff2Digit(edtDieselPrice.text.toString().toDouble()), xp_petrol, xp_diesel)
        }

        // Logs the entered petrol price formatted as currency
        edtPetrolPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null)
                    if (editable.trim().isNotEmpty())
                        // Only logs the value; text that is blank after trimming is skipped and
                        // the field's text is never changed.
                        Log.e(TAG, NumberFormat.getCurrencyInstance(Locale("en", "IN")).format(Utils.convertToFloat(editable.toString())))
            }
        })

        txtDate.setOnClickListener { showDatePicker() }
    }

    private val TAG = DailyPrice::class.java.simpleName

    private fun showDatePicker() {
        // Captured before calendar is reset so that Cancel can put back the date the user saw.
        val shownDate = txtDate.text.toString()
        // Resetting to now makes the picker always open on today, not on the date picked before.
        calendar = Calendar.getInstance()
        val myDateListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            // Calendar months start at zero, so picking 5 March passes monthOfYear 2, which is
            // stored as it is.
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DATE, dayOfMonth)
            txtDate.text = Config.CalToDMY(calendar)
            // Loads the prices already stored for the picked day into the fields.
            getData(Config.CalToYMD(calendar))
        }
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DATE]
        val dialog = DatePickerDialog(this, R.style.myDialog, myDateListener, year, month, day)
        // Back and outside touches cannot dismiss the picker; only its set or Cancel button closes
        // it.
        dialog.setCancelable(false)
        // Cancel writes back the date shown when the picker opened, or the current date if none
        // was shown yet.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel") { dialogInterface, i -> txtDate.text = if (shownDate.isEmpty()) Config.CalToDMY(calendar) else shownDate }
        val datePicker = dialog.datePicker
        // Limiting the picker to the current moment keeps future dates out.
        datePicker.maxDate = Calendar.getInstance().timeInMillis
        dialog.show()
    }

    /**
     * The token comes from preferences, with an empty string if none is stored. An HTTP error
     * shows code and message, such as "500:Internal Server Error".
     */
    private fun addDailyPrice(date: String, petrol_price: String, diesel_price: String, xp_patro_price: String= "", xp_diesel_price: String= "") {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java)
                .addDailyPrice(preferences!!.getString(Config.TOKEN, ""), date, petrol_price, diesel_price, xp_patro_price, xp_diesel_price)
                .enqueue(object : Callback<GenericClass?> {
                    override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                        progressBarDialog.dismiss()
                        if (!response.isSuccessful) {
                            showdialog(response.code().toString() + ":" + response.message(), 0) { }
                            return
                        }
                        when {
                            // body() is assumed non-null for any successful response.
                            response.body()!!.status == "3" -> {
                                val coordinatorLayout = root
                                showLoginDialog(coordinatorLayout, DailyPrice::class.java.canonicalName)
                            }
                            // Status "1" shows the server's error_msg as a toast and closes the
                            // screen; any status other than "1" or "3" shows error_msg in a dialog
                            // and keeps the screen open.
                            response.body()!!.status == "1" -> {
                                Toast.makeText(this@DailyPrice, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                                finish()
                            }
                            else -> showdialog(response.body()!!.error_msg, 0) { }
                        }
                    }

                    override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                        progressBarDialog.dismiss()
                        showdialog(Config.serverError, 0) { }
                    }
                })
    }

    /**
     * Reads the raw body as JSON rather than a model. Status "1" fills all four fields from the
     * first element of "data", including XP fields that are hidden.
     */
    private fun getData(date: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java)
            .getDailyPriceByDate(preferences!!.getString(Config.TOKEN, ""), date)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    progressBarDialog.dismiss()
                    if (!response.isSuccessful) {
                        showdialog(response.code().toString() + ":" + response.message(), 0) { }
                        return
                    }
                    try {
                    // string() reads the whole body once; a missing key or an empty "data" array
                    // throws JSONException, which ends in the server-error dialog.
                    val rootObj = JSONObject(response.body()!!.string())
                    when (rootObj.getString("status")) {
                        "1" -> {
                            val jsonObject = rootObj.getJSONArray("data").getJSONObject(0)
                            edtPetrolPrice.setText(Utils.toNonNullString(jsonObject.getString("pet_price")))
                            edtDieselPrice.setText(Utils.toNonNullString(jsonObject.getString("dis_price")))
                            edtXPPetrolPrice.setText(Utils.toNonNullString(jsonObject.getString("xp_pet_price")))
                            edtXPDieselPrice.setText(Utils.toNonNullString(jsonObject.getString("xp_dis_price")))
                        }
                        "3" -> {
                            val coordinatorLayout = root
                            showLoginDialog(coordinatorLayout, DailyPrice::class.java.canonicalName)
                        }
                        else -> {
                            showdialog(rootObj.getString("error_msg"), 0) { }
                        }
                    }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showdialog(Config.serverError, 0) { }
                    }
                }

                // Network failures and unreadable replies both show Config.serverError; the
                // callback does not retry.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    progressBarDialog.dismiss()
                    t.printStackTrace()
                    showdialog(Config.serverError, 0) { }
                }
            })
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }
}
