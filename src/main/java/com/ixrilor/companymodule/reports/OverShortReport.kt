/*
 * Lets the user pick a company location and a date range, fetches daily records for them, and
 * lists each day's sales total, collection total and their difference. onCreate calls findViews,
 * which starts getCompanyLocation to fill locationList and the spinner. The search button and
 * pull-to-refresh read both dates, convert them from day-month-year to year-month-day and pass
 * them to getOverShortReport. Its callback turns each record into a ModelOvershort row for
 * RecyclerAdapter. Spinner positions index straight into locationList, whose loaded form puts a
 * placeholder with id "0" at index 0; server status "3" opens a login dialog and "0" carries an
 * error message.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelOvershort

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_over_short_report.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen activity; inherits preferences, showSnackbar, showDatePicker, showLoginDialog and
 * roundOffTwoDigit from DrawerActivity, used throughout below.
 */
class OverShortReport : DrawerActivity() {
    val TAG = "OverShortReport"
    /**
     * Shared by both requests and every spinner adapter, so a spinner position is a valid index
     * here only after getCompanyLocation has rebuilt it.
     */
    val locationList: MutableList<LocationModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_over_short_report)
        findViews()

    }

    private fun findViews() {
        swipeRefresh.setOnRefreshListener {
            // Pull-to-refresh needs a loaded list and a real location; otherwise
            // getOverShortReport is never called, so the refresh indicator must be stopped here or
            // it would spin forever.
            if (locationList.isNotEmpty() && locationList[spnrLocation.selectedItemPosition].l_id != "0") {
                // The fields hold day-month-year text, while the request takes year-month-day.
                val startDate = Config.DMYToYMD(txtFromDate.text.toString())
                val endDate = Config.DMYToYMD(txtToDate.text.toString())
                val locationId = locationList[spnrLocation.selectedItemPosition].l_id
                getOverShortReport(startDate, endDate, locationId)
            } else {
                spnrLocation.setSelection(0)
                showSnackbar(root, Utils.getSelectLocationValidation())
                swipeRefresh.isRefreshing = false
            }
        }

        // Runs asynchronously, so the dates below are set before any location arrives.
        getCompanyLocation()
        // Both dates default to today, so the first search covers a single day.
        txtFromDate.setText(Config.CalToDMY(Calendar.getInstance()))
        txtToDate.setText(Config.CalToDMY(Calendar.getInstance()))

        txtFromDate.setOnClickListener { showDatePicker(txtFromDate, "") }

        // Only the to-date picker gets the current from-date text; the from-date picker gets an
        // empty string.
        txtToDate.setOnClickListener { showDatePicker(txtToDate, txtFromDate.text.toString()) }

        // Unlike refresh, search does not check for the placeholder here; getOverShortReport
        // rejects id "0" itself. An empty list instead retries the location load.
        btnSearch.setOnClickListener {
            if (locationList.isNotEmpty()) {
                val startDate = Config.DMYToYMD(txtFromDate.text.toString())
                val endDate = Config.DMYToYMD(txtToDate.text.toString())
                val locationId = locationList[spnrLocation.selectedItemPosition].l_id
                getOverShortReport(startDate, endDate, locationId)
            } else getCompanyLocation()
        }


    }

    private fun getOverShortReport(
        startDate: String,
        endDate: String,
        locationId: String
    ) {
        // The placeholder id "0" never reaches the server; the list is hidden and the empty state
        // is shown.
        if (locationId == "0") {
            showSnackbar(root, Utils.getSelectLocationValidation())
            recyclerView.visibility = View.GONE
            relNoData.visibility = View.VISIBLE
            return
        }
        // A new dialog is made for each call, but it is shown only when pull-to-refresh is not
        // active, so only one progress indicator is visible.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing) progressBarDialog.show()
        // Arguments go as token, an empty string, location id, end date, then start date, in that
        // order.
        ServiceGenerator.createService(ApiClient::class.java).inventory_report(
            preferences.getString(Config.TOKEN, ""),
            "",
            locationId,
            endDate,
            startDate

        )
            .enqueue(object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {
                    // Mirrors the show condition above: during a refresh the dialog was never
                    // shown, so the refresh indicator is stopped instead.
                    if (!swipeRefresh.isRefreshing)
                        progressBarDialog.dismiss()
                    else swipeRefresh.isRefreshing = false
                    // Non-2xx gives a server error; status "3" asks for login; any status other
                    // than "0" counts as success; "0" shows the server's error_msg.
                    if (!response.isSuccessful) {
                        Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG)
                            .show()
                        return
                    } else if (response.body()!!.status == "3") {
                        showLoginDialog(
                            root,
                            OverShortReport::class.java.canonicalName
                        )
                    } else if (response.body()!!.status != "0") {
                        val lst = response.body()!!.data
                        val rowList = java.util.ArrayList<ModelOvershort>()
                        // An empty data list hides the list and shows the empty state instead.
                        if (lst.isNotEmpty()) {

                            lst.forEach {
                                // Each record is a map; every value is turned into text and then
                                // parsed by Utils.convertToFloat.
                                val totalSelling = Utils.convertToFloat(it["d_total_selling"].toString())
                                val totalSellingPetrole =
                                    Utils.convertToFloat(it["p_total_selling"].toString())
                                val diesel = Utils.convertToFloat(it["dis_price"].toString())
                                val petrolPrice = Utils.convertToFloat(it["pet_price"].toString())
                                // dis holds p_total_selling × pet_price and petrol holds
                                // d_total_selling × dis_price; both only feed the sum below.
                                // Example: 100 × 90 = 9000 plus 50 × 100 = 5000, plus oil 200,
                                // gives totalSale 14200.
                                val dis = totalSellingPetrole * petrolPrice
                                val petrol = totalSelling * diesel

                                val oilreading =
                                    Utils.convertToFloat(it["oil_reading"].toString())
                                // Sales value of both fuels plus oil, compared against all collections
                                val totalSale = petrol + dis + oilreading
                                // Collection adds six fields, expense included. Example: if they
                                // total 14150 against sales of 14200, overShort is −50, so a
                                // negative value means collection fell short of sales.
                                val totalCashCollection =
                                    Utils.convertToFloat(it["cash_on_hand"].toString()) +
                                            Utils.convertToFloat(it["totalioc_fule"].toString()) +
                                            Utils.convertToFloat(it["totalcard_fule"].toString()) +
                                            Utils.convertToFloat(it["totalcredit_fule"].toString()) +
                                            Utils.convertToFloat(it["totalextracash_fule"].toString()) +
                                            Utils.convertToFloat(it["expence"].toString())

                                val date = it["date"].toString()
                                val totalSell = roundOffTwoDigit(totalSale)
                                val totalCollection = roundOffTwoDigit(totalCashCollection)
                                // The difference is taken from the unrounded totals and then
                                // rounded on its own.
                                val overShort = roundOffTwoDigit(totalCashCollection - totalSale)



                                rowList.add(
                                    ModelOvershort(
                                        date,
                                        totalSell,
                                        totalCollection,
                                        overShort
                                    )
                                )
                            }
                            // The layout manager and adapter are replaced on every successful
                            // load, so each search shows only its own rows.
                            recyclerView.layoutManager =
                                LinearLayoutManager(this@OverShortReport, LinearLayoutManager.VERTICAL, false)
                            recyclerView.adapter = RecyclerAdapter(rowList)
                            // The divider is added only once; adding it on every search would
                            // stack another decoration each time.
                            if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
                                DividerItemDecoration(
                                    this@OverShortReport,
                                    DividerItemDecoration.VERTICAL
                                )
                            )
                            relNoData.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE

                        } else {
                            relNoData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                    } else {
                        // Status "0": no rows, and the server's own message is shown.
                        relNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        Snackbar.make(
                            root,
                            response.body()!!.error_msg,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(
                    call: Call<GenericClass>?,
                    t: Throwable?
                ) {
                    // Same dismissal rule as the success path, so neither indicator is left
                    // running after a network failure.
                    if (!swipeRefresh.isRefreshing)
                        progressBarDialog.dismiss()
                    else swipeRefresh.isRefreshing = false
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG)
                        .show()
                }
            })
    }

    private fun getCompanyLocation() {

        // Unlike the report request, this dialog is always shown and cannot be cancelled until the
        // response or failure arrives.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(
            preferences.getString(Config.TOKEN, "")
        ).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Cleared before branching, so every response rebuilds the list from scratch; a
                // non-2xx response leaves it empty.
                locationList.clear()
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                } else if (response.body()!!.status == "3") {
                    showLoginDialog(root, OverShortReport::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {
                    val lst = response.body()!!.data
                    if (lst.isNotEmpty()) {
                        lst.forEach {
                            val id = it["l_id"].toString()
                            val name = it["l_name"].toString()
                            val report_status = it["report"].toString()
                            locationList.add(LocationModel(id, name, report_status))
                        }
                        // The placeholder goes in at index 0 after the real entries, so the
                        // spinner starts on it and real locations begin at index 1.
                        locationList.add(0, LocationModel("0", "Select Location", "0"))
                    } else snackBarInfinity(Utils.getNoLocationAvailable())

                } else {
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    snackBarInfinity(response.body()!!.error_msg)

                }
                // A fresh adapter over the same list; the non-2xx branch returns early and relies
                // on snackBarInfinity to bind it instead.
                val adapter = ArrayAdapter(
                    this@OverShortReport,
                    R.layout.support_simple_spinner_dropdown_item,
                    locationList
                )
                spnrLocation.adapter = adapter

            }

            override fun onFailure(
                call: Call<GenericClass>?,
                t: Throwable?
            ) {
                t!!.printStackTrace()

                progressBarDialog.dismiss()

                // After a failure only the placeholder remains, so any selection is rejected until
                // a retry succeeds.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))

                val adapter = ArrayAdapter(
                    this@OverShortReport,
                    R.layout.support_simple_spinner_dropdown_item,
                    locationList
                )
                spnrLocation.adapter = adapter

                snackBarInfinity(Config.serverError)


            }
        })
    }


    /**
     * Shows a message that stays until dismissed, with a retry action that runs getCompanyLocation
     * again. It also rebinds the spinner to locationList, which covers the early-return path in
     * onResponse.
     */
    fun snackBarInfinity(msg: String) {

        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again") { getCompanyLocation() }
            .show()
        val adapter = ArrayAdapter(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            locationList
        )
        spnrLocation.adapter = adapter


    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * Shows one row per ModelOvershort in the given list; a new adapter is made for each report
     * load.
     */
    inner class RecyclerAdapter(var list: List<ModelOvershort>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@OverShortReport).inflate(R.layout.row_overshort_report, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val overshort = list[position]
            // Dates come from the server as year-month-day and are turned back into day-month-year
            // for display.
            holder.txtDate.text = Config.YMDToDMY(overshort.date)
            // Each amount gets a rupee-sign prefix; its digits are the model value's own string
            // form.
            holder.txtTotalSelling.text = "₹ " + overshort.totalSelling
            holder.txtTotalCollection.text = "₹ " + overshort.totalCollection
            holder.txtTotalOverShort.text = "₹ " + overshort.totalOvershort
        }

        /**
         * Looks up the four text views once per inflated row, so binding only sets their text.
         */
        inner class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var txtTotalSelling: TextView = itemView!!.findViewById(R.id.txtTotalSelling)
            var txtTotalCollection: TextView = itemView!!.findViewById(R.id.txtTotalCollection)
            var txtTotalOverShort: TextView = itemView!!.findViewById(R.id.txtTotalOverShort)
            var txtDate: TextView = itemView!!.findViewById(R.id.txtDate)
        }
    }


}
