/*
 * Records a bank deposit made of an optional cash amount plus a list of per-customer credit
 * entries (cheque, net banking, company card or cash) that the user adds one at a time and then
 * submits together. On start it loads customers from the server into customerList and fills the
 * spinner, then opens a date picker. Each Add click validates the form, appends a
 * ModelCustomerCredit to modelList, recomputes the total in edtTotalCheque and refreshes
 * RecyclerAdapter, which reads modelList directly and lets rows be deleted. Submit serializes
 * modelList with Gson and posts it with the date, the cash amount and the total.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.ModelCustomerCredit
import com.ixrilor.models.Oil_Expense_Model

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_bank_deposit.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankDeposit : DrawerActivity() {

    /**
     * Reset to the current time on every showDatePicker call; the picker's listener writes the
     * chosen day into it, and the Cancel button formats it back into txtDate.
     */
    lateinit var calendar: Calendar
    /**
     * Set only by snackBarInfinity; getCustomers dismisses it when a non-empty customer list
     * arrives.
     */
    var snackbar: Snackbar? = null
    /**
     * After each load, index 0 holds the "Select Customer" placeholder with id "0", so a spinner
     * position is used directly as a list index and id "0" means no customer was chosen.
     */
    var customerList: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Entries are added by Add and removed by a row's delete button; the same list feeds the
     * adapter, the running total and the submitted JSON.
     */
    var modelList: MutableList<ModelCustomerCredit> = ArrayList()
    val TAG = "BankDeposit"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_deposit)
        findViews()
    }

    /**
     * The customer load and the date picker start before the listeners are wired, so the date
     * field gets a value as soon as the screen opens.
     */
    private fun findViews() {
        getCustomers()
        showDatePicker()

        txtDate.setOnClickListener{
            showDatePicker()
        }

        // Choosing cheque or net banking reveals the number and bank fields; choosing cash or
        // company card hides and clears them, so old values are not carried into a later entry.
        rdbGrpPaidBy.setOnCheckedChangeListener { radioGroup, i ->
            if(i != rdbCash.id && i!= rdbCompanyCard.id){
                txtInputChequeNo.visibility = View.VISIBLE
                txtInputBankName.visibility = View.VISIBLE
            }else{
                txtInputChequeNo.visibility = View.GONE
                txtInputBankName.visibility = View.GONE
                edtChequeNo.text.clear()
                edtBankName.text.clear()
            }
        }

        btnAdd.setOnClickListener {
            //            checking payment type
            var paymentType: String
            // Falls back to cash for any id not listed, including when no button is checked.
            paymentType = when(rdbGrpPaidBy.checkedRadioButtonId){
                rdbCheque.id-> Config.typeCheque
                rdbNetBanking.id-> Config.typeNetBanking
                rdbCompanyCard.id -> Config.typeCompanyCard
                else -> Config.typeCash
            }

            val position = spnrCompanyName.selectedItemPosition
            // The placeholder at position 0 has id "0", so no entry is added until a real customer
            // is selected.
            if (customerList[position].id == "0") {
                showSnackbar(root1, Utils.getSelectCustomerValidation())
            }else if(paymentType != Config.typeCash && txtInputChequeNo.visibility == View.VISIBLE &&  Utils.validateEmpty(txtInputChequeNo)) {
                txtInputChequeNo.error = Utils.getChequeTransEmptyValidation()
            }else if(paymentType != Config.typeCash && txtInputBankName.visibility == View.VISIBLE &&  Utils.validateEmpty(txtInputBankName)) {
                txtInputBankName.error = Utils.getBankNameEmptyValidation()
            }else if(Utils.validateEmpty(txtInputDepositCheque) || edtChequeDeposit.text.toString().toDoubleOrNull() == null){
                txtInputDepositCheque.error = Utils.getDepositAmountEmptyValidation()
            }else{

                val customerId = customerList[position].id
                val customername = customerList[position].name

                // The amount is stored in whatever form roundOff2Digit returns and is read back
                // through convertToDouble whenever totals are summed.
                val chequeAmount = roundOff2Digit(edtChequeDeposit.text.toString().toDouble())
                val chequeNo = edtChequeNo.text.toString()
                val bankName = edtBankName.text.toString()
                val remarks = edtRemark.text.toString()
                modelList.add(ModelCustomerCredit(customerId, customername, paymentType, chequeAmount, chequeNo, bankName, remarks))
                edtBankName.text.clear()
                edtChequeDeposit.text.clear()
                edtChequeNo.text.clear()
                edtRemark.text.clear()
                // The spinner goes back to the placeholder, so a customer must be chosen again for
                // the next entry.
                spnrCompanyName.setSelection(0)

                // The total is recomputed from the whole list rather than incremented, so it
                // always matches the entries; for example, entries of 100 and 250.5 sum to 350.5
                // before rounding.
                var sum = 0.0
                modelList.forEach{ sum += convertToDouble(it.amount);}
                edtTotalCheque.setText(roundOff2Digit(sum))
            }

            // Runs after every Add click, even one that failed validation: the first click
            // attaches the adapter, divider and layout manager, and later clicks only refresh the
            // rows.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = RecyclerAdapter()
                recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
                recyclerView.layoutManager = LinearLayoutManager(this)
            } else {
                recyclerView.adapter!!.notifyDataSetChanged()
                recyclerView.smoothScrollToPosition(recyclerView.adapter!!.itemCount)
            }

        }

        btnSubmit.setOnClickListener {

            Log.e(TAG, Gson().toJson(modelList).toString())

            // Blocks submission when there are no entries and the cash field is empty, or when the
            // cash field has text that does not parse as a number; cash alone, entries alone or
            // both may be sent.
            if((modelList.isEmpty() && Utils.validateEmpty(txtInputDepositCash)) || (!edtDepositCash.text.trim().toString().equals("") && edtDepositCash.text.toString().toDoubleOrNull() == null)){
                txtInputDepositCash.error = Utils.getChequeOrCashEmptyValidation()
            }else{
//                Cash Deposit Amount
                var depositAmount = ""
                if (!edtDepositCash.text.trim().toString().equals(""))
                    depositAmount = roundOff2Digit(edtDepositCash.text.toString().toDouble())

                // txtDate holds the text produced by Config.CalToDMY, and Config.DMYToYMD converts
                // it before it is sent.
                val date = Config.DMYToYMD(txtDate.text.toString())

                val obArray = Gson().toJson(modelList)
                // The total is sent as the text of edtTotalCheque, which Add and row deletion keep
                // in step with modelList.
                addBankDeposit(date, depositAmount, obArray, edtTotalCheque.text.toString())
            }
        }

    }

    /**
     * Because calendar is reset here, the dialog always opens on today rather than on the
     * previously chosen date.
     */
    private fun showDatePicker() {
        calendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            //For Displaying
            txtDate.text = Config.CalToDMY(calendar)
        }


        //Display Calendar in Dialog
        val dp = DatePickerDialog(this, R.style.myDialog, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // The dialog cannot be dismissed with back, and Cancel rewrites txtDate from calendar, so
        // closing it either way leaves a date in the field.
        dp.setCancelable(false)
        dp.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _, _ ->
            txtDate.text = Config.CalToDMY(calendar)
        }
        val spinner = dp.datePicker
        val c = Calendar.getInstance()
        // Setting the maximum to the current moment rules out future dates.
        spinner.maxDate = c.timeInMillis
        //Show Dialog
        dp.show()
    }


    override fun showBackPressConfirmation() = true

    /**
     * Shows a modal progress dialog, requests the customer list with the stored token, and
     * rebuilds customerList; each failure path shows a dialog whose action calls this method
     * again.
     */
    internal fun getCustomers() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        ServiceGenerator.createService(ApiClient::class.java).getUserList(preferences.getString(Config.TOKEN, ""))
                .enqueue(object : Callback<GenericClass> {
                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        progressBarDialog.dismiss()
                        if (!response.isSuccessful) {
                            showdialog(response.code().toString() + ":" + response.message(), 0, true) { getCustomers() }
                            return
                        }
                        // Clearing before re-adding the placeholder keeps retries from duplicating
                        // customers.
                        customerList.clear()
                        customerList.add(Oil_Expense_Model("0", "Select Customer", "0"))
                        // Only status "1" with non-empty data fills the list; any other status
                        // shows the server's error_msg.
                        if (response.body()!!.status == "1") {
                            if (!response.body()!!.data.isEmpty()) {
                                snackbar?.let{if(it.isShown) it.dismiss()}
                                for (map in response.body()!!.data) {
                                    // Each value goes through toString, so a missing key becomes
                                    // the text "null" rather than failing.
                                    customerList.add(Oil_Expense_Model(map["id"].toString(), map["name"].toString(), map["report"].toString()))
                                }

                                // The submit button is made visible only on this path.
                                btnSubmit.visibility = View.VISIBLE
                            } else showdialog("No Customers Available !", 0, true) { getCustomers() }
                        } else showdialog(response.body()!!.error_msg, 0, true) { getCustomers() }

                        // The adapter is replaced on every successful response, and also on
                        // failure, so the spinner always offers at least the placeholder.
                        spnrCompanyName.adapter = ArrayAdapter(this@BankDeposit, android.R.layout.simple_dropdown_item_1line, customerList)
                    }

                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        progressBarDialog.dismiss()
                        customerList.clear()
                        customerList.add(Oil_Expense_Model("0", "Select Customer", "0"))
                        spnrCompanyName.adapter = ArrayAdapter(this@BankDeposit, android.R.layout.simple_dropdown_item_1line, customerList)
                        showdialog(Config.serverError, 0, true) { getCustomers() }
                    }
                })
    }

    /**
     * Hides the submit button and shows a snackbar that stays until dismissed; its action reloads
     * the customers.
     */
    fun snackBarInfinity(msg: String) {
        btnSubmit.visibility = View.GONE
        snackbar = Snackbar.make(root1, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again") { getCustomers() }
        snackbar!!.show()

    }

    /**
     * Posts the deposit behind a modal progress dialog: status "3" opens the login dialog with
     * this class's name, status "1" shows the server message and closes the screen, and any other
     * status shows error_msg.
     */
    private fun addBankDeposit(date: String, cashDeposit: String, data: String, totalChequeDeposit: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        ServiceGenerator.createService(ApiClient::class.java)
                .addBankDeposit(preferences.getString(Config.TOKEN, ""), date, cashDeposit, data, totalChequeDeposit)
                .enqueue(object : Callback<GenericClass> {
                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        progressBarDialog.dismiss()
                        if (!response.isSuccessful) {
                            showdialog(response.code().toString() + ":" + response.message(), 0) { }
                            return
                        }

                        if (response.body()!!.status == "3") {
                            showLoginDialog(root1, BankDeposit::class.java.canonicalName!!)
                            return
                        }

                        if(response.body()!!.status == "1"){
                            // The server's error_msg field is used as the success text; finish
                            // then closes the screen, and the entries are discarded with it.
                            Toast.makeText(this@BankDeposit, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                            finish()
                        }else showdialog(response.body()!!.error_msg, 0) { }

                    }

                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        progressBarDialog.dismiss()
                        showdialog("Internet Not Available! Please Try Again !", 0) {}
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
     * An inner class, so it reads the activity's modelList and views directly and keeps no copy of
     * the data.
     */
    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.row_customer_credit, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = modelList.get(position)
            holder.txtName.text = model.customerName
            // The second line joins the entry's number and bank name with " - ".
            holder.txtTransaction.text = model.transactioNo + " - " + model.bankName

            val paymentType = model.paymentType
            var p = ""
            // Mirrors the mapping in the Add handler, so any type other than the three listed is
            // labelled "Cash".
            p = when (paymentType) {
                Config.typeCheque -> "Cheque"
                Config.typeNetBanking -> "Net Banking"
                Config.typeCompanyCard -> "Company Card"
                else -> "Cash"
            }
            holder.txtRemarks.text = model.remark
            holder.txtPaymentType.text = p + " of ₹" + model.amount
            holder.btnDelete.setOnClickListener {
                AlertDialog.Builder(this@BankDeposit, R.style.myDialog)
                        .setTitle("Confirmation")
                        .setMessage("Are You Sure You Want To Delete ?")
                        .setPositiveButton("Yes") { _, _ ->
                            modelList.remove(model)
                            // After the first entry equal to model is removed, the total is
                            // recomputed from the remaining entries and every row is redrawn.
                            edtTotalCheque.setText(roundOff2Digit(modelList.sumOf { convertToDouble(it.amount) }))
                            notifyDataSetChanged()
                        }
                        .setNegativeButton("No") { dialogInterface, _ -> dialogInterface.dismiss() }
                        .create()
                        .show()
            }
        }


        /**
         * Looks up each row's views once when the holder is created, so binding only sets their
         * text and the click listener.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtName: TextView
            var txtPaymentType: TextView
            var txtRemarks: TextView
            var txtTransaction: TextView
            var btnDelete: ImageView

            init {
                txtName = itemView.findViewById(R.id.txtName)
                txtPaymentType = itemView.findViewById(R.id.txtPaymentType)
                txtRemarks = itemView.findViewById(R.id.txtRemarks)
                txtTransaction = itemView.findViewById(R.id.txtTransaction)
                btnDelete = itemView.findViewById(R.id.btnDelete)
            }
        }
    }
}
