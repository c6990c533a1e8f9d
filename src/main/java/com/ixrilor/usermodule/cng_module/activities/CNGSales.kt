/*
 * Records CNG (compressed natural gas) sales for a chosen day: the user picks a date, the nozzle
 * list and selling price for that date are fetched, readings are entered per nozzle, and the
 * totals are posted. The date picker opens as soon as the screen is built, and only picking a date
 * in it triggers getDailyPrice. The selected Calendar lives in txtDate.tag, and the nozzle rows
 * live in the adapter's list. The submit handler reads both of these, along with sellingPrice, and
 * hands them to addSellingPrice, which closes the screen when the server returns status "1".
 */
package com.ixrilor.usermodule.cng_module.activities

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.DatePicker

import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.setSafeOnClickListener
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.extras.toAny
import com.ixrilor.extras.toNonNullDouble
import com.ixrilor.extras.toNonNullString
import com.ixrilor.usermodule.cng_module.adapter.CNGPumpAdapter
import com.ixrilor.usermodule.cng_module.models.CNGPumpModel

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_c_n_g_sales.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CNGSales : DrawerActivity() {
    private val TAG = javaClass.simpleName
    /**
     * Cleared at the start of each fetch and filled from the response's "price" value; submit
     * sends whatever it holds, so it stays empty if no successful fetch has happened.
     */
    private var sellingPrice = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_n_g_sales)
        findViews()
    }

    private fun findViews() {
        // Starts empty so the submit handler's casts and loops work before any data arrives; an
        // empty list submits a total of 0.0.
        recyclerView.adapter = CNGPumpAdapter(ArrayList<CNGPumpModel>())

        val calendar: Calendar = Calendar.getInstance()
        // The tag must hold a Calendar before showDatePicker or submit run, since both cast it
        // without checking.
        txtDate.tag = calendar
        txtDate.text = Config.CalToDMY(calendar)

        // Cancelling this first picker leaves the nozzle list empty, because only onDateSet loads
        // data.
        showDatePicker()

        txtDate.setSafeOnClickListener {
            showDatePicker()
        }

        btnSubmit.setSafeOnClickListener {
            var totalSelling: Double = 0.0

            val list: List<CNGPumpModel> = (recyclerView.adapter!! as CNGPumpAdapter).list
            for(pump: CNGPumpModel in list) {
                // Every pump is checked before the cash field, so a prevReading of 1200 with a
                // reading of 1150 stops the submit with a snackbar.
                if(pump.reading < pump.prevReading) {
                    Utils.showSnackbar(cnstrntParent, "Reading of "+pump.nozzleName+ " Must Be Greater Than "+pump.prevReading)
                    return@setSafeOnClickListener
                }
            }

            when(Utils.validateEmpty(txtInputCashOnHand)) {
                true -> {
                    txtInputCashOnHand.error = Utils.getCngCashOnHandEmptyValidation()
                    return@setSafeOnClickListener
                }
                false -> {}
            }

            for(pump: CNGPumpModel in list) {
                // Sums qty over all rows: quantities of 10.5 and 4.0 give 14.5, which is sent as
                // "14.5".
                totalSelling = totalSelling.plus(pump.qty)
            }
            Log.e(TAG, "findViews: totalSelling : $totalSelling|${Gson().toJson(list)}|sellingPrice : $sellingPrice")

            // The date here uses toAny()'s default format, while the fetch uses Config.YMD; the
            // readings list goes as a Gson JSON string.
            addSellingPrice((txtDate.tag as Calendar).toAny(), totalSelling.toString(), Gson().toJson(list), sellingPrice, edtCashOnHand.text.toString())
        }
    }

    private fun showDatePicker(){
        // This is the same instance stored in the tag, so onDateSet changes the stored date in
        // place.
        val calendar: Calendar = txtDate.tag as Calendar
        val datePicker = DatePickerDialog(this, R.style.myDialog, object : DatePickerDialog.OnDateSetListener{
            override fun onDateSet(
                view: DatePicker?,
                year: Int,
                month: Int,
                dayOfMonth: Int
            ) {
                calendar.set(Calendar.YEAR,year)
                calendar.set(Calendar.MONTH,month)
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth)

                txtDate.tag = calendar
                txtDate.text = Config.CalToDMY(calendar)

                getDailyPrice((txtDate.tag as Calendar).toAny(Config.YMD))
            }

        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH))
        datePicker.setCancelable(false)
        // Cancel re-applies the unchanged Calendar and does not refetch, so the rows shown still
        // match the displayed date.
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", DialogInterface.OnClickListener { dialog, which ->
            txtDate.tag = calendar
            txtDate.text = Config.CalToDMY(calendar)
        })
        // Future dates cannot be picked; the limit is taken when the dialog is built.
        datePicker.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePicker.show()
    }

    private fun getDailyPrice(date:String) {
        // Reset first, so a failed or empty fetch cannot leave the previous date's price to be
        // submitted.
        sellingPrice = ""
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        // The token comes from preferences, with an empty string when none is stored.
        val call: Call<GenericClass> = ServiceGenerator.createService(ApiClient::class.java).getCNGNozzleList(getPreferences().getString(Config.TOKEN, ""), date)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0, tryAgainClick = {})
                    return
                }

                // Status "1" fills the list, "3" shows the login dialog, and any other status
                // clears the rows and shows error_msg.
                when (response.body()!!.status) {
                    "1" -> {
                        val data: List<*> = response.body()!!.data
                        when(data.isNotEmpty()) {
                            true -> {
                                val dataModel = data[0] as Map<*, *>
                                // Only the first data element is read; its "nozzle" entries are
                                // maps with "id", "name" and "Reading" keys.
                                val list = dataModel["nozzle"] as List<Map<*, *>>
                                val nozzleList = ArrayList<CNGPumpModel>()
                                for(nozzle in list) {
                                    // All three numeric values come from the same "Reading":
                                    // "1200" gives 1200.0, 1200.0 and 1200.0 − 1200.0 = 0.0. A
                                    // non-numeric id throws on toInt().
                                    val nozzleModel = CNGPumpModel(nozzle["id"].toString().toInt(), nozzle["name"].toString(), nozzle["Reading"].toString().toNonNullDouble(), nozzle["Reading"].toString().toNonNullDouble(), nozzle["Reading"].toString().toNonNullDouble() - nozzle["Reading"].toString().toNonNullDouble())
                                    nozzleList.add(nozzleModel)
                                }
                                (recyclerView.adapter as CNGPumpAdapter).list = nozzleList
                                recyclerView.adapter?.notifyDataSetChanged()
                                // The price is taken from the same first element as the nozzles.
                                sellingPrice = dataModel["price"].toString().toNonNullString()
                                Log.e(TAG, "onResponse: ${Gson().toJson(data)}")
                            }
                            false -> {
                                (recyclerView.adapter as CNGPumpAdapter).list = ArrayList()
                                recyclerView.adapter?.notifyDataSetChanged()
                                showdialog(response.body()!!.error_msg, 0, tryAgainClick = {})
                            }
                        }
                    }
                    "3" -> showLoginDialog(cnstrntParent, CNGSales::class.java.canonicalName)
                    else -> {
                        (recyclerView.adapter as CNGPumpAdapter).list = ArrayList()
                        recyclerView.adapter?.notifyDataSetChanged()
                        showdialog(response.body()!!.error_msg, 0, tryAgainClick = {})
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t?.printStackTrace()
                // The progress dialog is not cancelable, so it has to be dismissed in this path as
                // well as in onResponse.
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0, tryAgainClick = {})
            }
        })
    }

    private fun addSellingPrice(date:String, totalSelling:String, data:String, sellingPrice:String, cngCash:String) {
        // The button's loading state is undone in both onResponse and onFailure.
        Utils.showLoading(btnSubmit)
        val call: Call<GenericClass> = ServiceGenerator.createService(ApiClient::class.java).addCNGReading(getPreferences().getString(Config.TOKEN, ""), date, totalSelling, data, sellingPrice, cngCash)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                Utils.hideLoading(btnSubmit)
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0, tryAgainClick = {})
                    return
                }

                when (response.body()!!.status) {
                    "1" -> {
                        response.body()!!.data
                        // On success the toast shows the error_msg field, and the screen then
                        // closes.
                        Utils.showToast(this@CNGSales, response.body()!!.error_msg)
                        finish()
                    }
                    "3" -> showLoginDialog(cnstrntParent, CNGSales::class.java.canonicalName)
                    else -> {
                        showdialog(response.body()!!.error_msg, 0, tryAgainClick = {})
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t?.printStackTrace()
                Utils.hideLoading(btnSubmit)
                showdialog(Config.serverError, 0, tryAgainClick = {})
            }
        })
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
