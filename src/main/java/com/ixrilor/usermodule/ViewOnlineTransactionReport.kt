/*
 * Shows a list of online payment entries (cheque or net banking) for a single day. When the screen
 * opens, a date picker appears at once. The picked date, or the current date if the user cancels,
 * is sent to the server as a year-month-day string. On success the returned rows are bound through
 * the inner RecyclerAdapter; on a failure status the list is hidden and the no-data panel is
 * shown. Tapping txtDate opens the picker again, and every new choice reloads the list.
 */
package com.ixrilor.usermodule

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.extras.CallBack
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_view_online_transaction_report.*

class ViewOnlineTransactionReport:DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_online_transaction_report)
        findViews()
    }

    private fun findViews() {
        // The dialog is opened here so a date, and with it a fetch, is requested before anything
        // else happens.
        showDatePicker("")
        // An empty string is passed, so the picker reopens on the current date rather than on the
        // last chosen one.
        txtDate.setOnClickListener { showDatePicker("") }
    }

    private fun getData(date: String) {

        val service = ServiceGenerator.createService(ApiClient::class.java)
        // The stored token is sent with each request; if none is stored, an empty string goes out.
        service.getOnlineTransactionEntry(preferences.getString(Config.TOKEN, ""),date).enqueue(object : CallBack(this,true){
            override fun onTokenExpired(errorMessage: String) {
                // The canonical name of this activity is passed along with the root layout to the
                // login dialog.
                showLoginDialog(linParent,this@ViewOnlineTransactionReport::class.java.canonicalName)
            }

            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage,0,tryAgainClick =  {


                })
            }

            override fun onCallFailure(t: Throwable) {
                showdialog(serverError,0,tryAgainClick =  {


                })
            }

            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {

                // A new adapter is built for each response, which replaces any list shown for an
                // earlier date.
                recyclerView.adapter = RecyclerAdapter(data)
                recyclerView.layoutManager = LinearLayoutManager(this@ViewOnlineTransactionReport)
                // Without this check, each reload would add another divider decoration to the same
                // RecyclerView.
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(DividerItemDecoration(this@ViewOnlineTransactionReport, DividerItemDecoration.VERTICAL))
                }

                recyclerView.visibility = View.VISIBLE
                relNoData.visibility = View.GONE
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                recyclerView.visibility = View.GONE
                relNoData.visibility = View.VISIBLE
            }


        })

    }

    private fun showDatePicker(date: String) {
        val calendar = Calendar.getInstance()
        // Every caller passes "", so the calendar starts at now; a non-empty value would be parsed
        // as day-month-year.
        if (date.isNotEmpty()) {
            calendar.time = Config.DMYToCal(date).time
        }
        val datePickerDialog = DatePickerDialog(this, R.style.myDialog,
            DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                // Both Calendar and DatePicker count months from zero, so the value is copied
                // without any offset.
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                getData(Config.CalToYMD(calendar))
                txtDate!!.text = Config.CalToYMD(calendar)
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        )
        // The dialog cannot be dismissed with back or an outside tap, so every path ends in OK or
        // Cancel, and both of them load data.
        datePickerDialog.setCancelable(false)
        // Cancelling still loads the entries for the currently set date
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { dialogInterface, i ->
            getData(Config.CalToYMD(calendar))
            txtDate!!.text = Config.CalToYMD(calendar)
        }
        datePickerDialog.show()
    }



    inner class RecyclerAdapter(var list: List<Map<String, *>>) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = layoutInflater.inflate(R.layout.row_bank_online_transaction, parent, false)
            return ViewHolder(v)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Each row is a raw map from the server, and a missing key prints as the text "null".
            val map = list[position]

            holder.txtName.text = map["name"].toString()
            holder.txtInvoice.text = map["invoice_no"].toString()
            holder.txtTransactionNo.text = map["cheque_tras_no"].toString()
            // Rows use a shared layout. The bank row is hidden whenever the row is not a cheque,
            // so text left over from a recycled cheque row never shows.
            if (map["paid_by"] == Config.typeCheque) {
                holder.txtTransaction.text = map["bank_name"].toString()
                holder.linBankName.visibility = View.VISIBLE
            } else {
                holder.linBankName.visibility = View.GONE
            }

            // For example, a cheque with amount 500 reads "Cheque of ₹500", and any other paid_by
            // value reads "Net Banking of ₹…".
            holder.txtPaymentType.text = ((if (map["paid_by"].toString() == Config.typeCheque) "Cheque" else "Net Banking") + " of \u20B9" + map["amount"])


        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtName: TextView = itemView.findViewById(R.id.txtName)
            var txtInvoice: TextView = itemView.findViewById(R.id.txtInvoice)
            var txtPaymentType: TextView = itemView.findViewById(R.id.txtPaymentType)
            var txtTransaction: TextView = itemView.findViewById(R.id.txtTransaction)
            var txtTransactionNo: TextView = itemView.findViewById(R.id.txtTransactionNo)
            var linBankName: LinearLayout = itemView.findViewById(R.id.linBankName)

        }
    }
}
