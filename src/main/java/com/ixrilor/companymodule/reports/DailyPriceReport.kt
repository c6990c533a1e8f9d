/*
 * Shows a daily price report: the user picks a date range and a company location, the server is
 * queried, and each returned day's petrol and diesel prices are listed. On creation, findViews
 * wires the date fields, the search button and swipe-to-refresh, then starts loading locations.
 * getCompanyLocation fills the shared locationList, which backs the spinner, and both search paths
 * read the selected l_id from it by spinner position. getDailyPriceReport rejects location "0",
 * shows either a progress dialog or the swipe indicator, then fills RecyclerAdapter or shows the
 * no-data panel. In both requests, status "3" opens the login dialog and status "0" is treated as
 * an error carrying error_msg.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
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
import com.ixrilor.models.DailyPriceModel
import com.ixrilor.models.LocationModel
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyPriceReport : DrawerActivity() {
    val TAG = "DailyPriceReport"
    /**
     * Shared by the location callbacks, which write it, and by the search and refresh handlers and
     * spinner adapters, which read it. When the placeholder ("Select Location", id "0") is present
     * it sits at index 0, so spinner position N maps straight to list index N. When the list is
     * empty, getOrNull returns null and the handlers fall back to "0".
     */
    val locationList: MutableList<LocationModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_price_report)

        findViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown for this screen.
        return false
    }

    private fun findViews() {
        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Repeats the search button's steps, reading the dates and spinner position at the moment
        // of the gesture rather than when the listener was set.
        swipeRefresh.setOnRefreshListener {

            // get selected dates
            val fromDate = Config.DMYToYMD(findViewById<TextView>(R.id.txtFromDate).text.toString())
            val toDate = Config.DMYToYMD(findViewById<TextView>(R.id.txtToDate).text.toString())

            // get selected location id; "0" when nothing is selectable
            val l_id = locationList.getOrNull(findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition)?.l_id ?: "0"

            // send the request to fetch daily price report
            getDailyPriceReport(fromDate, toDate, l_id)
        }

        // Both fields start at today, so a search without picking dates asks for a single-day
        // range.
        findViewById<TextView>(R.id.txtFromDate).text = Config.CalToDMY(Calendar.getInstance())    // set initial value
        findViewById<TextView>(R.id.txtToDate).text = Config.CalToDMY(Calendar.getInstance())    // set initial value

        findViewById<TextView>(R.id.txtFromDate).setOnClickListener {
            showDatePicker(findViewById<TextView>(R.id.txtFromDate), "")
        }

        // The "to" picker receives the current from-date text, read when the field is tapped
        // rather than when the listener was set.
        findViewById<TextView>(R.id.txtToDate).setOnClickListener {
            // The "to" picker is passed the from-date as its lowest date, while the "from" picker
            // gets an empty string.
            showDatePicker(findViewById<TextView>(R.id.txtToDate), findViewById<TextView>(R.id.txtFromDate).text.toString())
        }

        // get company location list
        getCompanyLocation()

        // Same steps as the swipe handler, but started by a tap, so the progress dialog is shown
        // instead of the swipe indicator.
        findViewById<Button>(R.id.btnSearch).setOnClickListener {

            // get selected dates
            val fromDate = Config.DMYToYMD(findViewById<TextView>(R.id.txtFromDate).text.toString())
            val toDate = Config.DMYToYMD(findViewById<TextView>(R.id.txtToDate).text.toString())

            // get selected location id; "0" when nothing is selectable
            val l_id = locationList.getOrNull(findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition)?.l_id ?: "0"

            // send the request to fetch daily price report
            getDailyPriceReport(fromDate, toDate, l_id)
        }
    }

    // request to get the company location list
    private fun getCompanyLocation() {
        // The dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        val dialog = ProgressDialog(this@DailyPriceReport)
        dialog.setMessage("Please Wait")
        dialog.setCancelable(false)
        dialog.show()

        ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(
            preferences.getString(
                Config.TOKEN,
                ""
            )!!
        )
            .enqueue(object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {
                    dialog.dismiss()

                    // Cleared before parsing, so a "Try Again" rerun rebuilds the list instead of
                    // appending duplicates.
                    locationList.clear()

                    if (response.isSuccessful) {

                        // On status "3" nothing is added, so the spinner is bound to an empty list
                        // and any search resolves to location "0".
                        if (response.body()!!.status == "3") {

                            showLoginDialog(findViewById(R.id.root), DailyPriceReport::class.java.canonicalName)
                        } else if (response.body()!!.status != "0") {

                            // Unchecked cast; each field goes through toString, so a missing key
                            // becomes the text "null" rather than failing.
                            val data = response.body()!!.data as List<Map<*,*>>
                            if (data.isNotEmpty()) {
                                data.forEach {
                                    locationList.add(
                                        LocationModel(
                                            it["l_id"].toString(),
                                            it["l_name"].toString(),
                                            it["report"].toString()
                                        )
                                    )
                                }

                                // Inserted after the loop so it lands in front. For example, two
                                // server locations give a list of three, and spinner position 1 is
                                // the first server location.
                                locationList.add(0, LocationModel("0", "Select Location", "0"))
                            } else {
                                // With empty data no placeholder is added, so the spinner stays
                                // empty and the indefinite snackbar offers a retry.
                                snackBarInfinity(Utils.getNoLocationAvailable())
                            }

                        } else {
                            locationList.add(0, LocationModel("0", "Select Location", "0"))
                            snackBarInfinity(response.body()!!.error_msg)
                        }
                    } else {
                        snackBarInfinity(Config.serverError)
                        // Returning skips the binding below, but snackBarInfinity has already
                        // bound the spinner to the just-cleared, empty list.
                        return
                    }

                    findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(
                        this@DailyPriceReport,
                        R.layout.support_simple_spinner_dropdown_item,
                        locationList
                    )
                }

                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    dialog.dismiss()

                    locationList.clear()
                    // After a network failure only the placeholder is selectable, so a search ends
                    // in the select-location validation message until a retry succeeds.
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(
                        this@DailyPriceReport,
                        R.layout.support_simple_spinner_dropdown_item,
                        locationList
                    )

                    snackBarInfinity(Config.serverError)
                }
            })
    }

    /**
     * Shows a message that stays until acted on; its "Try Again" reruns getCompanyLocation. It
     * also rebinds the spinner to locationList as it stands, so callers must finish changing the
     * list first. The status "0" branch adds the placeholder before calling this for that reason.
     */
    fun snackBarInfinity(msg: String) {
        Snackbar.make(
            findViewById(R.id.root),
            msg,
            Snackbar.LENGTH_INDEFINITE
        ).setAction("Try Again") {
            getCompanyLocation()
        }.show()

        findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            locationList
        )
    }

    // sends a request to get daily price report
    private fun getDailyPriceReport(startDate: String, endDate: String, location_id: String) {

        // "0" covers both the placeholder entry and the fallback used when the spinner position
        // has no list entry, so no request is sent for either.
        if (location_id == "0") {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

            showSnackbar(findViewById(R.id.root), Utils.getSelectLocationValidation())
            return
        }

        // The dialog is always built but only shown for button searches. The swipe gesture already
        // shows its own spinner.
        val dialog = ProgressDialog(this@DailyPriceReport)
        dialog.setMessage("Please Wait")
        dialog.setCancelable(false)

        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
            dialog.show()

        ServiceGenerator.createService(ApiClient::class.java).dailyprice_report(
            preferences.getString(
                Config.TOKEN,
                ""
            )!!,
            location_id,
            endDate,
            startDate
        )
            .enqueue(object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {
                    // The same refreshing check decides which indicator to clear: the dialog for a
                    // button search, the swipe spinner for a refresh.
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                        dialog.dismiss()
                    else
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                    if (response.isSuccessful) {

                        if (response.body()!!.status == "3") {

                            showLoginDialog(findViewById(R.id.root), DailyPriceReport::class.java.canonicalName)
                        } else if (response.body()!!.status != "0") {

                            val data = response.body()!!.data as List<Map<*,*>>
                            // Built fresh on each response, so results from an earlier search
                            // never mix with new ones.
                            val dailyPricelist = ArrayList<DailyPriceModel>()
                            if (data.isNotEmpty()) {
                                data.forEach {
                                    dailyPricelist.add(
                                        DailyPriceModel(
                                            it["date"].toString(),
                                            it["pet_price"].toString(),
                                            it["dis_price"].toString()
                                        )
                                    )
                                }

                                // A new layout manager and adapter are set on each successful
                                // search, replacing whatever list was shown before.
                                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                                    LinearLayoutManager(this@DailyPriceReport)
                                findViewById<RecyclerView>(R.id.recyclerView).adapter =
                                    RecyclerAdapter(dailyPricelist)

                                // Without this guard every search would add one more divider
                                // decoration to the same RecyclerView.
                                if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
                                findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                                    DividerItemDecoration(
                                        this@DailyPriceReport,
                                        DividerItemDecoration.VERTICAL
                                    )
                                )

                                findViewById<RelativeLayout>(R.id.relNoData).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                    View.VISIBLE
                            } else {
                                // The server succeeded but returned no rows, so the no-data panel
                                // replaces any earlier results.
                                findViewById<RelativeLayout>(R.id.relNoData).visibility =
                                    View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            }

                        } else {
                            // For status "0" the error is shown in a short snackbar with no retry
                            // action, unlike the location request.
                            findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

                            Snackbar.make(
                                findViewById(R.id.root),
                                response.body()!!.error_msg,
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // An unsuccessful HTTP response leaves the list or no-data panel as it was
                        // from the previous search.
                        Snackbar.make(
                            findViewById(R.id.root),
                            Config.serverError,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }

                // Clears the same indicator as onResponse, and keeps earlier results on screen.
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                        dialog.dismiss()
                    else
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                    Snackbar.make(
                        findViewById(R.id.root),
                        Config.serverError,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Declared inner so it can use the activity as the inflation context. It holds the list given
     * at creation and never changes it.
     */
    inner class RecyclerAdapter(var list: List<DailyPriceModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

        /**
         * The item view is declared nullable but force-unwrapped, so a null view fails here at
         * construction.
         */
        inner class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var txtPetrolPrice: TextView = itemView!!.findViewById(R.id.txtPetrolPrice)
            var txtDieselPrice: TextView = itemView!!.findViewById(R.id.txtDieselPrice)
            var txtDate: TextView = itemView!!.findViewById(R.id.txtDate)

        }

        /**
         * Inflated with attachToRoot false because the RecyclerView attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(this@DailyPriceReport).inflate(
                    R.layout.row_daily_price_report,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val obj = list[position]

            // Prices are shown exactly as received, with only a label and rupee sign in front.
            holder.txtDieselPrice.text = "Diesel : ₹" + obj.dieselPrice
            holder.txtPetrolPrice.text = "Petrol : ₹" + obj.petrolPrice
            // The server date goes through Config.YMDToDMY before display, while the dates sent in
            // the request went through DMYToYMD.
            holder.txtDate.text = Config.YMDToDMY(obj.date)
        }
    }
}
