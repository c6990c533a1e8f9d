/*
 * Collects a batch of debit entries (document number, amount and optional remark) for one picked
 * date, lists them, and posts the whole batch as JSON. `findViews` opens the date picker at once
 * and wires the buttons. The add button validates the inputs and appends to `modelList`.
 * `RecyclerAdapter` reads and deletes from that same list. Submit converts the shown date with
 * `Config.DMYToYMD`, serializes the list and sends both with the stored token through
 * `addCompanyDebit`. The activity closes only after a success status.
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
import kotlinx.android.synthetic.main.activity_company_debit.*
import java.util.Calendar

class CompanyDebit : DrawerActivity() {

    private val TAG = "CompanyDebit"
    lateinit var calendar: Calendar
    /**
     * Owned by the activity but read and changed directly by the adapter, so every change here or
     * in the delete dialog needs a `notifyDataSetChanged` to keep the rows in step. It is
     * serialized whole on submit.
     */
    var modelList = mutableListOf<ModelCustomerCredit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_debit)
        findViews()
    }

    private fun findViews() {
        // The picker opens before any entry is made. It can't be dismissed without one of its
        // buttons, and both buttons fill `txtDate`, so the date field is set before submit is
        // used.
        showDatePicker()
        recyclerView.adapter = RecyclerAdapter()
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        txtDate.setOnClickListener {
            showDatePicker()
        }
        btnSubmit.setOnClickListener {
            Log.e(TAG,Gson().toJson(modelList))
            addCompanyDebit(Config.DMYToYMD(txtDate.text.toString()), Gson().toJson(modelList))
        }
        btnAdd.setOnClickListener {
            // Checks run in order and only the first failure is flagged per tap. The amount must
            // also parse as a `Double`: "12.5" passes, while "12,5" or "abc" gets the amount
            // error.
            if (Utils.validateEmpty(txtInputInvoiceNo))
                txtInputInvoiceNo.error = Utils.getDocumentNumberValidation()
            else if (Utils.validateEmpty(txtInputAmount) || edtAmount.text.toString().toDoubleOrNull() == null)
                txtInputAmount.error = Utils.getDepositAmountEmptyValidation()
            else {
                modelList.add(
                        ModelCustomerCredit(
                                transactioNo = edtInvoiceNo.text.toString(),
                                amount = roundOff2Digit(edtAmount.text.toString().toDouble()),
                                remark = edtRemark.text.toString()
                        )
                )
                // Fields are cleared and focus goes back to the document number, ready for the
                // next entry.
                edtInvoiceNo.text.clear()
                edtAmount.text.clear()
                edtRemark.text.clear()
                edtInvoiceNo.requestFocus()
                // A full refresh is used because the list was changed outside the adapter.
                recyclerView.adapter!!.notifyDataSetChanged()
                // Submit appears once the list has at least one entry. The adapter hides it again
                // when the last entry is deleted.
                btnSubmit.visibility = View.VISIBLE
            }
        }
    }

    private fun showDatePicker() {
        // default date show today date
        calendar = Calendar.getInstance()
        // date select listener
        val dateListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calendar[Calendar.YEAR] = year
            // `DatePicker` and `Calendar` both use zero-based months, so the value is stored
            // unchanged.
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = day
            txtDate.text = Config.CalToDMY(calendar)
        }

        val datePickerDialog = DatePickerDialog(
                this, R.style.myDialog, dateListener, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        )
        // With cancel disabled, back or an outside tap can't close the dialog. The Cancel button
        // writes the calendar's current value, which is today unless a date was set first.
        datePickerDialog.setCancelable(false)
        datePickerDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                "Cancel",
                DialogInterface.OnClickListener { _, _ ->
                    txtDate.text = Config.CalToDMY(calendar)
                })

        // Dates after the moment the picker opens can't be chosen.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()
    }

    private fun addCompanyDebit(date: String, data: String) {
        // Sends the saved token (an empty string if none is stored), the converted date, the JSON
        // batch and `Config.typeDebit`. Each outcome is handled by one of the overrides below.
        ServiceGenerator.createService(ApiClient::class.java).addCompanyDebit(
                preferences.getString(Config.TOKEN, ""),
                date,
                data,
                Config.typeDebit
        ).enqueue(object : CallBack(this@CompanyDebit, true) {
            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showdialog(serverError, 0) {}
            }

            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                Utils.showToast(this@CompanyDebit, errorMessage)
                // On success the screen closes, so the entered list is not kept.
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }

            override fun onTokenExpired(errorMessage: String) {
                showdialog(errorMessage, 0) {}
                // An expired token shows the message twice: once in a dialog and once in a
                // snackbar on the root layout.
                showSnackbar(cnstrntParent, errorMessage)

            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown on this screen.
        return false
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.row_company_debit, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val dt = modelList[position]
            holder.txtDocumentNo.text = dt.transactioNo
            holder.txtRemarks.text = dt.remark
            // The amount is appended using `Double`'s own text form, so 12.5 shows as "₹12.5".
            holder.txtAmount.text = "₹" + dt.amount
            holder.btnDelete.setOnClickListener {
                AlertDialog.Builder(this@CompanyDebit, R.style.myDialog)
                        .setTitle("Confirmation")
                        .setMessage("Are You Sure You Want To Delete ?")
                        .setPositiveButton("Yes")
                        { _, _ ->
                            modelList.remove(dt)
                            // Removal is by the bound entry, not `position`, so the delete still
                            // targets the right item even if earlier deletes shifted the rows.
                            // `remove` drops only the first equal entry.
                            notifyDataSetChanged()
                            if (modelList.isEmpty()) {
                                btnSubmit.visibility = View.GONE
                            }

                        }
                        .setNegativeButton("No")
                        { dialog, _ -> dialog.dismiss() }
                        .create()
                        .show()
            }
            // Both branches set visibility because recycled holders keep the state of the row they
            // last showed. A remark that is only spaces counts as empty.
            if (dt.remark.trim().isEmpty()) {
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
}
