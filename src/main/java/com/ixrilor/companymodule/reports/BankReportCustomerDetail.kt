/*
 * Shows the customer entries of one bank deposit report. The deposit id, date and location arrive
 * in the launching intent, and the entries are fetched from the server using the stored token.
 * findViews fills the header and calls getData, both at start and on each swipe-to-refresh.
 * getData enqueues the request; its callbacks end whichever progress indicator it used and switch
 * between the list and the no-data view. Rows are bound by an inner RecyclerAdapter, whose labels
 * depend on each row map's transaction_type, bank_name and remark.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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
import kotlinx.android.synthetic.main.activity_bank_report_customer_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankReportCustomerDetail : DrawerActivity() {

    /**
     * Set once from the intent in findViews and passed to every getData call, so a refresh asks
     * for the same deposit.
     */
    var bankDepositId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_report_customer_detail)
        findViews()
    }

    private fun findViews() {

        bankDepositId = intent.getStringExtra(Config.intentData).toString()

        txtDate.text = Config.YMDToDMY(intent.getStringExtra(Config.date))

        txtLocationName.text = intent.getStringExtra(Config.locationName)

        // A pull-to-refresh reloads the same deposit. getData then sees isRefreshing and does not
        // show its dialog as well.
        swipeRefresh.setOnRefreshListener { getData(bankDepositId) }

        getData(bankDepositId)
    }

    private fun getData(bankDepositId: String) {
        // A new dialog is made on each call, but it is shown only when the call did not come from
        // pull-to-refresh, because the refresh spinner already shows progress.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)

        if (!swipeRefresh.isRefreshing) {
            progressBarDialog.show()
        }

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The token is read from preferences and is an empty string if none is stored.
        val call = apiService.bankdeposit_edit(preferences.getString(Config.TOKEN, ""), bankDepositId)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // Whichever indicator getData started is ended here: the dialog on a normal load,
                // the spinner on a refresh. The divider is added only on the dialog path, so
                // refreshes do not stack another divider on the list.
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                    recyclerView.addItemDecoration(DividerItemDecoration(this@BankReportCustomerDetail, DividerItemDecoration.VERTICAL))
                } else {
                    swipeRefresh.isRefreshing = false
                }

                // An unsuccessful HTTP response shows Config.serverError and returns, leaving the
                // list or no-data view as it was.
                if (!response.isSuccessful) {
                    val snackbar = Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG)
                    //displaying the message in snackbar
                    snackbar.show()
                    return
                }
                // Status "3" hands over to showLoginDialog with this class's name. Status "0" is
                // treated as an error carrying error_msg. Any other status is read as data. The
                // body is assumed non-null for a successful response.
                if (response.body()!!.status == "3") {
                    showLoginDialog(root, BankReportCustomerDetail::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {
                    // Rows come from data[0]["d_amount"]. An empty data list or a missing key
                    // yields no rows, so the no-data view is shown.
                    val mapArray = ((response.body()!!.data.firstOrNull() as? Map<*, *>)?.get("d_amount") as? List<Map<String, *>>).orEmpty()
                    // A new layout manager and adapter are set on each load that has rows, so a
                    // refresh replaces every row rather than appending.
                    if (mapArray.isNotEmpty()) {
                        recyclerView.layoutManager = LinearLayoutManager(this@BankReportCustomerDetail, RecyclerView.VERTICAL, false)
                        recyclerView.adapter = RecyclerAdapter(mapArray)
                        relNoData.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    } else {
                        relNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                } else {
                    relNoData.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    //displaying the error

                    val snackbar = Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG)
                    //displaying the message in snackbar
                    snackbar.show()
                }
            }

            // On a network or conversion failure the list is hidden and the indicator is ended as
            // in onResponse. The generic server error is then shown.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                relNoData.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE

                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }
                val snackbar = Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG)
                //displaying the message in snackbar
                snackbar.show()
            }
        })
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * Binds each map from d_amount to one row. The list is fixed for the adapter's lifetime, so
     * new data needs a new adapter.
     */
    inner class RecyclerAdapter
    (val list: List<Map<String, *>>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // create a new view

            return MyViewHolder(LayoutInflater.from(this@BankReportCustomerDetail).inflate(R.layout.row_bank_report_customer_layout, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val result = list[position]

            holder.txtCustomerName.text = result["name"].toString()

            // Any transaction_type other than cash, cheque or company card, null included, is
            // labelled "Net Banking".
            val transactionType = when {
                result["transaction_type"] == Config.typeCash -> "Cash"
                result["transaction_type"] == Config.typeCheque -> "Cheque"
                result["transaction_type"] == Config.typeCompanyCard -> "Company Card"
                else -> "Net Banking"
            }
            // The bank line is hidden only for cash. For every other type it shows the bank name
            // and the transaction number. For example, bank_name "North" with transaction_number
            // "1042" gives "North : 1042", while a null or blank bank name gives " 1042".
            val areEqual = result["transaction_type"].toString().equals(Config.typeCash)
            if (!areEqual) {
                holder.linBankName.visibility = View.VISIBLE
                val bankName = if (result["bank_name"] != null) {
                    if (result["bank_name"].toString().trim().isNotEmpty()) {
                        result["bank_name"].toString() + " :"
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                holder.txtBankName.text = bankName + " " + result["transaction_number"]
            } else {
                holder.linBankName.visibility = View.GONE
            }
            // Joins the label and the raw amount. For example, a cheque row with amount 500 reads
            // "Cheque of ₹500".
            val amount = "$transactionType of ₹" + result["amount"]
            holder.txtAmount.text = amount

            // The remarks line appears only when the remark is non-null and its text is not blank
            // after trimming.
            if (result["remark"] != null && result["remark"].toString().trim().isNotEmpty()) {
                holder.linRemarks.visibility = View.VISIBLE
                holder.txtRemarks.text = result["remark"].toString()
            } else {
                holder.linRemarks.visibility = View.GONE
            }
        }

        // Looks up each row's views once, so rebinding a recycled row only sets text and
        // visibility.
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtCustomerName = itemView.findViewById<TextView>(R.id.txtCustomerName)
            var txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)
            var txtBankName = itemView.findViewById<TextView>(R.id.txtBankName)
            var txtRemarks = itemView.findViewById<TextView>(R.id.txtRemarks)
            var linBankName = itemView.findViewById<LinearLayout>(R.id.linBankName)
            var linRemarks = itemView.findViewById<LinearLayout>(R.id.linRemarks)
        }
    }
}
