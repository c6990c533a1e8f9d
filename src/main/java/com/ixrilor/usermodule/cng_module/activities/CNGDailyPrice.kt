/*
 * Lets the user pick a date, loads the CNG selling price already stored for that date and submits
 * a new price for it. The chosen date is kept as a Calendar in txtDate.tag, which onCreate seeds
 * with today before showDatePicker reads it. Picking a date calls getData, which fills
 * edtSalesPrice. Submit reads the same tag and calls addSellingPrice. Both requests send the token
 * from preferences and treat status "1" as success and "3" as a prompt to log in again.
 */
package com.ixrilor.usermodule.cng_module.activities

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.Config.TOKEN
import com.ixrilor.extras.Config.serverError
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils.getSellingPriceEmptyValidation
import com.ixrilor.extras.hideLoading
import com.ixrilor.extras.setSafeOnClickListener
import com.ixrilor.extras.showLoading
import com.ixrilor.extras.toAny
import com.ixrilor.extras.toNonNullString
import com.ixrilor.extras.Utils.validateEmpty
import kotlinx.android.synthetic.main.activity_c_n_g_daily_price.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

class CNGDailyPrice : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_n_g_daily_price)
        findViews()
    }

    private fun findViews() {
        val calendar = Calendar.getInstance()
        // showDatePicker and the submit handler both cast this tag to Calendar, so it must be set
        // before either runs.
        txtDate.tag = calendar
        txtDate.text = Config.CalToDMY(calendar)
        // The picker opens as soon as the screen is created, so confirming a date loads that
        // date's stored price straight away.
        showDatePicker()

        txtDate.setSafeOnClickListener {
            showDatePicker()
        }


        btnSubmit.setSafeOnClickListener {

            // While the price field is empty, the error is shown on the input layout and no
            // request is sent.
            if (validateEmpty(txtInputSalesPrice)) {
                txtInputSalesPrice.error = getSellingPriceEmptyValidation()
            } else {
                // This is the same Calendar object the picker edits, so submit uses the last
                // confirmed date, or today if none was picked.
                val calDate: Calendar = txtDate.tag as Calendar
                val date = calDate.toAny()
                val sellingPrice = edtSalesPrice.text.toString()

                addSellingPrice(date, sellingPrice)

            }

        }
    }

    private fun addSellingPrice(date: String, sellingPrice: String) {
        // The button stays in its loading state until one of the two callbacks hides it.
        btnSubmit.showLoading()

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // If no token is stored, preferences return an empty string, which is still sent.
        apiService.addCNGSellingPrice(preferences.getString(TOKEN, ""), date, sellingPrice)
            .enqueue(object : Callback<GenericClass> {
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    btnSubmit.hideLoading()
                    showdialog(serverError, 0) {}
                }


                override fun onResponse(call: Call<GenericClass>, r: Response<GenericClass>) {
                    btnSubmit.hideLoading()
                    // A non-2xx reply shows its HTTP code and message, and the body is not read.
                    if (!r.isSuccessful) {
                        showdialog(r.code().toString() + ":" + r.message(), 0) {}
                        return
                    }

                    // "1" = success, "3" = invalid token
                    when (r.body()!!.status) {
                        "1" -> {
                            // On success the server's error_msg field is the text shown in the
                            // toast, and then the screen closes.
                            Toast.makeText(this@CNGDailyPrice, r.body()!!.error_msg, Toast.LENGTH_LONG).show()
                            finish()
                        }
                        "3" -> showLoginDialog(
                            this@CNGDailyPrice.cnstrntParent,
                            CNGDailyPrice::class.java.canonicalName
                        )
                        else -> showdialog(r.body()!!.error_msg, 0) {}

                    }
                }
            })
    }

    private fun showDatePicker() {
        // The listener below sets fields on this shared instance in place, so the tag assignment
        // stores the same object again.
        val calendar = txtDate.tag as Calendar
        val dialog = DatePickerDialog(
            this,
            R.style.myDialog,
            DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                txtDate.tag = calendar

                txtDate.text = (Config.CalToDMY(calendar))
                // Loads the stored price for the newly confirmed date into the price field.
                getData(calendar.toAny())
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Because the dialog cannot be cancelled, it closes only through a button, and Cancel runs
        // the handler below.
        dialog.setCancelable(false)

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { dialogInterface, i ->
                txtDate.tag = calendar
                // Cancel leaves the Calendar unchanged and redraws the old date. No fetch runs, so
                // the price field keeps its current value.
                txtDate.text = (Config.CalToDMY(calendar))
            })

        // no future dates
        val datePicker = dialog.datePicker
        val calObj = Calendar.getInstance()
        // The maximum date is the current moment, so later days cannot be selected.
        datePicker.maxDate = calObj.timeInMillis
        dialog.show()
    }

    private fun getData(date: String) {
        // A non-cancellable progress dialog blocks input until either callback dismisses it.
        val progressBarDialog: ProgressDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.getDailyPriceByDate(preferences.getString(TOKEN, ""), date)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressBarDialog.dismiss()
                    t.printStackTrace()
                    showdialog(serverError, 0) {}
                }


                override fun onResponse(call: Call<ResponseBody>, r: Response<ResponseBody>) {
                    progressBarDialog.dismiss()

                    if (!r.isSuccessful) {
                        showdialog(r.code().toString() + ":" + r.message(), 0) {}
                        return
                    }

                    // The body is read as raw JSON rather than as a typed model. Its "status"
                    // field selects the branch below.
                    val rootObj = JSONObject(r.body()!!.string())

                    // "1" = success, "3" = invalid token
                    when (rootObj.getString("status")) {
                        "1" -> {
                            // Only the first entry of the data array is used. Its cng_price fills
                            // the editable field, so the user can change it before submitting.
                            val jsonObject = rootObj.getJSONArray("data").getJSONObject(0)

                            edtSalesPrice.setText(jsonObject.getString("cng_price").toNonNullString())
                        }

                        "3" -> showLoginDialog(
                            this@CNGDailyPrice.cnstrntParent,
                            CNGDailyPrice::class.java.canonicalName
                        )
                        else -> showdialog(rootObj.getString("error_msg"), 0) {}

                    }
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means this screen shows no options menu.
        return false
    }
}
