/*
 * Shows one location's expenses for one date: the location id, name and date arrive as intent
 * extras, the rows are fetched with the stored token, and they are drawn as a list under a rupee
 * total. The first load runs from findViews and every pull-to-refresh repeats the same request, so
 * the callbacks clear either a progress dialog or the swipe indicator. The reply's status picks a
 * login prompt, a no-data panel or the list.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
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

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExpenseReportDetails : DrawerActivity() {
    val TAG = "ExpenseReportDetails"
    var locationId = ""
    var locationName = ""
    var date = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense_report_details)
        findViews()
    }

    private fun findViews() {
        // A missing extra yields null, which toString turns into the text "null", so these fields
        // never hold null.
        locationId = intent.getStringExtra(Config.locationID).toString()
        date = intent.getStringExtra(Config.date).toString()
        locationName = intent.getStringExtra(Config.locationName).toString()
        getExpenseDetailReport(date, locationId, locationName)

        // Refreshing reuses the stored extras; the layout is already refreshing when this listener
        // runs, so no progress dialog is shown.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            getExpenseDetailReport(date, locationId, locationName)
        }
    }

    /**
     * Each call makes its own dialog and shows it only for a non-refresh load; the callbacks
     * repeat that refreshing check to decide whether to dismiss the dialog or stop the spinner.
     */
    private fun getExpenseDetailReport(date: String, locationId: String, locationName: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            progressBarDialog.show()
        }
        // The token defaults to empty, so the request is sent even when no token is stored.
        val call = ServiceGenerator.createService(ApiClient::class.java).expenseDetails(
            preferences.getString(
                Config.TOKEN,
                ""
            ), locationId, date
        )
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }

                if (!response.isSuccessful)
                    Snackbar.make(
                        findViewById<RelativeLayout>(R.id.root),
                        Config.serverError,
                        Snackbar.LENGTH_LONG
                    ).show()
                else {
                    // The headers are written on every successful reply, including one that ends
                    // in the login prompt.
                    findViewById<TextView>(R.id.txtLocationName).text=locationName

                    findViewById<TextView>(R.id.txtDate).text=date

                    // Status "3" opens the login dialog with the ExpenseReport class name and
                    // leaves the list and total untouched.
                    if (response.body()!!.status == "3")
                        showLoginDialog(findViewById<RelativeLayout>(R.id.root), ExpenseReport::class.java.canonicalName)
                    else {
                        // Status "0" shows the reply's error_msg and switches to the no-data panel
                        // with the total cleared.
                        if (response.body()!!.status == "0") {
                            findViewById<TextView>(R.id.txtTotal).text = ""
                            findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            Snackbar.make(
                                findViewById<RelativeLayout>(R.id.root),
                                response.body()!!.error_msg, Snackbar.LENGTH_LONG
                            ).show()
                        } else {
                            // Any other status is read as rows: data is cast unchecked to a list
                            // of maps and each amount goes through convertToDouble; amounts
                            // "120.5" and "80" sum to 200.5 before roundOff2Digit formats it after
                            // the rupee sign.
                            val list = response.body()!!.data as List<Map<String, *>>
                            var amount = 0.0
                            if (list.isNotEmpty()) {
                                for (map in list) {
                                    amount += convertToDouble(map["amount"].toString())
                                }
                                // The total is set only when rows exist; the no-data branches
                                // clear it.
                                findViewById<TextView>(R.id.txtTotal).text = "\u20B9"+roundOff2Digit(amount)

                                findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                                    LinearLayoutManager(
                                        this@ExpenseReportDetails,
                                        RecyclerView.VERTICAL,
                                        false
                                    )
                                // Decorations accumulate, so without this check each refresh would
                                // add another divider under every row.
                                if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
                                findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                                    DividerItemDecoration(
                                        this@ExpenseReportDetails,
                                        RecyclerView.VERTICAL
                                    )
                                )
                                // A fresh adapter per reply replaces the old rows, so a refresh
                                // shows only the latest list.
                                findViewById<RecyclerView>(R.id.recyclerView).adapter =
                                    RecycleviewAdapter(list)

                                findViewById<RelativeLayout>(R.id.relNoData).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

                            } else {
                                // An empty list looks the same as status "0" but shows no message.
                                findViewById<TextView>(R.id.txtTotal).text = ""
                                findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            }
                        }
                    }
                }
            }

            // A network failure clears the indicator the same way and keeps whatever list was
            // already on screen.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {

                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }
                Snackbar.make(
                    findViewById<RelativeLayout>(R.id.root),
                    Config.serverError,
                    Snackbar.LENGTH_LONG
                ).show()
            }

        })
    }

    /**
     * Inner, so rows inflate with the activity as context.
     */
    inner class RecycleviewAdapter(var list: List<Map<String, *>>) :
        RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var txtName: TextView = itemView!!.findViewById(R.id.txtName)
            var txtValue: TextView = itemView!!.findViewById(R.id.txtValue)
            var txtReason: TextView = itemView!!.findViewById(R.id.txtReason)
            var linDate: LinearLayout = itemView!!.findViewById(R.id.linDate)

            init {
                // The row layout has a date section this report never fills, so it is hidden once
                // per holder rather than on each bind.
                linDate.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(this@ExpenseReportDetails)
                .inflate(R.layout.row_expense_report_details, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val map = list[position]

            // Keys are read as the server names them; an absent key shows the text "null" because
            // toString is applied to null.
            holder.txtName.text = map["exps_name"].toString()
            holder.txtValue.text = "\u20B9" + map["amount"].toString()
            holder.txtReason.text = map["reson"].toString()
        }

    }

    /**
     * Returning false keeps the options menu from showing on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
