/*
 * Records a petrol, diesel or oil purchase for a chosen day. When a date is set, getPreviousStock
 * loads the previous day's stock, price, selling readings and tank list into fields. As the user
 * types, text watchers use those fields to fill the evaluation, unit price, tax and total boxes.
 * Per-row watchers write tank deep readings and oil quantities back into the shared lists that the
 * validation methods read. The Update button is made visible only after a stock load succeeds. It
 * runs petrolValidations or oilValidations by spinner type, and the petrol/diesel path sends
 * everything through addDetails.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.ModelTankChart
import com.ixrilor.models.OilResultModel
import com.ixrilor.models.Oil_Expense_Model

import io.paperdb.Paper

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The prev_* fields hold the raw string values from the stock response. They stay empty until
 * getPreviousStock fills them, so every calculation that reads them depends on a date having been
 * loaded first.
 */
class Inventory : DrawerActivity() {
    val TAG = "Inventory"


    //     Petrol Previous
    var p_prev_stock = ""
    /**
     * Used by calPurchasePrice as the fallback petrol price when amount or quantity is zero. Also
     * sent as p_price and prev_price, and as new_price when the purchase quantity is zero.
     */
    var p_prev_price = ""
    /**
     * Filled from the "selling" group's p_tank_reading and subtracted in the evaluation formula.
     */
    var p_prev_selling = ""
    /**
     * Added back in the evaluation formula.
     */
    var p_prev_quantity = ""

    //     diesel Previous
    var d_prev_stock = ""
    /**
     * calPurchasePrice returns this for any type other than petrol when amount or quantity is
     * zero, so oil falls back to it as well.
     */
    var d_prev_price = ""
    var d_prev_selling = ""
    var d_prev_quantity = ""

    //     oil Previous
    var o_prev_stock = ""

    /**
     * Filled from the "selling" group's oil_reading.
     */
    var o_prev_selling = ""
    /**
     * Loaded from Paper storage in findViews. ItemNameTextWatcher overwrites each row's value with
     * the typed quantity, and oilValidations requires every value to be non-empty.
     */
    var oilTypeList: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Both tank lists are cleared and rebuilt from the "tanks" group on each stock load. The tank
     * adapter binds these same objects and the row watcher writes deepReading into them, so
     * petrolValidations sees what was typed.
     */
    var petrolTankList: MutableList<ModelTankChart> = ArrayList()
    var dieselTankList: MutableList<ModelTankChart> = ArrayList()
    /**
     * Holds one entry per entered oil quantity, with oil_id and qty. oilValidations matches these
     * entries to oilTypeList by id.
     */
    var resultList: MutableList<OilResultModel> = ArrayList()
    /**
     * Fixed order: petrol, diesel, oil. Every use of the spinner's selectedItemPosition indexes
     * into this list to get the type id.
     */
    val fuelList: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Keeps the indefinite retry snackbar so a later successful load can dismiss it.
     */
    var snackbar: Snackbar? = null


    /**
     * findViews looks up views, so it has to run after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory)
        findViews()
    }

    /**
     * Builds the spinner, opens the first date picker, loads the oil list and attaches every
     * listener. The listeners only read fields, so they work whether or not a date has been loaded
     * yet.
     */
    private fun findViews() {
        fuelList.add(Oil_Expense_Model(Config.typePetrol, "Petrol", R.drawable.gas))
        fuelList.add(Oil_Expense_Model(Config.typeDiesel, "Diesel", R.drawable.fuel))
        fuelList.add(Oil_Expense_Model(Config.typeOil, "Oil", R.drawable.oil))

        val spnrFuelType = findViewById<Spinner>(R.id.spnrFuelType)


        spnrFuelType.adapter = FuelBaseAdapter(list = fuelList)

        // The date is requested at once because the stock fetch only happens once a date is set in
        // the dialog.
        showDatePicker()

        findViewById<TextView>(R.id.txtDate).setOnClickListener {
            showDatePicker()
        }
        val context = this@Inventory
        // Paper has to be initialised before book() is read.
        Paper.init(context)
        oilTypeList = Paper.book().read(Config.oilTypeList)
        if (!oilTypeList.isEmpty()) {
            for (model in oilTypeList) {
            }
            // The oil item list is only set up when stored oil types exist.
            val recyclerViewOil = findViewById<RecyclerView>(R.id.recyclerViewOil)
            recyclerViewOil.adapter = RecyclerAdapter(modelList = oilTypeList)
            findViewById<RecyclerView>(R.id.recyclerViewOil).layoutManager = LinearLayoutManager(context)

        }
        // p2 indexes fuelList. Android also calls this for the spinner's initial selection, so the
        // petrol panel is set up without any user action.
        spnrFuelType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

                if (fuelList[p2].id == Config.typeOil) {
                    findViewById<LinearLayout>(R.id.linPetrol).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linOil).visibility = View.VISIBLE
                } else {
                    Log.e(TAG, Gson().toJson(petrolTankList))
                    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                    // The petrol adapter is always set first and is replaced only when diesel is
                    // selected.
                    recyclerView.adapter = RecylerAdapterTank(list = petrolTankList)
                    if (fuelList[p2].id == Config.typeDiesel) {
                        recyclerView.adapter = RecylerAdapterTank(list = dieselTankList)
                    }

                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@Inventory)

                    findViewById<LinearLayout>(R.id.linPetrol).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linOil).visibility = View.GONE
                }

                // Clearing the total fires its afterTextChanged watcher. With amount 0 that
                // watcher resets edtPetrolPrice to the previous price, so values from the other
                // fuel type don't carry over.
                findViewById<EditText>(R.id.edtTotalAmount).text.clear()

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }

        // The bank name field is shown only for cheque payments.
        findViewById<RadioGroup>(R.id.rdbGrpPetrolPaidBy).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rdbCheque) {
                findViewById<TextInputLayout>(R.id.txtPetrolInputBankName).visibility = View.VISIBLE
            } else {
                findViewById<TextInputLayout>(R.id.txtPetrolInputBankName).visibility = View.GONE
            }
        }


        // Example: previous stock 1000, selling 300, current 650 and previous quantity 50 give
        // (1000 - 300 - 650) + 50 = 100. A blank current stock counts as 0.
        findViewById<EditText>(R.id.edtPetrolStock).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // evaluation = previous stock - selling - current stock + previous quantity
                val current_stock = if (s.toString().trim().length > 0) {
                    convertToDouble(s.toString())
                } else {
                    0.0
                }

                val eval = (convertToDouble(p_prev_stock) - convertToDouble(p_prev_selling) - current_stock) + (convertToDouble(p_prev_quantity))
                findViewById<EditText>(R.id.edtPetrolEvalution).setText(roundOff2Digit(eval))
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })


        // Unit price is the total-amount box divided by this quantity. For example, a total of
        // 10500 over 100 gives 105 before rounding. If either value is zero, calPurchasePrice
        // returns the stored previous price instead.
        findViewById<EditText>(R.id.edtPetrolPurchaseQty).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val p_qty = if (s.toString().trim().length > 0) {
                    convertToDouble(s.toString())
                } else {
                    0.0
                }
                val p_amount = if (findViewById<EditText>(R.id.edtTotalAmount).text.toString().trim().length > 0) {
                    convertToDouble(findViewById<EditText>(R.id.edtTotalAmount).text.toString())
                } else {
                    0.0
                }

                findViewById<EditText>(R.id.edtPetrolPrice).setText(calPurchasePrice(p_amount, p_qty, Config.typePetrol))

            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })
        // The price written here is only temporary. Writing the total on the last line fires the
        // total watcher, which recomputes the price from the tax-inclusive total. Example: amount
        // 10000, VAT 400, cess 100, quantity 100. The price first shows 100, then the total
        // becomes 10500 and the price becomes 105.
        findViewById<EditText>(R.id.edtPetrolPurchaseAmount).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                val p_amount = if (s.toString().trim().length > 0) {
                    convertToDouble(s.toString())
                } else {
                    0.0
                }
                val p_qty = if (findViewById<EditText>(R.id.edtPetrolPurchaseQty).text.toString().trim().length > 0) {
                    convertToDouble(findViewById<EditText>(R.id.edtPetrolPurchaseQty).text.toString())
                } else {
                    0.0
                }
                findViewById<EditText>(R.id.edtPetrolPrice).setText(calPurchasePrice(p_amount, p_qty, Config.typeDiesel))


                val fuel_amount = findViewById<EditText>(R.id.edtPetrolPurchaseAmount).text.toString()
                val vat = findViewById<EditText>(R.id.edtPetrolVATTax).text.toString()
                val cessTax = findViewById<EditText>(R.id.edtPetrolCESSTax).text.toString()
                findViewById<EditText>(R.id.edtTotalAmount).setText(roundOff2Digit(calFuelGrandTotal(fuel_amount, vat, cessTax)))

            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })

        // Only the total is recomputed here. The total box's own watcher then updates the unit
        // price from it.
        findViewById<EditText>(R.id.edtPetrolVATTax).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val fuel_amount = findViewById<EditText>(R.id.edtPetrolPurchaseAmount).text.toString()
                val vat = findViewById<EditText>(R.id.edtPetrolVATTax).text.toString()

                val cessTax = findViewById<EditText>(R.id.edtPetrolCESSTax).text.toString()

                findViewById<EditText>(R.id.edtTotalAmount).setText(roundOff2Digit(calFuelGrandTotal(fuel_amount, vat, cessTax)))
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })

        // Same as the VAT watcher: recomputes amount + VAT + cess into the total, which then
        // updates the price.
        findViewById<EditText>(R.id.edtPetrolCESSTax).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val fuel_amount = findViewById<EditText>(R.id.edtPetrolPurchaseAmount).text.toString()
                val vat = findViewById<EditText>(R.id.edtPetrolVATTax).text.toString()
                val cessTax = findViewById<EditText>(R.id.edtPetrolCESSTax).text.toString()
                findViewById<EditText>(R.id.edtTotalAmount).setText(roundOff2Digit(calFuelGrandTotal(fuel_amount, vat, cessTax)))
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })

        // Both panels write into this box, so this is the single place where the unit price
        // follows the total. The fallback type comes from the spinner, so a zero amount or
        // quantity restores the previous price that matches the selection.
        findViewById<EditText>(R.id.edtTotalAmount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                val p_amount = if (s.toString().trim().length > 0) {
                    convertToDouble(s.toString())
                } else {
                    0.0
                }
                val p_qty = if (findViewById<EditText>(R.id.edtPetrolPurchaseQty).text.toString().trim().length > 0) {
                    convertToDouble(findViewById<EditText>(R.id.edtPetrolPurchaseQty).text.toString())
                } else {
                    0.0
                }

                // The total computed below is only logged and isn't written anywhere.
                findViewById<EditText>(R.id.edtPetrolPrice).setText(calPurchasePrice(p_amount, p_qty, fuelList[findViewById<Spinner>(R.id.spnrFuelType).selectedItemPosition].id))


                val fuel_amount = findViewById<EditText>(R.id.edtPetrolPurchaseAmount).text.toString()
                val vat = findViewById<EditText>(R.id.edtPetrolVATTax).text.toString()
                val cessTax = findViewById<EditText>(R.id.edtPetrolCESSTax).text.toString()
                val total = roundOff2Digit(calFuelGrandTotal(fuel_amount, vat, cessTax))

                Log.e(TAG, "TOTAL AMOUNT PRICE$total")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // CGST and SGST are each the stored GST percentage of the amount. With a rate of 9 and an
        // amount of 1000, each is 90 and the total is 1180. Writing the total also fires the total
        // watcher, which updates the price box on the hidden fuel panel.
        findViewById<EditText>(R.id.edtOilAmount).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val cgst = calGST(convertToDouble(s!!.toString()))

                findViewById<EditText>(R.id.edtOilCGST).setText(roundOff2Digit(cgst))

                val sgst = calGST(convertToDouble(s.toString()))
                findViewById<EditText>(R.id.edtOilSGST).setText(roundOff2Digit(sgst))

                // The fields are read back after being set, so the total adds the rounded tax
                // texts rather than the raw doubles.
                val oilAmount = convertToDouble(findViewById<EditText>(R.id.edtOilAmount).text.toString())
                val oilCgst = convertToDouble(findViewById<EditText>(R.id.edtOilCGST).text.toString())
                val oilSgst = convertToDouble(findViewById<EditText>(R.id.edtOilSGST).text.toString())
                val oilRoundOff: String = roundOff2Digit(calTotalOil(oilAmount, oilCgst, oilSgst))
                findViewById<EditText>(R.id.edtTotalAmount).setText(oilRoundOff)
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })

        // Diesel and petrol both take the petrol path, and only the oil type uses oilValidations.
        findViewById<android.widget.Button>(R.id.btnUpdate).setOnClickListener {
            if (fuelList[findViewById<Spinner>(R.id.spnrFuelType).selectedItemPosition].id != Config.typeOil) {
                petrolValidations()
            } else {
                oilValidations()
            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure. Tank deep readings come
     * first, then an invoice check when quantity is positive, then quantity, amount, VAT and cess
     * must be non-empty. Only if all pass is addDetails called.
     */
    private fun petrolValidations() {
        // The copy holds the same ModelTankChart objects, so the deepReading values typed in the
        // rows are visible here. This list is what gets serialised to JSON as deep_reading.
        val tankVolumeList = ArrayList<ModelTankChart>()
        if (fuelList[findViewById<Spinner>(R.id.spnrFuelType).selectedItemPosition].id == Config.typePetrol) {
            tankVolumeList.addAll(petrolTankList)
        } else {
            tankVolumeList.addAll(dieselTankList)
        }

        var isReading = true
        for (model in tankVolumeList) {
            // Any tank whose reading, as parsed by Utils.convertToFloat, is zero or negative stops
            // validation with that tank's name in the message.
            if (Utils.convertToFloat(model.deepReading) <= 0) {
                showSnackbar(findViewById<LinearLayout>(R.id.root1), "Invalid Deep Reading of " + model.reading)
                isReading = false
                break
            }
        }

        if (isReading) {
            val edtPetrolPurchaseQty = findViewById<EditText>(R.id.edtPetrolPurchaseQty)
            // An invoice number is required only for a positive purchase quantity, so an entry
            // with zero quantity passes without one.
            if (edtPetrolPurchaseQty.text.toString().trim().length > 0) {
                if (convertToDouble(edtPetrolPurchaseQty.text.toString()) > 0) {
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPetrolInvoice).text)) {
                        Snackbar.make(findViewById<LinearLayout>(R.id.root1), "Invoice Number Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                        findViewById<EditText>(R.id.edtPetrolInvoice).requestFocus()
                        return
                    }
                }
            }

            if (Utils.validateEmpty(edtPetrolPurchaseQty)) {
                showSnackbar(findViewById<LinearLayout>(R.id.root1), Utils.getQuantityEmptyValidation())
            } else if (Utils.validateEmpty(findViewById<EditText>(R.id.edtPetrolPurchaseAmount))) {
                showSnackbar(findViewById<LinearLayout>(R.id.root1), Utils.getFuelAmountEmptyValidation())
            } else if (Utils.validateEmpty(findViewById<EditText>(R.id.edtPetrolVATTax))) {
                showSnackbar(findViewById<LinearLayout>(R.id.root1), Utils.getTaxAmountEmptyValidation())
            } else if (Utils.validateEmpty(findViewById<EditText>(R.id.edtPetrolCESSTax))) {
                showSnackbar(findViewById<LinearLayout>(R.id.root1), Utils.getCessTaxEmptyValidation())
            } else {
                // Net banking is chosen whenever cheque isn't checked, including when no radio
                // button is checked at all.
                val paymentTypeValidation: String = if (findViewById<RadioGroup>(R.id.rdbGrpPetrolPaidBy).checkedRadioButtonId == findViewById<RadioButton>(R.id.rdbCheque).id) {
                    Config.typeCheque
                } else {
                    Config.typeNetBanking
                }
                // Oil never reaches this method, so any id other than diesel here means petrol.
                val fuel_type: String = when {
                    fuelList[findViewById<Spinner>(R.id.spnrFuelType).selectedItemPosition].id == Config.typeDiesel -> {
                        Config.typeDiesel
                    }
                    else -> {
                        Config.typePetrol
                    }
                }

                // if quantity is 0.0
                val ll_purchase_price = try {
                    // With a zero quantity the previous price is sent as the new price. Otherwise
                    // the computed price box is sent. Any exception while parsing also falls back
                    // to the previous price.
                    if (convertToDouble(findViewById<EditText>(R.id.edtPetrolPurchaseQty).text.trim().toString()).toDouble() == 0.0) {
                        p_prev_price
                    } else {
                        findViewById<EditText>(R.id.edtPetrolPrice).text.toString()
                    }
                } catch (nullPointerException: Exception) {
                    nullPointerException.printStackTrace()
                    p_prev_price
                }

                Log.e(TAG, "Deep Reading Data: " + Gson().toJson(tankVolumeList))
                // p_price and prev_price both receive p_prev_price. The displayed date text goes
                // through Config.DMYToYMD before it is sent.
                addDetails(pi_number = findViewById<EditText>(R.id.edtPetrolInvoice).text.toString(), p_paymenttype = paymentTypeValidation,
                    p_chequenumber = findViewById<EditText>(R.id.edtPetrolChequeNo).text.toString(), inventorytype = fuel_type,
                    bank_name = findViewById<EditText>(R.id.edtPetrolBankName).text.toString(), current_stock = findViewById<EditText>(R.id.edtPetrolStock).text.toString(),
                    purchase_quantity = edtPetrolPurchaseQty.text.toString(), purchase_amount = findViewById<EditText>(R.id.edtPetrolPurchaseAmount).text.toString(),
                    purchase_vat = findViewById<EditText>(R.id.edtPetrolVATTax).text.toString(), p_price = p_prev_price, prev_stock = p_prev_stock, prev_price = p_prev_price,
                    evaluation = findViewById<EditText>(R.id.edtPetrolEvalution).text.toString(), date = Config.DMYToYMD(findViewById<TextView>(R.id.txtDate).text.toString()),
                    new_price = ll_purchase_price, cessTax = findViewById<EditText>(R.id.edtPetrolCESSTax).text.toString(),
                    total = findViewById<EditText>(R.id.edtTotalAmount).text.toString(), deep_reading = Gson().toJson(tankVolumeList))
            }
        }
    }


    /**
     * Every stored oil type must already have a typed quantity. The method then totals cost from
     * the matched results, asks for an invoice only when that cost is positive, and requires
     * amount, CGST and SGST. Finally it adds up the purchased volume in litres.
     */
    private fun oilValidations() {
        var completed = true
        for (model in oilTypeList) {
            if (model.value == null || model.value.length == 0) {
                Snackbar.make(findViewById<LinearLayout>(R.id.root1), "Enter Purchase Stock of " + model.name + " First !", Snackbar.LENGTH_SHORT).show()
                completed = false
                break
            }
        }
        if (completed) {
            Log.e(TAG, Gson().toJson(resultList))
            var qtyTotalLtrs = 0.0
            var totalOilCost = 0.0
            // Each result is matched to its oil type by id and contributes qty × packet_price. For
            // example, 3 packets at 120 add 360 to the total cost.
            for (i in resultList) {
                for (j in oilTypeList) {
                    if (i.oil_id.equals(j.id)) {
                        Log.e(TAG, "result : " + Gson().toJson(i))
                        Log.e(TAG, "oiltype : " + Gson().toJson(j))
                        val qty = when {
                            i.qty == null -> {
                                if (i.qty!!.trim().length > 0) {
                                    i.qty
                                } else {
                                    "0.0"
                                }
                            }
                            else -> {
                                i.qty
                            }
                        }
                        val packet_price = when {
                            j.packet_price == null -> {
                                if (j.packet_price!!.trim().length > 0) {
                                    j.packet_price
                                } else {
                                    "0.0"
                                }
                            }
                            else -> {
                                j.packet_price
                            }
                        }
                        totalOilCost += convertToDouble(qty) * convertToDouble(packet_price)
                    }
                }
            }
            Log.e(TAG, "Oil Total Amount : $totalOilCost")
            // An invoice number is needed only when the priced oil adds up to a positive cost.
            if (totalOilCost > 0) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtOilInvoiceNo).text)) {
                    Snackbar.make(findViewById<LinearLayout>(R.id.root1), "Invoice No. Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                    findViewById<EditText>(R.id.edtOilInvoiceNo).requestFocus()
                    return
                }
            }

            if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtOilAmount).text)) {
                Snackbar.make(findViewById<LinearLayout>(R.id.root1), "Oil Amount Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.edtOilAmount).requestFocus()
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtOilCGST).text)) {
                Snackbar.make(findViewById<LinearLayout>(R.id.root1), "CGST Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.edtOilCGST).requestFocus()
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtOilSGST).text)) {
                Snackbar.make(findViewById<LinearLayout>(R.id.root1), "SGST Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                findViewById<EditText>(R.id.edtOilSGST).requestFocus()
            } else {
                Log.e(TAG, "expenseList : " + Gson().toJson(oilTypeList))
                for (j in resultList) {
                    for (i in oilTypeList) {
                        if (i.id.equals(j.oil_id)) {
                            // ML packets are divided by 1000 to get litres, so 4 packets of 500 ML
                            // count as 2.0 litres. Other packet types are multiplied directly. The
                            // break makes each result count against only its first matching type.
                            val ltrs = if (i.packet_type.equals(Config.typeML)) {
                                convertToDouble(j.qty) * convertToDouble(i.packet_value) / 1000
                            } else {
                                convertToDouble(j.qty) * convertToDouble(i.packet_value)
                            }
                            qtyTotalLtrs += ltrs
                            Log.e(TAG, " i  : $qtyTotalLtrs")
                            break
                        }
                    }
                }
                Log.e(TAG, "roundOff2Digit(qtyTotalLtrs) : " + roundOff2Digit(qtyTotalLtrs))
                Log.e(TAG, "Oil Data : " + Gson().toJson(resultList))
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and posts to the petrol or diesel endpoint chosen by
     * inventorytype, with the token from preferences. Both callbacks dismiss the dialog first, so
     * it can't stay on screen after the request ends.
     */
    private fun addDetails(pi_number: String, p_paymenttype: String, p_chequenumber: String, inventorytype: String,
        bank_name: String, current_stock: String, purchase_quantity: String, purchase_amount: String,
        purchase_vat: String, p_price: String, prev_stock: String, prev_price: String, evaluation: String, date: String,
        new_price: String, cessTax: String, total: String, deep_reading: String) {

        val progressBarDialog = ProgressDialog(this@Inventory)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = if (inventorytype.equals(Config.typePetrol)) {
            apiClient.addPetrolInventory(getPreferences().getString(Config.TOKEN, ""), date, pi_number, p_paymenttype, p_chequenumber, Config.typePetrol, bank_name, current_stock, purchase_quantity, purchase_amount, purchase_vat, p_price, prev_stock, prev_price, evaluation, new_price, cessTax, total, deep_reading)
        } else {
            apiClient.addDieselInventory(getPreferences().getString(Config.TOKEN, ""), date, pi_number, p_paymenttype, p_chequenumber, Config.typeDiesel, bank_name, current_stock, purchase_quantity, purchase_amount, purchase_vat, p_price, prev_stock, prev_price, evaluation, new_price, cessTax, total, deep_reading)
        }
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the views can be touched directly.
        call!!.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    Snackbar.make(findViewById<LinearLayout>(R.id.root1), Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" opens the login dialog and status "1" shows a toast and closes the
                // screen. The snackbar with error_msg after these branches appears for every
                // successful HTTP response.
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(findViewById<LinearLayout>(R.id.root1), Inventory::class.java.canonicalName)
                } else if (response.body()!!.status.equals("1")) {
                    Toast.makeText(this@Inventory, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    finish()
                }
                Snackbar.make(findViewById<LinearLayout>(R.id.root1), response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()

            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                Snackbar.make(findViewById<LinearLayout>(R.id.root1), Config.serverError, Snackbar.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Returning false keeps the options menu from being displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }


    /**
     * The dialog can't be dismissed by tapping outside it, and its maximum date is now, so future
     * days can't be picked. Choosing a day shows that day and loads the stock of the day before.
     * Calendar.add rolls the first of a month back to the last day of the previous month.
     */
    private fun showDatePicker() {
        // This Calendar is shared by both dialog listeners and starts at the current time. That is
        // why Cancel on an empty field fills in today.
        val cal = Calendar.getInstance()
        val dateDialog = DatePickerDialog(this@Inventory,R.style.myDialog,object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                findViewById<TextView>(R.id.txtDate).text = Config.CalToDMY(cal)
                // The date is moved back only after it has been displayed, so the text shows the
                // chosen day while the request uses the previous one.
                cal.add(Calendar.DATE, -1)
                getPreviousStock(Config.CalToYMD(cal))
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
        dateDialog.setCancelable(false)
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, p1: Int) {
                // Cancel keeps an already chosen date and fills only an empty text with the
                // current date. No stock request is made in that case.
                if (TextUtils.isEmpty(findViewById<TextView>(R.id.txtDate).text))
                    findViewById<TextView>(R.id.txtDate).text = Config.CalToDMY(cal)
            }
        })

        val maxCal = Calendar.getInstance()
        val calMax = maxCal.timeInMillis
        dateDialog.datePicker.maxDate = calMax
        dateDialog.show()
    }

    /**
     * Fetches the previous day's figures with the stored token. A failed request, a non-success
     * HTTP code, status "0" or an empty data list all show the indefinite retry snackbar for the
     * same date. Status "3" opens the login dialog instead.
     */
    private fun getPreviousStock(prevDate: String) {
        val progressBarDialog = ProgressDialog(this@Inventory)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.inventory_detail_for_add(getPreferences().getString(Config.TOKEN, ""), prevDate)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError, prevDate)
                    return
                }
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(findViewById<RelativeLayout>(R.id.root), Inventory::class.java.canonicalName)
                } else if (response.body()!!.status.equals("0")) {
                    snackBarInfinity(response.body()!!.error_msg, prevDate)

                } else {
                    // The Update button is shown before the data is checked, so it also appears
                    // when data comes back empty.
                    findViewById<Button>(R.id.btnUpdate).visibility = View.VISIBLE
                    val data = response.body()!!.data as List<Map<String, Any>?>
                    if (data.isNotEmpty()) {
                        // A retry snackbar left from an earlier failure is removed once data
                        // arrives.
                        if (snackbar != null) {
                            if (snackbar!!.isShown) {
                                snackbar!!.dismiss()
                            }
                        }

                        //                        petrol Reading
                        (data[0]!!["petrol"] as List<Map<String, *>?>?)!!.forEach {
                            // Each group is read with forEach, so if a group holds several
                            // entries, the last one's values are kept.
                            p_prev_stock = it!!["p_stock"].toString()
                            p_prev_price = it["p_price"].toString()
                            p_prev_quantity = it["p_quantity"].toString()
                            // The price box is preset to the previous petrol price.
                            findViewById<EditText>(R.id.edtPetrolPrice).setText(p_prev_price)
                            Log.e(TAG, "p_prev_stock : $p_prev_stock p_prev_selling : $p_prev_selling p_quantity : $p_prev_quantity")
                        }
                        (data[0]!!["diesel"] as List<Map<String, *>?>?)!!.forEach {
                            d_prev_stock = it!!["d_stock"].toString()
                            d_prev_price = it["d_price"].toString()
                            d_prev_quantity = it["d_quantity"].toString()
                            Log.e(TAG, "d_prev_stock : $d_prev_stock d_prev_selling : $d_prev_selling d_quantity : $d_prev_quantity")
                        }
                        (data[0]!!["oil"] as List<Map<String, *>?>?)!!.forEach {
                            o_prev_stock = it!!["o_stock"].toString()
                            Log.e(TAG, "o_prev_stock : $o_prev_stock")
                        }
                        (data[0]!!["selling"] as List<Map<String, *>?>?)!!.forEach {
                            // The selling group feeds the *_prev_selling fields used in the
                            // evaluation.
                            p_prev_selling = it!!["p_tank_reading"].toString()
                            d_prev_selling = it["d_tank_reading"].toString()
                            o_prev_selling = it["oil_reading"].toString()
                        }

                        (data[0]!!["tanks"] as List<Map<String, *>?>?)!!.let {
                            // Both lists are cleared before refilling, so picking a new date
                            // doesn't duplicate tanks. Any fuel_type other than petrol goes into
                            // the diesel list. volume and tank_id start empty, and deepReading is
                            // left for the row watcher to fill.
                            petrolTankList.clear()
                            dieselTankList.clear()
                            for (tank in it) {
                                if (tank!!["fuel_type"].toString() == Config.typePetrol) {
                                    petrolTankList.add(ModelTankChart(volume = "", id = tank["id"].toString(), reading = tank["tank_name"].toString(), tank_id = "", fuelType = Config.typePetrol))
                                } else {
                                    dieselTankList.add(ModelTankChart(volume = "", id = tank["id"].toString(), reading = tank["tank_name"].toString(), tank_id = "", fuelType = Config.typeDiesel))
                                }
                            }
                        }

                    } else {
                        snackBarInfinity(response.body()!!.error_msg, prevDate)
                    }
                }
            }


            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                snackBarInfinity(Config.serverError, prevDate)
            }

        })
    }

    /**
     * Blank inputs are replaced with "0.0" before parsing. For example, amount "10000", VAT "" and
     * cess "100" give 10100.0.
     */
    private fun calFuelGrandTotal(fuel_amount: String, vat: String, cessTax: String): Double {
        val p_amount = if (fuel_amount.trim().length > 0) {
            fuel_amount
        } else {
            "0.0"
        }
        val p_vat = if (vat.trim().length > 0) {
            vat
        } else {
            "0.0"
        }
        val p_cess_tax = if (cessTax.trim().length > 0) {
            cessTax
        } else {
            "0.0"
        }
        return convertToDouble(p_amount) + convertToDouble(p_vat) + convertToDouble(p_cess_tax)
    }


    /**
     * The rate is a percentage float stored under Config.gst. It defaults to 0, so the tax is 0
     * until a rate is saved. A rate of 18 on 500 gives 90.
     */
    private fun calGST(value: Double): Double {
        return getPreferences().getFloat(Config.gst, 0.0f) * value / 100
    }

    /**
     * Both values must be non-zero for a computed price, which is rounded by roundOff2Digit.
     * Otherwise the previous price string is returned exactly as received. The type is lowercased
     * before being compared with Config.typePetrol.
     */
    private fun calPurchasePrice(fuel_amount: Double, quantity: Double, fuel_type: String): String {
        return if (fuel_amount != 0.0 && quantity != 0.0) {
            roundOff2Digit(fuel_amount / quantity)
        } else {
            when (fuel_type.toLowerCase().equals(Config.typePetrol)) {
                true -> {
                    p_prev_price
                }
                else -> d_prev_price
            }

        }
    }


    private fun calTotalOil(oilAmount: Double, oilCgst: Double, oilSgst: Double): Double {
        return oilAmount + oilCgst + oilSgst
    }

    /**
     * Builds each spinner row with an icon and a name. A new view is inflated on every call, and
     * BaseAdapter uses the same view for the dropdown. Every item id is 0.
     */
    inner class FuelBaseAdapter(var list: List<Oil_Expense_Model>) : BaseAdapter() {

        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {
            val myView = LayoutInflater.from(this@Inventory).inflate(R.layout.row_spinner_icon, p2, false)
            myView.findViewById<ImageView>(R.id.imgIcon).setImageDrawable(resources.getDrawable(list[p0].imageId))
            myView.findViewById<TextView>(R.id.txtTitle).text = list[p0].name
            return myView
        }

        override fun getItem(p0: Int): Any {
            return list[p0]
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return list.size
        }

    }


    /**
     * One row per stored oil type. Each holder attaches its own watcher once, when it is created.
     */
    inner class RecyclerAdapter(val modelList: List<Oil_Expense_Model>) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


            var txtInputItemName: TextInputLayout? = itemView.findViewById(R.id.txtInputItemName)
            var edtItemName: EditText? = itemView.findViewById(R.id.edtItemName)

            init {
                if (edtItemName != null) {
                    edtItemName!!.addTextChangedListener(ItemNameTextWatcher(this))
                    edtItemName!!.setOnEditorActionListener(ItemNameEditorActionListener())
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(this@Inventory).inflate(R.layout.row_meter_reading, parent, false)

            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = modelList[position]



            holder.txtInputItemName!!.hint = "Enter " + model.name
            // Setting the stored value here fires ItemNameTextWatcher, which writes a non-empty
            // value back into the lists.
            holder.edtItemName!!.setText(model.value)

        }

    }

    /**
     * One row per tank of the selected fuel. The watcher sits on edtReading, and the text typed
     * there becomes the tank's deepReading.
     */
    inner class RecylerAdapterTank(var list: List<ModelTankChart>) : RecyclerView.Adapter<RecylerAdapterTank.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtInputReading: TextInputLayout = itemView.findViewById(R.id.txtInputReading)
            var edtReading: EditText = itemView.findViewById(R.id.edtReading)
            var txtInputDeepReading: TextInputLayout = itemView.findViewById(R.id.txtInputDeepReading)
            var edtDeepReading: EditText = itemView.findViewById(R.id.edtDeepReading)


            init {
                edtReading.addTextChangedListener(RecylerAdapterTankItemTextWatcher(this))
                edtReading.setOnEditorActionListener(RecylerAdapterTankEditorActionListener(this))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(this@Inventory).inflate(R.layout.row_deep_reading, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.txtInputReading.hint = model.reading
            holder.txtInputDeepReading.hint = "Deep Reading : ${model.reading}"
            // volume is empty for tanks loaded from the server, and the watcher ignores blank
            // text, so binding doesn't change deepReading.
            holder.edtReading.setText(model.volume)
        }
    }

    /**
     * Keeps oilTypeList and resultList in step with the oil rows, using the holder's
     * adapterPosition as the index into both lists.
     */
    private inner class ItemNameTextWatcher(private val holder: RecyclerAdapter.ViewHolder?) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            Log.d("TextWatcher", "beforeTextChanged")
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            Log.d("TextWatcher", "onTextChanged")
            if (s.isEmpty()) {
                return
            }
        }

        override fun afterTextChanged(s: Editable) {
            Log.d("TextWatcher", "afterTextChanged")
            // Empty text returns early, so clearing a row keeps its previous quantity in both
            // lists.
            if (s.isEmpty()) {
                return
            }
            if (holder!!.edtItemName != null) {


                val modelOilResult: OilResultModel
                var txt: MutableList<Oil_Expense_Model>?
                if (oilTypeList == null) {

                    txt = ArrayList()
                } else {

                    txt = oilTypeList
                }


                if (resultList == null) {
                    resultList = ArrayList()
                }
                val sValue = s.toString()
                Log.e(TAG, "" + txt[holder.adapterPosition].id)

                // If an entry exists at this index its qty is replaced. Otherwise a new result
                // carrying this row's oil id is appended.
                if (holder.adapterPosition < resultList.size) {
                    val selectedObj = resultList[holder.adapterPosition]

                    if (sValue.isEmpty()) {
                        resultList.removeAt(holder.adapterPosition)
                    } else {
                        selectedObj.qty = s.toString()
                        resultList[holder.adapterPosition] = selectedObj
                    }
                } else if (sValue.isEmpty()) {
                    if (holder.adapterPosition < resultList.size) {
                        resultList.removeAt(holder.adapterPosition)
                    }
                } else {
                    modelOilResult = OilResultModel()
                    if (txt[holder.adapterPosition].id == null) {
                        modelOilResult.oil_id = ""
                    } else {
                        modelOilResult.oil_id = txt[holder.adapterPosition].id
                    }
                    modelOilResult.qty = sValue

                    if (holder.adapterPosition < resultList.size) {
                        resultList.removeAt(holder.adapterPosition)
                    }
                    resultList.add(modelOilResult)
                }
                // The typed text is also stored as the row model's value, which is what
                // oilValidations checks for completeness.
                txt[holder.adapterPosition].value = sValue
                oilTypeList[holder.adapterPosition] = txt[holder.adapterPosition]


            }
        }
    }

    /**
     * On Done, hides the keyboard and clears focus. Returning false lets the default editor-action
     * handling still run.
     */
    private inner class ItemNameEditorActionListener : TextView.OnEditorActionListener {


        override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            when (actionId) {

                EditorInfo.IME_ACTION_DONE -> {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(textView.windowToken, 0)
                    textView.clearFocus()

                }
                else -> {
                }
            }

            return false
        }

    }

    /**
     * Copies the typed text into the deepReading of the tank at the same position. The list is
     * chosen from the current spinner selection on every change.
     */
    private inner class RecylerAdapterTankItemTextWatcher(private val holder: RecylerAdapterTank.ViewHolder) : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            // Blank text is ignored, so erasing a reading keeps the last value that was entered.
            if (p0.toString().trim().isEmpty()) {
                return
            }
            val backTank = holder.edtReading
            if (holder.edtReading != null) {
                var modelTank: ModelTankChart
                var tankVolumeList: MutableList<ModelTankChart> = ArrayList()

                if (fuelList[findViewById<Spinner>(R.id.spnrFuelType).selectedItemPosition].id == Config.typePetrol) {
                    tankVolumeList = petrolTankList
                } else {
                    tankVolumeList = dieselTankList
                }

                val s = backTank.text.toString()
                if (holder.adapterPosition < tankVolumeList.size) {
                    modelTank = tankVolumeList[holder.adapterPosition]
                    modelTank.deepReading = s
                    Log.e("Main Activity", "" + tankVolumeList[holder.adapterPosition])
                }
            }
        }

    }


    /**
     * Same Done handling as the oil rows, but uses the HIDE_NOT_ALWAYS flag when hiding the
     * keyboard.
     */
    private inner class RecylerAdapterTankEditorActionListener(private val holder: RecylerAdapterTank.ViewHolder) : TextView.OnEditorActionListener {


        override fun onEditorAction(textView: TextView, actionId: Int, p2: KeyEvent?): Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(textView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    textView.clearFocus()
                }
            }
            return false
        }
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    /**
     * Shows a snackbar that stays until acted on and is kept in the snackbar field. Its Try Again
     * action repeats the stock request for the same date and hides Update until a later load shows
     * it again.
     */
    fun snackBarInfinity(msg: String, prevDate: String) {
        snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.root), msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", object : View.OnClickListener {

            override fun onClick(view: View) {
                getPreviousStock(prevDate = prevDate)
                findViewById<Button>(R.id.btnUpdate).visibility = View.GONE
            }
        })
        snackbar!!.show()
    }
}
