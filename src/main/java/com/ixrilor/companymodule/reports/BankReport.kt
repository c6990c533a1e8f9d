/*
 * Shows a bank report for one company location over a date range, with one RecyclerView row per
 * date. On creation the activity loads the company's locations from the server into a spinner,
 * putting a placeholder entry with id "0" in front of them. The search button and pull-to-refresh
 * then read the two day-month-year date fields, convert them to year-month-day, and request the
 * report for the selected location. The rows go into RecyclerAdapter, and tapping a row opens a
 * detail screen for that date, using the location captured in reportLocation when the request was
 * made. In both server calls a status of "3" shows a login dialog and a status of "0" shows the
 * server's error message.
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
import android.widget.LinearLayout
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

import kotlinx.android.synthetic.main.activity_bank_report.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankReport : DrawerActivity() {

    val TAG = BankReport::class.java.simpleName
    /**
     * Shared by the spinner adapter and both click handlers, which use the spinner position
     * directly as an index into it. Whenever it is non-empty, index 0 is the placeholder with id
     * "0". It is empty only before the first load, after a non-successful location response, or
     * when the server returns no locations.
     */
    val locationList = ArrayList<LocationModel>()
    /**
     * Set only when a report with rows is shown, to the location of the request that produced
     * those rows. It is null until then, and row taps pass its id and name (possibly null) as
     * extras.
     */
    private var reportLocation: LocationModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_report)

        findViews()

    }


    /**
     * Wires the refresh, date and search listeners, starts the first location load and defaults
     * both dates to today.
     */
    private fun findViews() {
        /* -------------------------------------- Swipe Refresh ----------------------------------*/
        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                // An empty list means locations never loaded, so refresh reloads them instead. The
                // indicator is stopped at once because getCompanyLocation shows its own blocking
                // dialog.
                if (locationList.isEmpty()) {
                    swipeRefresh.isRefreshing = false
                    getCompanyLocation()
                } else if (!locationList[spnrLocation.selectedItemPosition].l_id.equals("0")) {

                    val fromDate =
                        Config.DMYToYMD(txtFromDate.text.toString())

                    val toDate =
                        Config.DMYToYMD(txtToDate.text.toString())


                    // swipeRefresh is still refreshing here, so getBankReport skips its progress
                    // dialog, and its callbacks clear the indicator instead.
                    getBankReport(
                        fromDate,
                        toDate,
                        locationList[spnrLocation.selectedItemPosition].l_id
                    )

                } else {
                    // The placeholder is selected, so getBankReport is not called and nothing else
                    // would stop the indicator; it is stopped here after the validation message.
                    spnrLocation.setSelection(0)
                    showSnackbar(root, Utils.getSelectLocationValidation())
                    swipeRefresh.isRefreshing = false
                }
            }
        })


        getCompanyLocation()

        // Both fields hold day-month-year text, and every handler converts them with DMYToYMD
        // before sending.
        txtFromDate.text = Config.CalToDMY(Calendar.getInstance())
        txtToDate.text = Config.CalToDMY(Calendar.getInstance())

        txtFromDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDatePicker(txtFromDate, "")
            }

        })

        txtToDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The to-date picker receives the current from-date text, while the from-date
                // picker receives an empty string.
                showDatePicker(txtToDate, txtFromDate.text.toString())
            }
        })

        btnSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike refresh, search does not reject the placeholder here; getBankReport's own
                // id "0" check shows the validation message and the no-data view.
                if (!locationList.isEmpty()) {
                    val fromDate =
                        Config.DMYToYMD(txtFromDate.text.toString())

                    val toDate =
                        Config.DMYToYMD(txtToDate.text.toString())


                    getBankReport(
                        fromDate,
                        toDate,
                        locationList[spnrLocation.selectedItemPosition].l_id
                    )

                } else {
                    // Locations were never loaded or the server returned none, so search retries
                    // the location load.
                    getCompanyLocation()
                }
            }
        })
    }


    private fun getBankReport(
        startDate: String, endDate: String, location_id: String

    ) {
        // "0" is the id of the "Select Location" placeholder entry
        if (location_id.equals(
                "0"
            )
        ) {
            showSnackbar(root, Utils.getSelectLocationValidation())
            recyclerView.visibility = View.GONE
            relNoData.visibility = View.VISIBLE
            return
        }

        // Captured before the asynchronous call, so changing the spinner while the request runs
        // does not change which location the resulting rows link to. It is null if no entry has
        // this id.
        val requestLocation = locationList.firstOrNull { it.l_id == location_id }

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)

        // The dialog is shown only for button searches, since during pull-to-refresh the swipe
        // indicator already shows progress. Both callbacks repeat this isRefreshing check to
        // choose between dismissing the dialog and stopping the indicator.
        if (!swipeRefresh.isRefreshing) {
            progressBarDialog.show()
        }

        // The auth token comes from preferences and defaults to an empty string when none is
        // stored.
        val call = ServiceGenerator.createService(ApiClient::class.java)
            .bank_report(
                getPreferences().getString(Config.TOKEN, ""),
                location_id,
                endDate,
                startDate
            )

        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        call.enqueue(
            object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {

                    if (!swipeRefresh.isRefreshing) {
                        progressBarDialog.dismiss()

                        val dividerItemDecoration =
                            DividerItemDecoration(
                                this@BankReport,
                                DividerItemDecoration.VERTICAL
                            )
                        // The divider is added only once; otherwise every search would stack
                        // another divider on the same list.
                        if (recyclerView.itemDecorationCount == 0)
                            recyclerView.addItemDecoration(dividerItemDecoration)


                    } else
                        swipeRefresh.isRefreshing = false

                    // A non-2xx response stops here with a server error, and the previous rows and
                    // visibility stay as they were.
                    if (!response.isSuccessful) {
                        Snackbar.make(
                            root,
                            Config.serverError,
                            Snackbar.LENGTH_LONG
                        ).show()
                        return
                    }
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(root, BankReport::class.java.canonicalName)
                    } else {
                        // Any status other than "0" is treated as success, with data holding one
                        // map per report row.
                        if (response.body()!!.status != "0") {
                            val data = response.body()!!.data

                            if (data.isNotEmpty()) {
                                recyclerView.layoutManager =
                                    LinearLayoutManager(
                                        this@BankReport,
                                        RecyclerView.VERTICAL,
                                        false
                                    )

                                // reportLocation is written only together with a new adapter, so
                                // it always matches the rows on screen.
                                reportLocation = requestLocation
                                recyclerView.adapter =
                                    RecyclerAdapter(data)


                                relNoData.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE


                            } else {
                                // A successful response with no rows swaps the list for the
                                // no-data view.
                                relNoData.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                            }
                        } else {
                            relNoData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                            Snackbar.make(
                                root,
                                response.body()!!.error_msg,
                                Snackbar.LENGTH_LONG
                            )
                                .show()
                        }
                    }
                }

                // Network failure: progress is cleared the same way as in onResponse, and the
                // current rows are left unchanged.
                override fun onFailure(
                    call: Call<GenericClass>?,
                    t: Throwable?
                ) {
                    if (!swipeRefresh.isRefreshing) {
                        progressBarDialog.dismiss()
                    } else
                        swipeRefresh.isRefreshing = false

                    Snackbar.make(
                        root,
                        Config.serverError,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        )
    }


    /**
     * Unlike getBankReport, this always shows a blocking dialog, even during pull-to-refresh. It
     * rebuilds locationList from scratch and rebinds the spinner. It runs on start, from refresh
     * or search when the list is empty, and from the Try Again snackbar action.
     */
    private fun getCompanyLocation() {
        val progressBarDialog =
            ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val call = ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(
            getPreferences().getString(
                Config.TOKEN,
                ""
            )
        )

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(
                call: Call<GenericClass>,
                response: Response<GenericClass>
            ) {
                progressBarDialog.dismiss()
                // The list is cleared before any status check, so error paths do not keep stale
                // locations. On a non-successful response, snackBarInfinity then binds the
                // now-empty list.
                locationList.clear()

                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                }
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, BankReport::class.java.canonicalName)
                } else {
                    if (!response.body()!!.status.equals("0")) {
                        val locationsArr = response.body()!!.data


                        if (locationsArr.isNotEmpty()) {

                            // Each map's l_id, l_name and report values are turned into strings
                            // with toString; a missing key becomes the text "null".
                            for (i in locationsArr) {
                                locationList.add(
                                    LocationModel(
                                        i["l_id"].toString(),
                                        i["l_name"].toString(),
                                        i["report"].toString()
                                    )
                                )
                            }

                            // The placeholder is inserted at index 0 after the real entries, so
                            // the spinner opens on it. For example, locations A and B give [Select
                            // Location, A, B], and selecting position 2 sends B's id.
                            locationList.add(
                                0,
                                LocationModel(
                                    "0",
                                    "Select Location",
                                    "0"
                                )
                            )


                        } else {
                            // No locations: no placeholder is added and the list stays empty, so a
                            // later search or refresh reloads locations instead of validating.
                            snackBarInfinity(
                                Utils.getNoLocationAvailable()
                            )
                        }
                    } else {
                        // With status "0" only the placeholder is present, so a search shows the
                        // select-location message rather than reloading.
                        locationList.add(
                            0,
                            LocationModel(
                                "0",
                                "Select Location",
                                "0"
                            )
                        )
                        snackBarInfinity(response.body()!!.error_msg)
                    }
                }

                // Rebinds the spinner on every path that reaches this point. The non-successful
                // path returns early, but snackBarInfinity has already bound the list.
                spnrLocation.adapter = ArrayAdapter(
                    this@BankReport,
                    R.layout.support_simple_spinner_dropdown_item,
                    locationList as List<LocationModel>
                )
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                // After a failure only the placeholder remains, so the spinner is not empty, and
                // the Try Again action reloads the locations.
                locationList.add(
                    0,
                    LocationModel(
                        "0",
                        "Select Location",
                        "0"
                    )
                )
                spnrLocation.adapter = ArrayAdapter(
                    this@BankReport,
                    R.layout.support_simple_spinner_dropdown_item,
                    locationList as List<LocationModel>
                )
                snackBarInfinity(
                    Config.serverError
                )
            }
        })

    }


    /**
     * Shows a snackbar that stays up until the user acts on it, with an action that reruns
     * getCompanyLocation. It also rebinds the spinner to locationList, so callers invoke it only
     * after they have finished changing the list.
     */
    fun snackBarInfinity(msg: String) {
        Snackbar.make(
            root,
            msg,
            Snackbar.LENGTH_INDEFINITE
        ).setAction("Try Again", object : View.OnClickListener {
            override fun onClick(v: View?) {
                getCompanyLocation()
            }
        }).show()

        spnrLocation.adapter = ArrayAdapter(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            locationList as List<LocationModel>
        )
    }


    /**
     * Each element is one report row as a map, read by the keys date, deposit_amount,
     * chequedeposit, amount, card_amount, wallet_list, petty_cash_deposit and
     * petty_cash_withdrawal.
     */
    inner class RecyclerAdapter(val list: List<Map<String, Any>>) :
        RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(this@BankReport).inflate(
                    R.layout.row_bank_report_layout,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = list[position]
            // The row shows the server date in day-month-year form, while a tap passes the raw
            // server value on.
            holder.txtDate.text = Config.YMDToDMY(item["date"].toString())

            // Each amount section is shown only when its key is present and not blank. It is
            // hidden explicitly otherwise, because a recycled holder would keep the previous row's
            // visibility. For example, deposit_amount "500" with no amount key shows "₹500" as
            // cash deposit and hides the withdrawal section.
            if (item["deposit_amount"] != null &&
                item["deposit_amount"].toString().trim().isNotEmpty()
            ) {
                holder.txtCashDeposit.text = "₹" + item["deposit_amount"]
                holder.linCashDeposit.visibility = View.VISIBLE
            } else
                holder.linCashDeposit.visibility = View.GONE

            if (item["chequedeposit"] != null &&
                item["chequedeposit"].toString().trim().isNotEmpty()
            ) {
                holder.txtCustomerDeposit.text = "₹" + item["chequedeposit"]
                holder.linCustomerDeposit.visibility = View.VISIBLE
            } else
                holder.linCustomerDeposit.visibility = View.GONE


            if (item["amount"] != null &&
                item["amount"].toString().trim().isNotEmpty()
            ) {
                holder.txtWithdrawAmount.text = "₹" + item["amount"]
                holder.linWithDrawal.visibility = View.VISIBLE
            } else
                holder.linWithDrawal.visibility = View.GONE


            if (item["card_amount"] != null &&
                item["card_amount"].toString().trim().isNotEmpty()
            ) {
                holder.txtCardAmount.text = "₹" + item["card_amount"]
                holder.linCardAmount.visibility = View.VISIBLE
            } else
                holder.linCardAmount.visibility = View.GONE


            // The value is concatenated as-is after the rupee sign, so a non-string value prints
            // through its toString.
            if (item["wallet_list"] != null &&
                item["wallet_list"].toString().trim().isNotEmpty()
            ) {
                holder.txtWalletAmount.text = "₹" + item["wallet_list"]
                holder.linWalletAmount.visibility = View.VISIBLE
            } else
                holder.linWalletAmount.visibility = View.GONE


            if (item["petty_cash_deposit"] != null &&
                item["petty_cash_deposit"].toString().trim().isNotEmpty()
            ) {
                holder.txtPettyCashDeposit.text = "₹" + item["petty_cash_deposit"]
                holder.linPettyCashDeposit.visibility = View.VISIBLE
            } else
                holder.linPettyCashDeposit.visibility = View.GONE


            if (item["petty_cash_withdrawal"] != null &&
                item["petty_cash_withdrawal"].toString().trim().isNotEmpty()
            ) {
                holder.txtPettyCashWithDraw.text = "₹" + item["petty_cash_withdrawal"]
                holder.linPettyCashWithDraw.visibility = View.VISIBLE
            } else
                holder.linPettyCashWithDraw.visibility = View.GONE



            // The location is taken from the request that produced this row, not from the
            // spinner at tap time.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(
                        Intent(
                            this@BankReport,
                            BankDepositReportDetails::class.java
                        )
                            .putExtra(
                                Config.date,
                                item["date"].toString()
                            )
                            .putExtra(
                                Config.locationID,
                                reportLocation?.l_id
                            )
                            .putExtra(
                                Config.locationName,
                                reportLocation?.l_name
                            )
                    )
                }

            })
        }

        /**
         * Looks up every text and container view once per inflated row, so binding only sets text
         * and visibility.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtDate: TextView = itemView.findViewById(R.id.txtDate)
            var txtCashDeposit: TextView = itemView.findViewById(R.id.txtCashDeposit)
            var txtCustomerDeposit: TextView = itemView.findViewById(R.id.txtCustomerDeposit)
            var txtWithdrawAmount: TextView = itemView.findViewById(R.id.txtWithdrawAmount)
            var txtCardAmount: TextView = itemView.findViewById(R.id.txtCardAmount)
            var txtWalletAmount: TextView = itemView.findViewById(R.id.txtWalletAmount)
            var txtPettyCashDeposit: TextView = itemView.findViewById(R.id.txtPettyCashDeposit)
            var txtPettyCashWithDraw: TextView = itemView.findViewById(R.id.txtPettyCashWithDraw)
            var linCashDeposit: LinearLayout = itemView.findViewById(R.id.linCashDeposit)
            var linCustomerDeposit: LinearLayout = itemView.findViewById(R.id.linCustomerDeposit)
            var linWithDrawal: LinearLayout = itemView.findViewById(R.id.linWithDrawal)
            var linCardAmount: LinearLayout = itemView.findViewById(R.id.linCardAmount)
            var linWalletAmount: LinearLayout = itemView.findViewById(R.id.linWalletAmount)
            var linPettyCashDeposit: LinearLayout = itemView.findViewById(R.id.linPettyCashDeposit)
            var linPettyCashWithDraw: LinearLayout = itemView.findViewById(R.id.linPettyCashWithDraw)
        }


    }


    /**
     * Returning false keeps the activity from showing an options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
