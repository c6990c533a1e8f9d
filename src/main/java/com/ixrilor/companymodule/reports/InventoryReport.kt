/*
 * Lets the user choose a company location and a date range, fetches per-date stock rows for that
 * choice from the server, and lists them. Flow: onCreate inflates the layout; findViews wires the
 * date fields, the search button and pull-to-refresh, and starts the location fetch. Both server
 * calls run asynchronously through Retrofit callbacks on shared state. locationList backs the
 * location spinner. reportLocation records which location the rows on screen belong to. Tapping a
 * row opens InventoryReportDetails for that row's date.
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
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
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

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InventoryReport : DrawerActivity() {

    val TAG = "InventoryReport"
    /**
     * Spinner positions map straight to indexes here because each spinner adapter is built from
     * this list. After a successful fetch with data, a failed call or status "0", index 0 holds a
     * placeholder with id "0". On other paths the list stays empty.
     */
    val locationList=ArrayList<LocationModel>()
    /**
     * Set only when a report comes back with rows, so row taps use the location that was searched,
     * not whatever the spinner shows now.
     */
    private var reportLocation: LocationModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before findViews, since every lookup there goes through
        // findViewById.
        setContentView(R.layout.activity_inventory_report)
        findViews()
    }
    private fun findViews() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The isNotEmpty check short-circuits first; with an empty adapter the selected
                // position is -1 and indexing would throw. Choosing the placeholder (id "0") also
                // falls to the else branch.
                if (locationList.isNotEmpty() && locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id != "0"){
                    getInventoryReport(Config.DMYToYMD(findViewById<TextView>(R.id.txtFromDate).text.toString())
                        ,Config.DMYToYMD(findViewById<TextView>(R.id.txtToDate).text.toString())
                        ,locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id ?:""
                    )
                }else{
                    findViewById<Spinner>(R.id.spnrLocation).setSelection(0)
                    showSnackbar(findViewById<RelativeLayout>(R.id.root), Utils.getSelectLocationValidation())
                    // No request is sent on this path, so the refresh indicator has to be stopped
                    // here or it keeps spinning.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing=false
                }

            }
        })
        getCompanyLocation()
        // Both dates start as today, so a first search covers a single day.
        findViewById<TextView>(R.id.txtFromDate).text=Config.CalToDMY(Calendar.getInstance())
        findViewById<TextView>(R.id.txtToDate).text=Config.CalToDMY(Calendar.getInstance())
        findViewById<TextView>(R.id.txtFromDate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showDatePicker(findViewById<TextView>(R.id.txtFromDate),"")
            }

        })
        findViewById<TextView>(R.id.txtToDate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The to-date picker gets the current from-date text as its second argument, while
                // the from-date picker gets an empty string.
                showDatePicker(findViewById<TextView>(R.id.txtToDate),findViewById<TextView>(R.id.txtFromDate).text.toString())
            }

        })
        findViewById<Button>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Unlike refresh, this does not reject the placeholder here; getInventoryReport
                // does. If no locations have loaded, it retries the location fetch instead of
                // searching.
                if (locationList.isNotEmpty()){
                    getInventoryReport(Config.DMYToYMD(findViewById<TextView>(R.id.txtFromDate).text.toString())
                        ,Config.DMYToYMD(findViewById<TextView>(R.id.txtToDate).text.toString())
                        ,locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id ?:""
                    )
                }else{
                    getCompanyLocation()
                }

            }
        })
    }
    private fun getInventoryReport(startDate:String,endDate:String,locationID:String) {
        // The placeholder id means nothing real was chosen, so the list is hidden and the empty
        // panel shown without a network call.
        if (locationID=="0"){
            showSnackbar(findViewById<RelativeLayout>(R.id.root), Utils.getSelectLocationValidation())
            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.relNoData).visibility=View.VISIBLE
            return
        }
        // Captured before the request so the response is tied to the location that was asked for,
        // even if the spinner changes while the call is in flight.
        val requestLocation = locationList.firstOrNull { it.l_id == locationID }
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // Pull-to-refresh already shows its own indicator, so the blocking dialog appears only for
        // button searches. The same check in both callbacks decides which indicator to stop.
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing){
            progressBarDialog.show()

        }
        // The end date is passed before the start date in this call.
        ServiceGenerator.createService(ApiClient::class.java).inventory_report(
            preferences.getString(Config.TOKEN,""),
            "",locationID,endDate,startDate
        ).enqueue(object : Callback<GenericClass>{
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing){
                    progressBarDialog.dismiss()
                }else{
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing=false
                }
                Snackbar.make(findViewById<RelativeLayout>(R.id.root),Config.serverError,Snackbar.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing){
                    progressBarDialog.dismiss()
                }else{
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing=false
                }
                // A non-2xx reply only shows the server error; list visibility is left as it was.
                if (!response.isSuccessful){
                    Snackbar.make(findViewById<RelativeLayout>(R.id.root),Config.serverError,Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" opens the login dialog and passes this class name. Any status other
                // than "0" counts as success, including a null body. A null body then fails the
                // data check and shows the empty panel.
                if (response.body()?.status=="3"){
                    showLoginDialog(findViewById<RelativeLayout>(R.id.root),InventoryReport::class.java.canonicalName)
                }else if(response.body()?.status!="0"){
                    if (response.body()?.data?.isNotEmpty() == true){
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this@InventoryReport,LinearLayoutManager.VERTICAL,false)
                        reportLocation = requestLocation
                        findViewById<RecyclerView>(R.id.recyclerView).adapter=RecyclerAdapter(response.body()?.data as List<Map<String,Any>>)
                        // Decorations pile up across calls, so the divider is added only on the
                        // first successful load.
                        if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this@InventoryReport,DividerItemDecoration.VERTICAL))
                        findViewById<RelativeLayout>(R.id.relNoData).visibility=View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                    }else{
                        findViewById<RelativeLayout>(R.id.relNoData).visibility=View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                    }
                }else{
                    findViewById<RelativeLayout>(R.id.relNoData).visibility=View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                    // If error_msg is null, toString yields the text "null".
                    Snackbar.make(findViewById<RelativeLayout>(R.id.root),response.body()?.error_msg.toString(),Snackbar.LENGTH_LONG).show()
                }
            }

        })
    }
    /**
     * Unlike the report call, this always shows a blocking dialog, including on retries from the
     * snackbar.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(
            preferences.getString(
                Config.TOKEN,
                ""
            )
        ).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                // On a network failure the list becomes just the placeholder, so the spinner still
                // has an entry and the search button will index position 0.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@InventoryReport, R.layout.support_simple_spinner_dropdown_item, locationList)
                snackBarInfinity(Config.serverError)
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Cleared before the status checks so stale locations never survive. On an
                // unsuccessful reply the list stays empty, and snackBarInfinity rebinds the
                // spinner to that empty list.
                locationList.clear()
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                }
                if (response.body()?.status == "3") {
                    showLoginDialog(findViewById<RelativeLayout>(R.id.root),InventoryReport::class.java.canonicalName)
                } else if (response.body()?.status != "0") {
                    if (response.body()?.data?.isNotEmpty() == true) {
                        val list = response.body()?.data as List<Map<String, String>>
                        for (i in list) {
                            locationList.add(
                                LocationModel(
                                    i["l_id"].toString(),
                                    i["l_name"].toString(),
                                    i["report"].toString()
                                )
                            )
                        }
                        // Inserted after the loop so the placeholder is the default selection.
                        // With three locations returned, spinner position 2 is the second location
                        // at index 2.
                        locationList.add(0, LocationModel("0", "Select Location", "0"))
                    } else {
                        // No placeholder is added here, so locationList stays empty. The search
                        // button will then fetch locations again.
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                } else {
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    snackBarInfinity(response.body()?.error_msg.toString())
                }
                // Reached on every path except the unsuccessful-reply return, including status
                // "3", where the list is empty.
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@InventoryReport, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

        })
    }
    /**
     * The indefinite snackbar stays up until the user taps the retry action, which runs
     * getCompanyLocation again. The method also rebinds the spinner to the current list.
     */
    fun snackBarInfinity(msg:String) {
        Snackbar.make(findViewById<RelativeLayout>(R.id.root),msg,Snackbar.LENGTH_INDEFINITE).setAction("Try Again",object : View.OnClickListener{
            override fun onClick(v: View?) {
                getCompanyLocation()
            }

        }).show()
        findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@InventoryReport, R.layout.support_simple_spinner_dropdown_item, locationList)
    }

    /**
     * Each row is a map from the report response, read by key as it is bound.
     */
    inner class RecyclerAdapter(var list: List<Map<String, *>>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@InventoryReport).inflate(R.layout.row_inventory_report, parent, false))
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val map=list[position]
            // The date is converted for display only; the detail screen gets the raw date string
            // from the map.
            holder.txtDate.text=Config.YMDToDMY(map["date"].toString())
            holder.txtDiesel.text="Diesel : "+map["dstock"].toString()
            holder.txtPetrol.text="Petrol : "+map["pstock"].toString()
            holder.txtOil.text="Oil : "+map["ostok"].toString()
            // A new listener is set on every bind so that a recycled view opens the row it now
            // shows.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    Log.e(TAG, Gson().toJson(map))
                    // Location id and name are those of the search that produced these rows.
                    startActivity(Intent(this@InventoryReport,InventoryReportDetails::class.java).putExtra(Config.locationID,reportLocation?.l_id).putExtra(
                        Config.date, map["date"].toString()).putExtra(
                        Config.locationName,reportLocation?.l_name))
                }

            })
        }


        /**
         * Looks the four text views up once per inflated row so binding avoids repeated
         * findViewById calls.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtPetrol: TextView = itemView.findViewById(R.id.txtPetrol)
            var txtDiesel: TextView = itemView.findViewById(R.id.txtDiesel)
            var txtOil: TextView = itemView.findViewById(R.id.txtOil)
            var txtDate: TextView = itemView.findViewById(R.id.txtDate)

        }

    }

    /**
     * Returning false means this screen shows no options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
