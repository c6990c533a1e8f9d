/*
 * Loads one day's inventory readings into a screen with four fuel sections and one shared list of
 * tanks. On start, findViews fits the list with an empty adapter and opens a date picker. Choosing
 * a date or pressing Cancel calls getData with the text from Config.CalToYMD, and the reply fills
 * the screen. getData empties the adapter's list, then each matching fuel entry's binder sets its
 * section's texts and appends its tank rows. The list ends up holding the tanks of every fuel type
 * bound from the latest reply. Status "3" leads to showLoginDialog; other failures show the
 * no-data view and a message dialog.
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
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.models.ModelTankChart

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_view_inventory_entry.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewInventoryEntry : DrawerActivity() {

    /**
     * Log tag for the item-count messages written by the diesel binders.
     */
    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViews, because the synthetic view references such as
        // recyclerView and txtDate are looked up in it.
        setContentView(R.layout.activity_view_inventory_entry)

        findViews()
    }


    private fun findViews() {
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        // The binders cast recyclerView.adapter to RecylerAdapterTank and change its list
        // directly, so swapping in an adapter of another type would make those casts throw.
        recyclerView.adapter =RecylerAdapterTank(mutableListOf())

        // The picker opens as soon as the screen is created, so nothing loads until a date is
        // chosen or Cancel is pressed; tapping txtDate opens it again.
        showDatePicker("")
        txtDate.setOnClickListener { showDatePicker("") }

    }

    /**
     * A non-empty date, parsed by Config.DMYToCal, becomes the picker's starting day; an empty one
     * leaves the current date. Both calls in this class pass an empty one.
     */
    private fun showDatePicker(date: String) {

        val cal = Calendar.getInstance()
        if (date.length > 0) {
            cal.time = Config.DMYToCal(date).time
        }
        val dialog = DatePickerDialog(
            this,
            R.style.myDialog,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                // DatePickerDialog gives a zero-based month, as Calendar.MONTH uses (January is
                // 0), so it is stored unchanged.
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // The request and the label use the same formatted text, so the date shown matches
                // the date fetched.
                getData(Config.CalToYMD(cal))
                txtDate.text = Config.CalToYMD(cal)
            },
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                Calendar.DAY_OF_MONTH
            )
        )
        // With back and outside taps blocked, and Cancel also loading the preset day, every way of
        // closing the picker triggers getData; on the first open that day is the current date.
        dialog.setCancelable(false)
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",

            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->

                getData(Config.CalToYMD(cal))
                txtDate.text = Config.CalToYMD(cal)
            })
        dialog.show()
    }

    private fun getData(date: String) {
        // The progress dialog cannot be cancelled by the user; onResponse and onFailure each
        // dismiss it before doing anything else.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val service =
            ServiceGenerator.createService(ApiClient::class.java)

        // Sends the token saved under Config.TOKEN, or an empty string when none is saved,
        // together with the chosen date.
        service.getUserInventoryReading(
            preferences.getString(Config.TOKEN, ""),
             date
        ).enqueue(object : Callback<GenericClass> {
            override fun onResponse(
                call: Call<GenericClass>,
                response: Response<GenericClass>
            ) {
                progressBarDialog.dismiss()
                // A non-2xx reply shows "code:message" (for example "404:Not Found") and the
                // no-data view.
                if (!response.isSuccessful) {
                    linMain.visibility = View.GONE
                    relNoData.visibility = View.VISIBLE
                    showdialog("${response.code()}:${response.message()}", 0) {

                    }
                } else {
                    // Status "1" fills the screen, "3" asks the user to log in again, and any
                    // other value shows the server's error_msg.
                    when (response.body()!!.status) {
                        "1" -> {
                            // Expects the first element of data to be a map whose "inventory"
                            // entry is a list of per-fuel maps.
                            val petrols =
                                (response.body()!!.data[0] as Map<String, Any>)["inventory"] as List<Map<String, *>>
                            val oil =
                                (response.body()!!.data[0] as Map<String, Any>)["oil_inventory"] as List<Map<String, *>>

                            (recyclerView.adapter as RecylerAdapterTank).list.clear()
                            // Rows from the previous date are cleared here, because each binder
                            // below only appends.
                            recyclerView.adapter?.notifyDataSetChanged()


                            petrols.forEach {
                                // fuel_type is turned into text and matched against the four
                                // Config fuel constants. An entry with any other type is skipped.
                                // If two entries share a type, the later one overwrites that
                                // section's texts, but both add tank rows.
                                when ("${it["fuel_type"]}") {
                                    Config.typePetrol -> petrolBinding(it)
                                    Config.typeDiesel -> dieselBinding(it)
                                    Config.typePetrolxp -> petrolXPBinding(it)
                                    Config.typeDieselxp -> dieselXPBinding(it)
                                }
                            }

                            // The main layout is shown only after every fuel entry has been bound.
                            linMain.visibility = View.VISIBLE
                            relNoData.visibility = View.GONE
                        }
                        "3" -> showLoginDialog(
                            linParent,
                            ViewInventoryEntry::class.java.canonicalName
                        )
                        else -> {
                            linMain.visibility = View.GONE
                            relNoData.visibility = View.VISIBLE
                            showdialog(response.body()!!.error_msg, 0) {

                            }
                        }
                    }
                }

            }

            override fun onFailure(
                call: Call<GenericClass>,
                t: Throwable
            ) {
                // A network failure hides the main layout and shows the no-data view.
                progressBarDialog.dismiss()
                linMain.visibility = View.GONE
                relNoData.visibility = View.VISIBLE
                showdialog(Config.serverError, 0) {

                }
            }
        })
    }
    /**
     * Fills the petrol section from the p_-prefixed keys. A missing key shows as "null", because
     * Kotlin string templates print null that way; for example, a missing p_cess_tax appears as "₹
     * null".
     */
    private fun petrolBinding(it: Map<String, *>) {
        txtInvoiceNo.text = "${it["invoice_no"]}"
        txtPetrolNettTotal.text = "₹ ${it["p_total_amount"]}"
        txtPetrolQuantity.text = "${it["p_quantity"]}"
        txtPetrolFuelAmount.text = "${it["p_fuelamount"]}"
        txtPetrolTax.text = "₹ ${it["pv_taxamount"]}"
        txtPetrolCESS.text = "₹ ${it["p_cess_tax"]}"
        txtPetrolPrice.text = "₹ ${it["p_new_price"]}"
        "${it["paymenttype"]}".run {
            // Any paymenttype other than Config.typeNetBanking, including a missing one, is shown
            // as "Cheque".
            txtPetrolPaymentType.text = if (this == Config.typeNetBanking) "Net Banking" else "Cheque"

        }
        txtPetrolChequeNo.text = "${it["chequenumber"]}"
        txtPetrolBankName.text = "${it["bank_name"]}"

        val list = mutableListOf<  ModelTankChart>()

        // Each map in qty_in_tank_list becomes a ModelTankChart built from the text of id,
        // tank_id, name and volume. If the key is missing or holds something other than a list,
        // the cast throws.
        it["qty_in_tank_list"].let {
            it as List<Map<String, *>>
        }.forEach {
            list.add( ModelTankChart(
                "${it["id"]}",
                "${it["tank_id"]}",
                "${it["name"]}",
                "${it["volume"]}"
            ))
        }

        (recyclerView.adapter as RecylerAdapterTank).list.addAll(list)
        recyclerView.adapter?.notifyDataSetChanged()
    }
    /**
     * Same steps as petrolBinding, but reads the d_-prefixed keys into the diesel views.
     */
    private fun dieselBinding(it: Map<String, *>) {

        txtDieselInvoiceNo.text = "${it["invoice_no"]}"
        txtDieselNettTotal.text = "₹ ${it["d_total_amount"]}"
        txtDieselQuantity.text = "${it["d_quantity"]}"
        txtDieselFuelAmount.text = "${it["d_fuelamount"]}"
        txtDieselTax.text = "₹ ${it["dv_taxamount"]}"
        txtDieselCESS.text = "₹ ${it["d_cess_tax"]}"
        txtDieselPrice.text = "₹ ${it["d_new_price"]}"
        "${it["paymenttype"]}".run {
            txtDieselPaymentType.text = if (this == Config.typeNetBanking) "Net Banking" else "Cheque"
        }
        txtDieselChequeNo.text = "${it["chequenumber"]}"
        txtDieselBankName.text = "${it["bank_name"]}"

        val list = mutableListOf<ModelTankChart>()

        it["qty_in_tank_list"].let {
            it as List<Map<String, *>>
        }.forEach {
            list.add( ModelTankChart(
                "${it["id"]}",
                "${it["tank_id"]}",
                "${it["name"]}",
                "${it["volume"]}"))
        }

        (recyclerView.adapter as RecylerAdapterTank).list.addAll(list)
        // Logs the adapter's row count after this fuel's tanks have been added.
        Log.e(TAG, "dieselBinding: ${recyclerView.adapter!!.itemCount}")
        recyclerView.adapter?.notifyDataSetChanged()
    }
    /**
     * Reads the same p_-prefixed keys as petrolBinding and writes them to the XP petrol views.
     */
    private fun petrolXPBinding(it: Map<String, *>) {
        txtXPInvoiceNo.text = "${it["invoice_no"]}"
        txtPetrolXPNettTotal.text = "₹ ${it["p_total_amount"]}"
        txtPetrolXPQuantity.text = "${it["p_quantity"]}"
        txtPetrolXPFuelAmount.text = "${it["p_fuelamount"]}"
        txtPetrolXPTax.text = "₹ ${it["pv_taxamount"]}"
        txtPetrolXPCESS.text = "₹ ${it["p_cess_tax"]}"
        txtPetrolXPPrice.text = "₹ ${it["p_new_price"]}"
        "${it["paymenttype"]}".run {
            txtPetrolXPPaymentType.text = if (this == Config.typeNetBanking) "Net Banking" else "Cheque"
        }
        txtPetrolXPChequeNo.text = "${it["chequenumber"]}"
        txtPetrolXPBankName.text = "${it["bank_name"]}"

        val list = mutableListOf<ModelTankChart>()

        it["qty_in_tank_list"].let {
            it as List<Map<String, *>>
        }.forEach {
            list.add(ModelTankChart(
                "${it["id"]}",
                "${it["tank_id"]}",
                "${it["name"]}",
                "${it["volume"]}"))
        }

        (recyclerView.adapter as RecylerAdapterTank)
            .list.addAll(list)
        recyclerView.adapter?.notifyDataSetChanged()
    }
    /**
     * Reads the same d_-prefixed keys as dieselBinding and writes them to the XP diesel views; its
     * log message carries the "dieselBinding" label.
     */
    private fun dieselXPBinding(it: Map<String, *>) {

        txtDieselXPInvoiceNo.text = "${it["invoice_no"]}"
        txtDieselXPNettTotal.text = "₹ ${it["d_total_amount"]}"
        txtDieselXPQuantity.text = "${it["d_quantity"]}"
        txtDieselXPFuelAmount.text = "${it["d_fuelamount"]}"
        txtDieselXPTax.text = "₹ ${it["dv_taxamount"]}"
        txtDieselXPCESS.text = "₹ ${it["d_cess_tax"]}"
        txtDieselXPPrice.text = "₹ ${it["d_new_price"]}"
        "${it["paymenttype"]}".run {
            txtDieselXPPaymentType.text = if (this == Config.typeNetBanking) "Net Banking" else "Cheque"
        }
        txtDieselXPChequeNo.text = "${it["chequenumber"]}"
        txtDieselXPBankName.text = "${it["bank_name"]}"

        val list = mutableListOf<ModelTankChart>()

        it["qty_in_tank_list"].let {
            it as List<Map<String, *>>
        }.forEach {
            list.add(ModelTankChart(
                "${it["id"]}",
                "${it["tank_id"]}",
                "${it["name"]}",
                "${it["volume"]}"))
        }

        (recyclerView.adapter as RecylerAdapterTank).list.addAll(list)
        Log.e(TAG, "dieselBinding: ${recyclerView.adapter!!.itemCount}")
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * The activity changes list in place, so every change must be followed by notifyDataSetChanged
     * for the rows to redraw.
     */
    inner class RecylerAdapterTank(var list: MutableList<ModelTankChart>  ) : RecyclerView.Adapter<RecylerAdapterTank.ViewHolder>(){
        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            var txtTankName=itemView.findViewById<TextView>(R.id.txtTankName)
            var txtTankValue =itemView.findViewById<TextView>(R.id.txtTankValue)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflates each row from the activity's context into parent without attaching it, as
            // RecyclerView requires.
            val view=LayoutInflater.from(this@ViewInventoryEntry).inflate(R.layout.row_report_tank_list,parent,false)
            return ViewHolder(view)
        }
        override fun getItemCount(): Int {
            return list.size
        }


        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Inside this method, the name position refers to the ModelTankChart at that index,
            // not the index; its reading and volume fill the row's two labels.
            val position = list[position]
            holder.txtTankName.text = position.reading
            holder.txtTankValue.text = position.volume

        }

    }
    /**
     * Returning false means this screen shows no options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

}
