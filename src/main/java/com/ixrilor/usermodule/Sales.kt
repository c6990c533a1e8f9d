/*
 * Runs a daily sales entry screen. The user picks a date, the server returns that day's pump meter
 * readings, tanks and oil types, and the user enters new readings and oil sales before one submit
 * call sends it all. A chosen date goes to getDailyPrice, whose response leads to bindData, which
 * rebuilds pumpList, allTankList and spnrOilList and attaches their adapters. Row adapters write
 * typed text back into those same model objects, and the add and delete buttons move oil entries
 * between spnrOilList and recyclerOilList. The submit listener reads these shared lists, validates
 * them, sums sales per fuel type and passes the results to addDetails, which posts them and closes
 * the screen on success.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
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
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.Config.IS_XP_DIESEL
import com.ixrilor.extras.Config.IS_XP_PETROL
import com.ixrilor.extras.Config.TOKEN
import com.ixrilor.extras.Config.typeData
import com.ixrilor.extras.Config.typeDiesel
import com.ixrilor.extras.Config.typeDieselxp
import com.ixrilor.extras.Config.typeHeader
import com.ixrilor.extras.Config.typePetrol
import com.ixrilor.extras.Config.typePetrolxp
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.FuelModel
import com.ixrilor.models.ModelTankChart
import com.ixrilor.models.Oil_Expense_Model

import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_sales.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the screen's state in the lists below. The adapters and listeners declared as inner
 * classes read and change those lists through the outer instance, so they all see the same
 * objects.
 */
class Sales : DrawerActivity() {

    lateinit var calendar: Calendar
    /**
     * Set by snackBarInfinity to the indefinite retry bar it shows, so the bar can be reached
     * after it is created.
     */
    var snackbar: Snackbar? = null
    val TAG = "Sales"

    var pet_price: String = ""
    var dis_price: String = ""
    var xp_pet_price: String = ""
    var xp_dis_price: String = ""

    /**
     * Header and data rows for the pump list, in display order. bindData rebuilds it, and the pump
     * adapter's text watchers edit its items in place, so submit reads what the user typed from
     * here.
     */
    var pumpList: MutableList<FuelModel> = mutableListOf()
    /**
     * Tanks shown for deep readings. An XP tank is kept only while the matching XP preference is
     * on.
     */
    var allTankList: MutableList<ModelTankChart> = mutableListOf()
    /**
     * Oil types still open to pick. bindData puts the "Select Oil Type" placeholder, id "0", at
     * index 0, and the spinner's selected position indexes this list.
     */
    var spnrOilList: MutableList<Oil_Expense_Model> = mutableListOf()
    /**
     * Oils added to the sale. Each item carries its quantity in value and its amount in status,
     * and the list feeds both the oil total and the oil JSON sent on submit.
     */
    var recyclerOilList: MutableList<Oil_Expense_Model> = mutableListOf()
    /**
     * Stock of the oil selected in the spinner. The selection listener updates it, and the add
     * button checks it before an oil is added.
     */
    var oilstock: String = ""

    /**
     * Returning false keeps this screen from showing an options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    /**
     * The layout must be set before findViews, because the synthetic view properties it uses look
     * their views up in this content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales)
        findViews()
    }

    private fun findViews() {
        // The XP input fields show only when the stored XP flags are on. bindData and submit read
        // the same flags to decide which XP pumps and tanks count.
        txtInputXPDiesel.visibility = if (preferences.getBoolean(IS_XP_DIESEL, false)) View.VISIBLE else View.GONE

        txtInputXPPetrol.visibility = if (preferences.getBoolean(IS_XP_PETROL, false)) View.VISIBLE else View.GONE

        // This adapter reads recyclerOilList directly, so later changes to that list only need
        // notifyDataSetChanged.
        recyclerViewOil.adapter = RecylerAdapterOil()
        recyclerViewOil.layoutManager = LinearLayoutManager(this)
        recyclerViewOil.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        linOilAdd.visibility = View.VISIBLE

        // An empty date opens the picker on today. Choosing a date is what starts the first data
        // load, because nothing else here calls getDailyPrice at startup.
        showDatePicker("")

        // Reopens the picker on the shown date, parsed back from its day-month-year text.
        txtDate.setOnClickListener {
            showDatePicker(txtDate.text.toString())
        }

        btnAdd.setOnClickListener {
            // spnrOilList stays empty until bindData has run, so there is nothing to pick yet.
            if (spnrOilList.isEmpty()) {
                showSnackbar(root1, Utils.getSelectOilTypeValidation())
                return@setOnClickListener
            }
            // The checks run in order and stop at the first failure: a missing or non-numeric
            // quantity, the placeholder selected, zero stock, a literal "0" quantity, then a
            // quantity above stock. For example, with stock "10" a quantity of 12 passes every
            // check but the last and shows the limit message.
            if (Utils.validateEmpty(txtInputOilSales) || edtOilSales.text.toString().toDoubleOrNull() == null) {
                txtInputOilSales.error = Utils.getOilSalesEmptyValidation()
            } else if (spnrOilType.selectedItem == spnrOilList[0]) {
                showSnackbar(root1, "Select oil Type First !")
            } else if (Utils.convertToFloat(oilstock) == 0f) {
                Log.e(TAG, "oilstock variable : $oilstock")
                showSnackbar(
                    root1,
                    "Sales of " + spnrOilType.selectedItem.toString() + " is 0 !"
                )
            } else if (edtOilSales.text.toString() == "0") {
                showSnackbar(root1, "Sales quantity must be grater than 0 !")
            } else if (edtOilSales.text.toString().toDouble() > oilstock.toDouble()) {
                showSnackbar(
                    root1,
                    "Sales of " + spnrOilType.selectedItem.toString() + " must be less than " + oilstock + " !"
                )
            } else {
                // Moves the selected oil object itself into recyclerOilList. Its value becomes the
                // typed quantity, and its status becomes packet price times quantity rounded to
                // two digits; for example, 120.5 times 3 gives 361.5.
                val oilSelectedObj = spnrOilList[spnrOilType.selectedItemPosition]
                oilSelectedObj.value = edtOilSales.text.toString()
                oilSelectedObj.status =
                    roundOffTwoDigit(Utils.convertToFloat(oilSelectedObj.packet_price) * Utils.convertToFloat(
                        oilSelectedObj.value
                    ))
                recyclerOilList.add(oilSelectedObj)
                // Removing the oil from the spinner list keeps it from being added twice. A new
                // adapter is set so that the spinner redraws the shorter list.
                spnrOilList.remove(spnrOilList[spnrOilType.selectedItemPosition])
                spnrOilType.adapter =
                    OilAdapter(spnrOilList, this@Sales)
                recyclerViewOil.adapter!!.notifyDataSetChanged()
                if (spnrOilList.isNotEmpty()) {
                    linOilAdd.visibility = View.VISIBLE
                } else {
                    linOilAdd.visibility = View.GONE
                }
                // Clears the form for the next oil and refreshes the total field from every added
                // row.
                edtOilSales.text.clear()
                spnrOilType.setSelection(0)
                edtOilSalesAmount.setText(calculateOilSales())
            }
        }
        btnSubmit.setOnClickListener(SubmitClickListener(this))
        // Keeps oilstock in step with the spinner by indexing spnrOilList with the selected
        // position. For that to work, the spinner's adapter must always be built on this same
        // list.
        spnrOilType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, view: View?,
                i: Int, l: Long
            ) {
                oilstock =
                    spnrOilList[i].stock
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    /**
     * Adds the amount text kept in each added oil's status field and rounds the sum to two digits.
     * With no oils added, the result is the rounding of 0.
     */
    fun calculateOilSales(): String {
        var totalOilSales = 0f
        for (obj in recyclerOilList) {
            totalOilSales += Utils.convertToFloat(obj.status)
        }
        return roundOffTwoDigit(totalOilSales)
    }

    /**
     * Opens a date picker on the given day-month-year date, or on today when the date is empty. A
     * chosen date is written to txtDate as day-month-year and sent to getDailyPrice as
     * year-month-day.
     */
    fun showDatePicker(date: String) {
        val cal = Calendar.getInstance()

        if (date.length > 0) {
            // The DMYToCal result is force-unwrapped, so a non-empty date must be text it can
            // parse.
            cal.time = Config.DMYToCal(date)!!.time
        }
        val datePickerDialog =
            DatePickerDialog(this, R.style.myDialog,
                DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
                    cal[Calendar.YEAR] = year
                    cal[Calendar.MONTH] = monthOfYear
                    cal[Calendar.DAY_OF_MONTH] = dayOfMonth

                    txtDate.setText(Config.CalToDMY(cal))
                    getDailyPrice(Config.CalToYMD(cal))
                }, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]
            )
        // The dialog cannot be dismissed by tapping outside it. Cancel only writes the seeded date
        // back into txtDate and does not load any data.
        datePickerDialog.setCancelable(false)
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",
            DialogInterface.OnClickListener { dialogInterface, i -> txtDate.setText(Config.CalToDMY(cal)) })
        // The picker's upper bound is the current moment, so future dates cannot be chosen.
        val minDate = Calendar.getInstance()
        datePickerDialog.datePicker.maxDate = minDate.timeInMillis
        datePickerDialog.show()
    }

    /**
     * Asks the server for one date's data behind a progress dialog that cannot be cancelled. The
     * dialog is passed to the callback so that the callback can close it when the call ends.
     */
    private fun getDailyPrice(date: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val service =
            ServiceGenerator.createService(ApiClient::class.java)
        // Sends the stored token together with the year-month-day date. An absent token is sent as
        // an empty string.
        val call = service.get_daily_price(
            preferences.getString(
                TOKEN,
                ""
            ), date
        )
        call.enqueue(com.ixrilor.usermodule.DailyPriceCallback(this, progressBarDialog))
    }

    /**
     * Handles the daily data response. HTTP failures and any status other than "1" or "3" show an
     * error dialog, "3" asks the user to log in again, and "1" passes the first data item to
     * bindData. On every path the progress dialog is dismissed first.
     */
    private inner class DailyPriceCallback(progressDialog: ProgressDialog) :
        Callback<GenericClass> {
        var progressDialog: ProgressDialog? = null

        init {
            this.progressDialog = progressDialog
        }

        override fun onResponse(
            call: Call<GenericClass?>,
            response: Response<GenericClass?>
        ) {
            progressDialog!!.dismiss()
            if (!response.isSuccessful) {
                showdialog(
                    response.code().toString() + ":" + response.message(),
                    0
                ) {}
                return
            }
            if (response.body()!!.status == "3") {
                showLoginDialog(root1, Sales::class.java.canonicalName)
                return
            }
            if (response.body()!!.status == "1") {
                // The form is the first map of data. bindData casts nested keys without checks, so
                // a missing or null key throws.
                bindData(response.body()!!.data[0] as Map<*, *>)
            } else {
                showdialog(
                    response.body()!!.error_msg,
                    0
                ) {}
            }
        }

        /**
         * Network or conversion failures dismiss the dialog and show the shared server error text.
         */
        override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
            progressDialog!!.dismiss()
            showdialog(Config.serverError, 0) {}
        }
    }

    /**
     * Rebuilds the pump, tank and oil lists from one day's data map. The nested lets only scope
     * each list; the steps run in this order: petrol, diesel, XP petrol, XP diesel, then tanks and
     * oil types. Each list is cleared first, so loading a new date replaces the old rows, except
     * for oils already added to the sale.
     */
    fun bindData(obj: Map<*, *>) {
        val obj_meterreading = obj["meter_reading"] as Map<*, *>
        (obj_meterreading["petrol"] as List<Map<*, *>>).let { petrolList ->
            pumpList.clear()
            // The petrol and diesel headers are added even when their pump lists are empty. An XP
            // section appears only when it has pumps and its XP flag is on.
            pumpList.add(FuelModel("Petrol", typeHeader, typePetrol))
            if (petrolList.isNotEmpty()) {
                for (petrolModel in petrolList) {
                    // Values go through string templates, so an absent key becomes the text
                    // "null", for example a missing name. The same Reading string is passed three
                    // times.
                    pumpList.add(
                        FuelModel(
                            "${petrolModel["id"]}", "${petrolModel["name"]}", typeData,
                            typePetrol, "${petrolModel["Reading"]}",
                            "${petrolModel["Reading"]}", "${petrolModel["Reading"]}"
                        )
                    )
                }
            }

            (obj_meterreading["diesel"] as List<Map<*, *>>).let { dieselList ->
                pumpList.add(FuelModel("Diesel", typeHeader, typeDiesel))
                if (dieselList.isNotEmpty()) {
                    for (dieselModel in dieselList) {
                        pumpList.add(
                            FuelModel(
                                "${dieselModel["id"]}", "${dieselModel["name"]}", typeData,
                                typeDiesel, "${dieselModel["Reading"]}",
                                "${dieselModel["Reading"]}", "${dieselModel["Reading"]}"
                            )
                        )
                    }
                }

                (obj_meterreading["xppetrol"] as List<Map<*, *>>).let { xppetrolList ->

                    if (xppetrolList.isNotEmpty() && preferences.getBoolean(IS_XP_PETROL, false)) {
                        pumpList.add(
                            FuelModel("XP Petrol", typeHeader, typePetrolxp)
                        )

                        for (xppetrolModel in xppetrolList) {
                            pumpList.add(
                                FuelModel(
                                    "${xppetrolModel["id"]}", "${xppetrolModel["name"]}",
                                    typeData,
                                    typePetrolxp, "${xppetrolModel["Reading"]}",
                                    "${xppetrolModel["Reading"]}", "${xppetrolModel["Reading"]}"
                                )
                            )
                        }
                    }

                    (obj_meterreading["xpdiesel"] as List<Map<*, *>>).let { xpdieselList ->
                        if (xpdieselList.isNotEmpty() && preferences.getBoolean(
                                IS_XP_DIESEL,
                                false
                            )
                        ) {
                            pumpList.add(FuelModel("Xp Diesel", typeHeader, typeDieselxp))

                            for (xpdieselModel in xpdieselList) {
                                pumpList.add(
                                    FuelModel(
                                        "${xpdieselModel["id"]}", "${xpdieselModel["name"]}",
                                        typeData,
                                        typeDieselxp, "${xpdieselModel["Reading"]}",
                                        "${xpdieselModel["Reading"]}", "${xpdieselModel["Reading"]}"
                                    )
                                )
                            }
                        }

                        // The submit visibility set here is overwritten by the tank section below,
                        // which runs afterwards.
                        if (pumpList.isNotEmpty()) {
                            recyclerViewPumpList.setLayoutManager(LinearLayoutManager(this))
                            recyclerViewPumpList.adapter =
                                RecyclerAdapterPump(
                                    pumpList
                                )
                            recyclerViewPumpList.visibility = View.VISIBLE
                            btnSubmit.visibility = View.VISIBLE
                        } else {
                            recyclerViewPumpList.visibility = View.GONE
                            btnSubmit.visibility = View.GONE
                        }

                        val tank = obj["tanks"] as List<Map<*, *>>
                        allTankList.clear()
                        if (tank.isNotEmpty()) {
                            for (tankModel in tank) {
                                // xp_type is compared without regard to case. For example, xp_type
                                // "YES" with fuel_type "d" gives typeDieselxp, while xp_type "no"
                                // with "d" keeps the raw text "d". A non-XP tank therefore carries
                                // the server's fuel_type text as its type.
                                val fueltype =
                                    if ("${tankModel["xp_type"]}".lowercase(Locale.getDefault()) == "yes" && tankModel["fuel_type"] == "p") {
                                        typePetrolxp
                                    } else if ("${tankModel["xp_type"]}".lowercase(Locale.getDefault()) == "yes" && tankModel["fuel_type"] == "d") {
                                        typeDieselxp
                                    } else {
                                        "${tankModel["fuel_type"]}"
                                    }

                                // XP tanks are dropped while their XP flag is off, so submit
                                // neither lists them nor checks their volume.
                                if (fueltype== typePetrolxp) {
                                    if (preferences.getBoolean(IS_XP_PETROL, false)) {
                                        Log.e(TAG, "fueltype :  $fueltype petrol : ${preferences.getBoolean(IS_XP_PETROL,false)} diesel : ${preferences.getBoolean(IS_XP_DIESEL,false)}")
                                        allTankList.add(
                                            ModelTankChart(
                                                "", "${tankModel["id"]}",
                                                "${tankModel["tank_name"]}", "", fuelType = fueltype
                                            )
                                        )
                                    }
                                } else if (fueltype== typeDieselxp) {
                                    if (preferences.getBoolean(IS_XP_DIESEL, false)) {
                                        Log.e(TAG, "fueltype :  $fueltype petrol : ${preferences.getBoolean(IS_XP_PETROL,false)} diesel : ${preferences.getBoolean(IS_XP_DIESEL,false)}")
                                        allTankList.add(
                                            ModelTankChart(
                                                "", "${tankModel["id"]}",
                                                "${tankModel["tank_name"]}", "", fuelType = fueltype
                                            )
                                        )
                                    }
                                } else {
                                    Log.e(TAG, "else fueltype :  $fueltype")
                                    allTankList.add(
                                        ModelTankChart(
                                            "", "${tankModel["id"]}",
                                            "${tankModel["tank_name"]}", "", fuelType = fueltype
                                        )
                                    )
                                }
                            }

                            Log.e(TAG, "Deep Reading" + Gson().toJson(allTankList))
                            recyclerViewTank.adapter =
                                RecylerAdapterTank(
                                    allTankList
                                )
                            recyclerViewTank.layoutManager = LinearLayoutManager(this)
                            recyclerViewTank.visibility = View.VISIBLE
                            // A day with tanks shows submit; an empty tank list hides it, and
                            // submit would refuse an empty tank list anyway.
                            btnSubmit.visibility = View.VISIBLE
                        } else {
                            btnSubmit.visibility = View.GONE
                            recyclerViewTank.visibility = View.GONE
                        }

                        val oil_type = obj["oil_type"] as List<Map<*, *>>

                        // The placeholder goes first, so the add button can recognise index 0 and
                        // OilAdapter can hide that row by its id "0".
                        spnrOilList.clear()
                        spnrOilList.add(
                            Oil_Expense_Model(
                                "0",
                                "Select Oil Type", "", "", "", ""
                            )
                        )
                        for (oilModel in oil_type) {
                            // Oils already added to the sale are skipped, so picking a date again
                            // does not offer them a second time.
                            if (recyclerOilList.any { it.id == "${oilModel["id"]}" }) continue
                            spnrOilList.add(
                                Oil_Expense_Model(
                                    "${oilModel["id"]}", "${oilModel["description"]}",
                                    "${oilModel["packet_value"]}", "${oilModel["packet_type"]}",
                                    "${oilModel["p_price"]}", "${oilModel["stock"]}"
                                )
                            )
                        }
                        spnrOilType.adapter =
                            OilAdapter(
                                spnrOilList,
                                this@Sales
                            )
                    }
                }
            }
        }
    }

    /**
     * Hides submit and shows a bar that stays until the user acts on it. Its action reruns
     * getDailyPrice for the same date.
     */
    fun snackBarInfinity(msg: String, date: String) {
        btnSubmit.visibility = View.GONE
        snackbar = Snackbar.make(root1, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again", object : View.OnClickListener {
                override fun onClick(view: View) {
                    getDailyPrice(date)
                }
            })
        snackbar!!.show()
    }

    /**
     * Validates the whole form and sends it through addDetails. Each failed check shows a message
     * and returns, so nothing is sent until every check passes.
     */
    private inner class SubmitOnClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            Utils.hideKeyboard(
                this@Sales,
                view
            )

            var pvalue = 0.0f
            var dvalue = 0.0f
            var p_testing = 0.0f
            var d_testing = 0.0f

            var xppvalue = 0.0f
            var xpdvalue = 0.0f
            var xp_p_testing = 0.0f
            var xp_d_testing = 0.0f

            // An empty cash field is filled with "0" before any validation, so it is sent as "0"
            // instead of blocking submit.
            if (Utils.validateEmpty(edtCashOnHand)) {
                edtCashOnHand.setText("0")
            }

            /**
             * Validations*/
            if (Utils.validateEmpty(txtDate)) {
                showSnackbar(root1, Utils.getSelectDateValidation())
                return
            }

            // Submission needs at least one tank, and bindData provides tanks only when the day's
            // data has them.
            if (allTankList.size == 0) {
                showSnackbar(root1, Utils.getNoFuelReadingTank())
                return
            }

            var emptyReading = false
            var reading = ""

            // Sums the petrol and diesel testing values over their tanks. The loop stops at the
            // first tank with an empty volume, and that tank's reading text is added to the
            // message.
            for (tankModel in allTankList) {
                if (tankModel.fuelType == typePetrolxp && xp_p_testing != null) {
                    xp_p_testing = Utils.convertToFloat(tankModel.testing)
                } else if (tankModel.fuelType == typeDieselxp && xp_d_testing != null) {
                    xp_d_testing = Utils.convertToFloat(tankModel.testing)
                } else if (tankModel.fuelType == typePetrol && p_testing != null) {
                    p_testing += Utils.convertToFloat(tankModel.testing)
                } else if (tankModel.fuelType == typeDiesel && d_testing != null) {
                    d_testing += Utils.convertToFloat(tankModel.testing)
                }
                if (tankModel.volume == "") {
                    emptyReading = true
                    reading += "\n" + tankModel.reading
                    break
                }
            }
            if (emptyReading) {
                showSnackbar(root1, Utils.getDeepReadingEmptyValidation() + reading)
                return
            }

            // Each pump's sale is updateValue minus txtBoxValue, the typed reading minus the
            // reading seeded in bindData: 1350.5 typed over 1200.5 gives 150. Petrol and diesel
            // add up over their pumps, and so do XP petrol and XP diesel.
            for (pumpmodel in pumpList) {
                if (pumpmodel.fuelType == typePetrolxp) {
                    xppvalue += Utils.convertToFloat(pumpmodel.updateValue) - Utils.convertToFloat(
                        pumpmodel.txtBoxValue
                    )
                } else if (pumpmodel.fuelType == typeDieselxp) {
                    xpdvalue += Utils.convertToFloat(pumpmodel.updateValue) - Utils.convertToFloat(
                        pumpmodel.txtBoxValue
                    )
                } else if (pumpmodel.fuelType == typePetrol) {
                    pvalue += Utils.convertToFloat(pumpmodel.updateValue) - Utils.convertToFloat(
                        pumpmodel.txtBoxValue
                    )
                } else if (pumpmodel.fuelType == typeDiesel) {
                    dvalue += Utils.convertToFloat(pumpmodel.updateValue) - Utils.convertToFloat(
                        pumpmodel.txtBoxValue
                    )
                }
                // The empty check comes after the sum, so a row's value may already be added. The
                // return drops all the totals anyway.
                if (pumpmodel.updateValue == "") {
                    showSnackbar(root1, Utils.getReadingEmptyValidation() + pumpmodel.name)
                    return
                }
            }

            // no data for xp petrol if check is enbaled
            if (preferences.getBoolean(IS_XP_PETROL, false) &&
                pumpList.none { it.fuelType == typePetrolxp }
            ) {
                // Reached when the XP petrol flag is on but the day's data brought no XP petrol
                // pumps.
                showSnackbar(root1, Utils.getNoXPPetrolValidation())
                return
            }

            // no data for xp disel if check is enbaled
            if (preferences.getBoolean(IS_XP_DIESEL, false) &&
                pumpList.none { it.fuelType == typeDieselxp }
            ) {
                // Reached when the XP diesel flag is on but the day's data brought no XP diesel
                // pumps.
                showSnackbar(root1, Utils.getNoXPDieselValidation())
                return
            }

            // The oil total field is filled by the add and delete actions and must hold text
            // before anything is sent.
            if (Utils.validateEmpty(edtOilSalesAmount)) {
                showSnackbar(root1, Utils.getOilSalesEmptyValidation())
                return
            }

            // Turns the shown day-month-year date into the year-month-day form the API takes.
            val date = Config.CalToYMD(Config.DMYToCal(txtDate.text.toString()))
            // Each added oil is sent as a FuelModel of type typeOil, with qty set to its quantity.
            // Float totals are sent as text, so 150f becomes "150.0". deep_data and
            // oil_pure_benefit are sent as empty strings.
            addDetails(
                date,
                Gson().toJson(recyclerOilList.map { FuelModel(it.id, it.name, it.value, Config.typeOil, "", it.status, typeData).apply { qty = it.value } }),
                edtOilSalesAmount.text.toString(),
                pvalue.toString() + "",
                dvalue.toString() + "",
                "",
                edtPetrolSalesAmount.text.toString(),
                edtTotalPetrolSalesAmount.text.toString(),
                edtDieselSalesAmount.text.toString(),
                edtTotalDieselSalesAmount.text.toString(),
                edtPetrolSellingVAT.text.toString(),
                edtDieselSellingVAT.text.toString(),
                "",
                p_testing.toString() + "",
                d_testing.toString() + "",
                edtCashOnHand.text.toString(),
                xppvalue.toString() + "",
                xpdvalue.toString() + "",
                edtXPPetrolSalesAmount.text.toString(),
                edtTotalXPPetrolSalesAmount.text.toString(),
                edtXPDieselSalesAmount.text.toString(),
                edtTotalXPDieselSalesAmount.text.toString(),
                edtXPPetrolSellingVAT.text.toString(),
                edtXPDieselSellingVAT.text.toString(),
                xp_p_testing.toString() + "",
                xp_d_testing.toString() + ""
            )
        }
    }

    /**
     * Shows header and meter rows from the list it is given, picking a layout by each item's
     * viewType.
     */
    inner class RecyclerAdapterPump(var pumpList: List<FuelModel>) :
        RecyclerView.Adapter<RecyclerAdapterPump.ViewHolder>() {
        val sales = this@Sales

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = if (typeHeader != null && viewType == typeHeader) {
                LayoutInflater.from(this@Sales)
                    .inflate(R.layout.row_section_header, parent, false)
            } else {
                LayoutInflater.from(this@Sales)
                    .inflate(R.layout.row_meter_reading, parent, false)
            }
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return pumpList.size
        }

        override fun getItemViewType(position: Int): Int {
            return pumpList[position].viewType
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A header row takes its icon from the fuel type: petrol and XP petrol share one icon,
            // and diesel and XP diesel share the other.
            if (pumpList[position].viewType == typeHeader) {

                if (pumpList[position].fuelType == typePetrol) {
                    holder.imgIcon!!.setImageDrawable(resources.getDrawable(R.drawable.gas))
                } else if (pumpList[position].fuelType == typeDiesel) {
                    holder.imgIcon!!.setImageDrawable(resources.getDrawable(R.drawable.fuel))
                } else if (pumpList[position].fuelType == typePetrolxp) {
                    holder.imgIcon!!.setImageDrawable(resources.getDrawable(R.drawable.gas))
                } else if (pumpList[position].fuelType == typeDieselxp) {
                    holder.imgIcon!!.setImageDrawable(resources.getDrawable(R.drawable.fuel))
                }

                holder.txtTitle!!.text = pumpList[position].name
            } else if (pumpList[position].viewType == typeData) {
                // The hint names the pump; for example, a pump named "Nozzle 1" gets "Enter Nozzle
                // 1".
                holder.txtInputItemName!!.hint = "Enter " + pumpList[position].name
                // setText fires the TextWatchers added in ViewHolder, which copy txtBoxValue into
                // updateValue and Reading (qty 0) while the position is known, so a pump the user
                // leaves untouched computes a sale of zero at submit.
                holder.edtItemName!!.setText(pumpList[position].txtBoxValue)
            }
        }

        /**
         * Watchers are attached once per holder, and a recycled holder keeps them. That is why
         * they find their row through adapterPosition at each change instead of through a fixed
         * index.
         */
        inner class ViewHolder : RecyclerView.ViewHolder {
            val adapter = this@RecyclerAdapterPump
            // Header rows have no input fields, data rows have no icon or title
            var edtItemName: EditText?
            var txtInputItemName: TextInputLayout?
            var txtTitle: TextView?
            var imgIcon: ImageView?

            constructor(itemView: View) : super(itemView) {
                edtItemName = itemView.findViewById(R.id.edtItemName)
                txtInputItemName = itemView.findViewById(R.id.txtInputItemName)
                txtTitle = itemView.findViewById(R.id.txtTitle)
                imgIcon = itemView.findViewById(R.id.imgIcon)

                edtItemName?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        // NO_POSITION means the holder is not bound to a row at the moment, so
                        // there is no model to update.
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            pumpList[adapterPosition].updateValue = s.toString()
                        }
                    }
                })
                edtItemName?.addTextChangedListener(PumpViewHolderTextWatcher(this))
                // Returning false lets the default editor action go on after the keyboard is
                // hidden.
                edtItemName?.setOnEditorActionListener { v, _, _ ->
                    Utils.hideKeyboard(this@Sales, v)
                    false
                }
            }
        }
    }

    /**
     * Shows one reading input per tank from the list it is given.
     */
    inner class RecylerAdapterTank(var list: List<ModelTankChart>) :
        RecyclerView.Adapter<RecylerAdapterTank.ViewHolder>() {
        val sales = this@Sales

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(this@Sales)
                .inflate(R.layout.row_deep_reading, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val modelTankChart = list[position]
            // The tank's reading text labels both fields. edtReading starts from the model's
            // volume, which submit requires to be non-empty.
            holder.txtInputReading.hint = modelTankChart.reading
            holder.txtInputDeepReading.hint = "Deep Reading : " + modelTankChart.reading
            holder.edtReading.setText(modelTankChart.volume)
        }

        inner class ViewHolder : RecyclerView.ViewHolder {
            val adapter = this@RecylerAdapterTank
            var txtInputReading: TextInputLayout
            var edtReading: EditText
            var txtInputDeepReading: TextInputLayout
            var edtDeepReading: EditText

            constructor(itemView: View) : super(itemView) {
                txtInputReading = itemView.findViewById(R.id.txtInputReading)
                edtReading = itemView.findViewById(R.id.edtReading)
                txtInputDeepReading =
                    itemView.findViewById(R.id.txtInputDeepReading)
                edtDeepReading =
                    itemView.findViewById(R.id.edtDeepReading)

                // Holders of this adapter are not recycled, so the watcher added once here stays
                // tied to the row that the holder was first bound to.
                setIsRecyclable(false)

                edtReading.addTextChangedListener(TankViewHolderTextWatcher(this))
                edtReading.setOnEditorActionListener { v, _, _ ->
                    Utils.hideKeyboard(this@Sales, v)
                    false
                }
            }
        }
    }

    /**
     * Lists the oils added to the sale straight from recyclerOilList, showing quantity, amount and
     * packet price, with a delete button on each row.
     */
    inner class RecylerAdapterOil : RecyclerView.Adapter<RecylerAdapterOil.ViewHolder>() {
        val sales = this@Sales

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecylerAdapterOil.ViewHolder {
            val view = LayoutInflater.from(this@Sales).inflate(R.layout.row_sales_oil, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return recyclerOilList.size
        }

        override fun onBindViewHolder(holder: RecylerAdapterOil.ViewHolder, position: Int) {
            val oilExpenseModel = recyclerOilList[position]
            Log.e(TAG, Gson().toJson(oilExpenseModel))
            holder.txtOilType.hint = oilExpenseModel.name
            holder.txtOty.text = oilExpenseModel.value
            holder.txtAmount.text = "\u20B9" + oilExpenseModel.status
            holder.txtPacketValue.text = "\u20B9" + oilExpenseModel.packet_price
            // The listener captures this row's model, so the removal below works on that object
            // and not on a position that may have shifted.
            holder.btnDelete.setOnClickListener {
                // Move the oil back from the sales list to the spinner
                recyclerOilList.remove(oilExpenseModel)
                // The oil goes back at the end of the spinner list, after the placeholder. It
                // still carries its old quantity and amount until it is added again.
                spnrOilList.add(oilExpenseModel)
                spnrOilType.adapter = OilAdapter(spnrOilList, this@Sales)
                notifyDataSetChanged()
                linOilAdd.visibility = View.VISIBLE
                edtOilSalesAmount.setText(calculateOilSales())
            }
        }

        inner class ViewHolder : RecyclerView.ViewHolder {
            var txtOilType: TextView
            var txtOty: TextView
            var txtAmount: TextView
            var btnDelete: ImageView
            var txtPacketValue: TextView

            constructor(itemView: View) : super(itemView) {
                txtOilType = itemView.findViewById<TextView>(R.id.txtOilType)!!
                txtOty = itemView.findViewById<TextView>(R.id.txtQty)!!
                txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)!!
                btnDelete = itemView.findViewById<ImageView>(R.id.btnDelete)!!
                txtPacketValue = itemView.findViewById<TextView>(R.id.txtPacketValue)!!
                // Each holder stays bound to one row, so the delete listener set at bind time
                // stays with the row it belongs to.
                setIsRecyclable(false)
            }
        }
    }

    /**
     * Spinner adapter over the oil list it is given. The spinner's selected position indexes this
     * same list, and so does the selection listener in findViews.
     */
    inner class OilAdapter(var list: List<Oil_Expense_Model>, context: Context) : BaseAdapter() {
        private val mInflator: LayoutInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val rowView: View?
            val listRowHolder: ListRowHolder
            // Uses the usual holder reuse: a new row stores its ListRowHolder in the view tag, and
            // a reused row reads it back.
            if (convertView == null) {
                rowView = mInflator.inflate(R.layout.row_oil_type, parent, false)
                listRowHolder = ListRowHolder(rowView)
                rowView?.tag = listRowHolder
            } else {
                rowView = convertView
                listRowHolder = rowView.tag as ListRowHolder
            }
            listRowHolder.txtType.text = list[position].name.toString()
            listRowHolder.txtStock.text = list[position].stock.toString()
            Log.e(TAG, "in oil Adapter id " + list[position].id)
            // The placeholder row, id "0", hides its rel layout. Visibility is set in both
            // branches because a reused row keeps the visibility it had last.
            if (list[position].id == "0") {
                listRowHolder.rel.visibility = View.GONE
            } else {
                listRowHolder.rel.visibility = View.VISIBLE
            }
            return rowView
        }

        /**
         * Looks up the three views by id. A missing view, or a view of another type, throws on the
         * cast.
         */
        inner class ListRowHolder(view: View?) {
            val txtType: TextView = view?.findViewById<View>(R.id.txtType) as TextView
            val txtStock: TextView = view?.findViewById<View>(R.id.txtQty) as TextView
            val rel: LinearLayout = view?.findViewById<View>(R.id.rel) as LinearLayout
        }
    }

    /**
     * Posts the day's sales behind a progress dialog that cannot be cancelled. On success the
     * server's message is shown as a toast and the screen closes; on failure a dialog is shown and
     * the form stays as it was.
     */
    fun addDetails(
        date: String, data: String, oil_reading: String, p_tank_reading: String,
        d_tank_reading: String, deep_data: String,
        p_total_price: String, p_selling_price: String, d_total_price: String,
        d_selling_price: String, p_sales_vat: String, d_sales_vat: String,
        oil_pure_benefit: String, p_testing: String, d_testing: String, cash_on_hand: String,
        xp_p_tank_reading: String, xp_d_tank_reading: String, xpPetrolTotalSelling: String,
        xpPetrolSellingPrice: String, xpDieselTotalSelling: String, xpDieselSelingPrice: String,
        xppetrolSellingVAT: String, xpdieselSellingVAT: String, xp_p_testing: String, xp_d_testing: String
    ) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val service =
            ServiceGenerator.createService(ApiClient::class.java)
        // Arguments follow the ApiClient method's order, which differs from this method's own.
        // Total prices, VATs and oil_pure_benefit come before the selling prices, and the XP
        // totals and VATs come before the XP selling prices.
        val call = service.addMeterReading(
            preferences.getString(TOKEN, ""), date,
            data, oil_reading, p_tank_reading,
            d_tank_reading, deep_data, p_total_price,
            d_total_price, p_sales_vat, d_sales_vat,
            oil_pure_benefit, p_selling_price, d_selling_price,
            p_testing, d_testing, cash_on_hand,
            xp_p_tank_reading, xp_d_tank_reading, xpPetrolTotalSelling, xpDieselTotalSelling,
            xppetrolSellingVAT, xpdieselSellingVAT, xpPetrolSellingPrice, xpDieselSelingPrice,
            xp_p_testing, xp_d_testing
        )
        // Follows the same status rules as the daily data response: HTTP errors and unknown
        // statuses show a dialog, "3" asks the user to log in again, and "1" ends the screen.
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(
                call: Call<GenericClass?>,
                response: Response<GenericClass?>
            ) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(
                        response.code().toString() + ":" + response.message(),
                        0
                    ) {}
                    return
                }
                if (response.body()!!.status == "3") {
                    showLoginDialog(
                        root1,
                        Sales::class.java.canonicalName
                    )
                    return
                }
                if (response.body()!!.status == "1") {
                    Toast.makeText(
                        this@Sales, response.body()!!.error_msg,
                        Toast.LENGTH_LONG
                    ).show()
                    // Closing the activity ends the entry flow, so the form is not reset here.
                    finish()
                } else {
                    showdialog(
                        response.body()!!.error_msg,
                        0
                    ) {}
                }
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0) {}
            }
        })
    }
}
