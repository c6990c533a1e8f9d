/*
 * Shows bank deposit entries for a single chosen date. The date picker opens as soon as the screen
 * starts. Picking a date or pressing Cancel writes the Config.CalToYMD text into txtDate and calls
 * getData, which requests entries for that date along with the stored token. A successful reply
 * fills the RecyclerView through RecyclerAdapter and hides the no-data panel, and a failure status
 * does the reverse. Tapping txtDate reopens the picker so another date can be loaded.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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

class ViewBankDepositReport : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_bank_deposit_report)
        findViews()
    }

    private fun findViews() {
        // Nothing is requested until the user picks a date or cancels this first dialog.
        showDatePicker("")

        (findViewById(R.id.txtDate) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The empty argument makes the picker start again from the current date, not from
                // the date last shown in txtDate.
                showDatePicker("")
            }
        })
    }

    private fun getData(date: String) {

        var services: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        val token = getPreferences().getString(Config.TOKEN, "")
        val messageCall = services.getBankDepositEntry(token, date)

        messageCall.enqueue(object : CallBack(this@ViewBankDepositReport, true) {

            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(findViewById(R.id.linParent), this@ViewBankDepositReport::class.java.canonicalName)
            }

            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }

            override fun onCallFailure(t: Throwable) {
                showdialog(serverError, 0) {}
            }

            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                // Only the first element of the reply is read, and its credit_debit_data entry
                // must be a list of maps with one map per row.
                val list_item = data[0]["credit_debit_data"] as List<Map<String, *>>

                (findViewById(R.id.recyclerView) as RecyclerView).adapter = RecyclerAdapter(list_item)
                (findViewById(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this@ViewBankDepositReport)
                // The adapter and layout manager are replaced on every load, but the divider is
                // added only once so repeated date picks do not stack dividers.
                if ((findViewById(R.id.recyclerView) as RecyclerView).itemDecorationCount == 0)
                    (findViewById(R.id.recyclerView) as RecyclerView).addItemDecoration(DividerItemDecoration(this@ViewBankDepositReport, DividerItemDecoration.VERTICAL))

                (findViewById(R.id.recyclerView) as RecyclerView).visibility = View.VISIBLE
                (findViewById(R.id.relNoData) as RelativeLayout).visibility = View.GONE

            }


            // Any failure status hides the list and shows the relNoData panel instead.
            override fun onStatusFailure(status: String, errorMessage: String) {
                (findViewById(R.id.recyclerView) as RecyclerView).visibility = View.GONE
                (findViewById(R.id.relNoData) as RelativeLayout).visibility = View.VISIBLE

            }


        })
    }

    private fun showDatePicker(date: String) {
        val calendar = Calendar.getInstance()

        // Every caller passes an empty string, so Config.DMYToCal is skipped and the picker opens
        // at the current date.
        if (date.count() > 0) {
            var cal = Config.DMYToCal(date)
            calendar.time = cal.getTime()
        }

        val datePickerDialog = DatePickerDialog(this, R.style.myDialog, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                // Writing the picked values into the same calendar makes the request and txtDate
                // use this date; the month stays zero-based, as the picker supplies it.
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                getData(Config.CalToYMD(calendar));
                (findViewById(R.id.txtDate) as TextView).text = Config.CalToYMD(calendar)
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // Because the dialog cannot be cancelled, it can only be left through a date choice or the
        // Cancel button, and both of these load data.
        datePickerDialog.setCancelable(false);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                // Cancel still loads data for the calendar's current date, usually today, and
                // shows it in txtDate.
                getData(Config.CalToYMD(calendar));
                (findViewById(R.id.txtDate) as TextView).text = Config.CalToYMD(calendar)
            }
        });
        datePickerDialog.show()
    }

    inner class RecyclerAdapter(var list: List<Map<String, *>>) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.row_customer_credit, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.count()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = list[position]
            holder.txtName.text = "${item["customer_name"]}"

            // Non-cash rows show the transaction number and bank name, while cash rows hide that
            // whole block, including on a recycled view that showed it before.
            if (item["transaction_type"] != Config.typeCash) {
                holder.txtTransaction.text = "${item["transaction_number"]} - ${item["bank_name"]}"
                holder.linBankName.visibility = View.VISIBLE;
            } else {
                holder.linBankName.visibility = View.GONE;
            }

            var type: String = ""

            // The raw value is turned into a string before matching, so any type other than the
            // cheque, net banking or company card codes, null included, is labelled Cash.
            when ("${item["transaction_type"]}") {
                Config.typeCheque -> type = "Cheque"
                Config.typeNetBanking -> type = "Net Banking"
                Config.typeCompanyCard -> type = "Company Card"
                else -> type = "Cash"
            }

            // For example, an item whose type matches Config.typeCheque with amount 500 shows
            // "Cheque of ₹500".
            holder.txtPaymentType.text = "${type} of ₹${item["amount"]}"


        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtName: TextView
            var txtTransaction: TextView
            var linBankName: LinearLayout
            var txtPaymentType: TextView
            var btnDelete: ImageView

            init {
                txtName = itemView.findViewById(R.id.txtName)
                txtTransaction = itemView.findViewById(R.id.txtTransaction)
                linBankName = itemView.findViewById(R.id.linBankName)
                txtPaymentType = itemView.findViewById(R.id.txtPaymentType)
                btnDelete = itemView.findViewById(R.id.btnDelete)
                // The row layout includes a delete button, and it is hidden here so report rows
                // offer no delete action.
                btnDelete.visibility = View.GONE;
            }
        }
    }
}
