/*
 * Shows a sales report for one company location over a date range. onCreate leads to findViews,
 * which wires pull-to-refresh, the two date fields and the Search button, and starts
 * getCompanyLocation to fill the location spinner. Search and refresh read the spinner position
 * and the dates, then call getSalesReport, which requests report rows and shows them through
 * RecyclerAdapter or shows the no-data view. Tapping a row opens SalesReportDetail with that row's
 * id. locationList is shared state: spinner positions are used directly as indexes into it, so it
 * must stay in step with the spinner adapter.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SalesReport : DrawerActivity() {
    val TAG = SalesReport::class.java.simpleName
    /**
     * Backs the location spinner. After a load that returns locations, an error status or a
     * network failure, index 0 holds the placeholder with id "0", which getSalesReport rejects.
     */
    val locationList = mutableListOf<LocationModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_report)
        findViews()
    }

    private fun findViews() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // getOrNull covers an empty list or an out-of-range position, and treats it as
                // "0". For example, refreshing before any locations load gives "0" and takes the
                // else branch.
                if ((locationList.getOrNull(findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition)?.l_id ?: "0") != "0") {
                    getSalesReport(Config.DMYToYMD(findViewById<TextView>(R.id.txtFromDate).text.toString()), Config.DMYToYMD(findViewById<TextView>(R.id.txtToDate).text.toString()), locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id)
                } else {
                    // The else branch never calls getSalesReport, so it must stop the refresh
                    // indicator itself. Otherwise the spinner would keep spinning.
                    findViewById<Spinner>(R.id.spnrLocation).setSelection(0)
                    showSnackbar(findViewById<RelativeLayout>(R.id.root), Utils.getSelectLocationValidation())
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }
            }
        })
        getCompanyLocation()
        // Both dates default to today in day-month-year form. They are converted to year-month-day
        // only when a request is sent.
        findViewById<TextView>(R.id.txtFromDate).setText(Config.CalToDMY(Calendar.getInstance()))
        findViewById<TextView>(R.id.txtToDate).setText(Config.CalToDMY(Calendar.getInstance()))
        findViewById<TextView>(R.id.txtFromDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDatePicker(findViewById<TextView>(R.id.txtFromDate), "")
            }
        })
        findViewById<TextView>(R.id.txtToDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Unlike the from-date picker, which passes an empty string, this passes the
                // current from-date text as the second argument.
                showDatePicker(findViewById<TextView>(R.id.txtToDate), findViewById<TextView>(R.id.txtFromDate).text.toString())
            }
        })
        findViewById<Button>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // An empty list means no location load has added entries yet, for example after an
                // HTTP error or an empty location result. In that case Search retries the location
                // load instead of querying the report.
                if (locationList.isNotEmpty())
                    getSalesReport(Config.DMYToYMD(findViewById<TextView>(R.id.txtFromDate).text.toString()), Config.DMYToYMD(findViewById<TextView>(R.id.txtToDate).text.toString()), locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id)
                else getCompanyLocation()
            }
        })
    }

    private fun getSalesReport(startDate: String, endDate: String, location_id: String) {
        // "0" is the placeholder id. The method shows the no-data view and returns without any
        // network call.
        if (location_id == "0") {
            showSnackbar(findViewById<RelativeLayout>(R.id.root), Utils.getSelectLocationValidation())
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
            return
        }
        val progressBarDialog = ProgressDialog(this@SalesReport)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // During a pull-to-refresh, the swipe indicator serves as the progress display, so the
        // dialog is shown only otherwise. Both callbacks test the same flag to decide between
        // dismissing the dialog and stopping the indicator.
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            progressBarDialog.show()
        }
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        // Arguments go in the order token, location id, end date, start date. Any change must keep
        // matching the ApiClient method's parameter order.
        val call = apiClient.reading_report(preferences.getString(Config.TOKEN, ""), location_id, endDate, startDate)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                    progressBarDialog.dismiss()
                else findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                if (!response.isSuccessful) {
                    Snackbar.make(findViewById<RelativeLayout>(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" opens the login dialog, and "0" is an error reported through
                // error_msg. Every other status is treated as success. body()!! throws if a
                // successful response has no body.
                if (response.body()!!.status == "3")
                    showLoginDialog(findViewById<RelativeLayout>(R.id.root), SalesReport::class.java.canonicalName)
                else if (response.body()!!.status != "0") {
                    val list = response.body()!!.data
                    if (list.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerAdapter(list)
                        // Adding the divider only when none exists keeps repeated searches from
                        // stacking one divider per request on the same RecyclerView.
                        if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
                            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this@SalesReport, RecyclerView.VERTICAL))
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@SalesReport)
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.relNoData).visibility = View.GONE
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    Snackbar.make(findViewById<RelativeLayout>(R.id.root), response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                    progressBarDialog.dismiss()
                else findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                Snackbar.make(findViewById<RelativeLayout>(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Each row is a map of field name to value from the response. Values go through string
     * templates, so a missing key shows as the text "null" rather than failing.
     */
    inner class RecyclerAdapter(var list: List<Map<String, Any?>>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@SalesReport).inflate(R.layout.row_sales_report, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = list[position]
            // The server date is year-month-day and is shown as day-month-year.
            holder.txtDate.text = Config.YMDToDMY(data["date"].toString())
            holder.txtPetrolSelling.text = "Petrol : ${data["p_total_selling"]}"
            holder.txtDieselSelling.text = "Diesel : ${data["d_total_selling"]}"
            holder.txtOilSelling.text = "Oil : ${data["oil_reading"]}"
            holder.txtCashOnHand.text = "COH - ₹${data["cash_on_hand"]}"
            holder.itemView.setOnClickListener {
                // The row id travels as a String extra under Config.intentData. A missing id
                // becomes "null".
                startActivity(Intent(this@SalesReport, SalesReportDetail::class.java).putExtra(Config.intentData, data["id"].toString()))
            }
        }

        /**
         * itemView!! throws if the inflater returns null. Each id looked up here must exist in
         * row_sales_report.
         */
        inner class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var txtDate: TextView = itemView!!.findViewById(R.id.txtDate)
            var txtPetrolSelling: TextView = itemView!!.findViewById(R.id.txtPetrolSelling)
            var txtDieselSelling: TextView = itemView!!.findViewById(R.id.txtDieselSelling)
            var txtOilSelling: TextView = itemView!!.findViewById(R.id.txtOilSelling)
            var txtCashOnHand: TextView = itemView!!.findViewById(R.id.txtCashOnHand)
        }
    }

    /**
     * Loads the location list for the spinner and shows a blocking dialog until the response or
     * failure arrives. Each callback clears locationList first and rebuilds it, so repeated
     * retries never duplicate entries.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this@SalesReport)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.getCompanyLocation(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Clearing happens before the early return, so an HTTP error leaves the list
                // empty. snackBarInfinity then rebinds the spinner to that empty list.
                locationList.clear()
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                }
                if (response.body()!!.status == "3")
                    showLoginDialog(findViewById<RelativeLayout>(R.id.root), SalesReport::class.java.canonicalName)
                else if (response.body()!!.status != "0") {
                    val list = response.body()!!.data
                    if (list.isNotEmpty()) {
                        for (obj in list) {
                            locationList.add(LocationModel(obj["l_id"].toString(), obj["l_name"].toString(), obj["report"].toString()))
                        }
                        // The placeholder is inserted after the loop so it lands at index 0. For
                        // example, server locations A and B give [Select Location, A, B], and
                        // spinner position 2 selects B.
                        locationList.add(0, LocationModel("0", "Select Location", "0"))
                    } else {
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                } else {
                    // On an error status the list holds only the placeholder. Search then reaches
                    // getSalesReport with id "0" and is rejected there.
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    snackBarInfinity(response.body()!!.error_msg)
                }
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@SalesReport, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                // t!! throws if the throwable is null.
                t!!.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                // A network failure still leaves the placeholder, so later Search taps go to
                // getSalesReport rather than retrying the load. Only the snackbar action retries.
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@SalesReport, R.layout.support_simple_spinner_dropdown_item, locationList)
                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Shows a snackbar that stays until dismissed, with a Try Again action that reruns the
     * location load. The method also rebinds the spinner, because some callers return before their
     * own adapter assignment.
     */
    fun snackBarInfinity(msg: String) {
        Snackbar.make(findViewById<RelativeLayout>(R.id.root), msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", object : View.OnClickListener {
            override fun onClick(view: View?) {
                getCompanyLocation()
            }
        }).show()
        findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@SalesReport, R.layout.support_simple_spinner_dropdown_item, locationList)
    }

    /**
     * Returning false keeps any options menu from being shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
