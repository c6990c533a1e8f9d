/*
 * Collects a batch of company credit or commission entries for one date and sends them to the
 * server in a single request. On creation a date picker opens straight away, and each Add press
 * checks the invoice and amount fields before appending an entry to modelList, which the inner
 * adapter draws. Deleting a row asks for confirmation and hides Submit once the list is empty.
 * Submit sends the whole list as JSON, with the date text passed through Config.DMYToYMD, and the
 * activity closes only when the server reports success.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.app.extras.CallBack
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.ModelCustomerCredit
import kotlinx.android.synthetic.main.activity_company_credit.*
import java.util.ArrayList
import java.util.Calendar

class CompanyCredit : DrawerActivity() {
    /**
     * These strings go into credit_commision; the adapter labels a row Commission only on an exact
     * match with typeCommission, and anything else shows as Company Credit.
     */
    val typeCompanyCredit = "credit"
    val typeCommission = "commission"
    /**
     * Reassigned on every showDatePicker call, so it starts at the current time until the user
     * picks a date.
     */
    lateinit var calendar: Calendar
    /**
     * Shared by the Add handler, the adapter and Submit; the adapter reads it directly, so every
     * change must be followed by notifyDataSetChanged.
     */
    var modelList: MutableList<ModelCustomerCredit> = ArrayList()
    private val TAG = "CompanyCredit";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_credit)
        findViews()
    }

    private fun findViews() {
        // Shown at startup so txtDate is filled before any entry is added; the dialog cannot be
        // dismissed without pressing a button.
        showDatePicker()
        recyclerView.adapter = RecyclerAdapter()
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        txtDate.setOnClickListener { showDatePicker() }

        btnSubmit.setOnClickListener {
            // Logs the exact JSON payload at error level before it is sent.
            Log.e(TAG, Gson().toJson(modelList))
            addCompanyCredit(
                    Config.DMYToYMD(txtDate.text.toString()),
                    Gson().toJson(modelList)
            )
        }

        btnAdd.setOnClickListener {
            if (Utils.validateEmpty(txtInputInvoiceNo)) {
                txtInputInvoiceNo.error = Utils.getDocumentNumberValidation()
            } else if (Utils.validateEmpty(txtInputAmount) || edtAmount.text.toString().toDoubleOrNull() == null) {
                txtInputAmount.error = Utils.getDepositAmountEmptyValidation()
            } else {
                // Any id other than rdbCommission, including -1 when nothing is checked, is stored
                // as a company credit.
                val checkedId = rdbGrpCommision.checkedRadioButtonId
                modelList.add(
                        ModelCustomerCredit(
                                amount = roundOff2Digit(edtAmount.text.toString().toDouble()),
                                transactioNo = edtInvoiceNo.text.toString(),
                                remark = edtRemark.text.toString(),
                                credit_commision = if (checkedId == rdbCommission.id)
                                    typeCommission
                                else
                                    typeCompanyCredit
                        )
                )
                edtInvoiceNo.text.clear()
                edtAmount.text.clear()
                edtRemark.text.clear()
                // Clears the fields and returns focus so the next entry can be typed at once.
                edtInvoiceNo.requestFocus()
                recyclerView.adapter!!.notifyDataSetChanged()
                // Submit appears only after the first entry exists.
                btnSubmit.visibility = View.VISIBLE
            }
        }
    }

    private fun showDatePicker() {
        calendar = Calendar.getInstance()
        // DatePicker months are zero-based, like Calendar.MONTH, so they are copied without
        // adjustment.
        val datePickerDialog = DatePickerDialog(this, R.style.myDialog, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            txtDate.text = Config.CalToDMY(calendar)
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
        datePickerDialog.setCancelable(false)
        // Cancel still writes the date, but calendar was just reset, so cancelling replaces an
        // earlier pick with today's date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _, _ -> txtDate.text = Config.CalToDMY(calendar) }
        // Blocks future dates by capping the picker at the current moment.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean = false;

    override fun showBackPressConfirmation(): Boolean = true

    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.row_company_debit, parent, false))
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = modelList[position]
            holder.txtDocumentNo.text = model.transactioNo
            holder.txtRemarks.text = model.remark
            val type = if (model.credit_commision == typeCommission)
                "Commission"
            else
                "Company Credit"
            // For example, an amount of 150.5 with the commission type shows as "₹150.5
            // (Commission)".
            holder.txtAmount.text = "₹${model.amount} ($type)"
            // The listener captures the bound model rather than the position, so it removes the
            // right entry even after the rows above it change.
            holder.btnDelete.setOnClickListener {
                AlertDialog.Builder(this@CompanyCredit, R.style.myDialog)
                        .setTitle("Confirmation")
                        .setMessage("Are You Sure You Want To Delete ?")
                        .setPositiveButton("Yes") { _: DialogInterface?, _: Int ->
                            modelList.remove(model)
                            this.notifyDataSetChanged()
                            if (modelList.isEmpty()) {
                                btnSubmit.visibility = View.GONE
                            }
                        }
                        .setNegativeButton("No") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
            }
            // Rows whose remark is empty or only whitespace hide both the remark icon and its
            // text; rows are recycled, so the visible branch must be set again explicitly.
            if (model.remark!!.trim().isEmpty()) {
                holder.imgRemark.visibility = View.GONE
                holder.txtRemarks.visibility = View.GONE
            } else {
                holder.imgRemark.visibility = View.VISIBLE
                holder.txtRemarks.visibility = View.VISIBLE
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtDocumentNo: TextView = itemView.findViewById(R.id.txtDocumentNo)
            var txtAmount: TextView = itemView.findViewById(R.id.txtAmount)
            var txtRemarks: TextView = itemView.findViewById(R.id.txtRemarks)
            var imgRemark: ImageView = itemView.findViewById(R.id.imgRemark)
            var btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)
        }
    }

    /**
     * Sends the stored token (empty if none is saved), the date, the JSON list and
     * Config.typeCredit as one request.
     */
    private fun addCompanyCredit(transDate: String, companyDebitList: String) {
        ServiceGenerator.createService(ApiClient::class.java)
                .addCompanyDebit(preferences.getString(Config.TOKEN, ""),
                        transDate, companyDebitList, Config.typeCredit)
                .enqueue(object : CallBack(this, true) {
                    override fun onTokenExpired(errorMessage: String) {
                        showdialog(errorMessage, 0) { }
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        showdialog(errorMessage, 0) {};
                    }

                    // Only on success is the server message shown as a toast and the screen
                    // closed; every failure path leaves modelList intact so the user can submit
                    // again.
                    override fun onStatusSuccess(data: List<Map<String, Any?>>, errorMessage: String) {
                        Utils.showToast(this@CompanyCredit, errorMessage)
                        finish()
                    }

                    override fun onServerFailure(errorMessage: String) {
                        showdialog(errorMessage, 0) { };
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        // Shows the generic serverError text instead of the throwable's message.
                        showdialog(serverError, 0) { };
                    }
                })
    }
}
