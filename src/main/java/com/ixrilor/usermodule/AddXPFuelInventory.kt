/*
 * Records an XP fuel purchase for the petrol and diesel sections and posts it to the server.
 * Choosing a date starts getPreviousStock, and the p_prev_* and d_prev_* fields hold the
 * previous-day values that price calculation and submission both use. Text watchers keep each
 * section's nett total and unit price up to date as amounts, taxes and quantities change, and
 * calculateTotalQty feeds summed tank volumes into the purchase quantity. The submit handler
 * validates only the sections enabled in preferences, then collects seal chips, tank rows and all
 * field values and passes them to addDetails, which calls the API and closes the screen on
 * success.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.Config.CalToDMY
import com.ixrilor.extras.Config.CalToYMD
import com.ixrilor.extras.Config.DMYToYMD
import com.ixrilor.extras.Config.IS_XP_DIESEL
import com.ixrilor.extras.Config.IS_XP_PETROL
import com.ixrilor.extras.Config.TOKEN
import com.ixrilor.extras.Config.typeCheque
import com.ixrilor.extras.Config.typeDiesel
import com.ixrilor.extras.Config.typeNetBanking
import com.ixrilor.extras.Config.typePetrol
import com.ixrilor.extras.Config.typePetrolxp
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils.convertToFloat
import com.ixrilor.extras.Utils.getCessTaxEmptyValidation
import com.ixrilor.extras.Utils.getDieselObserverEmptyValidation
import com.ixrilor.extras.Utils.getDieselSealEmptyValidation
import com.ixrilor.extras.Utils.getDieselinvoiceEmptyValidation
import com.ixrilor.extras.Utils.getDieselvehivleEmptyValidation
import com.ixrilor.extras.Utils.getFuelAmountEmptyValidation
import com.ixrilor.extras.Utils.getInvoiceNoValidation
import com.ixrilor.extras.Utils.getPetrolObserverEmptyValidation
import com.ixrilor.extras.Utils.getPetrolSealEmptyValidation
import com.ixrilor.extras.Utils.getPetrolinvoiceEmptyValidation
import com.ixrilor.extras.Utils.getPetrolvehivleEmptyValidation
import com.ixrilor.extras.Utils.getQuantityEmptyValidation
import com.ixrilor.extras.Utils.getTaxAmountEmptyValidation
import com.ixrilor.extras.Utils.validateEmpty
import com.ixrilor.models.ModelTankChart
import com.ixrilor.models.SealNoModel
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_add_x_p_fuel_inventory.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen for entering XP petrol and diesel purchases. Each section is shown or hidden by its own
 * preference flag, and both sections share one date and one submit button.
 */
class AddXPFuelInventory : DrawerActivity() {
    override fun showBackPressConfirmation(): Boolean {
        return true
    }
    /**
     * Holds the indefinite retry snackbar built in snackBarInfinity.
     */
    var snackbar: Snackbar? = null
    val TAG= "AddXPFuelInventory"
    /**
     * Previous-day petrol values, empty until set from outside the click handler. p_prev_price is
     * the fallback result of calculatePrice, the new price sent when the purchase quantity is
     * zero, and is also sent as p_price and p_prev_price. p_prev_stock is sent as-is.
     */
    var p_prev_stock = ""
    var p_prev_price = ""
    var p_prev_selling = ""
    var p_prev_quantity = ""
    /**
     * Diesel counterparts of the p_prev_* fields, used in the same way by calculatePrice and the
     * submit handler.
     */
    var d_prev_stock = ""
    var d_prev_price = ""
    var d_prev_selling = ""
    var d_prev_quantity = ""

    /**
     * Cleared in findViews, and the diesel list is handed to DieselAddClickListener. Submission
     * builds its seal lists from the chip groups, not from these lists.
     */
    var listPetrolSeal : MutableList<String> = ArrayList<String>()
    var listDieselSeal : MutableList<String> = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_x_p_fuel_inventory)
        setSupportActionBar(toolBar)
        val toolbar = findViewById<View>(R.id.toolBar) as Toolbar
        toolbar.title = "XP Inventory"
        findViews()
    }

    /**
     * Sets up every listener once per onCreate. A section whose preference flag is missing stays
     * hidden, because both lookups default to false.
     */
    private fun findViews() {
        val linPetrol :LinearLayout = findViewById(R.id.linPetrol)
        linPetrol.visibility = if (preferences.getBoolean(IS_XP_PETROL,false)) View.VISIBLE else View.GONE
        val linDiesel :LinearLayout = findViewById(R.id.linDiesel)
        linDiesel.visibility = if (preferences.getBoolean(IS_XP_DIESEL,false)) View.VISIBLE else View.GONE
        // Opens the picker as soon as the screen appears, so the previous-stock load starts once
        // the first date is chosen.
        showDatePicker()


        txtDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDatePicker()
            }
        })

        //---------------------------SEAL NUMBER FLOW--------------------------------
        listPetrolSeal.clear()
        listDieselSeal.clear()
        val btnAddPetrol: AppCompatButton = findViewById(R.id.btnAddPetrol)
        btnAddPetrol.setOnClickListener(PetrolAddClickListener(this, chipGrpXPPetrol))
        val btnAddDiesel: AppCompatButton = findViewById(R.id.btnAddDiesel)
        btnAddDiesel.setOnClickListener(DieselAddClickListener(this, chipXPGrpDiesel, listDieselSeal))

        // The bank name field is shown only for net banking. Choosing any other option hides it
        // again.
        rdbGrpPetrolPaidBy.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (checkedId == R.id.rdbPetrolNetbanking) {
                    findViewById<TextInputLayout>(R.id.txtPetrolInputBankName).visibility = View.VISIBLE
                } else {
                    findViewById<TextInputLayout>(R.id.txtPetrolInputBankName).visibility = View.GONE
                }
            }
        })

        // Each of the four petrol amount watchers rebuilds the nett total from its own new text s
        // plus the current text of the other three fields. For example, amount 90000 with VAT
        // 8000, CESS 1500 and other tax 500 gives 100000, which is passed through
        // roundOffTwoDigit.
        edtPetrolPurchaseAmount.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                edtPetrolNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(s.toString()), convertToFloat(edtPetrolVATTax!!.text.toString()),
                        convertToFloat(edtPetrolCESSTax!!.text.toString()),convertToFloat(edtPetrolOtherTax.text.toString())
                )))
            }
        })
        edtPetrolVATTax.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                edtPetrolNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(edtPetrolPurchaseAmount!!.text.toString()), convertToFloat(s.toString()),
                        convertToFloat(edtPetrolCESSTax!!.text.toString()),convertToFloat(edtPetrolOtherTax.text.toString())
                )))
            }
        })
        edtPetrolCESSTax.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                edtPetrolNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(edtPetrolPurchaseAmount!!.text.toString()), convertToFloat(edtPetrolVATTax!!.text.toString()),
                        convertToFloat(s.toString()),convertToFloat(edtPetrolOtherTax.text.toString())
                )))
            }
        })
        edtPetrolOtherTax.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                edtPetrolNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(edtPetrolPurchaseAmount!!.text.toString()),
                        convertToFloat(edtPetrolVATTax!!.text.toString()),
                        convertToFloat(edtPetrolCESSTax!!.text.toString()),
                        convertToFloat(s.toString())
                )))
            }
        })

        // Writing the nett total from the amount watchers triggers this watcher, so editing any
        // amount or tax also recomputes the unit price. The price uses the quantity field, not s.
        edtPetrolNettTotal.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                edtPetrolPrice.setText(calculatePrice(convertToFloat(edtPetrolPurchaseQty!!.text.toString()), typePetrol!!))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // A change in quantity, including one written by calculateTotalQty, also recomputes the
        // price, so price follows both the totals and the quantity.
        edtPetrolPurchaseQty.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                edtPetrolPrice.setText(calculatePrice(convertToFloat(edtPetrolPurchaseQty!!.text.toString()), typePetrol!!))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        rdbGrpDieselPaidBy.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (checkedId == R.id.rdbDieselNetbanking) {
                    findViewById<TextInputLayout>(R.id.txtDieselInputBankName).visibility = View.VISIBLE
                } else {
                    findViewById<TextInputLayout>(R.id.txtDieselInputBankName).visibility = View.GONE
                }
            }
        })

        // Diesel amount watchers follow the same rule as the petrol ones: the edited field's value
        // comes from s and the other three are read from their views.
        edtDieselPurchaseAmount.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtDieselNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(s!!.toString()), convertToFloat(edtDieselVATTax!!.text.toString()),
                        convertToFloat(edtDieselCESSTax!!.text.toString()),convertToFloat(edtDieselOtherTax.text.toString()))))
            }
        })
        edtDieselVATTax.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtDieselNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(edtDieselPurchaseAmount!!.text.toString()), convertToFloat(s!!.toString()),
                        convertToFloat(edtDieselCESSTax!!.text.toString()),convertToFloat(edtDieselOtherTax.text.toString())
                )))
            }
        })
        edtDieselCESSTax.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtDieselNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(edtDieselPurchaseAmount!!.text.toString()), convertToFloat(edtDieselVATTax!!.text.toString()),
                        convertToFloat(s!!.toString()),convertToFloat(edtDieselOtherTax.text.toString())
                )))
            }
        })
        edtDieselOtherTax.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtDieselNettTotal!!.setText(roundOffTwoDigit(calculateNettTotal(convertToFloat(edtDieselPurchaseAmount!!.text.toString()),
                        convertToFloat(edtDieselVATTax!!.text.toString()),
                        convertToFloat(edtDieselCESSTax!!.text.toString()),
                        convertToFloat(s!!.toString())
                )))
            }
        })

        // This runs in onTextChanged, while the petrol watcher uses afterTextChanged. The text is
        // already replaced in both, and both read the quantity field rather than s.
        edtDieselNettTotal.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                edtDieselPrice.setText(calculatePrice(convertToFloat(edtDieselPurchaseQty!!.text.toString()), typeDiesel!!))
            }
        })

        edtDieselPurchaseQty.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                edtDieselPrice.setText(calculatePrice(convertToFloat(edtDieselPurchaseQty!!.text.toString()),typeDiesel!!))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        val btnSubmit: AppCompatButton = findViewById(R.id.btnSubmit)
        // Validates the enabled sections, then collects everything and submits. Each failed check
        // returns immediately, so a tap shows at most one error.
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val listPetrol :MutableList<SealNoModel> = ArrayList<SealNoModel>()
                val listDiesel :MutableList<SealNoModel> = ArrayList<SealNoModel>()

                // Each chip is looked up by its child's id. findViewById returns the first match,
                // so every chip needs a distinct id, or one chip's text would be repeated.
                for (i in 0..chipGrpXPPetrol.getChildCount() - 1) {
                    val chip = chipGrpXPPetrol.findViewById<Chip>(chipGrpXPPetrol.getChildAt(i).id)
                    listPetrol.add(SealNoModel(chip.text.toString()))
                }

                for (i in 0..chipXPGrpDiesel.getChildCount() - 1) {
                    val chip = chipXPGrpDiesel.findViewById<Chip>(chipXPGrpDiesel.getChildAt(i).id)
                    listDiesel.add(SealNoModel(chip.text.toString()))
                }

                Log.e(TAG,"JsonPetrolList  " + Gson().toJson(listPetrol))
                Log.e(TAG,"JsonlistDiesel  " + Gson().toJson(listDiesel))

                // The flags are read again at submit time, so validation and payment type follow
                // the current preferences.
                val isPetrolActive = preferences.getBoolean(IS_XP_PETROL,false)
                val isDieselActive = preferences.getBoolean(IS_XP_DIESEL,false)

                // Petrol checks run in a fixed order: vehicle, density fields, quantity, amount,
                // VAT, CESS, then at least one seal chip. Diesel is checked only after petrol
                // passes.
                if(isPetrolActive) {
                    if (validateEmpty(txtInputPetrolVehicleNo)) {
                        txtInputPetrolVehicleNo.error = getPetrolvehivleEmptyValidation()
                        return
                    }
                }

                if(isPetrolActive) {
                    if(edtPetrolPurchaseQty!!.text.toString().trim().length > 0){
                        if(convertToFloat(edtPetrolPurchaseQty!!.text.toString()) > 0){
                            if (validateEmpty(txtInputPetrolPurchaseQty)) {
                                txtInputPetrolPurchaseQty.error = getInvoiceNoValidation()
                                return
                            }
                        }
                    }
                }

                if(isPetrolActive) {
                    if (validateEmpty(txtInputPetrolIvoiceDens)) {
                        txtInputPetrolIvoiceDens.error = getPetrolinvoiceEmptyValidation()
                        return
                    }
                }


                if(isPetrolActive) {
                    if (validateEmpty(txtInputPetrolObserverDens)) {
                        txtInputPetrolObserverDens.error = getPetrolObserverEmptyValidation()
                        return
                    }
                }

                if(isPetrolActive) {
                    if (validateEmpty(txtInputPetrolPurchaseQty)) {
                        txtInputPetrolPurchaseQty.error = getQuantityEmptyValidation()
                        return
                    }
                }

                if(isPetrolActive) {
                    if (validateEmpty(txtInputPetrolFuelAmount)) {
                        txtInputPetrolFuelAmount.error = getFuelAmountEmptyValidation()
                        return
                    }
                }

                if(isPetrolActive) {
                    if (validateEmpty(txtInputPetrolVatTax)) {
                        txtInputPetrolVatTax.error = getTaxAmountEmptyValidation()
                        return
                    }
                }

                if(isPetrolActive) {
                    if (validateEmpty(txtInputPetrolCESS)) {
                        txtInputPetrolCESS.error = getCessTaxEmptyValidation()
                        return
                    }
                }
                // A missing seal is reported in a snackbar on linParent, not as a field error,
                // because the chips have no input layout.
                if(isPetrolActive) {
                    if (chipGrpXPPetrol.childCount == 0) {
                        showSnackbar(linParent, getPetrolSealEmptyValidation())
                        return
                    }
                }
                // Diesel checks repeat the petrol order, using the diesel fields and the diesel
                // chip group.
                if(isDieselActive) {
                    if (validateEmpty(txtInputDieselVehicleNo)) {
                        txtInputDieselVehicleNo.error = getDieselvehivleEmptyValidation()
                        return
                    }
                }

                if(isDieselActive) {
                    if(edtDieselPurchaseQty!!.text.toString().trim().length > 0){
                        if(convertToFloat(edtDieselPurchaseQty!!.text.toString()) > 0){
                            if (validateEmpty(txtInputDieselPurchaseQty)) {
                                txtInputDieselPurchaseQty.error = getInvoiceNoValidation()
                                return
                            }
                        }
                    }
                }

                if(isDieselActive) {
                    if (validateEmpty(txtInputDieselIvoiceDens)) {
                        txtInputDieselIvoiceDens.error = getDieselinvoiceEmptyValidation()
                        return
                    }
                }


                if(isDieselActive) {
                    if (validateEmpty(txtInputDieselObserverDens)) {
                        txtInputDieselObserverDens.error = getDieselObserverEmptyValidation()
                        return
                    }
                }

                if(isDieselActive) {
                    if (validateEmpty(txtInputDieselPurchaseQty)) {
                        txtInputDieselPurchaseQty.error = getQuantityEmptyValidation()
                        return
                    }
                }

                if(isDieselActive) {
                    if (validateEmpty(txtInputDieselFuelAmount)) {
                        txtInputDieselFuelAmount.error = getFuelAmountEmptyValidation()
                        return
                    }
                }

                if(isDieselActive) {
                    if (validateEmpty(txtInputDieselVatTax)) {
                        txtInputDieselVatTax.error = getTaxAmountEmptyValidation()
                        return
                    }
                }

                if(isDieselActive) {
                    if (validateEmpty(txtInputDieselCESS)) {
                        txtInputDieselCESS.error = getCessTaxEmptyValidation()
                        return
                    }
                }
                if(isDieselActive) {
                    if (chipXPGrpDiesel.childCount == 0) {
                        showSnackbar(linParent, getDieselSealEmptyValidation())
                        return
                    }
                }

                //-----------------------------------------------------Submission-----------------------------------------

                var p_paymenttype = ""
                var d_paymenttype = ""

                // An inactive section sends an empty payment type. Otherwise Cheque maps to
                // typeCheque, and any other state, including no selection, maps to typeNetBanking.
                if (!isPetrolActive) {
                    p_paymenttype=""
                } else {
                    if (rdbGrpPetrolPaidBy.checkedRadioButtonId == rdbPetrolCheque.id) {
                        p_paymenttype = typeCheque!!
                    } else {
                        p_paymenttype = typeNetBanking!!
                    }
                }

                var p_new_price = ""

                // A non-zero quantity sends the computed price field. A zero, empty or unparsable
                // quantity falls back to the previous price. An inactive section sends an empty
                // string.
                if(isPetrolActive){
                    if (convertToFloat(edtPetrolPurchaseQty.text.toString().trim()) != 0.0f) {
                        p_new_price = edtPetrolPrice.text.toString()
                    } else {
                        p_new_price = p_prev_price
                    }
                }

                if (!isDieselActive) {
                    d_paymenttype=""
                } else {
                    if (rdbGrpDieselPaidBy.checkedRadioButtonId == rdbDieselCheque.id) {
                        d_paymenttype = typeCheque!!
                    } else {
                        d_paymenttype = typeNetBanking!!
                    }
                }

                var d_new_price = ""

                if(isDieselActive) {
                    if (convertToFloat(edtDieselPurchaseQty.text.toString().trim()) != 0.0f) {
                        d_new_price = edtDieselPrice.text.toString()
                    } else {
                        d_new_price = d_prev_price
                    }
                }

                // Both recycler views must already hold a RecylerAdapterTank when Submit is
                // tapped. The non-null cast throws if an adapter is missing or of another type.
                val rdTankP = findViewById<RecyclerView>(R.id.recyclerViewPetrolTank)
                val tankAdapterPetrol = rdTankP.adapter as RecylerAdapterTank
                val petrolList = tankAdapterPetrol.list

                val rdTankD = findViewById<RecyclerView>(R.id.recyclerViewDieselTank)
                val tankAdapterDiesel = rdTankD.adapter as RecylerAdapterTank
                val dieselList = tankAdapterDiesel.list

                // Petrol tank rows come first, then diesel, and the combined list is serialised as
                // qtyInTank.
                var tanksList :MutableList<ModelTankChart> = ArrayList<ModelTankChart>()
                tanksList.addAll(petrolList)
                tanksList.addAll(dieselList)

                // The displayed date is converted to year-month-day order for the API.
                var strDate = DMYToYMD(txtDate.text.toString())
                var p_invoice_no= edtPetrolInvoice.text.toString()
                var p_chequenum= edtPetrolChequeNo.text.toString()
                var p_bank_name= edtPetrolBankName.text.toString()
                var p_purchase_quantity= edtPetrolPurchaseQty.text.toString()
                // Amount, VAT and CESS are parsed and rounded. The nett total is sent as
                // displayed, and the other-tax fields are sent as raw text.
                var p_purchase_amount = roundOff2Digit(convertToDouble(edtPetrolPurchaseAmount.text.toString()))
                var p_purchase_vat = roundOff2Digit(convertToDouble(edtPetrolVATTax.text.toString()))
                // p_price carries the previous price, while p_new_price carries the price for this
                // purchase.
                var p_price = p_prev_price
                // These locals shadow the fields of the same name and hold the same values.
                var p_prev_stock = p_prev_stock
                var p_prev_price = p_prev_price
                var p_cess_tax = roundOff2Digit(convertToDouble(edtPetrolCESSTax.text.toString()))
                var p_total_amount = edtPetrolNettTotal.text.toString()

                var d_invoice_no = edtDieselInvoice.text.toString()
                var d_chequenum = edtDieselChequeNo.text.toString()
                var d_bank_name = edtDieselBankName.text.toString()
                var d_purchase_quantity = edtDieselPurchaseQty.text.toString()
                var d_purchase_amount = roundOff2Digit(convertToDouble(edtDieselPurchaseAmount.text.toString()))
                var d_purchase_vat = roundOff2Digit(convertToDouble(edtDieselVATTax.text.toString()))
                var d_price = d_prev_price
                var prev_d_stock = d_prev_stock
                var prev_d_price = d_prev_price
                var d_cess_tax = roundOff2Digit(convertToDouble(edtDieselCESSTax.text.toString()))
                var d_total_amount = edtDieselNettTotal.text.toString()
                var strListPetrol = Gson().toJson(listPetrol).toString()
                var strListDiesel = Gson().toJson(listDiesel).toString()

                // Values from a hidden section are still read from its views and sent.
                var p_vehicle_no = edtPetrolVehicleNo.text.toString()
                var p_invoice_density = edtPetrolIvoiceDens.text.toString()
                var p_observer_density = edtPetrolObserverDens.text.toString()

                var d_vehicle_no = edtDieselVehicleNo.text.toString()
                var d_invoice_density = edtDieselIvoiceDens.text.toString()
                var d_observer_density = edtDieselObserverDens.text.toString()

                var qtyInTank = Gson().toJson(tanksList)
                var p_other_tax = edtPetrolOtherTax.text.toString()
                var d_other_tax = edtDieselOtherTax.text.toString()

                addDetails(strDate,p_invoice_no,p_paymenttype!!,p_chequenum,p_bank_name,p_purchase_quantity,p_purchase_amount,p_purchase_vat,  p_price,p_prev_stock,p_prev_price,p_new_price!!,p_cess_tax,
                        p_total_amount,d_invoice_no,d_paymenttype!!,d_chequenum,d_bank_name,d_purchase_quantity,d_purchase_amount,d_purchase_vat,  d_price,prev_d_stock,prev_d_price,d_new_price!!,d_cess_tax,
                        d_total_amount,strListPetrol,strListDiesel,p_vehicle_no,p_invoice_density,p_observer_density,d_vehicle_no,d_invoice_density,d_observer_density,qtyInTank,p_other_tax,d_other_tax)

            }
        })
    }

    /**
     * Opens a date picker that starts on today. Setting a date displays it and loads stock for the
     * day before. A new Calendar is created on each call, so each dialog starts from the current
     * date.
     */
    private fun showDatePicker() {
        val cal = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(this,
                R.style.myMaterialdialog,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, monthOfYear)
                    cal.set(Calendar.DATE, dayOfMonth)
                    txtDate!!.text = CalToDMY(cal)
                    // stock is loaded for the day before the chosen date
                    cal.add(Calendar.DATE, -1)
                    // Because Calendar.add rolls the month, picking the 1st of March requests the
                    // last day of February.
                    getPreviousStock(CalToYMD(cal))
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))

        // The dialog is not cancelable, so it closes only through a date or the Cancel button.
        datePickerDialog.setCancelable(false)
        datePickerDialog!!.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                // Cancel keeps an already chosen date and fills only an empty text with today's
                // date, without loading previous stock. Submit visibility is left as it was.
                if (txtDate!!.text.isEmpty())
                    txtDate!!.text = CalToDMY(cal)
            }
        })


        // Dates after the current moment cannot be picked.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.show()
        // The buttons can be styled only after show(), because the dialog creates its buttons when
        // it is shown.
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.colorPrimaryDark))
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.colorPrimaryDark))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).background = null
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).background = null
        }
    }

    /**
     * Returns the unit price for either section: the nett total of the four amount fields divided
     * by quantity. It uses the diesel fields and d_prev_price only when fuel_type equals
     * typeDiesel, and the petrol fields for any other value.
     */
    private fun calculatePrice(quantity: Float,fuel_type :String): String {
        var purchase = convertToFloat(edtPetrolPurchaseAmount.text.toString())
        var vat = convertToFloat(edtPetrolVATTax.text.toString())
        var cess = convertToFloat(edtPetrolCESSTax.text.toString())
        var otherTax = convertToFloat(edtPetrolOtherTax.text.toString())
        var prevPrice = p_prev_price
        Log.e(TAG,(fuel_type == typeDiesel).toString())
        if(fuel_type == typeDiesel){
            purchase = convertToFloat(edtDieselPurchaseAmount.text.toString())
            vat = convertToFloat(edtDieselVATTax.text.toString())
            cess = convertToFloat(edtDieselCESSTax.text.toString())
            otherTax = convertToFloat(edtDieselOtherTax.text.toString())
            prevPrice = d_prev_price
        }

        val nettTotal = calculateNettTotal(purchase!!,vat!!,cess!!,otherTax!!)
        // Example: a nett total of 100000 and a quantity of 1000 give 100.0, which is passed
        // through roundOffTwoDigit. If either value is zero, the previous price string is returned
        // unchanged, which may be empty.
        return if (nettTotal != 0.0f && quantity != 0.0f) {
            roundOffTwoDigit(nettTotal / quantity)
        } else {
            prevPrice
        }
    }

    /**
     * Loads the previous day's stock and price for prevDate. A non-cancelable progress dialog
     * blocks input until PreviousStockCallback handles the response or failure.
     */
    fun getPreviousStock(prevDate: String){
        // The dialog is passed to PreviousStockCallback, which owns its dismissal.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The stored token, or an empty string when none is saved, is sent with the year-month-day
        // date.
        val call = apiService.inventory_detail_for_add(preferences.getString(TOKEN,""),prevDate)
        call.enqueue(PreviousStockCallback(this, progressBarDialog, prevDate))
    }

    /**
     * Shows a snackbar that stays until dismissed. Its action retries the previous-stock load for
     * the same date and hides Submit again.
     */
    fun snackBarInfinity(msg: String,prevDate: String) {
        snackbar = Snackbar.make(linParent, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Try Again", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        getPreviousStock(prevDate)
                        findViewById<AppCompatButton>(R.id.btnSubmit).visibility = View.GONE
                    }
                })
        snackbar!!.show()
    }

    /**
     * Posts the whole purchase in one request while a non-cancelable progress dialog blocks input.
     */
    private fun addDetails(date: String, p_invoice_no: String,
                           p_paymenttype: String, p_chequenumber: String,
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
                           qtyInTank: String,
                           p_other_tax: String,
                           d_other_tax: String
    ) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The argument order here differs from addDetails' own parameter order. For example,
        // listPetrol follows p_observer_density, so any edit must match the ApiClient signature.
        val call = apiService.addXPFuelInventory(preferences.getString(TOKEN,""),date ,
                p_invoice_no,p_paymenttype,p_chequenumber,p_bank_name,p_purchase_quantity
                ,p_purchase_amount,p_purchase_vat,p_price,p_prev_stock,p_prev_price,p_new_price,p_cess_tax,p_total_amount,
                d_invoice_no,d_paymenttype,d_chequenumber,d_bank_name,d_purchase_quantity
                ,d_purchase_amount,d_purchase_vat,d_price,prev_d_stock,prev_d_price,d_new_price,d_cess_tax,d_total_amount
                ,p_vehicle_no,p_invoice_density,p_observer_density,listPetrol,d_vehicle_no,d_invoice_density,d_observer_density,listDiesel,qtyInTank,p_other_tax,
                d_other_tax)

        call!!.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // A non-2xx response shows the code and message, for example "500:Internal Server
                // Error", and keeps the screen open.
                if (!response.isSuccessful) {
                    val errorMsg = response.code().toString() + ":" + response.message()
                    showdialog(errorMsg, 0) {}
                    return
                }
                // Status "3" shows the login dialog with this class's name and stops. compareTo of
                // 0 here means exact string equality.
                if(response.body()!!.getStatus()!!.compareTo("3") == 0){
                    showLoginDialog(linParent, AddXPFuelInventory::class.java.canonicalName)
                    return
                }
                // Status "1" shows the server message as a toast and closes the screen. Any other
                // status shows the message in a dialog and keeps the entered data.
                if(response.body()!!.getStatus()!!.compareTo("1") == 0){
                    Toast.makeText(this@AddXPFuelInventory,response.body()!!.getError_msg(), Toast.LENGTH_LONG).show()
                    finish()
                }else{
                    showdialog(response.body()!!.getError_msg(), 0) {}
                }
            }
            // A network or parsing failure dismisses the progress dialog and shows the generic
            // server error.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0) {}
            }
        })
    }

    /**
     * Returning false means no options menu is displayed for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * Lists one editable quantity row per tank. The list is read directly by the submit handler
     * and calculateTotalQty.
     */
    inner class RecylerAdapterTank(var list: List<ModelTankChart>) : RecyclerView.Adapter<RecylerAdapterTank.ViewHolder>() {
        val inventory = this@AddXPFuelInventory
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecylerAdapterTank.ViewHolder {
            val view = LayoutInflater.from(this@AddXPFuelInventory).inflate(R.layout.row_deep_reading, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * The hint names the tank's reading and the field shows its volume. setText also fires the
         * holder's ReadingTextWatcher on each bind.
         */
        override fun onBindViewHolder(holder: RecylerAdapterTank.ViewHolder, position: Int) {
            val tank = list[position]
            holder.txtInputReading.hint = "Quantity in " + tank.reading

            holder.edtReading.setText(tank.volume)
        }
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adapter = this@RecylerAdapterTank
            var txtInputDeepReading: TextInputLayout
            var txtInputReading: TextInputLayout
            var edtReading: EditText

            /**
             * Row views are resolved once per holder and the deep-reading input is hidden. The
             * listeners are attached here, not in onBindViewHolder, so a recycled holder is never
             * given extra listeners.
             */
            init {
                        this.txtInputReading = itemView.findViewById(R.id.txtInputReading)
                        this.edtReading = itemView.findViewById(R.id.edtReading)
                        this.txtInputDeepReading = itemView.findViewById(R.id.txtInputDeepReading)
                        this.txtInputDeepReading.visibility = View.GONE
                edtReading.addTextChangedListener(ReadingTextWatcher(this))
                edtReading.setOnEditorActionListener(XPTankReadingEditorActionListener(this))
            }
        }
    }

    /**
     * Sums the volumes of every row in one tank list and writes the sum into that section's
     * quantity field, which in turn triggers the price recalculation. The petrol list is used only
     * when fuelType equals typePetrolxp.
     */
    fun calculateTotalQty(fuelType :String){
        var totalPUmpQty = 0.0
        if(fuelType == typePetrolxp){
            val rdTank = findViewById<RecyclerView>(R.id.recyclerViewPetrolTank)
            val tankAdapter = rdTank.adapter as RecylerAdapterTank
            val list = tankAdapter.list
            for (qty in list){
                totalPUmpQty += convertToDouble(qty.volume)
            }
            // Example: volumes "500" and "250.5" give 750.5, written as the text "750.5".
            edtPetrolPurchaseQty.setText(totalPUmpQty.toString())
        }else{
            val rdTank = findViewById<RecyclerView>(R.id.recyclerViewDieselTank)
            val tankAdapter = rdTank.adapter as RecylerAdapterTank
            val list = tankAdapter.list
            for (qty in list){
                totalPUmpQty += convertToDouble(qty.volume)
            }
            edtDieselPurchaseQty.setText(totalPUmpQty.toString())
        }
    }

    /**
     * Plain sum of the four amounts, with no rounding. Rounding is done by the callers.
     */
    private fun calculateNettTotal(purchase: Float, vat: Float, cesstax: Float, otherTax: Float):Float {
        return purchase + vat + cesstax + otherTax
    }
}
