/*
 * Collects one day's petrol and diesel purchase entry and posts both in a single request to the
 * inventory API. When the screen opens, a date picker appears at once, and picking a date fetches
 * stock for the day before through getPreviousStock, whose callback receives this activity. For
 * each fuel, text watchers chain the fields: a change to amount, VAT, CESS or other tax rewrites
 * the nett total, and a change to the nett total or the quantity rewrites the price as nett total
 * divided by quantity. Tank rows in two RecylerAdapterTank lists feed calculateTotalQty, which
 * writes the summed volume into the quantity field and so sets off the same price update. Submit
 * validates petrol, then diesel, reads seal numbers from the chip groups and hands everything to
 * addDetails.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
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
import com.ixrilor.models.SealNoModel

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_fuel_inventory.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the previous-day figures and seal lists as plain mutable fields. The date fetch, the add
 * buttons and the submit handler all share them, and they live only as long as this activity.
 */
class AddFuelInventory : DrawerActivity() {

    /**
     * Tag for the Log.e traces of the sums, the seal JSON and the submitted tank payload.
     */
    val TAG = "AddFuelInventory"
    /**
     * Previous-day petrol figures, empty until assigned. Of the four, only price and stock are
     * read here. p_prev_price is the fallback price when nett total or quantity is zero, and it is
     * sent as both the price and the previous-price argument.
     */
    var p_prev_stock = ""
    var p_prev_price = ""
    var p_prev_selling = ""
    var p_prev_quantity = ""

    /**
     * Diesel counterparts of the petrol fields above. d_prev_price and d_prev_stock are used in
     * the same places as their petrol twins.
     */
    var d_prev_stock = ""
    var d_prev_price = ""
    var d_prev_selling = ""
    var d_prev_quantity = ""

    /**
     * Both lists are emptied in findViews, and only the diesel list is handed to its add listener.
     * The submit handler builds its seal payload from the chip groups, not from these lists.
     */
    var listPetrolSeal: MutableList<String> = mutableListOf()
    var listDieselSeal: MutableList<String> = mutableListOf()
    /**
     * Set by snackBarInfinity, and each call replaces the reference. An indefinite snackbar stays
     * on screen until it is dismissed or its action is tapped.
     */
    var snackbar: Snackbar? = null

    /**
     * setContentView must come before findViews, because the synthetic view properties used there
     * look views up in the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fuel_inventory)
        setSupportActionBar(toolBar)
        toolBar.title = "Fuel Inventory"
        findViews()
    }

    /**
     * Returning false keeps the options menu from being shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * Wires every listener once and is called only from onCreate. Calling it again would stack a
     * second set of text watchers on the same fields, since addTextChangedListener adds rather
     * than replaces.
     */
    private fun findViews() {

        // The picker opens before any listener is attached. The user can still type later, because
        // the watchers are in place by the time the dialog gets input.
        showDatePicker()

        listPetrolSeal.clear()
        listDieselSeal.clear()
        // Each confirmed choice from a reopened picker starts a fresh previous-stock request for
        // the new date.
        txtDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDatePicker()
            }
        })

        // The petrol add listener gets the activity and the petrol chip group; the diesel one
        // below also gets listDieselSeal.
        btnAddPetrol.setOnClickListener(PetrolAddClickListener(this, chipGrpPetrol))

        btnAddDiesel.setOnClickListener(DieselAddClickListener(this, chipGrpDiesel, listDieselSeal))

        //for petrol
        rdbGrpPetrolPaidBy.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { radioGroup, i ->
            when (i) {
                // The bank-name field shows only for net banking. Any other checked id, cheque
                // included, hides it.
                R.id.rdbPetrolNetbanking -> {
                    txtPetrolInputBankName.visibility = View.VISIBLE
                }
                else -> {
                    txtPetrolInputBankName.visibility = View.GONE
                }
            }
        })
        // Each of the four petrol input watchers rebuilds the whole sum from all four fields. It
        // takes the changed field's new text from p0 and reads the other three from their
        // EditTexts.
        edtPetrolPurchaseAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(p0.toString()),
                    Utils.convertToFloat(edtPetrolVATTax.text.toString()),
                    Utils.convertToFloat(edtPetrolCESSTax.text.toString()),
                    Utils.convertToFloat(edtPetrolOtherTax.text.toString())
                )
                // Writing the nett total fires that field's own watcher, which recomputes the
                // price, so one keystroke here updates both the nett total and the price.
                edtPetrolNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Same sum as the amount watcher, with the VAT text taken from p0.
        edtPetrolVATTax.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(edtPetrolPurchaseAmount.text.toString()),
                    Utils.convertToFloat(p0.toString()),
                    Utils.convertToFloat(edtPetrolCESSTax.text.toString()),
                    Utils.convertToFloat(edtPetrolOtherTax.text.toString())
                )
                edtPetrolNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Same sum, with the CESS text taken from p0.
        edtPetrolCESSTax.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(edtPetrolPurchaseAmount.text.toString()),
                    Utils.convertToFloat(edtPetrolVATTax.text.toString()),
                    Utils.convertToFloat(p0.toString()),
                    Utils.convertToFloat(edtPetrolOtherTax.text.toString())
                )
                edtPetrolNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Same sum, with the other-tax text taken from p0.
        edtPetrolOtherTax.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(edtPetrolPurchaseAmount.text.toString()),
                    Utils.convertToFloat(edtPetrolVATTax.text.toString()),
                    Utils.convertToFloat(edtPetrolCESSTax.text.toString()),
                    Utils.convertToFloat(p0.toString())
                )
                edtPetrolNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Runs in afterTextChanged, so calculatePrice reads the nett total text that setText has
        // just written.
        edtPetrolNettTotal.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The quantity comes from the quantity field, while calculatePrice reads the nett
                // total field itself. A zero on either side falls back to p_prev_price.
                edtPetrolPrice.setText(
                    calculatePrice(
                        Utils.convertToFloat(edtPetrolPurchaseQty.text.toString()),
                        Config.typePetrol
                    )
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // A quantity change recomputes the price the same way, whether the user typed it or
        // calculateTotalQty wrote it.
        edtPetrolPurchaseQty.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                edtPetrolPrice.setText(
                    calculatePrice(
                        Utils.convertToFloat(edtPetrolPurchaseQty.text.toString()),
                        Config.typePetrol
                    )
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        //for diesel
        rdbGrpDieselPaidBy.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { radioGroup, i ->
            when (i) {
                // The diesel bank-name field is shown only for diesel net banking.
                R.id.rdbDieselNetbanking -> {
                    txtDieselInputBankName.visibility = View.VISIBLE
                }
                else -> {
                    txtDieselInputBankName.visibility = View.GONE
                }
            }
        })

        // The diesel input watchers mirror the petrol ones, summing the four diesel fields.
        edtDieselPurchaseAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(p0.toString()),
                    Utils.convertToFloat(edtDieselVATTax.text.toString()),
                    Utils.convertToFloat(edtDieselCESSTax.text.toString()),
                    Utils.convertToFloat(edtDieselOtherTax.text.toString())
                )
                // This setText fires the diesel nett-total watcher, which then recomputes the
                // diesel price.
                edtDieselNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Same diesel sum, with the VAT text taken from p0.
        edtDieselVATTax.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(edtDieselPurchaseAmount.text.toString()),
                    Utils.convertToFloat(p0.toString()),
                    Utils.convertToFloat(edtDieselCESSTax.text.toString()),
                    Utils.convertToFloat(edtDieselOtherTax.text.toString())
                )
                edtDieselNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Same diesel sum, with the CESS text taken from p0.
        edtDieselCESSTax.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(edtDieselPurchaseAmount.text.toString()),
                    Utils.convertToFloat(edtDieselVATTax.text.toString()),
                    Utils.convertToFloat(p0.toString()),
                    Utils.convertToFloat(edtDieselOtherTax.text.toString())
                )
                edtDieselNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Same diesel sum, with the other-tax text taken from p0.
        edtDieselOtherTax.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val nettotal = calculateNettTotal(
                    Utils.convertToFloat(edtDieselPurchaseAmount.text.toString()),
                    Utils.convertToFloat(edtDieselVATTax.text.toString()),
                    Utils.convertToFloat(edtDieselCESSTax.text.toString()),
                    Utils.convertToFloat(p0.toString())
                )
                edtDieselNettTotal.setText(roundOffTwoDigit(nettotal))
            }
        })

        // Passing Config.typeDiesel makes calculatePrice read the diesel fields and fall back to
        // d_prev_price.
        edtDieselNettTotal.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                edtDieselPrice.setText(
                    calculatePrice(
                        Utils.convertToFloat(edtDieselPurchaseQty.text.toString()),
                        Config.typeDiesel
                    )
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // A change to the diesel quantity, typed or summed from tank rows, recomputes the diesel
        // price.
        edtDieselPurchaseQty.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                edtDieselPrice.setText(
                    calculatePrice(
                        Utils.convertToFloat(edtDieselPurchaseQty.text.toString()),
                        Config.typeDiesel
                    )
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })


        // Validation stops at the first failing check and shows only that error. Nothing is sent
        // unless every petrol check, then every diesel check, passes.
        btnSubmit.setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {

                val listPetrol: MutableList<SealNoModel> = mutableListOf()
                val listDiesel: MutableList<SealNoModel> = mutableListOf()

                // The order of chips in the group becomes the order of the SealNoModel entries in
                // the JSON array.
                for (i in 0 until chipGrpPetrol.childCount) {
                    val chip: Chip = chipGrpPetrol.findViewById(chipGrpPetrol.getChildAt(i).id)
                    val chipText: String = chip.text.toString()
                    listPetrol.add(SealNoModel(chipText))
                }

                for (i in 0 until chipGrpDiesel.childCount) {
                    val chip: Chip = chipGrpDiesel.findViewById(chipGrpDiesel.getChildAt(i).id)
                    val chipText: String = chip.text.toString()
                    listDiesel.add(SealNoModel(chipText))
                }

                // These strings are used only for logging here; the same lists are serialized
                // again when the addDetails arguments are built.
                val JsonPetrolList = Gson().toJson(listPetrol).toString()
                val JsonlistDiesel = Gson().toJson(listDiesel).toString()

                Log.e(TAG, "JsonPetrolList  " + JsonPetrolList)
                Log.e(TAG, "JsonlistDiesel  " + JsonlistDiesel)


                // When the trimmed quantity is non-empty and converts to above zero, the vehicle
                // number and invoice are checked first, and the handler returns at once on a miss.
                if (edtPetrolPurchaseQty.text.toString().trim().length > 0) {
                    if (Utils.convertToFloat(edtPetrolPurchaseQty.text.toString()) > 0) {
                        if (Utils.validateEmpty(txtInputPetrolVehicleNo)) {
                            txtInputPetrolVehicleNo.error = Utils.getPetrolvehivleEmptyValidation()
                            return
                        }
                    }
                }
                if (edtPetrolPurchaseQty.text.toString().trim().length > 0) {
                    if (Utils.convertToFloat(edtPetrolPurchaseQty.text.toString()) > 0) {
                        if (Utils.validateEmpty(txtInputPetrolInvoice)) {
                            txtInputPetrolInvoice.error = Utils.getInvoiceNoValidation()
                            return
                        }
                    }
                }

                // The chain then requires each listed petrol field in this order, whatever the
                // quantity, plus at least one seal chip. Other tax is not among them.
                if (Utils.validateEmpty(txtInputPetrolVehicleNo)) {
                    txtInputPetrolVehicleNo.error = Utils.getPetrolvehivleEmptyValidation()
                } else if (Utils.validateEmpty(txtInputPetrolInvoice)) {
                    txtInputPetrolInvoice.error = Utils.getInvoiceNoValidation()
                } else if (Utils.validateEmpty(txtInputPetrolIvoiceDens)) {
                    txtInputPetrolIvoiceDens.error = Utils.getPetrolinvoiceEmptyValidation()
                } else if (Utils.validateEmpty(txtInputPetrolObserverDens)) {
                    txtInputPetrolObserverDens.error = Utils.getPetrolObserverEmptyValidation()
                } else if (Utils.validateEmpty(txtInputPetrolPurchaseQty)) {
                    txtInputPetrolPurchaseQty.error = Utils.getQuantityEmptyValidation()
                } else if (Utils.validateEmpty(txtInputPetrolFuelAmount)) {
                    txtInputPetrolFuelAmount.error = Utils.getFuelAmountEmptyValidation()
                } else if (Utils.validateEmpty(txtInputPetrolVatTax)) {
                    txtInputPetrolVatTax.error = Utils.getTaxAmountEmptyValidation()
                } else if (Utils.validateEmpty(txtInputPetrolCESS)) {
                    txtInputPetrolCESS.error = Utils.getCessTaxEmptyValidation()
                } else if (chipGrpPetrol.childCount == 0) {
                    showSnackbar(linParent, Utils.getPetrolSealEmptyValidation())
                } else {
                    // The diesel checks run only after every petrol check has passed, using the
                    // same early-return pattern and the same chain.
                    if (edtDieselPurchaseQty.text.toString().trim().length > 0) {
                        if (Utils.convertToFloat(edtDieselPurchaseQty.text.toString()) > 0) {
                            if (Utils.validateEmpty(txtInputDieselVehicleNo)) {
                                txtInputDieselVehicleNo.error = Utils.getDieselvehivleEmptyValidation()
                                return
                            }
                        }
                    }
                    if (edtDieselPurchaseQty.text.toString().trim().length > 0) {
                        if (Utils.convertToFloat(edtDieselPurchaseQty.text.toString()) > 0) {
                            if (Utils.validateEmpty(txtInputDieselInvoice)) {
                                txtInputDieselInvoice.error = Utils.getInvoiceNoValidation()
                                return
                            }
                        }
                    }

                    if (Utils.validateEmpty(txtInputDieselVehicleNo)) {
                        txtInputDieselVehicleNo.error = Utils.getDieselvehivleEmptyValidation()
                    } else if (Utils.validateEmpty(txtInputDieselInvoice)) {
                        txtInputDieselInvoice.error = Utils.getInvoiceNoValidation()
                    } else if (Utils.validateEmpty(txtInputDieselIvoiceDens)) {
                        txtInputDieselIvoiceDens.error = Utils.getDieselinvoiceEmptyValidation()
                    } else if (Utils.validateEmpty(txtInputDieselObserverDens)) {
                        txtInputDieselObserverDens.error = Utils.getDieselObserverEmptyValidation()
                    } else if (Utils.validateEmpty(txtInputDieselPurchaseQty)) {
                        txtInputDieselPurchaseQty.error = Utils.getQuantityEmptyValidation()
                    } else if (Utils.validateEmpty(txtInputDieselPurchaseAmount)) {
                        txtInputDieselPurchaseAmount.error = Utils.getFuelAmountEmptyValidation()
                    } else if (Utils.validateEmpty(txtInputDieselVatTax)) {
                        txtInputDieselVatTax.error = Utils.getTaxAmountEmptyValidation()
                    } else if (Utils.validateEmpty(txtInputDieselCESS)) {
                        txtInputDieselCESS.error = Utils.getCessTaxEmptyValidation()
                    } else if (chipGrpDiesel.childCount == 0) {
                        showSnackbar(linParent, Utils.getDieselSealEmptyValidation())
                    } else {

                        // Any checked id other than the cheque button maps to net banking,
                        // including no selection, where checkedRadioButtonId is -1.
                        val petrolPaidBy =
                            if (rdbGrpPetrolPaidBy.checkedRadioButtonId == rdbPetrolCheque.id)
                                Config.typeCheque
                            else Config.typeNetBanking

                        // A non-zero quantity sends the computed price field. A zero, or text that
                        // convertToFloat turns into 0, sends the previous-day price instead.
                        val p_Price: String =
                            if (Utils.convertToFloat((edtPetrolPurchaseQty.text.trim()).toString()) != 0f) edtPetrolPrice.text.toString()
                            else p_prev_price

                        val dieselPaidBy =
                            if (rdbGrpDieselPaidBy.checkedRadioButtonId == rdbDieselCheque.id)
                                Config.typeCheque
                            else Config.typeNetBanking

                        // Diesel price uses the same rule, with d_prev_price as the fallback.
                        val d_Price: String =
                            if (Utils.convertToFloat((edtDieselPurchaseQty.text.trim()).toString()) != 0f) edtDieselPrice.text.toString()
                            else d_prev_price

                        // Both casts expect the recyclers to already hold a RecylerAdapterTank, or
                        // they throw. The combined payload lists the petrol rows first, then the
                        // diesel rows.
                        val listTankPetrol: List<ModelTankChart> =
                            (recyclerViewPetrolTank.adapter as RecylerAdapterTank).list
                        val listTankDiesel: List<ModelTankChart> =
                            (recyclerViewDieselTank.adapter as RecylerAdapterTank).list
                        val tankList = mutableListOf<ModelTankChart>()
                        tankList.addAll(listTankPetrol)
                        tankList.addAll(listTankDiesel)
                        Log.e(TAG, "Submit Result : " + Gson().toJson(tankList))
                        addDetails(
                            Config.DMYToYMD(txtDate.text.toString()),
                            edtPetrolInvoice.text.toString(),
                            petrolPaidBy,
                            edtPetrolChequeNo.text.toString(),
                            edtPetrolBankName.text.toString(),
                            edtPetrolPurchaseQty.text.toString(),
                            roundOff2Digit(edtPetrolPurchaseAmount.text.toString().toDouble()),
                            roundOff2Digit(edtPetrolVATTax.text.toString().toDouble()),
                            p_prev_price,
                            p_prev_stock,
                            p_prev_price,
                            p_Price,
                            roundOff2Digit(edtPetrolCESSTax.text.toString().toDouble()),
                            edtPetrolNettTotal.text.toString(),
                            edtDieselInvoice.text.toString(),
                            dieselPaidBy,
                            edtDieselChequeNo.text.toString(),
                            edtDieselBankName.text.toString(),
                            edtDieselPurchaseQty.text.toString(),
                            roundOff2Digit(edtDieselPurchaseAmount.text.toString().toDouble()),
                            roundOff2Digit(edtDieselVATTax.text.toString().toDouble()),
                            d_prev_price,
                            d_prev_stock,
                            d_prev_price,
                            d_Price,
                            roundOff2Digit(edtDieselCESSTax.text.toString().toDouble()),
                            edtDieselNettTotal.text.toString(),
                            Gson().toJson(listPetrol).toString(),
                            Gson().toJson(listDiesel).toString(),
                            edtPetrolVehicleNo.text.toString(),
                            edtPetrolIvoiceDens.text.toString(),
                            edtPetrolObserverDens.text.toString(),
                            edtDieselVehicleNo.text.toString(),
                            edtDieselIvoiceDens.text.toString(),
                            edtDieselObserverDens.text.toString(),
                            Gson().toJson(tankList).toString(),
                            edtPetrolOtherTax.text.toString(),
                            edtDieselOtherTax.text.toString()
                        )

                    }
                }
            }
        })


    }

    /**
     * Anything other than Config.typeDiesel is treated as petrol. Only the nett total and the
     * quantity decide the result: a nett total of 1075 with quantity 10 returns
     * roundOffTwoDigit(107.5) as a string. If either is 0, the previous-day price string for that
     * fuel is returned unchanged.
     */
    private fun calculatePrice(quantity: Float, fuel_type: String): String {
        var purchase_amount = Utils.convertToFloat(edtPetrolPurchaseAmount.text.toString())
        var vat = Utils.convertToFloat(edtPetrolVATTax.text.toString())
        var cesstax = Utils.convertToFloat(edtPetrolCESSTax.text.toString())
        var otherTax = Utils.convertToFloat(edtPetrolOtherTax.text.toString())
        var fuelPrice = p_prev_price
        Log.e(TAG, (fuel_type == Config.typeDiesel).toString())
        if (fuel_type == Config.typeDiesel) {
            fuelPrice = d_prev_price
            purchase_amount = Utils.convertToFloat(edtDieselPurchaseAmount.text.toString())
            vat = Utils.convertToFloat(edtDieselVATTax.text.toString())
            cesstax = Utils.convertToFloat(edtDieselCESSTax.text.toString())
            otherTax = Utils.convertToFloat(edtDieselOtherTax.text.toString())
        }
        val nettTotal =
            Utils.convertToFloat(if (fuel_type == Config.typeDiesel) edtDieselNettTotal.text.toString() else edtPetrolNettTotal.text.toString())
        return if (nettTotal != 0f && quantity != 0f) {
            roundOffTwoDigit(nettTotal / quantity).toString()
        } else fuelPrice
    }

    /**
     * A plain sum of the four values with no rounding; callers round it with roundOffTwoDigit
     * before writing it back. Example: 1000 + 50 + 20 + 5 gives 1075.
     */
    private fun calculateNettTotal(
        purchase_amount: Float,
        vat: Float,
        cesstax: Float,
        otherTax: Float
    ): Float {
        val nettTotal = purchase_amount + vat + cesstax + otherTax
        Log.e(
            TAG,
            "calculateNettTotal: $purchase_amount+$vat+$cesstax+$otherTax=$nettTotal"
        )
        return nettTotal
    }

    /**
     * Builds a new dialog on each call, starting from a fresh Calendar at today. An earlier choice
     * is therefore not pre-selected when the picker reopens.
     */
    private fun showDatePicker() {
        val myCalendar = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(
            this@AddFuelInventory,
            R.style.myMaterialdialog,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    datePicker: DatePicker?, i: Int, i1: Int, i2: Int
                ) {
                    // The month from DatePicker is zero-based, like Calendar.MONTH, so it is
                    // stored as given.
                    myCalendar.set(Calendar.YEAR, i)
                    myCalendar.set(Calendar.MONTH, i1)
                    myCalendar.set(Calendar.DATE, i2)
                    txtDate.text = Config.CalToDMY(myCalendar)
                    // stock is loaded for the day before the selected date
                    myCalendar.add(Calendar.DATE, -1)

                    // Choosing the first day of a month requests the last day of the previous
                    // month, because Calendar.add rolls the month, and the year if needed.
                    getPreviousStock(Config.CalToYMD(myCalendar))
                }
            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(
                Calendar.DAY_OF_MONTH
            )
        )
        // Non-cancelable, so the dialog closes only through its OK or Cancel buttons, not by back
        // press or an outside tap.
        datePickerDialog.setCancelable(false)

        // Replaces the default negative button so that the empty-field fallback below runs on
        // Cancel.
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    // Cancel keeps an already chosen date and fills only an empty text with
                    // today's date; it fetches no stock.
                    if (txtDate.text.isEmpty())
                        txtDate.text = Config.CalToDMY(myCalendar)
                }
            })

        // The upper bound is the current moment, so future days cannot be picked; there is no
        // lower bound.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()

        // getButton returns the dialog buttons only after show(), which is why the colors are set
        // here rather than before.
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.colorPrimaryDark))
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(resources.getColor(R.color.colorPrimaryDark))
        // The backgrounds are cleared only when SDK_INT is at least 16.
        if (Build.VERSION.SDK_INT >= 16) {
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(null)
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(null)
        }
    }

    /**
     * Shows a non-cancelable progress dialog and passes it, with prevDate, to
     * AddFuelInventoryPreviousStockCallback, so the same date can be requested again.
     */
    fun getPreviousStock(prevDate: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The token is read from preferences with an empty default, so a missing token still sends
        // the request with an empty string.
        ServiceGenerator.createService(ApiClient::class.java).inventory_detail_for_add(
            getPreferences().getString(Config.TOKEN, ""), prevDate
        ).enqueue(
            AddFuelInventoryPreviousStockCallback(this, progressDialog, prevDate)
        )

    }

    /**
     * Try Again repeats getPreviousStock for the same prevDate and hides the Submit button.
     */
    fun snackBarInfinity(msg: String, prevDate: String) {
        snackbar = Snackbar.make(linParent, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again", object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    getPreviousStock(prevDate)
                    btnSubmit.visibility = View.GONE
                }
            })
        snackbar!!.show()
    }

    /**
     * The parameter order differs from the API call. The seal JSON lists come after the totals
     * here but are sent after each fuel's observer density, so any change must keep both lists
     * matched by name.
     */
    private fun addDetails(
        date: String,
        p_invoice_no: String,
        p_paymenttype: String,
        p_chequenumber: String,
        p_bank_name: String,
        p_purchase_quantity: String,
        p_purchase_amount: String,
        p_purchase_vat: String,
        p_price: String,
        p_prev_stock: String,
        p_prev_price: String,
        p_new_price: String,
        p_cess_tax: String,
        p_total_amount: String,
        d_invoice_no: String,
        d_paymenttype: String,
        d_chequenumber: String,
        d_bank_name: String,
        d_purchase_quantity: String,
        d_purchase_amount: String,
        d_purchase_vat: String,
        d_price: String,
        prev_d_stock: String,
        prev_d_price: String,
        d_new_price: String,
        d_cess_tax: String,
        d_total_amount: String,
        listPetrol: String,
        listDiesel: String,
        p_vehicle_no: String,
        p_invoice_density: String,
        p_observer_density: String,
        d_vehicle_no: String,
        d_invoice_density: String,
        d_observer_density: String,
        tankQty: String,
        p_other_tax: String,
        d_other_tax: String
    ) {
        // The dialog is dismissed at the start of both onResponse and onFailure, so every outcome
        // closes it.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")
        progressDialog.setCancelable(false)
        progressDialog.show()
        val call: Call<GenericClass?>? =
            ServiceGenerator.createService(ApiClient::class.java).addFuelInventory(
                getPreferences().getString(Config.TOKEN, ""), date, p_invoice_no,
                p_paymenttype, p_chequenumber, p_bank_name, p_purchase_quantity, p_purchase_amount,
                p_purchase_vat, p_price, p_prev_stock, p_prev_price, p_new_price, p_cess_tax,
                p_total_amount, d_invoice_no, d_paymenttype, d_chequenumber, d_bank_name, d_purchase_quantity,
                d_purchase_amount, d_purchase_vat, d_price, prev_d_stock, prev_d_price, d_new_price,
                d_cess_tax, d_total_amount, p_vehicle_no, p_invoice_density, p_observer_density,
                listPetrol, d_vehicle_no, d_invoice_density, d_observer_density, listDiesel, tankQty,
                p_other_tax, d_other_tax
            )
        call!!.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(
                call: Call<GenericClass?>,
                response: Response<GenericClass?>
            ) {
                progressDialog.dismiss()
                // A non-2xx response shows the code and message and returns before body() is read.
                if (!response.isSuccessful) {
                    showdialog(
                        response.code().toString() + ":" + response.message(),
                        0
                    ) {}
                    return
                }
                // Status "3" opens the login dialog with this class's canonical name. Status "1"
                // shows the server message as a toast and closes the screen. Any other status
                // shows the server message and leaves the form filled for another try.
                if (response.body()!!.getStatus().equals("3")) {
                    showLoginDialog(
                        linParent, AddFuelInventory::class.java.canonicalName
                    )
                } else if (response.body()!!.getStatus()
                        .equals("1")
                ) {
                    Toast.makeText(
                        this@AddFuelInventory,
                        response.body()!!.getError_msg(),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                } else {
                    showdialog(
                        response.body()!!.getError_msg(),
                        0
                    ) {}
                }
            }

            // Network or conversion failures show the fixed Config.serverError text, and the form
            // stays as it was.
            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressDialog.dismiss()
                showdialog(
                    Config.serverError, 0
                ) {}
            }
        })
    }

    /**
     * Listener type held by RecyclerSealAdapter as listner; it receives a list of seal strings and
     * a position.
     */
    interface SealNoCallback {
        fun sealList(list: List<String>, position: Int)
    }

    /**
     * Lists seal-number strings. It inflates rows with this activity's inflater rather than the
     * context parameter.
     */
    inner class RecyclerSealAdapter(
        var list: List<String>,
        var context: Context,
        var listner: SealNoCallback
    ) : RecyclerView.Adapter<RecyclerSealAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(
                    this@AddFuelInventory
                ).inflate(R.layout.row_seal_entry, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.txtSealNo.text = list.get(position).toString()

        }


        /**
         * The adapter field exposes the enclosing adapter. Through it, SealCancelClickListener,
         * which receives this holder, can reach list and listner.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter = this@RecyclerSealAdapter
            var txtSealNo = itemView.findViewById<TextView>(R.id.txtSealNo)
            var imgCancel = itemView.findViewById<ImageView>(R.id.imgCancel)

            init {
                imgCancel.setOnClickListener(SealCancelClickListener(this))
            }
        }
    }

    /**
     * Builds a chip styled by R.xml.my_chip, sets the text and hides the close icon.
     * ChipCloseClickListener is still attached with the group and the chip.
     */
    private fun getChip(entryChipGroup: ChipGroup, text: String): Chip {
        val chip = Chip(this)
        val drawable = ChipDrawable.createFromResource(
            this,
            R.xml.my_chip
        )
        chip.setChipDrawable(drawable)
        // Converts 10dp to pixels for the screen: 10 px at density 1.0 and 30 px at 3.0, truncated
        // by toInt.
        val paddingDp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10F,
            resources.displayMetrics
        ).toInt()
        chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
        chip.setText(text)
        chip.isCloseIconVisible = false
        chip.setOnCloseIconClickListener(ChipCloseClickListener(entryChipGroup, chip))
        return chip

    }

    /**
     * Returns true to DrawerActivity's back-press confirmation hook.
     */
    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    /**
     * Lists the tank rows for one fuel. The submit handler and calculateTotalQty read list
     * straight from the adapter, so rows changed in place are what gets summed and sent.
     */
    inner class RecylerAdapterTank(var list: List<ModelTankChart>) :
        RecyclerView.Adapter<RecylerAdapterTank.ViewHolder>() {
        /**
         * A reference to the enclosing activity, reachable from the holders through their adapter
         * field.
         */
        val addFuelInventory = this@AddFuelInventory

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(this@AddFuelInventory)
                    .inflate(R.layout.row_deep_reading, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item: ModelTankChart = list.get(position)
            // The hint is built from the row's reading; for example, a reading of 5 shows
            // "Quantity in 5".
            holder.txtInputReading.hint = "Quantity in " + item.reading
            // setText here fires the VolumeTextWatcher added in the holder's init, so binding
            // a row runs the same path as user typing.
            holder.edtReading.setText(item.volume)

        }

        /**
         * The deep-reading input is hidden on every row, leaving only the reading field. Its
         * watcher and its editor-action listener both receive this holder, which reaches the
         * adapter and the activity through adapter.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter = this@RecylerAdapterTank
            lateinit var txtInputReading: TextInputLayout
            lateinit var edtReading: EditText
            lateinit var txtInputDeepReading: TextInputLayout

            init {
                txtInputReading = itemView.findViewById(R.id.txtInputReading)
                edtReading = itemView.findViewById(R.id.edtReading)
                txtInputDeepReading = itemView.findViewById(R.id.txtInputDeepReading)
                txtInputDeepReading.visibility = View.GONE

                edtReading.addTextChangedListener(
                    VolumeTextWatcher(this)
                )
                edtReading.setOnEditorActionListener(
                    TankReadingEditorActionListener(this)
                )
            }
        }
    }

    /**
     * Sums volume over every row of the chosen fuel's adapter as a Double and writes the total
     * into the quantity field. That setText fires the quantity watcher and recomputes the price.
     * Any type other than Config.typePetrol goes to the diesel branch.
     */
    fun calculateTotalQty(fuelType: String) {
        if (fuelType == Config.typePetrol) {
            var qty = 0.0
            val adapterTank: RecylerAdapterTank =
                recyclerViewPetrolTank.adapter as RecylerAdapterTank
            for (tankChart in adapterTank.list)
                qty += convertToDouble(tankChart.volume)
            // Double.toString keeps a decimal part: volumes of 1000 and 500.5 give "1500.5", and a
            // sum of exactly 1000 gives "1000.0".
            edtPetrolPurchaseQty.setText(qty.toString())
        } else {
            var qty = 0.0
            val adapterTank: RecylerAdapterTank =
                recyclerViewDieselTank.adapter as RecylerAdapterTank
            for (tankChart in adapterTank.list)
                qty += convertToDouble(tankChart.volume)
            edtDieselPurchaseQty.setText(qty.toString())
        }
    }
}
