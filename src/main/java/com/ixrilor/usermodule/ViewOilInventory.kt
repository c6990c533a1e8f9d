/*
 * Shows the oil inventory reading recorded for one chosen date. onCreate opens a date picker at
 * once, and every date pick or Cancel passes the formatted date to getData, which sends it with
 * the stored token through Retrofit. The reply's status picks one of three outcomes: a login
 * prompt, an error dialog, or oilBinding filling the summary fields and list. The list of OilModel
 * rows is then shown by RecyclerAdapter. linMain and relNoData are toggled as a pair, so only one
 * of them is visible after any load ends.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.ixrilor.extras.Utils

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_view_oil_inventory.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewOilInventory : DrawerActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_oil_inventory)
        findViews()

    }


    private fun findViews() {
        // The picker opens on every start and again on each tap of txtDate; both calls pass an
        // empty string, so the picker always starts at the current date.
        showDatePicker("");
        txtDate.setOnClickListener {
            showDatePicker("")
        }
    }

    private fun showDatePicker(date: String) {

        val myCalendar: Calendar = Calendar.getInstance()

        // An empty string keeps the current date; only a non-empty value is parsed by
        // Config.DMYToCal.
        if (!date.isEmpty()) {
            myCalendar.time = Config.DMYToCal(date).time
        }
        val datePickerDialog = DatePickerDialog(
            this, R.style.myDialog, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->


                myCalendar.set(Calendar.YEAR, year)
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                // adjustment.
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // The request and the label use the same formatted value, so the shown date always
                // matches the data being loaded.
                getData(Config.CalToYMD(myCalendar));
                txtDate.text = Config.CalToYMD(myCalendar)
            },
            myCalendar[Calendar.YEAR],
            myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        )
        // With cancelling disabled, the picker can only close through a date or the Cancel button,
        // and both paths start a load.
        datePickerDialog.setCancelable(false)
        // Cancel loads the date the picker was opened with, which is today here, because
        // myCalendar is untouched unless a date was set.
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel", DialogInterface.OnClickListener { dialogInterface, i ->
                getData(Config.CalToYMD(myCalendar));
                txtDate.text = Config.CalToYMD(myCalendar)
            })
        datePickerDialog.show()
    }


    private fun getData(date: String) {
        // Each call makes its own dialog, and every callback path dismisses it before touching the
        // views.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val service = ServiceGenerator.createService(ApiClient::class.java)
        // The token defaults to an empty string when none is stored in the preferences.
        val getFundListData = service.getUserInventoryReading(
            getPreferences().getString(Config.TOKEN, ""),
            date
        )
        getFundListData.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(
                call: Call<GenericClass?>,
                response: Response<GenericClass?>
            ) {
                progressBarDialog.dismiss()
                // A non-2xx reply hides the content and shows the code and message, for example
                // "500:Internal Server Error".
                if (!response.isSuccessful) {
                    linMain.visibility = View.GONE
                    relNoData.visibility = View.VISIBLE
                    showdialog(
                        response.code().toString() + ":" + response.message(),
                        0
                    ) {

                    }
                } else {
                    // Status "3" only shows the login prompt with this class's canonical name; the
                    // content panels keep their previous visibility.
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(
                            linParent,
                            ViewOilInventory::class.java.canonicalName
                        )
                    } else if (response.body()!!.status == "1") {
                        // Only the first element of data is read, and the casts are unchecked. A
                        // reply with a different shape throws here. A day with no oil purchase
                        // shows the no-data panel.
                        val oilInventory =
                            (response.body()!!.data[0] as Map<String, Any>)["oil_inventory"] as List<Map<String, *>>
                        val noOil = oilInventory.isEmpty()
                        if (!noOil) oilBinding(oilInventory)
                        linMain.visibility = if (noOil) View.GONE else View.VISIBLE
                        relNoData.visibility = if (noOil) View.VISIBLE else View.GONE
                    } else {
                        // Any status other than "1" or "3" is shown as the server's error_msg.
                        linMain.visibility = View.GONE
                        relNoData.visibility = View.VISIBLE
                        showdialog(
                            response.body()!!.error_msg,
                            0
                        ) {

                        }
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                // Network or conversion failures end here and show the fixed Config.serverError
                // text.
                progressBarDialog.dismiss()
                linMain.visibility = View.GONE
                relNoData.visibility = View.VISIBLE
                showdialog(Config.serverError, 0) {

                }
            }
        })
    }

    private fun oilBinding(oilInventory: List<Map<String, *>>) {
        // Only the first inventory entry is displayed; the caller passes a non-empty list.
        txtOilInvoiceNo.text = oilInventory[0]["invoice_no"].toString()

        // A missing key gives null, and Kotlin's toString on null shows the text "null".
        txtCGSTAmount.text = oilInventory[0]["oil_cgst"].toString()
        txtSGSTAmount.text = oilInventory[0]["oil_sgst"].toString()
        txtCrossTotal.text = oilInventory[0]["oil_amount"].toString()
        txtExtraBenefits.text = oilInventory[0]["benefits"].toString()
        txtExtraCharges.text = oilInventory[0]["charges"].toString()
        txtNetTotal.text = oilInventory[0]["nett_total"].toString()

        // The value must be a list; a missing oil_details key makes this cast throw.
        val oilDetail = oilInventory[0]["oil_details"] as List<Map<String, *>>
        if (oilDetail.isNotEmpty()) {

            recyclerViewOil.visibility = View.VISIBLE
            val recyclerList = ArrayList<OilModel>()
            for (j in oilDetail) {
                // Rows with a quantity of zero or less are left out, which also keeps the later
                // price division away from a zero divisor.
                if (Utils.convertToFloat(j["qty"].toString()) > 0) {
                    // For the ML type the product is divided by 1000: qty 4 with spacket_value 500
                    // gives 2.0; another type with qty 4 and value 5 gives 20.0.
                    val totalPacket = if (j["p_type"].toString() == Config.typeML) {
                        (Utils.convertToFloat(j["qty"].toString()) * Utils.convertToFloat(
                            j["spacket_value"].toString()
                        ) / 1000)
                    } else {
                        (Utils.convertToFloat(j["qty"].toString()) * Utils.convertToFloat(
                            j["spacket_value"].toString()
                        ))
                    }
                    // The arguments are positional: qty goes into value, spacket_value into
                    // packet_value and the computed total into p_qty, while status and
                    // packet_price stay empty.
                    recyclerList.add(
                        OilModel(
                            j["id"].toString(),
                            j["name"].toString(),
                            "",
                            j["qty"].toString(),
                            j["spacket_value"].toString(),
                            j["packet_type"].toString(),
                            "",
                            j["p_type"].toString(),
                            roundOffTwoDigit(totalPacket),
                            stock = "",
                            nettTotal = Utils.convertToFloat(j["net_total"].toString())
                        )
                    )
                }

            }

            // A new adapter on each load replaces the previous day's rows entirely.
            recyclerViewOil.adapter = RecyclerAdapter(recyclerList)
            // The divider is added only when none exists, so repeated loads do not stack dividers.
            if (recyclerViewOil.itemDecorationCount == 0) recyclerViewOil.addItemDecoration(
                DividerItemDecoration(
                    this@ViewOilInventory,
                    DividerItemDecoration.VERTICAL
                )
            )
            recyclerViewOil.layoutManager = LinearLayoutManager(
                this@ViewOilInventory
            )

        } else {
            // With no detail rows, only the list is hidden; the summary fields filled above stay
            // visible.
            recyclerViewOil.visibility = View.GONE
        }
    }

    /**
     * Read-only adapter over the filtered OilModel list; it holds no state beyond that list.
     */
    inner class RecyclerAdapter(var recyclerList: List<OilModel>) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView: View =
                layoutInflater.inflate(R.layout.row_add_oil_inventory, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return recyclerList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val topThree = recyclerList[position]
            holder.txtOilType.text = topThree.packet_type
            // For example, value "4" and p_qty "2.00" show as "4 (2.00 Litre)".
            holder.txtOty.text = topThree.value + " (" + topThree.p_qty + " Litre)"
            holder.txtAmount.text = "₹ " + topThree.nettTotal.toString()
            // The unit price is nettTotal divided by the quantity, for example 240 / 4 = 60. value
            // holds the same qty string that passed the filter, so the divisor is positive.
            holder.txtBuyPrice.text =
                "₹ " + roundOffTwoDigit(topThree.nettTotal / (Utils.convertToFloat(topThree.value)))
            // The tax field shows the same nettTotal as the amount field.
            holder.txtTax.text = "₹ " + topThree.nettTotal.toString()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtOilType: TextView = itemView.findViewById(R.id.txtOilType)
            var txtOty: TextView = itemView.findViewById(R.id.txtQty)
            var txtTax: TextView = itemView.findViewById(R.id.txtTax)
            var imgTax: ImageView = itemView.findViewById(R.id.imgTax)
            var txtBuyPrice: TextView = itemView.findViewById(R.id.txtBuyPrice)
            var txtAmount: TextView = itemView.findViewById(R.id.txtAmount)
            var btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)
            var linAmount: LinearLayout = itemView.findViewById(R.id.linAmount)

            init {
                // The rows are display-only, so the delete button and the amount row are hidden,
                // and the tax icon is replaced.
                btnDelete.visibility = View.GONE
                imgTax.setImageDrawable(resources.getDrawable(R.drawable.moneybag))
                linAmount.visibility = View.GONE
            }
        }
    }

    /**
     * Row model built from one oil_details entry. This class leaves cgst, sgst, grossTotal,
     * benefits and charges at zero, and passes stock by name because it comes after the defaulted
     * fields.
     */
    data class OilModel(
        var id: String,
        var name: String,
        var status: String,
        var value: String,
        var packet_value: String,
        var packet_type: String,
        var packet_price: String,
        var p_type: String,
        var p_qty: String,
        var cgst: Float = 0.0f,
        var sgst: Float = 0.0f,
        var grossTotal: Float = 0.0f,
        var nettTotal: Float = 0.0f,
        var benefits: Float = 0.0f,
        var charges: Float = 0.0f,
        var stock: String
    )
}
