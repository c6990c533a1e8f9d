/*
 * Shows a credit/debit report for one chosen day: a date picker opens as soon as the screen is
 * created, and picking a day or pressing Cancel sends that date and the stored token to the
 * server. A successful reply is flattened into one list of rows. The list holds a section header,
 * then the customer entries, then a second header and the wallet/card entries. An inner adapter
 * draws these rows with three layouts. The three integer type fields tie the rows to the layouts:
 * each Model carries one of them, and the adapter uses it to inflate and bind. Each new reply
 * clears the shared row list and refills it.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_view_credit_debit_report.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewCreditDebitReport : DrawerActivity() {

    /**
     * Row kinds stored in Model.viewType and returned by getItemViewType. The adapter inflates the
     * header layout for any value other than typeCustomer or typeCard.
     */
    var typeHeader = 0
    var typeCustomer = 1
    var typeCard = 2

    /**
     * The rows shown on screen. Each successful reply clears and rebuilds this list, then passes
     * it to a new adapter.
     */
    var recyclerList: MutableList<Model> = ArrayList()
    var TAG = "ViewCreditDebitReport"

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_credit_debit_report)

        findViews()
    }

    private fun findViews() {
        // Opens the picker at once, so the first report is loaded without a tap. An empty string
        // makes the picker start on today.
        showDatePicker("")

        txtDate.setOnClickListener { showDatePicker("") }
    }

    /**
     * Builds and shows a non-cancelable date dialog. Both its OK and Cancel paths call getData and
     * write the date into txtDate, so closing the dialog always loads a report.
     */
    private fun showDatePicker(date: String) {
        // The layout manager is set here, before any reply arrives, so it is in place when getData
        // assigns the adapter.
        recyclerCustomer.layoutManager = LinearLayoutManager(this)

        val calender: Calendar = Calendar.getInstance()
        // A non-empty date is read as day-month-year through Config.DMYToCal and becomes the
        // picker's starting day. The calls shown here always pass "".
        if (date.isNotEmpty() && date.length > 0) {
            val calender1 = Config.DMYToCal(date)
            calender.setTime(calender1.getTime())
        }

        val datePickerDialog = DatePickerDialog(this, R.style.myDialog,
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                calender.set(Calendar.YEAR, year)
                calender.set(Calendar.MONTH, month)
                calender.set(Calendar.DATE, dayOfMonth)

                getData(Config.CalToYMD(calender))

                txtDate.setText(Config.CalToYMD(calender))
            },
            calender.get(Calendar.YEAR),
            calender.get(Calendar.MONTH),
            calender.get(Calendar.DATE)
        )

        datePickerDialog.setCancelable(false)
        // Cancel still loads data, using the calendar as it stands. On the first open that is
        // today, so dismissing the dialog shows today's report.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { dialog,
                                              which ->
                getData(Config.CalToYMD(calender))
                txtDate.setText(Config.CalToYMD(calender))
            })

        datePickerDialog.show()
    }

    /**
     * Shows a blocking progress dialog and requests the report for the given date, using the token
     * saved under Config.TOKEN. Both callbacks dismiss the dialog before doing anything else.
     */
    private fun getData(date: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val webService = ServiceGenerator.createService(ApiClient::class.java)
        val obj = webService.getUserCreditDebitReport(
            preferences.getString(Config.TOKEN, ""),
            date
        )

        obj.enqueue(object : Callback<GenericClass?> {
            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressBarDialog.dismiss()

                // On a network failure the list stays visible, still holding the rows from the
                // last good load, and a generic server error dialog is shown.
                recyclerCustomer.visibility = View.VISIBLE
                relNoData.visibility = View.GONE
                showdialog(Config.serverError, 0) {}
            }

            override fun onResponse(
                call: Call<GenericClass?>,
                response: Response<GenericClass?>
            ) {
                progressBarDialog.dismiss()
                // Handles the reply in this order: an HTTP error shows "code:message"; status "3"
                // opens the login dialog with this class's name; status "1" builds the rows; any
                // other status hides the list and shows the server's error_msg.
                if (!response.isSuccessful) {
                    showdialog("${response.code()}:${response.message()}", 0) {}
                    return
                } else if (response.body()!!.status.equals("3")) {
                    showLoginDialog(linParent, ViewCreditDebitReport::class.java.canonicalName)
                    return
                } else if (response.body()!!.status == "1") {
                    recyclerList.clear()
                    // The report is read from the first element of data, which holds two arrays:
                    // "credi_debit" for customer entries and "wallet_data" for card entries.
                    val obj13 = response.body()!!.data[0] as Map<*, *>
                    val creditDebitDataList = obj13["credi_debit"] as List<Map<String, *>>
                    // A header is added only when its section has entries. For example, two
                    // customer entries and an empty wallet_data give 3 rows: header "1", customer,
                    // customer. If both arrays are empty, the list is empty and the no-data view
                    // shows.
                    if (creditDebitDataList.isNotEmpty()) {
                        // Section header; qty marks the section ("1" = customer entries)
                        recyclerList.add(Model(qty = "1", name = "Customer Entry", viewType = typeHeader))

                        for (e in creditDebitDataList) {
                            recyclerList.add(Model(
                                paymentType = e["payment_type"].toString(),
                                amount = e["amount"].toString(),
                                billNo = e["bill_no"].toString(),
                                fuelType = e["fuel_type"].toString(),
                                remark = e["remark"].toString(),
                                vehicleNo = e["vehicle_no"].toString(),
                                qty = e["quantity"].toString(),
                                name = e["name"].toString(),
                                viewType = typeCustomer))
                        }
                    }

                    val obj22 = response.body()!!.data[0] as Map<*, *>
                    val walletDataList = obj22["wallet_data"] as List<Map<String, *>>
                    if (walletDataList.isNotEmpty()) {
                        // Section header; qty marks the section ("2" = card entries)
                        recyclerList.add(Model(qty = "2", name = "Card Entry", viewType = typeHeader))

                        for (e in walletDataList) {
                            // The label defaults to "Wallet Entry". Only Config.typeDebit and
                            // Config.typeIOC get the card labels, and the raw payment_type is kept
                            // so the adapter can pick the matching icon.
                            var payType = "Wallet Entry"
                            when (e["payment_type"].toString()) {
                                Config.typeDebit -> payType = "Credit/Debit Card"
                                Config.typeIOC -> payType = "Reward Card"
                            }

                            recyclerList.add(Model(
                                amount = e["amount"].toString(),
                                billNo = e["batch_no"].toString(),
                                name = payType,
                                paymentType = e["payment_type"].toString(),
                                viewType = typeCard))
                        }
                    }

                    recyclerCustomer.adapter = RecyclerAdapter(recyclerList)
                    // Logs the full row list as JSON, at error level, after each successful load.
                    Log.e(TAG, Gson().toJson(recyclerList))

                    if (recyclerList.isNotEmpty()) {
                        recyclerCustomer.visibility = View.VISIBLE
                        relNoData.visibility = View.GONE
                    } else {
                        recyclerCustomer.visibility = View.GONE
                        relNoData.visibility = View.VISIBLE
                    }
                } else {
                    recyclerCustomer.visibility = View.GONE
                    relNoData.visibility = View.VISIBLE

                    showdialog(response.body()!!.error_msg, 0) {}
                }
            }
        })
    }

 /**
  * One row of any kind. viewType has no default and must always be given. For header rows, qty is
  * used as the section marker rather than a quantity: "1" means customer, anything else means
  * card.
  */
 data  class Model(
        var paymentType: String = "",
        var amount: String = "",
        var billNo: String = "",
        var fuelType: String = "",
        var remark: String = "",
        var vehicleNo: String = "",
        var qty: String = "",
        var name: String = "",
        var viewType: Int
    )

    /**
     * Draws modelList with three layouts. getItemViewType returns each row's viewType, and
     * RecyclerView passes it back to onCreateViewHolder to pick the layout.
     */
    inner class RecyclerAdapter(var modelList: List<Model>) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val viewholder: ViewHolder
            if (viewType == typeCustomer) {
                val v: View = LayoutInflater.from(this@ViewCreditDebitReport)
                    .inflate(R.layout.row_view_customer_entry, parent, false)
                viewholder = ViewHolder(v)
            } else if (viewType == typeCard) {
                val v: View = LayoutInflater.from(this@ViewCreditDebitReport)
                    .inflate(R.layout.row_view_card_entry, parent, false)
                viewholder = ViewHolder(v)
            } else {
                val v: View = LayoutInflater.from(this@ViewCreditDebitReport)
                    .inflate(R.layout.row_section_header, parent, false)
                viewholder = ViewHolder(v)
            }
            return viewholder
        }

        override fun getItemViewType(position: Int): Int {
            return modelList[position].viewType
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = modelList[position]

            when (model.viewType) {
                typeHeader -> {
                    holder.txtTitle?.setText(model.name)

                    // A header whose qty is "1" gets the customers icon. Every other header gets
                    // the online-payment icon.
                    if (model.qty == "1") {
                        holder.imgIcon?.setImageDrawable(resources.getDrawable(R.drawable.customers))
                    } else {
                        holder.imgIcon?.setImageDrawable(resources.getDrawable(R.drawable.onlinepayment))
                    }
                }

                typeCustomer -> {
                    holder.txtName?.setText(model.name)
                    // The amount is shown with the rupee sign and a space in front of the server's
                    // text, with no number formatting.
                    holder.txtAmount?.setText("\u20b9 " + model.amount)
                    holder.txtInvoiceNo?.setText(model.billNo)

                    // Fuel, vehicle, quantity and remarks are filled only when fuelType is not blank,
                    // and cleared otherwise.
                    if (model.fuelType.trim().length > 0) {
                        // A fuel type matching neither Config.typePetrol nor Config.typeDiesel is
                        // shown as "Oil".
                        when (model.fuelType) {
                            Config.typePetrol -> {
                                holder.txtFuelType?.setText("Petrol")
                                holder.imgFuelType?.setImageDrawable(resources.getDrawable(R.drawable.gas))
                            }
                            Config.typeDiesel -> {
                                holder.txtFuelType?.setText("Diesel")
                                holder.imgFuelType?.setImageDrawable(resources.getDrawable(R.drawable.fuel))
                            }
                            else -> {
                                holder.txtFuelType?.setText("Oil")
                                holder.imgFuelType?.setImageDrawable(resources.getDrawable(R.drawable.oil))
                            }
                        }

                        holder.txtVehicleNo?.setText(model.vehicleNo)
                        holder.txtQuantity?.setText(model.qty)
                        holder.txtRemarks?.setText(model.remark)
                    } else {
                        // Clearing these views matters because holders are recycled. Without it, a
                        // row with a blank fuel type would still show the fuel, vehicle and
                        // remarks of an earlier row.
                        holder.txtFuelType?.setText("")
                        holder.imgFuelType?.setImageDrawable(null)
                        holder.txtVehicleNo?.setText("")
                        holder.txtQuantity?.setText("")
                        holder.txtRemarks?.setText("")
                    }
                }

                typeCard -> {
                    holder.txtName?.setText(model.name)
                    holder.txtAmount?.setText("\u20b9 " + model.amount)
                    holder.txtInvoiceNo?.setText(model.billNo)

                    // The card icon follows the raw payment type: typeDebit gets the swipe card,
                    // typeIOC gets the reward card, and anything else gets the wallet.
                    if (model.paymentType == Config.typeDebit) {
                        holder.imgIcon?.setImageDrawable(resources.getDrawable(R.drawable.swipecard))
                    } else if (model.paymentType == Config.typeIOC) {
                        holder.imgIcon?.setImageDrawable(resources.getDrawable(R.drawable.rewardcard))
                    } else {
                        holder.imgIcon?.setImageDrawable(resources.getDrawable(R.drawable.wallet))
                    }
                }
            }
        }

        /**
         * Looks up every view id that any of the three row layouts might hold. Ids missing from
         * the inflated layout give null, and the ?. calls in onBindViewHolder skip them.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtName: TextView? = itemView.findViewById(R.id.txtName) as TextView?
            var txtFuelType: TextView? = itemView.findViewById(R.id.txtFuelType) as TextView?
            var txtVehicleNo: TextView? = itemView.findViewById(R.id.txtVehicleNo) as TextView?
            var txtQuantity: TextView? = itemView.findViewById(R.id.txtQuantity) as TextView?
            var txtAmount: TextView? = itemView.findViewById(R.id.txtAmount) as TextView?
            var txtRemarks: TextView? = itemView.findViewById(R.id.txtRemarks) as TextView?
            var txtInvoiceNo: TextView? = itemView.findViewById(R.id.txtInvoiceNo) as TextView?
            var imgFuelType: ImageView? = itemView.findViewById(R.id.imgFuelType) as ImageView?
            var imgIcon: ImageView? = itemView.findViewById(R.id.imgIcon) as ImageView?
            var txtTitle: TextView? = itemView.findViewById(R.id.txtTitle) as TextView?
        }
    }

}
