/*
 * Lets the user record an oil purchase invoice. Picking a date loads the previous day's oil stock
 * and the list of oil packet types. Each added line moves a type from the spinner list into the
 * recycler list, and submitting posts those lines with their totals and taxes to the server.
 * Totals are chained through text watchers: a change to benefit, charge or GST percentage rewrites
 * the gross total. A gross change spreads benefit and charge over the lines by their amounts, then
 * sets CGST, SGST and the nett total. Handlers share the two lists, the pack-size map and the
 * previous stock figures.
 */
package com.ixrilor.usermodule

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.extras.CallBack
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils.convertToFloat
import com.ixrilor.extras.Utils.getCgstValidation
import com.ixrilor.extras.Utils.getInvoiceNoValidation
import com.ixrilor.extras.Utils.getOilInventoryValidation
import com.ixrilor.extras.Utils.getQuantityEmptyValidation
import com.ixrilor.extras.Utils.getSelectOilTypeValidation
import com.ixrilor.extras.Utils.getSgstValidation
import com.ixrilor.extras.Utils.validateEmpty
import com.ixrilor.models.OilResultModel

import kotlinx.android.synthetic.main.activity_add_oil_inventory.*

import java.util.ArrayList
import java.util.Calendar

/**
 * Every list and total lives only in this activity instance. Nothing is sent until Submit passes
 * its checks, and the screen closes after a successful save.
 */
class AddOilInventory : DrawerActivity() {

    private val TAG = "AddOilInventory"


    /**
     * Applied separately to CGST and to SGST, so the total tax is twice this rate. It is seeded
     * from preferences in onCreate and replaced whenever the GST field changes.
     */
    var GSTpercentage = 0f
    var snackbar: Snackbar? = null
    /**
     * Source of the oil type spinner. After a stock load, index 0 is a placeholder whose id is
     * "0". Types that have been added are removed from this list.
     */
    var oilTypeList: MutableList<OilModel> = ArrayList()
    /**
     * Lines the user has added, shown in the recycler. The same OilModel objects are moved here
     * from oilTypeList and changed in place.
     */
    var recyclerList: MutableList<OilModel> = ArrayList()
    /**
     * Maps a type id to its pack size from before btnAdd overwrites p_qty with the line's total
     * litres. A deleted line uses it to go back to the spinner with its original size.
     */
    private val packQty = HashMap<String, String>()
    /**
     * Previous day's oil stock and selling reading, as set by getPreviousStock. addOilDetails
     * combines both into the stock figure it sends.
     */
    var o_prev_stock = ""
    var o_prev_selling = ""

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_oil_inventory)


        // findViews runs before GSTpercentage is read below. The watchers and the date callback
        // only act later, on user input.
        findViews()

        GSTpercentage = preferences.getFloat(Config.gst, 0f)
        Log.e(TAG, "GSTpercentage  " + GSTpercentage)
    }

    private fun findViews() {
        // The picker opens as soon as the screen starts, because choosing a date is what loads the
        // oil types.
        showDatePicker()

        txtDate.setOnClickListener {
            showDatePicker()
        }
        // onTextChanged runs before afterTextChanged. So when the nett total is summed, the CGST
        // and SGST fields already hold the tax for the new gross.
        edtGrossTotalAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Redistributes benefit and charge over the lines and refreshes the list before
                // the nett total is recomputed.
                calculateBenefitByProduct()
                edtNettTotalAmount.setText(roundOffTwoDigit(calculateNettTotal()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Both tax fields get the same amount. With a gross of 970 and GSTpercentage 9,
                // each becomes 87.30.
                val calGrossTotalGST = calGrossGST()
                edtOilCGST.setText(roundOffTwoDigit(calGrossTotalGST))
                edtOilSGST.setText(roundOffTwoDigit(calGrossTotalGST))
            }

        })
        edtBenefit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                // Rewriting the gross runs the gross watcher, which updates the taxes, the
                // per-line shares and the nett total.
                edtGrossTotalAmount.setText(
                    roundOffTwoDigit(
                        calGrossTotalAmount(
                            convertToFloat(s.toString()),
                            convertToFloat(edtCharge.text.toString())
                        )
                    )
                )
            }

        })
        edtCharge.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                // Same chain as the benefit field, using the new charge and the current benefit.
                edtGrossTotalAmount.setText(
                    roundOffTwoDigit(
                        calGrossTotalAmount(
                            convertToFloat(edtBenefit.text.toString()),
                            convertToFloat(s.toString())
                        )
                    )
                )
            }

        })
        edtGstPer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A blank or non-numeric GST field falls back to the stored percentage. In both
                // cases the gross is rewritten afterwards so the tax fields pick up the new rate.
                if (!(edtGstPer.text.trim().toString().equals(""))) {
                    GSTpercentage = edtGstPer.text.toString().toFloatOrNull() ?: preferences.getFloat(Config.gst, 0f)
                } else {
                    GSTpercentage = preferences.getFloat(Config.gst, 0f)
                }
                edtGrossTotalAmount.setText(
                    roundOffTwoDigit(
                        calGrossTotalAmount(
                            convertToFloat(edtBenefit.text.toString()),
                            convertToFloat(edtCharge.text.toString())
                        )
                    )
                )

                Log.e(TAG, "GSTpercentage  " + GSTpercentage)
            }

        })

        btnAdd.setOnClickListener {
            // selectedItemPosition is -1 when the spinner has no items, so the range check comes
            // before indexing. Id "0" is the placeholder row.
            if (spnrOilType.selectedItemPosition !in oilTypeList.indices || oilTypeList[spnrOilType.selectedItemPosition].id == "0") {
                showSnackbar(root1, getSelectOilTypeValidation())
            } else if (validateEmpty(txtInputOilQuantity)) {
                txtInputOilQuantity.error = getQuantityEmptyValidation()
            } else if (validateEmpty(txtInputOilAmount) || edtOilAmount.text.toString().toDoubleOrNull() == null) {
                txtInputOilAmount.error = "Enter Amount !"
            } else {
                var qty = 0f
                val objOil = oilTypeList[spnrOilType.selectedItemPosition]

                // Converts packets to litres. For example, 12 packets of 500 ML give 12 * 500 /
                // 1000 = 6. A type measured in litres just multiplies the count by the pack size.
                if (objOil.p_type == Config.typeML) {

                    qty =
                        convertToFloat(edtOilQuantity.text.toString()) * convertToFloat(objOil.p_qty) / 1000
                } else {
                    qty = convertToFloat(edtOilQuantity.text.toString()) * convertToFloat(objOil.p_qty)
                }
                // From here on, value holds the packet count and p_qty holds the line's total
                // litres. The pack size is saved in packQty first because the next line overwrites
                // it.
                objOil.value = edtOilQuantity.text.toString()
                packQty[objOil.id] = objOil.p_qty
                objOil.p_qty = roundOffTwoDigit(qty)

                // The entered amount becomes this line's nettTotal, the base its benefit and
                // charge shares are taken from.
                objOil.nettTotal = roundOff2Digit(edtOilAmount.text.toString().toDouble()).toFloat()

                recyclerList.add(objOil)

                // Removing the type and rebuilding the adapter keeps the same type from being
                // added twice.
                oilTypeList.remove(objOil)

                spnrOilType.adapter = OilAdapter(oilTypeList, this)

                edtOilQuantity.text.clear()
                edtOilAmount.text.clear()
                btnSubmit.visibility = View.VISIBLE
                // Resets the spinner to the placeholder, so the next add needs a fresh selection.
                spnrOilType.setSelection(0)
                // Recomputing the gross with the new line included triggers the gross watcher. On
                // the first add, that watcher also builds the recycler adapter.
                edtGrossTotalAmount.setText(
                    roundOffTwoDigit(
                        calGrossTotalAmount(
                            convertToFloat(edtBenefit.text.toString()),
                            convertToFloat(edtCharge.text.toString())
                        )
                    )
                )
            }
        }

        btnSubmit.setOnClickListener {

            var invoiceList = ArrayList<OilResultModel>()
            var qty = 0.0f

            // qty totals the litres of all lines. The price sent for each line is nettTotal
            // divided by the packet count, without taxes: 1200 for 12 packets gives 100.
            for (m in recyclerList) {

                qty += convertToFloat(m.p_qty)
                var buy_price = m.nettTotal / convertToFloat(m.value)
                Log.e(TAG, "Benefits : " + m.benefits + "\n")


                invoiceList.add(
                    OilResultModel(
                        m.id,
                        m.value,
                        m.p_qty,
                        roundOffTwoDigit(m.grossTotal),
                        m.name,
                        roundOffTwoDigit(m.cgst),
                        roundOffTwoDigit(m.sgst),
                        roundOffTwoDigit(buy_price),
                        roundOffTwoDigit(m.nettTotal)
                    )
                )
            }
            // The line list is checked first, then the invoice number, then each tax field. Only
            // the first failing check is shown.
            if (invoiceList.isEmpty()) {
                showSnackbar(root1, getOilInventoryValidation())
            } else if (validateEmpty(txtInputInvoiceNo)) {
                txtInputInvoiceNo.error = getInvoiceNoValidation()
            } else if (validateEmpty(txtInputCGST)) {
                txtInputCGST.error = getCgstValidation()
            } else if (validateEmpty(txtInputSGST)) {
                txtInputSGST.error = getSgstValidation()
            } else {

                var benefit = ""
                var charge = ""
                // A blank benefit or charge is sent as an empty string, not as 0. So is one that is
                // not a number, which the totals above already count as 0.
                if (edtBenefit.text.toString().toDoubleOrNull() != null) {
                    benefit = roundOff2Digit(edtBenefit.text.toString().toDouble())
                }

                if (edtCharge.text.toString().toDoubleOrNull() != null) {
                    charge = roundOff2Digit(edtCharge.text.toString().toDouble())
                }
                Log.e(TAG, Gson().toJson(invoiceList))

                // The date is shown as day-month-year but sent as year-month-day. Gross, nett and
                // tax values are sent exactly as their fields display them.
                addOilDetails(
                    edtInvoiceNo.text.toString(),
                    Gson().toJson(invoiceList).toString(),
                    edtOilCGST.text.toString(),
                    edtOilSGST.text.toString(),
                    edtGrossTotalAmount.text.toString(),
                    Config.DMYToYMD(txtDate.text.toString()),
                    benefit,
                    charge,
                    edtNettTotalAmount.text.toString(),
                    roundOffTwoDigit(qty)
                )


            }
        }


    }

    /**
     * Spreads benefit and charge across the lines in proportion to each line's nettTotal, then
     * recomputes each line's gross, taxes and buy price. With lines of 600 and 400 and a benefit
     * of 50, the rate is 50 * 100 / 1000 = 5, giving shares of 30 and 20. The list is copied,
     * cleared and refilled with the same objects in the same order. With no lines the total is 0,
     * but the loop then has nothing to apply the rate to.
     */
    private fun calculateBenefitByProduct() {

        var list = ArrayList<OilModel>()

        list.addAll(recyclerList)
        recyclerList.clear()
        var totalproductPrice = 0f
        for (m in list) {
            totalproductPrice += m.nettTotal
        }
        var benefitsPercentage =
            (convertToFloat(edtBenefit.text.toString()) * 100
                    / totalproductPrice)

        var chargesPercentage =
            (convertToFloat(edtCharge.text.toString()) * 100
                    / totalproductPrice)

        Log.e(
            TAG,
            "Benefit Percentage : " + convertToFloat(edtBenefit.text.toString()) + " * 100 / " +
                    totalproductPrice + " = " + benefitsPercentage
        )
        Log.e(
            TAG,
            "Charge Percentage : " + convertToFloat(edtCharge.text.toString()) + " * 100 / " +
                    totalproductPrice + " = " + chargesPercentage
        )

        for (m in list) {
            m.benefits = (m.nettTotal * benefitsPercentage / 100)
            m.charges = (m.nettTotal * chargesPercentage / 100)
            m.grossTotal = m.nettTotal - m.benefits + m.charges
            // Each of CGST and SGST is the full GSTpercentage of the line's gross, matching how
            // the totals fields are filled.
            m.cgst = ((m.nettTotal - m.benefits + m.charges) * GSTpercentage) / 100
            m.sgst = ((m.nettTotal - m.benefits + m.charges) * GSTpercentage) / 100
            // Cost per packet including both taxes. A 2-packet line of 100 with 9 percent each
            // gives (9 + 9 + 100) / 2 = 59.
            m.buy_price =
                (m.cgst + m.sgst + m.nettTotal) / (m.value.toFloat())
            Log.e(
                TAG,
                "Benefit : " + m.nettTotal + "*" + benefitsPercentage + "/100=" + m.benefits + "\n" +
                        "Charges: " + m.nettTotal + "*" + benefitsPercentage + "/100=" + m.charges + "\n" +
                        "CGST : (" + m.nettTotal + "-" + m.benefits + "+" + m.charges + ")* " + GSTpercentage + ")/100=" + m.cgst + "\n" +
                        "SGST: (" + m.nettTotal + "-" + m.benefits + "+" + m.charges + ")* " + GSTpercentage + ")/100=" + m.sgst + "\n")

            recyclerList.add(m)

        }

        // The adapter, divider and layout manager are set up once, on the first call. Later calls
        // only refresh the rows and scroll toward the end.
        if (recyclerView.adapter == null) {
            recyclerView.adapter = RecyclerAdapter()
            recyclerView.addItemDecoration(
                DividerItemDecoration(
                    this,
                    DividerItemDecoration.VERTICAL
                )
            )
            recyclerView.layoutManager = LinearLayoutManager(this)
        } else {
            recyclerView.adapter!!.notifyDataSetChanged()
            recyclerView.smoothScrollToPosition(recyclerView.adapter!!.itemCount)
        }
    }

    /**
     * Adds the gross and both tax fields as displayed, so it uses the rounded tax text rather than
     * the per-line values.
     */
    fun calculateNettTotal(): Float {
        return convertToFloat(edtGrossTotalAmount.text.toString()) +
                convertToFloat(edtOilCGST.text.toString()) +
                convertToFloat(edtOilSGST.text.toString())
    }

    /**
     * Sums every line's nettTotal, subtracts benefit and adds charges. Lines of 600 and 400 with
     * benefit 50 and charge 20 give 970. With no lines, the result is charges minus benefit.
     */
    internal fun calGrossTotalAmount(benefit: Float, charges: Float): Float {
        var productPrice = 0f
        for (m in recyclerList) {
            productPrice += m.nettTotal
        }

        return productPrice - benefit + charges
    }

    /**
     * Reads the gross from its field, so it only sees the new value when called after the text has
     * changed, as it is inside the gross watcher.
     */
    private fun calGrossGST(): Float {
        return convertToFloat(
            edtGrossTotalAmount.text.toString()
        ) * GSTpercentage / 100
    }

    /**
     * Reads recyclerList directly. Whoever changes that list must notify the adapter, as
     * calculateBenefitByProduct and the delete handler do.
     */
    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                layoutInflater.inflate(R.layout.row_add_oil_inventory, parent, false)

            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return recyclerList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holders: ViewHolder, position: Int) {
            var obj = recyclerList[position]

            Log.e(TAG, "objOilDetails  " + Gson().toJson(obj))

            holders.txtOilType.text = obj.packet_type
            // By this point p_qty holds the line's total litres, not the pack size.
            holders.txtOty.text = obj.value + " (" + obj.p_qty + " Litre)"
            holders.txtAmount.text = "\u20B9 " + obj.nettTotal
            // Price per packet including both taxes, divided by the packet count stored in value.
            holders.txtBuyPrice.text = "" + roundOff2Digit(
                (obj.cgst + obj.sgst + obj.nettTotal).toDouble() / obj.value.toInt()
            )
            holders.txtTax.text = "\u20B9 " + roundOffTwoDigit(obj.cgst + obj.sgst)

            // On YES, a copy of the type goes back to the end of the spinner list with its pack
            // size restored from packQty, and the line is removed. The gross is then rewritten, so
            // the watcher chain spreads benefit and charge over the remaining lines.
            holders.btnDelete.setOnClickListener {
                AlertDialog.Builder(this@AddOilInventory)
                    .setTitle("Confirmation")
                    .setMessage(
                        "Do You Want To Delete Inventory:\n" +
                                obj.name + " : " + obj.p_qty + " of \u20B9 " + obj.grossTotal
                    )
                    .setPositiveButton(
                        "YES"
                    ) { _, _ ->
                        oilTypeList.add(obj.copy(p_qty = packQty[obj.id] ?: obj.p_qty))
                        spnrOilType.adapter = OilAdapter(oilTypeList, this@AddOilInventory)
                        recyclerList.remove(obj)
                        notifyDataSetChanged()
                        var grossTotal = calGrossTotalAmount(
                            convertToFloat(edtBenefit.text.toString()),
                            convertToFloat(edtCharge.text.toString())
                        )
                        // Written without rounding, unlike the other places that set the gross.
                        // The watcher still rounds the tax and nett fields it fills.
                        edtGrossTotalAmount.setText("" + grossTotal)

                    }
                    .setNegativeButton(
                        "NO"
                    ) { _, _ -> }
                    .create().show()
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtOilType: TextView = itemView.findViewById(R.id.txtOilType)
            var txtOty: TextView = itemView.findViewById(R.id.txtQty)
            var txtTax: TextView = itemView.findViewById(R.id.txtTax)
            var txtBuyPrice: TextView = itemView.findViewById(R.id.txtBuyPrice)
            var txtAmount: TextView = itemView.findViewById(R.id.txtAmount)
            var btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)
        }

    }

    /**
     * Opens a date dialog that cannot be dismissed by tapping outside and only allows dates up to
     * the current moment. Picking a date shows it and loads the stock for the day before: choosing
     * the 10th requests the 9th. Cancel fills in today's date only when no date is shown yet, and
     * loads no stock.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(
            this@AddOilInventory,
            R.style.myDialog,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    txtDate.text = Config.CalToDMY(calendar)

                    // The calendar is shifted only after the chosen date is written, so the
                    // display keeps the picked day.
                    calendar.add(Calendar.DATE, -1)
                    getPreviousStock(Config.CalToYMD(calendar))
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.setCancelable(false)
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { dialog, which ->

                if (txtDate.text.isEmpty())
                    txtDate.text = Config.CalToDMY(calendar)
            })

        val datePicker: DatePicker = datePickerDialog.datePicker
        val calMax = Calendar.getInstance()
        datePicker.setMaxDate(calMax.timeInMillis)
        datePickerDialog.show()
    }

    /**
     * Posts the invoice with the user id and token from preferences. The tax value, sent twice, is
     * the GST field when it parses as a number, otherwise the stored percentage. The stock figure
     * is previous stock minus previous selling plus this invoice's litres: 50 - 8 + 6 = 48.
     */
    private fun addOilDetails(
        invoice_no: String,
        oil_data: String,
        oil_cgst: String,
        oil_sgst: String,
        total_amount: String,
        date: String,
        benefit: String,
        charge: String,
        nett_total: String,
        grossQtyLtr: String
    ) {

        var tax = ""
        if (edtGstPer.text.trim().toString().toFloatOrNull() != null) {
            tax = edtGstPer.text.toString()
        } else {
            tax = preferences.getFloat(Config.gst, 0f).toString()
        }

        var prevCurrstock =
            convertToDouble(o_prev_stock) - convertToDouble(o_prev_selling) + convertToDouble(
                grossQtyLtr
            )
        ServiceGenerator.createService(ApiClient::class.java).addOilInventory(
            preferences.getString(Config.USERID, ""),
            preferences.getString(Config.TOKEN, ""),
            date,
            invoice_no,
            oil_data,
            oil_cgst,
            oil_sgst,
            total_amount,
            benefit,
            charge,
            nett_total,
            grossQtyLtr,
            o_prev_stock,
            prevCurrstock.toString(),
            tax, tax
        )
            .enqueue(object :
                CallBack(this, true) {
                override fun onServerFailure(errorMessage: String) {
                    showdialog(errorMessage, 0, tryAgainClick = {})
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showdialog(Config.serverError, 0, tryAgainClick = {})
                }

                // Success shows the server's message and closes the screen. Every other outcome
                // leaves the screen open with its entries.
                override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {

                    Toast.makeText(this@AddOilInventory, errorMessage, Toast.LENGTH_LONG).show()
                    finish()
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showdialog(errorMessage, 0, tryAgainClick = {})
                }

                // Gives the login dialog this activity's class name.
                override fun onTokenExpired(errorMessage: String) {
                    showLoginDialog(root1, AddOilInventory::class.java.canonicalName!!)
                }
            })
    }


    /**
     * One oil packet type, which also serves as one invoice line once added. Id "0" marks the
     * spinner placeholder. When a line is added, value and p_qty change meaning, nettTotal is set
     * from the entered amount, and calculateBenefitByProduct fills the other Float fields.
     * toString returns the name.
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
        var stock: String,
        var buy_price: Float
    ) {
        override fun toString(): String {
            return name
        }
    }

    /**
     * Spinner adapter over the list it is given. A new instance is set each time oilTypeList
     * changes. Rows are recycled through a ListRowHolder kept in the view's tag.
     */
    inner class OilAdapter(var list: MutableList<OilModel>, context: Context) : BaseAdapter() {
        private val mInflator: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View {
            val view: View
            val listRowHolder: ListRowHolder
            if (convertView == null) {
                view = this.mInflator.inflate(R.layout.row_oil_type, viewGroup, false)
                listRowHolder = ListRowHolder(view)
                view.tag = listRowHolder
            } else {

                view = convertView
                listRowHolder = view.tag as ListRowHolder
            }

            listRowHolder.txtType.text = list[position].packet_type.toString()
            listRowHolder.txtStock.text = list[position].stock.toString()

            // The placeholder row hides its rel container, while real types show it.
            if (list[position].id == "0") {
                listRowHolder.rel.visibility = View.GONE
            } else {
                listRowHolder.rel.visibility = View.VISIBLE
            }

            return view
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        /**
         * Ids are positions, so they shift whenever the list is rebuilt.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }

        inner class ListRowHolder(row: View?) {
            val txtType: TextView = row!!.findViewById(R.id.txtType)
            val txtStock: TextView = row!!.findViewById(R.id.txtQty)
            val rel: LinearLayout = row!!.findViewById(R.id.rel)
        }
    }

    /**
     * Loads the stock for prevDate and rebuilds oilTypeList. The response must hold data[0] with
     * inventory_detail.oil, inventory_detail.selling and pump_detail. The oil and selling lists
     * each need at least one entry, since index 0 is read from both.
     */
    internal fun getPreviousStock(prevDate: String) {
        ServiceGenerator.createService(ApiClient::class.java)
            .oilCurrentStock(preferences.getString(Config.TOKEN, ""), prevDate).enqueue(object :
                CallBack(this@AddOilInventory, true) {
                override fun onServerFailure(errorMessage: String) {
                    // Each failure handler offers a retry with the same date and hides Submit.
                    // Submit only shows again on the next successful add.
                    showdialog(errorMessage, 0, true, tryAgainClick = {
                        getPreviousStock(prevDate)
                        btnSubmit.visibility = View.GONE
                    })
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showdialog(serverError, 0, true, tryAgainClick = {
                        getPreviousStock(prevDate)
                        btnSubmit.visibility = View.GONE
                    })

                }

                override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                    var oilDetails = data[0].get("inventory_detail") as Map<*, *>
                    var oilList = oilDetails.get("oil") as List<Map<String, *>>
                    o_prev_stock = oilList[0].get("o_stock").toString()
                    Log.e(TAG, "o_prev_stock : " + o_prev_stock)
                    oilList = oilDetails.get("selling") as List<Map<String, *>>
                    o_prev_selling = oilList[0].get("oil_reading").toString()

                    oilList = data[0].get("pump_detail") as List<Map<String, *>>

                    // The list is rebuilt from scratch with the placeholder first. Types already
                    // in recyclerList are skipped, so changing the date does not offer them again.
                    oilTypeList.clear()
                    oilTypeList.add(
                        0, OilModel(
                            "0", "", "", "", "",
                            "Select Oil Type", "", "", "", 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                            "", 0.0f
                        )
                    )
                    for (pump in 0 until oilList.size) {
                        val objPump = oilList[pump] as Map<*, *>
                        if (recyclerList.any { it.id == objPump["id"].toString() }) continue

                        oilTypeList.add(
                            OilModel(
                                objPump["id"].toString(), objPump["name"].toString(),
                                "", "", objPump["packet_value"].toString(), objPump["packet_type"].toString(),
                                "", objPump["p_type"].toString(),
                                objPump["p_qty"].toString(), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                objPump["stock"].toString(), 0.0f
                            )
                        )
                    }

                    spnrOilType.adapter = OilAdapter(oilTypeList, this@AddOilInventory)
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showdialog(errorMessage, 0, true, tryAgainClick = {
                        getPreviousStock(prevDate)
                        btnSubmit.visibility = View.GONE
                    })
                }

                override fun onTokenExpired(errorMessage: String) {
                    showLoginDialog(root1, this@AddOilInventory::class.java.canonicalName!!)
                }
            })

    }

    /**
     * Shows a message that stays until dismissed. Its action reloads the stock for prevDate and
     * hides Submit, as the failure handlers do.
     */
    fun snackBarInfinity(msg: String, prevDate: String) {
        snackbar =
            Snackbar.make(root1, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Try Again") {
                    getPreviousStock(prevDate)
                    btnSubmit.visibility = View.GONE
                }
        snackbar!!.show()
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
