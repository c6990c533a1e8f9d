/*
 * Shows the expense entries for one chosen date. On creation the activity opens a non-cancelable
 * date picker. Confirming a date or pressing Cancel both fetch entries for that date, formatted by
 * Config.CalToYMD, and write the same string into the date text view. The fetch runs
 * asynchronously behind a blocking progress dialog, and the response status chooses between a
 * login prompt, a list built by the inner adapter, or a no-data panel with a message.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewExpenseEntry : DrawerActivity() {

    /**
     * Returning false means no options menu is displayed for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_expense_entry)
        findViews()
    }

    private fun findViews() {
        // Opening the picker here means nothing loads until the user confirms or cancels it. Both
        // this call and the click listener pass an empty string, so the picker starts at the
        // current date.
        showDatePicker("")
        val txtDate = findViewById<TextView>(R.id.txtDate)
        txtDate.setOnClickListener {
            showDatePicker("")
        }
    }

    /**
     * A non-empty date is parsed by Config.DMYToCal. An empty one skips parsing and keeps the
     * calendar at the current date and time.
     */
    private fun showDatePicker(date: String) {
        val calendar = Calendar.getInstance()
        if (date.isNotEmpty()) {
            calendar.time = Config.DMYToCal(date).time
        }

        // date picker dialog
        val datePickerDialog = DatePickerDialog(this, R.style.myDialog,
            { view, year, monthOfYear, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged;
                // picking March gives monthOfYear 2.
                calendar[Calendar.MONTH] = monthOfYear
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                getData(Config.CalToYMD(calendar))
                findViewById<TextView>(R.id.txtDate).text = Config.CalToYMD(calendar)
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        )
        // Back presses and outside taps cannot close the dialog, so it closes only through its
        // buttons, and each of those leads to a fetch.
        datePickerDialog.setCancelable(false)
        // Only the date-set listener changes the calendar, so Cancel fetches the date the picker
        // opened with, which is the current day.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", { dialog, which ->
            getData(Config.CalToYMD(calendar))
            findViewById<TextView>(R.id.txtDate).text = Config.CalToYMD(calendar)
        })
        datePickerDialog.show()

    }

    /**
     * The token is read from getPreferences() under Config.TOKEN, and the date string is sent as
     * given.
     */
    private fun getData(date: String) {
        val progressBarDialog = ProgressDialog(this@ViewExpenseEntry)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // Both onResponse and onFailure dismiss this dialog, so it is cleared once the call
        // completes either way.
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.getUserEnpenseEntry(getPreferences().getString(Config.TOKEN, ""), date)
            .enqueue(object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {
                    progressBarDialog.dismiss()
                    if (response.isSuccessful) {
                        // Status "3" anchors a login dialog on relParent and passes this class's
                        // canonical name. Status "1" shows the rows. Any other status hides the
                        // list, shows relNoData and shows error_msg.
                        if (response.body()!!.status.equals("3")) {
                            showLoginDialog(
                                findViewById<RelativeLayout>(R.id.relParent),
                                ViewExpenseEntry::class.java.canonicalName
                            )
                        } else if (response.body()!!.status.equals("1")) {
                            // Each successful fetch sets a new adapter and layout manager, which
                            // replace the rows of the previous date.
                            findViewById<RecyclerView>(R.id.recyclerView).setAdapter(RecyclerAdapter(response.body()!!.data) as RecyclerView.Adapter<*>?)
                            findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
                                LinearLayoutManager(this@ViewExpenseEntry)
                            )
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            // The divider is added only once; without this check every fetch would
                            // stack another divider on the list.
                            if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                                findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                                    DividerItemDecoration(
                                        this@ViewExpenseEntry,
                                        DividerItemDecoration.VERTICAL
                                    )
                                )
                            }
                            findViewById<RelativeLayout>(R.id.relNoData).visibility = View.GONE
                        } else {
                            findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                            findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                            showdialog(response.body()!!.error_msg, 0) {

                            }
                        }
                    } else {
                        // A non-2xx reply shows its code and message, for example "500:Internal
                        // Server Error", and leaves both views' visibility unchanged.
                        showdialog(response.code().toString() + ":" + response.message(), 0) {
                        }
                    }
                }

                // A request that fails without a response is handled like a status other than "1",
                // but the message shown is Config.serverError.
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    progressBarDialog.dismiss()
                    findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                    showdialog(Config.serverError, 0) { }
                }
            })
    }

    /**
     * Each row is a map read by the keys "exps_name", "amount" and "reson". A missing key shows as the text
     * "null".
     */
    inner class RecyclerAdapter(var list: List<Map<String, *>>) :
        RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

        /**
         * The row is inflated with attachToRoot false because RecyclerView attaches it to the
         * parent itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapter.MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(this@ViewExpenseEntry).inflate(
                    R.layout.row_user_expense_entry_report,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val map = list.get(position)
            holder.txtExpenseName.text = map["exps_name"].toString()
            // The rupee sign and a space go before the value, so an amount of 250 shows as "₹
            // 250".
            holder.txtAmount.text = "\u20b9 " + map["amount"]
            holder.txtReason.text = map["reson"].toString()

        }

        /**
         * The three views are looked up once when the holder is created and reused on every later
         * bind.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtExpenseName = itemView.findViewById<TextView>(R.id.txtExpenseName)
            var txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)
            var txtReason = itemView.findViewById<TextView>(R.id.txtReason)
        }
    }
}
