/*
 * Shows expense totals per date for one company location over a chosen date range. Startup fetches
 * the company's locations into locationList and the spinner, and sets both date fields to today.
 * The search button and swipe-to-refresh both call getExpenseReport with the two dates converted
 * to YMD and the selected location id. A non-empty reply fills the RecyclerView with one row per
 * returned map. Tapping a row opens ExpenseReportDetails with that row's date and the location the
 * search was run for. locationList is shared by the spinner, the search handlers and the retry
 * snackbar, so its index order must match the spinner positions.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_expense_report.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExpenseReport : DrawerActivity() {
    val TAG = "ExpenseReport"
    /**
     * Backs the spinner, so a spinner position is also an index here. Each load that adds the
     * "Select Location" entry puts it at index 0 with id "0".
     */
    val locationList: MutableList<LocationModel> = ArrayList()
    /**
     * Set only when a search returns rows, and read when a row is tapped.
     */
    private var searchedLocation: LocationModel? = null
    /**
     * Returning false means this screen shows no options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_report)
        findViews()
    }

    private fun findViews() {

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        // getOrNull turns a missing selection into "0". For example, an empty
                        // spinner reports position -1, getOrNull gives null, and the id becomes
                        // "0", which getExpenseReport rejects.
                        getExpenseReport(Config.DMYToYMD(txtFromDate.text.toString())
                                , Config.DMYToYMD(txtToDate.text.toString())
                                , locationList.getOrNull(spnrLocation.selectedItemPosition)?.l_id ?: "0")
                    }

                })
        // The location request is asynchronous, so the date fields below are filled before the
        // spinner has entries.
        getCompanyLocation()

        txtFromDate.setText(Config.CalToDMY(Calendar.getInstance()))
        txtToDate.setText(Config.CalToDMY(Calendar.getInstance()))
        txtFromDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDatePicker(txtFromDate, "")
            }

        })
        txtToDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDatePicker(txtToDate, txtFromDate.text.toString())
            }

        })
        btnSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getExpenseReport(Config.DMYToYMD(txtFromDate.text.toString())
                        , Config.DMYToYMD(txtToDate.text.toString())
                        , locationList.getOrNull(spnrLocation.selectedItemPosition)?.l_id ?: "0")
            }

        })


    }

    /**
     * location_id "0" means no real location is chosen; both dates must already be in YMD form.
     */
    private fun getExpenseReport(startDate: String, endDate: String, location_id: String) {

        // For example, the placeholder at index 0 gives "0": the list is hidden and the swipe
        // indicator is stopped, since no callback will stop it on this path.
        if (location_id.equals("0")) {
            showSnackbar(root, Utils.getSelectLocationValidation());
            recyclerView.setVisibility(View.GONE);
            relNoData.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false)

            return;
        }
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // The dialog is shown only for button searches, because swipe refresh has its own
        // indicator. Both callbacks repeat this check to decide which one to close.
        if (!swipeRefresh.isRefreshing) progressBarDialog.show()
        // Captured before the call, so a spinner change made while the request is in flight does
        // not change the location passed to the details screen.
        val requestedLocation = locationList.firstOrNull { it.l_id == location_id }


        // Arguments are passed in the order token, location, end date, start date, and must keep
        // matching the expenseReport parameter order.
        ServiceGenerator.createService(ApiClient::class.java).expenseReport(preferences.getString(Config.TOKEN, "")
                , location_id
                , endDate
                , startDate
        ).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                if (!swipeRefresh.isRefreshing) progressBarDialog.dismiss()
                else swipeRefresh.setRefreshing(false)
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                if (!swipeRefresh.isRefreshing) progressBarDialog.dismiss()
                else swipeRefresh.setRefreshing(false)

                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                } else {
                    // Status "3" opens the login dialog with this class's name, "0" shows the
                    // server's error_msg, and any other status is treated as carrying data.
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(root, ExpenseReport::class.java.canonicalName)
                    } else if (response.body()!!.status.equals("0")) {
                        relNoData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()

                    } else {
                        val list = response.body()!!.data
                        if (!list.isEmpty()) {
                            recyclerView.setLayoutManager(LinearLayoutManager(this@ExpenseReport, LinearLayoutManager.VERTICAL, false));
                            // The count check keeps repeated searches from stacking extra
                            // dividers.
                            if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(DividerItemDecoration(this@ExpenseReport, DividerItemDecoration.VERTICAL))
                            searchedLocation = requestedLocation
                            recyclerView.setAdapter(RecycleviewAdapter(list));


                            relNoData.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            //no expense added by this user
                            relNoData.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

            }

        })
    }

    /**
     * Shows a blocking dialog, then rebuilds locationList and rebinds the spinner from the server
     * reply. Every path replaces the list's contents, so retries never duplicate entries.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(preferences.getString(Config.TOKEN, ""))
                .enqueue(object : Callback<GenericClass> {
                    override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                        t!!.printStackTrace()
                        progressBarDialog.dismiss()
                        // On a network failure only the placeholder remains, so any search is
                        // refused with the location message.
                        locationList.clear()
                        locationList.add(0, LocationModel("0", "Select Location", "0"));
                        spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ExpenseReport,
                                R.layout.support_simple_spinner_dropdown_item, locationList)
                        snackBarInfinity(Config.serverError)
                    }

                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        progressBarDialog.dismiss()
                        // The list is cleared before branching. On status "3" it stays empty, and
                        // the spinner is rebound to that empty list at the end.
                        locationList.clear()
                        if (!response.isSuccessful) {
                            snackBarInfinity(Config.serverError)
                            // The early return skips the rebinding at the end, but
                            // snackBarInfinity rebinds the spinner to the now-empty list.
                            return
                        } else {
                            if (response.body()!!.status.equals("3")) {
                                showLoginDialog(root, ExpenseReport::class.java.canonicalName)
                            } else if (response.body()!!.status.equals("0")) {
                                locationList.add(0, LocationModel("0", "Select Location", "0"));
                                snackBarInfinity(response.body()!!.error_msg)
                            } else {
                                val list = response.body()!!.data
                                if (!list.isEmpty()) {

                                    for (item in list) {

                                        // Each map's values are turned into strings by the
                                        // templates. A missing key becomes the text "null", not an
                                        // error.
                                        locationList.add(LocationModel("${item["l_id"]}", "${item["l_name"]}",
                                                "${item["report"]}"));
                                    }
                                    // Inserted after the loop so the placeholder stays first,
                                    // ahead of the server's order.
                                    locationList.add(0, LocationModel("0", "Select Location", "0"));

                                } else {
                                    // No placeholder is added here, so the spinner stays empty and
                                    // searches resolve to "0" through getOrNull.
                                    snackBarInfinity(Utils.getNoLocationAvailable())
                                }
                            }
                        }
                        spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ExpenseReport, R.layout.support_simple_spinner_dropdown_item, locationList);

                    }
                })
    }

    /**
     * The indefinite snackbar stays until "Try Again" is tapped, which reruns the whole location
     * fetch. The spinner is also rebound to whatever locationList currently holds.
     */
    fun snackBarInfinity(msg: String) {
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", object : View.OnClickListener {
            override fun onClick(v: View?) {
                getCompanyLocation();
            }

        }).show()
        spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ExpenseReport, R.layout.support_simple_spinner_dropdown_item, locationList)
    }

    /**
     * Each map in list is one row. It is read by the keys "DATE" and "total", and the same map is
     * logged on tap.
     */
    inner class RecycleviewAdapter(var list: List<Map<String, Any>>) : RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(this@ExpenseReport).inflate(R.layout.row_expense_report, parent, false));
        }

        override fun getItemCount(): Int {
            return list.size;
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val `val` = list[position];
            // The raw "DATE" value is converted to DMY for display only; the details screen gets
            // the unconverted value.
            holder.txtDate.setText(Config.YMDToDMY("${`val`["DATE"]}"));
            // Prefixes the rupee sign to the total's string form, with no number formatting.
            holder.txtTotal.setText("\u20B9" + `val`["total"]);
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Logs the tapped row as JSON at error level.
                    Log.e(TAG, Gson().toJson(`val`))
                    // The location is the one used for the search that produced these results.
                    startActivity(Intent(this@ExpenseReport, ExpenseReportDetails::class.java)
                            .putExtra(Config.date, "${`val`["DATE"]}")
                            .putExtra(Config.locationID, searchedLocation?.l_id)
                            .putExtra(Config.locationName, searchedLocation?.l_name)
                    );
                }

            });
        }

        /**
         * Looks up both TextViews once per inflated row, so rebinding on scroll needs no view
         * searches.
         */
        inner class ViewHolder : RecyclerView.ViewHolder {
            var txtDate: TextView
            var txtTotal: TextView

            constructor(itemView: View) : super(itemView) {
                txtDate = itemView.findViewById<TextView>(R.id.txtDate);
                txtTotal = itemView.findViewById<TextView>(R.id.txtTotal);
            }
        }
    }
}
