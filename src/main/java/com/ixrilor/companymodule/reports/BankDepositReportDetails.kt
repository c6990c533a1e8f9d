/*
 * Shows a report for one location and date taken from the launching intent, listing bank deposits,
 * card, online, wallet and petty cash entries fetched from the server. findViews reads the extras,
 * fills the header, wires pull-to-refresh and calls getData. getData validates the location, sends
 * the request, and flattens the five lists in the first data element into one list of section
 * headers and rows. It hands that list to RecyclerAdapter, which picks a row layout by viewType
 * and binds headers by dataType. The five viewType codes are shared by the list builder and the
 * adapter, so both sides must use the same values.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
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
import com.ixrilor.extras.Utils
import com.ixrilor.models.BankReportDetailModel

import kotlinx.android.synthetic.main.activity_bank_deposite_report_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankDepositReportDetails : DrawerActivity() {
    /**
     * Each code serves as the viewType of a section's rows and as the dataType of that section's
     * header, so changing one value changes both the layout chosen and the header drawn.
     */
    var viewTypeDeposit = 1
    var viewTypeOnline = 2
    var viewTypeCard = 3
    var viewTypeWallet = 4
    var viewTypePettyCash = 5
    /**
     * Filled from intent extras in findViews; locationName is also forwarded to the customer
     * detail screen when a deposit's button is tapped.
     */
    var date = ""
    var locationId = ""
    var locationName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViews, because the synthetic view properties used
        // there resolve against this content view.
        setContentView(R.layout.activity_bank_deposite_report_details)
        findViews()
    }

    private fun findViews() {
        // getStringExtra returns null for a missing extra, and toString then yields the text
        // "null", so a missing extra becomes the text "null" rather than an error.
        date = intent.getStringExtra(Config.date).toString()
        locationId = intent.getStringExtra(Config.locationID).toString()
        locationName = intent.getStringExtra(Config.locationName).toString()

        txtDate.text = Config.YMDToDMY(date)
        txtLocationName.text = locationName

        // Pull-to-refresh reruns the same request with the stored date and location; because the
        // spinner is then active, getData skips its progress dialog.
        swipeRefresh.setOnRefreshListener { getData(date, locationId) }
        getData(date, locationId)
    }

    /**
     * A location_id of "0" is treated as no location chosen: the user sees a validation message,
     * the spinner stops, the empty panel is shown and no request is sent.
     */
    private fun getData(date: String, location_id: String) {
        if (location_id == "0") {
            showSnackbar(root, Utils.getSelectLocationValidation())
            swipeRefresh.isRefreshing = false
            recyclerView.visibility = View.GONE
            relNoData.visibility = View.VISIBLE
            return
        }

        // A new dialog is built on every call but shown only when the load was not started by
        // swipe refresh, so the spinner and the dialog never appear together.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)

        if (!swipeRefresh.isRefreshing) progressBarDialog.show()

        val api = ServiceGenerator.createService(ApiClient::class.java)
        // The stored token is sent, or an empty string if none has been saved, together with the
        // location and date.
        val call = api.bank_report_details(preferences.getString(Config.TOKEN, ""), location_id, date)

        // enqueue runs the call off the main thread; Retrofit on Android delivers these callbacks
        // on the main thread, so the views can be updated directly.
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // isRefreshing is checked again to undo whichever indicator getData started: the
                // dialog for a normal load, the spinner for a pull-to-refresh.
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                    recyclerView.addItemDecoration(DividerItemDecoration(this@BankDepositReportDetails, DividerItemDecoration.VERTICAL))
                } else swipeRefresh.isRefreshing = false

                // A non-2xx response shows a generic server error and leaves the list and empty
                // panel as they were.
                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }

                val responseData = response.body()!!
                // Status "0" shows the server's error message with the empty panel, "3" opens the
                // login dialog with this class's name, and any other status is treated as success.
                when (responseData.status) {
                    "0" -> {
                        relNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        Snackbar.make(root, responseData.error_msg, Snackbar.LENGTH_LONG).show()
                    }
                    "3" -> {
                        showLoginDialog(root, BankDepositReportDetails::class.java.canonicalName)
                    }
                    else -> {
                        // The data is expected to be a list whose first element is a map holding
                        // the five named lists; only index 0 is read, and each key must hold a
                        // list or its cast throws.
                        val objectJsonArray = responseData.data
                        val arrayReport: ArrayList<BankReportDetailModel> = ArrayList()
                        if (objectJsonArray.isNotEmpty()) {
                            //adding bank Deposit data

                            @Suppress("UNCHECKED_CAST")
                            val depositeList = (objectJsonArray[0] as Map<String, Any>)["bankdeposit"] as List<Map<String, *>>

                            if (depositeList.isNotEmpty()){
                                // Each non-empty section opens with a header row carrying id "0",
                                // viewType Config.typeHeader and the section code as dataType; the
                                // text drawn for a header comes from the adapter's dataType
                                // branch, not from this title.
                                arrayReport.add(BankReportDetailModel(id = "0", viewType = Config.typeHeader, dataType = viewTypeDeposit, title = "Bank Deposit"))
                                for(item in depositeList){
                                    // Other missing or null fields turn into the text "null", but a
                                    // missing customer deposit becomes an empty string, so
                                    // isCustomer is false for a missing or blank value.
                                    val customerDeposit = item["depositamonut"]?.toString() ?: ""
                                    // For example, a value of "0" still gives isCustomer true
                                    // here; the adapter separately hides the customer block when
                                    // the amount is "0".
                                    val isTrue = customerDeposit.trim().isNotEmpty()
                                    arrayReport.add(BankReportDetailModel(
                                            id = item["id"].toString(),
                                            date = item["date"].toString(),
                                            cashDeposit = item["deposit_amount"].toString(),
                                            customerDeposit = customerDeposit,
                                            isCustomer = isTrue,
                                            viewType = viewTypeDeposit,
                                            dataType = viewTypeDeposit
                                    ))
                                }
                            }

                            //adding Card Entries
                            @Suppress("UNCHECKED_CAST")
                            val cardList = (objectJsonArray[0] as Map<String, Any>)["creadit_dabit_list"] as List<Map<String, *>>

                            // Card entries are added before online ones, so sections appear in the
                            // order deposit, card, online, wallet, petty cash, whatever their
                            // numeric codes.
                            if (cardList.isNotEmpty()){
                                arrayReport.add(BankReportDetailModel(id = "0", viewType = Config.typeHeader, dataType = viewTypeCard, title = "Card Entry"))
                                for(item in cardList){
                                    arrayReport.add(BankReportDetailModel(
                                            id = item["id"].toString(),
                                            cardAmount = item["card_amount"].toString(),
                                            batchNo = item["batch_no"].toString(),
                                            date = item["date"].toString(),
                                            viewType = viewTypeCard,
                                            dataType = viewTypeCard
                                    ))
                                }
                            }

                            //adding Online Transaction data
                            @Suppress("UNCHECKED_CAST")
                            val onlineList = (objectJsonArray[0] as Map<String, Any>)["onlinelist"] as List<Map<String, *>>

                            if (onlineList.isNotEmpty()){
                                arrayReport.add(BankReportDetailModel(id = "0", viewType = Config.typeHeader, dataType = viewTypeOnline, title = "Online"))
                                for(item in onlineList){
                                    arrayReport.add(BankReportDetailModel(
                                            id = item["id"].toString(),
                                            onlineAmount = item["amount"].toString(),
                                            chequeTrasactionNo = item["cheque_tras_no"].toString(),
                                            date = item["date"].toString(),
                                            viewType = viewTypeOnline,
                                            dataType = viewTypeOnline
                                    ))
                                }
                            }

                            //adding Wallet Entries
                            @Suppress("UNCHECKED_CAST")
                            val walletList = (objectJsonArray[0] as Map<String, Any>)["wallet_list"] as List<Map<String, *>>

                            if (walletList.isNotEmpty()){
                                arrayReport.add(BankReportDetailModel(id = "0", viewType = Config.typeHeader, dataType = viewTypeWallet, title = "Wallet"))
                                for(item in walletList){
                                    // Wallet rows reuse the cardAmount and batchNo fields, which
                                    // lets the adapter bind them the same way as card rows.
                                    arrayReport.add(BankReportDetailModel(
                                            id = item["id"].toString(),
                                            cardAmount = item["amount"].toString(),
                                            date = item["date"].toString(),
                                            batchNo = item["batch_no"].toString(),
                                            viewType = viewTypeWallet,
                                            dataType = viewTypeWallet
                                    ))
                                }
                            }

                            //adding petty cash transection data
                            @Suppress("UNCHECKED_CAST")
                            val pettyCashList = (objectJsonArray[0] as Map<String, Any>)["get_petty_cash_tasection_list"] as List<Map<String, *>>

                            if (pettyCashList.isNotEmpty()){
                                arrayReport.add(BankReportDetailModel(id = "0", viewType = Config.typeHeader, dataType = viewTypePettyCash, title = "Petty Cash"))
                                for(item in pettyCashList){
                                    // For petty cash rows, title holds the entry's name, which the
                                    // adapter shows in txtName; for headers the same field holds
                                    // the section label.
                                    arrayReport.add(BankReportDetailModel(
                                            id = item["id"].toString(),
                                            title = item["name"].toString(),
                                            date = item["date"].toString(),
                                            cardAmount = item["amount"].toString(),
                                            remark = item["remark"].toString(),
                                            transactionType = item["type"].toString(),
                                            paymentType = item["transaction_type"].toString(),
                                            chequeTrasactionNo = item["transaction_no"].toString(),
                                            viewType = viewTypePettyCash,
                                            dataType = viewTypePettyCash
                                    ))
                                }
                            }

                            // A fresh layout manager and adapter are set on every successful load,
                            // so the whole list is replaced rather than appended to.
                            recyclerView.layoutManager = LinearLayoutManager(this@BankDepositReportDetails, LinearLayoutManager.VERTICAL, false)
                            recyclerView.adapter = RecyclerAdapter(arrayReport)

                            relNoData.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        } else {
                            // An empty data array counts as no data: the list is hidden and the
                            // empty panel is shown.
                            relNoData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                    }
                }
            }

            // Network or conversion failures hide the list, stop whichever indicator is active and
            // show the generic server error.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                relNoData.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                if (!swipeRefresh.isRefreshing) progressBarDialog.dismiss()
                else swipeRefresh.isRefreshing = false
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Inner so it can read the activity's view type codes, resources and locationName, and call
     * startActivity from row buttons.
     */
    inner class RecyclerAdapter(val list: List<BankReportDetailModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Card and wallet rows reuse the online row layout; header rows, whose viewType
            // matches none of the five codes, fall to the section header layout.
            return when (viewType) {
                viewTypeDeposit -> MyViewHolder(LayoutInflater.from(this@BankDepositReportDetails).inflate(R.layout.row_bank_deposit_layout, parent, false))
                viewTypeOnline  -> MyViewHolder(LayoutInflater.from(this@BankDepositReportDetails).inflate(R.layout.row_bank_online_layout, parent, false))
                viewTypeCard    -> MyViewHolder(LayoutInflater.from(this@BankDepositReportDetails).inflate(R.layout.row_bank_online_layout, parent, false))
                viewTypeWallet  -> MyViewHolder(LayoutInflater.from(this@BankDepositReportDetails).inflate(R.layout.row_bank_online_layout, parent, false))
                viewTypePettyCash  -> MyViewHolder(LayoutInflater.from(this@BankDepositReportDetails).inflate(R.layout.row_petty_cash_report, parent, false))
                else            -> MyViewHolder(LayoutInflater.from(this@BankDepositReportDetails).inflate(R.layout.row_section_header, parent, false))
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            // Header rows are told apart by viewType and then styled by dataType; every other row
            // is bound by its viewType alone.
            if(model.viewType == Config.typeHeader){
                when (model.dataType) {
                    viewTypeDeposit -> {
                        holder.txtTitle.text = "Bank Deposit"
                        holder.imgIcon.setImageDrawable(resources.getDrawable(R.drawable.moneybag))
                    }
                    viewTypeOnline -> {
                        holder.txtTitle.text = "Online Transaction"
                        holder.imgIcon.setImageDrawable(resources.getDrawable(R.drawable.creditdebit))
                    }
                    viewTypeCard -> {
                        holder.txtTitle.text = "Card Entries"
                        holder.imgIcon.setImageDrawable(resources.getDrawable(R.drawable.swipecard))
                    }
                    viewTypeWallet -> {
                        holder.txtTitle.text = "Wallet Entries"
                        holder.imgIcon.setImageDrawable(resources.getDrawable(R.drawable.wallet))
                    }
                    viewTypePettyCash -> {
                        holder.txtTitle.text = "Petty Cash Entries"
                        holder.imgIcon.setImageDrawable(resources.getDrawable(R.drawable.cashout))
                    }
                }
            }
            else{
                when(model.viewType){
                    viewTypeDeposit -> {
                        // Rows are recycled, so each visibility is set in both branches to keep a
                        // reused holder from showing the previous row's block.
                        if(model.cashDeposit != null && model.cashDeposit!!.trim().isNotEmpty()){
                            holder.txtCashDeposit.text = "\u20B9" + model.cashDeposit
                            holder.linCashDeposit.visibility = View.VISIBLE
                        }else holder.linCashDeposit.visibility = View.GONE

                        // The customer-deposit block and its detail button are shown together, for
                        // a deposit that holds customer cheques (an amount other than "0").
                        if(model.customerDeposit != null && model.customerDeposit!!.trim().isNotEmpty() && model.customerDeposit != "0"){
                            holder.txtCustomerDeposit.text = "\u20B9" + model.customerDeposit
                            holder.linCustomerDeposit.visibility = View.VISIBLE
                            holder.btnViewDetail.visibility = View.VISIBLE
                        }else {
                            holder.linCustomerDeposit.visibility = View.GONE
                            holder.btnViewDetail.visibility = View.GONE
                        }

                        // The listener is set on every bind, even when the button is hidden; it
                        // opens BankReportCustomerDetail with this deposit's id and date and the
                        // current location name.
                        holder.btnViewDetail.setOnClickListener {
                            startActivity(Intent(this@BankDepositReportDetails, BankReportCustomerDetail::class.java).putExtra(Config.intentData, model.id).putExtra(Config.date, model.date).putExtra(Config.locationName, locationName))
                        }
                    }

                    viewTypeOnline -> {
                        // Online, card and wallet rows share one layout, so the label, icon and
                        // number text are set on every bind for each type.
                        holder.txtTitle.text = "Cheque / Trans. No:"
                        holder.txtAmount.text = "\u20B9" + model.onlineAmount
                        holder.imgCheque.setImageDrawable(resources.getDrawable(R.drawable.cheque))
                        holder.txtChequeNumber.text = model.chequeTrasactionNo
                    }

                    viewTypeCard -> {
                        holder.txtTitle.text = "Batch No:"
                        holder.txtAmount.text = "Amount of \u20B9" + model.cardAmount
                        holder.imgCheque.setImageDrawable(resources.getDrawable(R.drawable.swipecard))
                        // For example, a batchNo of "B12" is shown as "Batch No : B12".
                        holder.txtChequeNumber.text = "Batch No : " + model.batchNo
                    }

                    viewTypeWallet -> {
                        holder.txtTitle.text = "Batch No:"
                        holder.txtAmount.text = "Amount of \u20B9" + model.cardAmount
                        holder.imgCheque.setImageDrawable(resources.getDrawable(R.drawable.swipecard))
                        holder.txtChequeNumber.text = "Batch No : " + model.batchNo
                    }

                    viewTypePettyCash -> {
                        holder.txtName.text = model.title
                        // Unlike the other row types, the petty cash amount is shown without a
                        // currency sign.
                        holder.txtAmount.text = model.cardAmount
                        // Any transactionType other than Config.typeCredit, including a missing
                        // one, is shown as "Debit".
                        holder.txtTransType.text = if(model.transactionType == Config.typeCredit) "Credit" else "Debit"

                        // Any payment type that is neither cash nor net banking falls through to
                        // "Cheque".
                        holder.txtPaymentType.text =
                            when (model.paymentType) {
                                Config.typeCash -> "Cash"
                                Config.typeNetBanking -> "Net Banking"
                                else -> "Cheque"
                            }

                        // The transaction number is shown only for non-cash payments; both
                        // branches set visibility so recycled holders stay correct.
                        if (model.paymentType != Config.typeCash) {
                            holder.txtTransaction.text = model.chequeTrasactionNo
                            holder.txtTransaction.visibility = View.VISIBLE
                        }
                        else holder.txtTransaction.visibility = View.GONE

                        holder.txtRemarks.text = model.remark
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Header rows return Config.typeHeader here, which sends them to the section header
            // layout in onCreateViewHolder.
            return list[position].viewType
        }

        /**
         * Looks up the ids of every row layout at once; ids absent from the inflated layout come
         * back null, and onBindViewHolder touches only the fields of the layout chosen for that
         * viewType.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
            var txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            var txtDate = itemView.findViewById<TextView>(R.id.txtDate)
            var txtCashDeposit = itemView.findViewById<TextView>(R.id.txtCashDeposit)
            var txtCustomerDeposit = itemView.findViewById<TextView>(R.id.txtCustomerDeposit)
            var linCashDeposit = itemView.findViewById<LinearLayout>(R.id.linCashDeposit)
            var linCustomerDeposit = itemView.findViewById<LinearLayout>(R.id.linCustomerDeposit)
            var btnViewDetail = itemView.findViewById<Button>(R.id.btnViewDetail)
            var txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)
            var txtChequeNumber = itemView.findViewById<TextView>(R.id.txtChequeNumber)
            var imgCheque = itemView.findViewById<ImageView>(R.id.imgCheque)
            var txtName = itemView.findViewById<TextView>(R.id.txtName)
            var txtTransType = itemView.findViewById<TextView>(R.id.txtTransType)
            var txtPaymentType = itemView.findViewById<TextView>(R.id.txtPaymentType)
            var txtTransaction = itemView.findViewById<TextView>(R.id.txtTransaction)
            var txtRemarks = itemView.findViewById<TextView>(R.id.txtRemarks)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false keeps the options menu from being shown on this screen.
        return false
    }
}
