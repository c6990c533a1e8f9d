/*
 * Records a purchase of oil stock: the user picks a date, adds oil types with a packet count to a
 * list, then submits the list with an invoice number and tax fields. Picking a date fetches the
 * previous day's stock and selling reading from the server into two fields. A failed fetch shows
 * an indefinite snackbar that retries. Each add or delete moves an Oil_Expense_Model between the
 * spinner's oilTypeList and the RecyclerView's recyclerList, then recomputes CGST, SGST and the
 * grand total from the rows. Per-row litres, amount and typed count are kept in the model's p_qty,
 * status and value fields.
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
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.Config.CalToDMY
import com.ixrilor.extras.Config.CalToYMD
import com.ixrilor.extras.Config.DMYToYMD
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils.convertToFloat
import com.ixrilor.extras.Utils.getCgstValidation
import com.ixrilor.extras.Utils.getInvoiceNoValidation
import com.ixrilor.extras.Utils.getOilInventoryValidation
import com.ixrilor.extras.Utils.getQuantityEmptyValidation
import com.ixrilor.extras.Utils.getSelectOilTypeValidation
import com.ixrilor.extras.Utils.getSgstValidation
import com.ixrilor.extras.Utils.validateEmpty
import com.ixrilor.models.Oil_Expense_Model
import io.paperdb.Paper
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_old_add_oil_inventory.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen that owns both lists, so the spinner and the row list always hold disjoint sets of the
 * same model objects.
 */
class OldAddOilInventory : DrawerActivity() {
    val TAG = "OldAddOilInventory"
    /**
     * Oil types still selectable, with the placeholder at index 0; added types are removed and
     * deleted rows are appended back.
     */
    var oilTypeList: MutableList<Oil_Expense_Model> = mutableListOf()
    /**
     * Rows added so far; getItemCount, totals and the submitted JSON all read from this list.
     */
    var recyclerList: MutableList<Oil_Expense_Model> = mutableListOf()
    /**
     * Filled by getPreviousStock with the last "o_stock" value of the response, and read as a
     * double in addOilDetails.
     */
    var o_prev_stock: String = ""
    var o_prev_selling: String = ""
    /**
     * Kept so a later successful stock fetch can dismiss the retry snackbar that is still showing.
     */
    var snackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_add_oil_inventory)

        findViews()
    }

    private fun findViews() {
        // The date picker opens straight away, so choosing a date, and with it the previous-stock
        // fetch, happens before anything else.
        showDatePicker()
        txtDate.setOnClickListener { showDatePicker() }

        Paper.init(this)

        oilTypeList = Paper.book().read(Config.oilTypeList)

        // Placeholder with id "0" sits at index 0, which the add button checks and setSelection(0)
        // returns to.
        oilTypeList.add(0, Oil_Expense_Model("0", "Select Oil Type", ""))

        val adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, oilTypeList)
        spnrOilType.adapter = adapter

        btnAdd.setOnClickListener {
            // Validation order: an oil type must be chosen before the quantity is checked.
            if (oilTypeList[spnrOilType.selectedItemPosition].id == "0") {
                showSnackbar(root, getSelectOilTypeValidation())
            } else if (validateEmpty(edtOilQuantity)) {
                showSnackbar(root, getQuantityEmptyValidation())
            } else {
                val model = oilTypeList[spnrOilType.selectedItemPosition]


                // Litres from packet count: for ML packets, 4 packets of 500 give 4*500/1000 = 2;
                // for other types, 4 packets of value 1 give 4.
                val o_qty: Float = if (model.packet_type == Config.typeML) {
                    (convertToFloat(edtOilQuantity.text.toString()) * convertToFloat(model.packet_value)) / 1000
                } else {
                    convertToFloat(edtOilQuantity.text.toString()) * convertToFloat(model.packet_value)
                }

                // Row amount is packets times packet price, e.g. 4 * 120 = 480.
                val amount = (convertToFloat(edtOilQuantity.text.toString()) * convertToFloat(model.packet_price))
                // The selected model object itself is changed and moved into the row list, not a
                // copy.
                model.p_qty = roundOffTwoDigit(o_qty)
                model.value = edtOilQuantity.text.toString()
                model.status = roundOffTwoDigit(amount)
                recyclerList.add(model)
                // Removing the type stops the same oil being added twice until its row is deleted.
                oilTypeList.remove(model)

                // A new adapter is set because the old one was built over the list before the
                // removal.
                spnrOilType.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, oilTypeList)
                edtOilQuantity.text.clear()
                btnSubmit.visibility = View.VISIBLE
                spnrOilType.setSelection(0)

                // The first add creates the adapter and layout manager, and later adds only
                // refresh it.
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = RecyclerAdapter()
                    recyclerView.layoutManager = LinearLayoutManager(this)
                } else {
                    recyclerView.adapter!!.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(recyclerView.adapter!!.itemCount)
                }


                convertToFloat(edtTotalAmount.text.toString())
                convertToFloat(model.status)

                // CGST and SGST get the same value, the preference rate applied to the row total:
                // 9% of 480 gives 43.2 each.
                edtOilCGST.setText(roundOffTwoDigit(calculateGST()))
                edtOilSGST.setText(roundOffTwoDigit(calculateGST()))

                // Grand total is row total plus both taxes, as read back from the fields: 480 +
                // 43.2 + 43.2 = 566.4.
                edtTotalAmount.setText(calculateGrandTotal(convertToFloat(edtOilCGST.text.toString()), convertToFloat(edtOilSGST.text.toString())).toString())

            }
        }

        btnSubmit.setOnClickListener {
            // Copies the rows and sums their litres for the submitted total quantity.
            val orderList: MutableList<Oil_Expense_Model> = mutableListOf()
            var qtyTotal = 0f
            for (i: Oil_Expense_Model in recyclerList) {
                qtyTotal += convertToFloat(i.p_qty)
                orderList.add(i)
            }

            when {
                // Checks run in order, and only the first failure is shown.
                orderList.isEmpty() -> showSnackbar(root, getOilInventoryValidation())
                validateEmpty(edtInvoiceNo) -> showSnackbar(root, getInvoiceNoValidation())
                validateEmpty(edtOilCGST) -> showSnackbar(root, getCgstValidation())
                validateEmpty(edtOilSGST) -> showSnackbar(root, getSgstValidation())
                else ->  {
                    Log.e(TAG, Gson().toJson(orderList))

                    // Sends the rows as JSON, total litres, the pre-tax amount, both taxes, the
                    // date turned from day-month-year into year-month-day, and the grand total
                    // text.
                    addOilDetails(edtInvoiceNo.text.toString(), Gson().toJson(orderList).toString(), roundOffTwoDigit(qtyTotal), roundOffTwoDigit(calculateTotalAmount()),
                        edtOilCGST.text.toString(), edtOilSGST.text.toString(), DMYToYMD(txtDate.text.toString()),
                        edtTotalAmount.text.toString())
                }
            }

        }
    }//findViews

    /**
     * Taxes are passed in rather than computed, so a user's edits to the CGST and SGST fields are
     * included.
     */
    fun calculateGrandTotal(cgst: Float, sgst: Float): Float {
        return calculateTotalAmount() + cgst + sgst
    }

    /**
     * Sums the amounts stored in each row's status field; returns 0 when there are no rows.
     */
    private fun calculateTotalAmount(): Float {
        var amount = 0f
        for (i: Oil_Expense_Model in recyclerList) {
            amount += convertToFloat(i.status)
        }
        return amount
    }

    private fun showDatePicker() {
        // Starts at today, and the picker opens on that date.
        val calendar: Calendar = Calendar.getInstance()
         DatePickerDialog(this, R.style.myDialog, { datePicker, year, month, day ->
            calendar.set(Calendar.YEAR,year)
            calendar.set(Calendar.MONTH,month)
            calendar.set(Calendar.DAY_OF_MONTH,day)

            txtDate.text = CalToDMY(calendar)
            // stock is fetched for the day before the selected date
            calendar.add(Calendar.DATE, -1)
            getPreviousStock(CalToYMD(calendar))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
        ).apply {
        setCancelable(false)
        // Cancelling only fills the date with today when no date has been chosen yet; no stock
        // fetch runs on that path.
        setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel",
        { dialogInterface, i -> if (txtDate.text.isEmpty()) txtDate.text = CalToDMY(calendar) })
        show()
    }
    }

    private fun addOilDetails(invoice_no: String, oil_data: String, qtyTotalLtrs: String, oil_amount: String, cgst: String, sgst: String, date: String, oil_total_amount: String) {

        // Previous stock, previous selling and the new quantity are turned into doubles from their
        // string forms.
        val op_qty = convertToDouble(o_prev_stock)
        val ps_qty = convertToDouble(o_prev_selling)
        val current_stock = convertToDouble(qtyTotalLtrs)

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
    }

    private fun getPreviousStock(prevDate: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        // The saved token and the previous day's date are sent, and the callback fills
        // o_prev_stock and o_prev_selling.
        apiService.inventory_detail_for_add(getPreferences().getString(Config.TOKEN, ""),prevDate).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (response.isSuccessful) {

                    // Status "3" opens the login dialog for this screen instead of loading data.
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root, OldAddOilInventory::class.java.canonicalName)
                    } else {
                        if (response.body()!!.status != "0") {

                            // A non-"0" status shows the submit button even before any row is
                            // added.
                            btnSubmit.visibility = View.VISIBLE

                            if (response.body()!!.data.isNotEmpty()) {
                                if (snackbar != null) {
                                    if (snackbar!!.isShown) {
                                        snackbar!!.dismiss()
                                    }
                                }

                                // data[0] is cast to a map of lists, and a missing "oil" key
                                // throws at the !!.
                                val oil: List<Map<String, String>> = (response.body()!!.data[0] as Map<String, List<Map<String, String>>>)["oil"]!!

                                // Each pass overwrites the field, so only the last entry's value
                                // is kept; a missing key becomes the text "null".
                                for (results in oil) {
                                    o_prev_stock = results["o_stock"].toString()
                                    Log.e(TAG, "o_prev_stock : $o_prev_stock")
                                }

                                val selling: List<Map<String, String>> = (response.body()!!.data[0] as Map<String, List<Map<String, String>>>)["selling"]!!

                                for (results in selling) {
                                    o_prev_selling = results["oil_reading"].toString()
                                }

                            } else {
                                // Empty data, status "0", a failed HTTP response and a network
                                // failure all end in the retry snackbar.
                                snackBarInfinity(response.body()!!.error_msg,prevDate)
                            }
                        } else {
                            snackBarInfinity(response.body()!!.error_msg,prevDate)
                        }
                    }
                } else {
                    snackBarInfinity(Config.serverError,prevDate)
                }
            }//onResponse

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                snackBarInfinity(Config.serverError,prevDate)
            }
        })
    }

    fun snackBarInfinity(msg:String, prevDate: String){
        // Retry fetches the same date again and hides submit until a good response shows it again.
        snackbar = Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again") {
            getPreviousStock(prevDate)
            btnSubmit.visibility = View.GONE
        }
        snackbar!!.show()
    }

    fun calculateGST(): Float {
        // The rate is read from preferences as a percent, with 0 when it is unset, so GST becomes
        // 0.
        return ((getPreferences().getFloat(Config.gst,0.0f) * (calculateTotalAmount())) /100)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown on this screen.
        return false
    }

    /**
     * Lists recyclerList with quantity, litres and amount, and lets each row be removed after
     * confirmation.
     */
    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = layoutInflater.inflate(R.layout.row_sales_oil, parent, false)

            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtOilType: TextView = itemView.findViewById(R.id.txtOilType)
            var txtOty: TextView = itemView.findViewById(R.id.txtQty)
            var txtAmount: TextView = itemView.findViewById(R.id.txtRate)
            var btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)

        }

        override fun getItemCount(): Int {
            return recyclerList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val obj: Oil_Expense_Model = recyclerList[position]
            Log.e(TAG, Gson().toJson(obj))
            holder.txtOilType.text = obj.name
            // Shows the typed packet count with the litres in brackets, e.g. "4 (2.00 Litre)".
            holder.txtOty.text = "${obj.value} (${obj.p_qty} Litre)"
            holder.txtAmount.text = "\u20B9 ${obj.status}"

            holder.btnDelete.setOnClickListener {
                AlertDialog.Builder(this@OldAddOilInventory).setTitle("Confirmation").setMessage("Do You Want To Delete Inventory:\n${obj.name} : ${obj.p_qty} of \u20B9 ${obj.status}")
                    .setPositiveButton("YES") { dialogInterface, i ->
                        oilTypeList.add(obj)
                        spnrOilType.adapter = ArrayAdapter(this@OldAddOilInventory, R.layout.support_simple_spinner_dropdown_item, oilTypeList)
                        recyclerList.remove(obj)
                        notifyDataSetChanged()
                        for (i: Oil_Expense_Model in recyclerList) {
                        convertToFloat(i.status)
                        }

                        // Taxes and grand total are recomputed from the rows that remain, and fall
                        // to 0 when the list is empty.
                        edtOilCGST.setText(roundOffTwoDigit(calculateGST()))
                        edtOilSGST.setText(roundOffTwoDigit(calculateGST()))

                        edtTotalAmount.setText(calculateGrandTotal(convertToFloat(edtOilCGST.text.toString()), convertToFloat(edtOilSGST.text.toString())).toString())
                    }.setNegativeButton("NO") { dialogInterface: DialogInterface, i: Int ->

                }.create().show()
            }
        }
    }
}
