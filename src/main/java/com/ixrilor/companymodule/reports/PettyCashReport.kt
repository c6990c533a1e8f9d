/*
 * Shows a petty cash report for a chosen date range, location and member, listing the returned
 * entries in a RecyclerView. On creation the location spinner is loaded from the server. Picking a
 * real location after the user has interacted with the screen loads that location's members. The
 * search button or a pull-to-refresh then requests the report and replaces the list. Both spinners
 * index into shared lists whose position 0 is a placeholder with id "0". The report request
 * refuses to run while either placeholder is selected. A failed location or member load leaves an
 * indefinite snackbar whose action repeats that load.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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
import com.ixrilor.models.CreditDebitModel
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelCustomer

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_petty_cash_report.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity for the report screen; layout, network calls and row rendering all run on the callbacks
 * of this one instance.
 */
class PettyCashReport : DrawerActivity() {
    val TAG = "PettyCashReport"
    /**
     * Starts false and is set only by onUserInteraction. Until the first touch or key event, the
     * location spinner's selection callbacks are ignored, so selections made in code when adapters
     * are set do not start a member load.
     */
    var isUserInteracting = false
    /**
     * Holds the most recent snackbar built by snackBarInfinity; location and member responses
     * dismiss it if it is still showing.
     */
    var snackBar: Snackbar? = null
    /**
     * Backs spnrLocation; index 0 is always the placeholder with l_id "0", so spinner positions
     * map directly to list indexes.
     */
    var locationList: MutableList<LocationModel> = ArrayList()
    /**
     * Backs spnrMember; index 0 is always the placeholder with id "0", and the rest come from the
     * latest getMembers response.
     */
    var memberList: MutableList<ModelCustomer> = ArrayList()
    /**
     * The layout must be set before findViews, because findViews reaches the layout's views
     * through synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_petty_cash_report)
        findViews()
    }

    /**
     * Wires all listeners, fills both spinners with placeholders, and starts the location load; it
     * does not request the report itself.
     */
    private fun findViews() {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Runs the same query as the search button, reading the current date texts and spinner
        // selections at the moment of the refresh.
        swipeRefresh.setOnRefreshListener {
            getPettyCashReport(Config.DMYToYMD(txtFromDate.text.toString()), Config.DMYToYMD(txtToDate.text.toString()), memberList[spnrMember.selectedItemPosition].id, locationList[spnrLocation.selectedItemPosition].l_id)
        }

        // Both dates default to today, so a first search covers a single day.
        txtFromDate.text = Config.CalToDMY(Calendar.getInstance())
        txtToDate.text = Config.CalToDMY(Calendar.getInstance())

        txtFromDate.setOnClickListener { showDatePicker(txtFromDate, "") }
        // The to-date picker is given the current from-date text, while the from-date picker is
        // given an empty string.
        txtToDate.setOnClickListener { showDatePicker(txtToDate, txtFromDate.text.toString()) }
        // The placeholder is added before the location request, so position 0 exists while the
        // load is in flight and the search handlers can index it.
        locationList.clear()
        locationList.add(0, LocationModel("0", "Select Location", "0"))
        spnrLocation.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, locationList)

        memberList.clear()
        memberList.add(0, ModelCustomer("0", "Select Member"))
        spnrMember.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, memberList)

        getCompanyLocation()

        spnrLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // For example, choosing position 2 after a touch calls getMembers with
                // locationList[2].l_id. Choosing position 0 instead resets the members to the
                // placeholder alone and shows the location warning.
                if (isUserInteracting) {
                    if (locationList[i].l_id == "0") {
                        memberList.clear()
                        memberList.add(0, ModelCustomer("0", "Select Member"))
                        spnrMember.adapter = ArrayAdapter(this@PettyCashReport, R.layout.support_simple_spinner_dropdown_item, memberList)

                        showSnackbar(root, Utils.selectLocationValidation)
                    } else {
                        getMembers(locationList[i].l_id)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        btnSearch.setOnClickListener {
            getPettyCashReport(Config.DMYToYMD(txtFromDate.text.toString()), Config.DMYToYMD(txtToDate.text.toString()), memberList[spnrMember.selectedItemPosition].id, locationList[spnrLocation.selectedItemPosition].l_id)
        }
    }

    /**
     * Validates before any network work. Location is checked first, so with both spinners unset
     * only the location message appears. Each early return also stops the pull-to-refresh
     * indicator, which would otherwise keep spinning.
     */
    private fun getPettyCashReport(startDate: String, endDate: String, member_id: String, location_id: String) {
        if (location_id == "0") {
            swipeRefresh.isRefreshing = false
            showSnackbar(root, Utils.selectLocationValidation)
            return
        }
        if (member_id == "0") {
            swipeRefresh.isRefreshing = false
            showSnackbar(root, Utils.selectMemberValidation)
            return
        }

        // A blocking dialog is shown only for button searches; a swipe already shows its own
        // refresh indicator.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing) {
            progressBarDialog.show()
        }
        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiInterface.getPettyCashReport(preferences.getString(Config.TOKEN, ""), member_id, location_id, startDate, endDate)
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                // The same isRefreshing test picks which indicator to clear, so exactly the one
                // that was shown is hidden.
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }

                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }

                // Status "3" calls showLoginDialog with this class's name. Status "0" shows the
                // server's error_msg with the empty view. Any other status is handled as data.
                if (response.body()!!.status == "3") {
                    showLoginDialog(root, PettyCashReport::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {
                    val result = response.body()!!.data
                    val list = ArrayList<CreditDebitModel>()
                    // An empty result shows the no-data view and hides the list; the previous
                    // adapter is left in place but not visible.
                    if (result.size != 0) {
                        for (data in result) {
                            list.add(CreditDebitModel(data.get("date").toString(), data.get("transaction_no").toString(), data.get("type").toString(), data.get("amount").toString(), data.get("remark").toString(), data.get("transaction_type").toString(), data.get("name").toString()))
                        }
                        Log.e(TAG, "Out : " + result.size)
                        recyclerView.adapter = RecyclerAdapter(list)
                        relNoData.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    } else {
                        relNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                } else {
                    relNoData.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }
            }

            // A transport failure shows the empty view and hides the list, so results from an
            // earlier search are no longer displayed.
            override fun onFailure(call: Call<GenericClass?>?, t: Throwable?) {
                relNoData.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE

                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Always shows a blocking dialog. On any parsed response it rebuilds locationList with the
     * placeholder first, then server entries, then resets the spinner adapter. An unsuccessful
     * HTTP code returns before the list is touched.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiInterface.getCompanyLocation(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()

                // Clears a retry snackbar left by an earlier failed load, so an old message does
                // not outlive the new response.
                if (snackBar != null && snackBar!!.isShown) snackBar!!.dismiss()


                if (!response.isSuccessful) {
                    // Passing true routes the snackbar's Try Again action back to
                    // getCompanyLocation; the empty location id is not used on that path.
                    snackBarInfinity(Config.serverError, true, "")
                    return
                }

                // Rebuilt for every parsed status, including "3" and "0", so those cases leave
                // only the placeholder selectable.
                locationList.clear()
                locationList.add(LocationModel("0", "Select Location","0"))

                if (response.body()!!.status == "3") {
                    showLoginDialog(root, PettyCashReport::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {

                    val result = response.body()!!.data
                    if (result.size != 0) {
                        for (data in result) {
                            locationList.add(LocationModel(data["l_id"].toString(), data["l_name"].toString(), data["report"].toString()))
                        }
                    } else {
                        snackBarInfinity(Utils.getNoLocationAvailable(), true, "")
                    }
                } else {
                    snackBarInfinity(response.body()!!.error_msg, true, "")
                }
                spnrLocation.adapter = ArrayAdapter(this@PettyCashReport, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass?>?, t: Throwable?) {
                t!!.printStackTrace()
                progressBarDialog.dismiss()
                // A failure also resets to the placeholder alone, so the spinner never keeps
                // entries from an earlier load.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                spnrLocation.adapter = ArrayAdapter(this@PettyCashReport, R.layout.support_simple_spinner_dropdown_item, locationList)
                snackBarInfinity(Config.serverError, true, "")
            }
        })
    }

    /**
     * The member list is cut back to its placeholder before the request is sent, so stale members
     * from another location cannot be chosen for the report. The response path repeats that reset
     * before adding new entries.
     */
    private fun getMembers(location_id: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        memberList.clear()
        memberList.add(ModelCustomer("0", "Select Member"))
        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiInterface.getMemberList(preferences.getString(Config.TOKEN, ""), location_id)
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()

                if (snackBar != null && snackBar!!.isShown) snackBar!!.dismiss()


                if (!response.isSuccessful) {
                    // Passing false with location_id makes Try Again reload members for this same
                    // location.
                    snackBarInfinity(Config.serverError, false, location_id)
                    return
                }

                memberList.clear()
                memberList.add(ModelCustomer("0", "Select Member"))

                if (response.body()!!.status == "3") {
                    showLoginDialog(root, PettyCashReport::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {

                    val result = response.body()!!.data
                    if (result.size != 0) {
                        for (data in result) {
                            memberList.add(ModelCustomer(data["id"].toString(), data["name"].toString(), data["l_id"].toString(), data["l_name"].toString(), data["phone_no"].toString(), data["cheque_no"].toString(), data["bank_name"].toString(), data["personal_guarantor"].toString(), data["address"].toString(), data["report"].toString()))
                        }
                    } else {
                        snackBarInfinity(Utils.getNoCustomerAvailable(), false, location_id)
                    }
                } else {
                    snackBarInfinity(response.body()!!.error_msg, false, location_id)
                }
                // The adapter is replaced after every parsed status, so the spinner always
                // reflects the rebuilt memberList.
                spnrMember.adapter = ArrayAdapter(this@PettyCashReport, R.layout.support_simple_spinner_dropdown_item, memberList)
            }

            override fun onFailure(call: Call<GenericClass?>?, t: Throwable?) {
                memberList.clear()
                memberList.add(ModelCustomer("0", "Select Member"))
                spnrMember.adapter = ArrayAdapter(this@PettyCashReport, R.layout.support_simple_spinner_dropdown_item, memberList)
                progressBarDialog.dismiss()
                snackBarInfinity(Config.serverError, false, location_id)
            }
        })
    }

    /**
     * Builds a snackbar with no timeout and a Try Again action. The action calls
     * getCompanyLocation when isLocationCall is true, otherwise getMembers(location_id). It is
     * stored in snackBar so the next response can dismiss it.
     */
    fun snackBarInfinity(msg: String, isLocationCall: Boolean, location_id: String) {
        snackBar = Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again") {
            if (isLocationCall) {
                getCompanyLocation()
            } else {
                getMembers(location_id)
            }
        }
        if (snackBar!!.isShown) snackBar!!.dismiss()
        snackBar!!.show()
    }

    /**
     * Renders one row_petty_cash_report row per CreditDebitModel in the list given at
     * construction; a new search creates a new adapter rather than mutating this list.
     */
    inner class RecyclerAdapter constructor(var list: List<CreditDebitModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // The type comes from each model, but onCreateViewHolder ignores it and inflates the
            // same layout for every type.
            return list[position].getViewType()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@PettyCashReport).inflate(R.layout.row_petty_cash_report, viewGroup, false))
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]

            holder.txtName.text = model.customer_id
            // The stored date is passed through Config.YMDToDMY to match the day-month-year form
            // used by the date fields.
            holder.txtDate.text = Config.YMDToDMY(model.date)
            holder.txtAmount.text = "\u20b9 " + model.amount
            // The entry's type (held in payment_type) tells credit from debit: any type other than
            // typeCredit is shown as "Debit".
            holder.txtTransType.text = if (model.payment_type == Config.typeCredit) "Credit" else "Debit"

            // Only typeCash and typeNetBanking are matched; every other value, including unknown
            // ones, is shown as "Cheque".
            holder.txtPaymentType.text = when(model.transaction_type) {
                Config.typeCash -> "Cash"
                Config.typeNetBanking -> "Net Banking"
                else -> "Cheque"
            }

            // The transaction number appears for every non-cash entry. Visibility is set in both
            // branches because recycled holders keep the state left by a previous row.
            if (model.transaction_type != Config.typeCash) {
                holder.txtTransaction.text = model.transaction_number
                holder.txtTransaction.visibility = View.VISIBLE
            } else {
                holder.txtTransaction.visibility = View.GONE
            }

            holder.txtRemarks.text = model.remark
        }

        override fun getItemCount(): Int {
            Log.e(TAG, list.size.toString() + "")
            return list.size
        }

        /**
         * Looks up each row view once per holder, so binding only sets text and visibility.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtName : TextView = itemView.findViewById(R.id.txtName) as TextView
            var txtDate : TextView = itemView.findViewById(R.id.txtDate) as TextView
            var txtAmount : TextView = itemView.findViewById(R.id.txtAmount) as TextView
            var txtTransType : TextView = itemView.findViewById(R.id.txtTransType) as TextView
            var txtPaymentType : TextView = itemView.findViewById(R.id.txtPaymentType) as TextView
            var txtTransaction : TextView = itemView.findViewById(R.id.txtTransaction) as TextView
            var txtRemarks : TextView = itemView.findViewById(R.id.txtRemarks) as TextView
        }
    }

    /**
     * Sets the flag on the first touch, key or trackball event and never clears it, so all later
     * location selections are acted on.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        isUserInteracting = true
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
