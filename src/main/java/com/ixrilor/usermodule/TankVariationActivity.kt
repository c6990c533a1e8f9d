/*
 * Lets the user pick a date, loads that day's pump meters and storage tanks for it, and collects
 * before and after readings so the differences can be submitted. The date picker calls
 * getDailyPrice, which caches the first response record in obj and hands it to bindData. bindData
 * fills four lists that must stay index-aligned: pumpList with pumpListReturn, and allTankList
 * with allTankListAfter. The adapters edit those list objects in place as the user types, so the
 * submit handler reads the edited values straight from them. Submit builds the result rows,
 * validates them in stages, asks for confirmation, and posts through addDetails.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.ixrilor.models.FuelModel
import com.ixrilor.models.ModelTankChart
import com.ixrilor.models.TankVariationResultModel

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_tank_variation.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each successful fetch or spinner change rebuilds all lists and adapters, so readings typed
 * before a rebind are dropped.
 */
class TankVariationActivity : DrawerActivity() {
    val TAG = "TankVariation"
    /**
     * Before and after tank lists are filled in the same loop of bindData, so position i in one is
     * the same tank as position i in the other.
     */
    val allTankList = ArrayList<ModelTankChart>()
    val allTankListAfter = ArrayList<ModelTankChart>()
    /**
     * pumpList holds the first set of meter rows and pumpListReturn the second; both start with
     * one header row and then the same data rows in the same order.
     */
    val pumpList = mutableListOf<FuelModel>()
    val pumpListReturn = mutableListOf<FuelModel>()
    /**
     * Holds the last record returned by getDailyPrice, so a spinner change can rebind without a
     * new request; it stays null until the first fetch returns non-empty data.
     */
    var obj: Map<String, *>? = null
    /**
     * Set only by snackBarInfinity; getDailyPrice dismisses it once data arrives.
     */
    var snackbar: Snackbar? = null
    /**
     * Replaced on each bindData that finds tanks; the submit handler reads its list.
     */
    var tankAdapter: RecylerAdapterTank? = null
    var tankAdapterAfter: RecylerAdapterTank? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tank_variation)
        findViews()
    }

    private fun findViews() {
        // Opens the picker as soon as the screen is built, starting on today because the argument
        // is empty; no data is loaded until the user picks a date or cancels.
        showDatePicker("")
        txtDate.setOnClickListener {
            showDatePicker(txtDate.text.toString())
        }
        // Switching fuel type rebuilds every list from the cached record; before the first fetch
        // returns, obj is null and a selection does nothing.
        spnrType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (obj != null) {
                    bindData(obj!!)
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
        // Runs in three stages gated by flag: meter checks, then tank deep-reading checks, then a
        // confirmation dialog that triggers the upload.
        btnSubmit.setOnClickListener {
            val adapterTank = tankAdapter
            // With no tank adapter yet, the empty fallback list makes the tank loops below do
            // nothing.
            val myListTank = adapterTank?.list ?: ArrayList<ModelTankChart>()

            val adapterTankAfter = tankAdapterAfter
            val myListTankAfter = adapterTankAfter?.list ?: ArrayList<ModelTankChart>()

            // Built before any validation, but it is only sent if every check below passes.
            val pumpListResult = ArrayList<TankVariationResultModel>()
            for (position in pumpList.indices) {
                val fuelModel = pumpList[position]
                // Pairing by index relies on bindData adding the same rows to both pump lists in
                // the same order.
                val fuelModelReturn = pumpListReturn[position]
                if (fuelModel.viewType == Config.typeData) {

                    // The quantity is the second reading minus the first, e.g. 1000 then 1040
                    // gives 40.0 before roundOffTwoDigit; header rows are skipped by the viewType
                    // test.
                    val totalQty = convertToDouble(fuelModelReturn.txtBoxValue) - convertToDouble(fuelModel.txtBoxValue)
                    pumpListResult.add(TankVariationResultModel(fuelModel.id, "meter", fuelModel.txtBoxValue, fuelModelReturn.txtBoxValue, roundOffTwoDigit(totalQty), "", "", fuelModel.name, fuelModel.fuelType))


                }
            }

            // Tank rows follow the meter rows in the result and carry the volumes and deep
            // readings from both tank lists.
            for (position in myListTank.indices) {
                val fuelModel = myListTank[position]
                Log.e(TAG, "tank ${Gson().toJson(fuelModel)}")
                // Indexed by the before-list position; both tank lists are built with the same
                // size in bindData.
                val fuelModelAfter = myListTankAfter[position]
                val totalQty = convertToDouble(fuelModelAfter.volume) - convertToDouble(fuelModel.volume)

                pumpListResult.add(TankVariationResultModel(fuelModel.tank_id, "tank", fuelModel.volume, fuelModelAfter.volume, roundOffTwoDigit(totalQty), fuelModel.deepReading, fuelModelAfter.deepReading, fuelModel.reading, fuelModel.fuelType))
            }
            // Once false, the later stages and the confirmation dialog are skipped.
            var flag = true


            //to check if Empty Field.
            for (position in pumpList.indices) {
                // This pass walks pumpList, stopping at the first data row that is blank or lower
                // than its previous reading, and scrolls the list to that row.
                val fuelModel = pumpList[position]
                if (fuelModel.viewType == Config.typeHeader) {
                    continue
                }
                val strValue = fuelModel.txtBoxValue
                if (strValue != null && strValue.isNotEmpty()) {
                    val readingNow = convertToDouble(strValue)
                    val prevReading = convertToDouble(fuelModel.prevReading)
                    // Equal readings pass; only a drop below prevReading is rejected.
                    if (readingNow < prevReading) {
                        showSnackbar(root1, "Reading of ${fuelModel.name} Must Be Greater Than ${fuelModel.prevReading}")
                        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewPumpList)
                        recyclerView.layoutManager!!.scrollToPosition(pumpList.indexOf(fuelModel))
                        flag = false
                        break
                    }
                } else {
                    showSnackbar(root1, "Enter Reading of ${fuelModel.name} First !")
                    val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewPumpList)
                    recyclerView.layoutManager!!.scrollToPosition(pumpList.indexOf(fuelModel))
                    flag = false
                    break
                }
            }


            if (flag) {
                // Joined so a single loop covers both tank lists; index below the before-list size
                // means a before tank, otherwise an after tank.
                val allTanks = myListTank + myListTankAfter
                for (index in allTanks.indices) {
                    val fuelModel = allTanks[index]
                    // Each tank in the before and after lists needs a deep reading greater than
                    // zero. The first failure scrolls to that tank and stops the loop.
                    val isBefore = index < myListTank.size
                    // Example: with 3 before tanks, combined index 4 maps to position 1 in the
                    // after list.
                    val tankPosition = if (isBefore) index else index - myListTank.size
                    val recyclerView = findViewById<RecyclerView>(if (isBefore) R.id.recyclerViewTank else R.id.recyclerViewTankAfter)
                    // findViewHolderForAdapterPosition gives null for rows that are not laid out,
                    // so an off-screen tank gets no field error, only the scroll.
                    val txtInputDeepReading = (recyclerView.findViewHolderForAdapterPosition(tankPosition) as? RecylerAdapterTank.ViewHolder)?.txtInputDeepReading
                    flag = if (fuelModel.deepReading == null || fuelModel.deepReading.isEmpty()) {
                        // The error text is set only when a holder exists and Utils.validateEmpty
                        // accepts the layout; the scroll and the failure happen either way.
                        if (txtInputDeepReading != null && Utils.validateEmpty(txtInputDeepReading)) {
                            txtInputDeepReading.error = "${fuelModel.reading} Can't Be Empty !"
                        }
                        recyclerView.layoutManager!!.scrollToPosition(tankPosition)
                        false
                    } else if (convertToDouble(fuelModel.deepReading) <= 0) {
                        txtInputDeepReading?.error = "Invalid Deep Reading of ${fuelModel.reading} !"
                        recyclerView.layoutManager!!.scrollToPosition(tankPosition)
                        false
                    } else if (fuelModel.fuelType == Config.typePetrol) {
                        convertToDouble(fuelModel.deepReading)
                        true
                    } else {
                        convertToDouble(fuelModel.deepReading)
                        true
                    }
                    if (!flag) break
                }
            }
            if (flag) {

                for (fuelModel in pumpList) {
                    if (fuelModel.qty != null && fuelModel.qty.trim().isNotEmpty()) {
                        if (fuelModel.fuelType == Config.typePetrol) {
                            convertToDouble(fuelModel.qty)
                        } else if (fuelModel.fuelType == Config.typeDiesel) {
                            convertToDouble(fuelModel.qty)
                        }
                    }

                }
                Log.e(TAG, "\npumpListResult:${Gson().toJson(pumpListResult)}\n date ${Config.DMYToYMD(txtDate.text.toString())}")
                // Nothing is sent until Submit is pressed; Cancel just closes the dialog and keeps
                // the entered values.
                AlertDialog.Builder(this)
                    .setTitle("Confirmation")
                    .setMessage("Please Confirm The Data Before Submitting !")
                    .setPositiveButton("Submit") { dialogInterface, i ->
                        addDetails(Config.DMYToYMD(txtDate.text.toString()), Gson().toJson(pumpListResult), edtBuyingLeter.text.toString())
                    }
                    .setNegativeButton("Cancel") { _, _ ->

                    }.create().show()
            }
        }
    }

    /**
     * Sends the date, the JSON array of result rows and the edtBuyingLeter text; the progress
     * dialog cannot be cancelled and closes on either callback.
     */
    private fun addDetails(date: String, data: String, totalWatar: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).addTankEntry(preferences.getString(Config.TOKEN, ""), date, totalWatar, data).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                // For an HTTP error the dialog shows the status code and message, and the body is
                // not read.
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0) {}
                    return
                }
                // Status "3" asks the user to log in again, "1" is success and closes the screen
                // after a toast, and any other status shows the server's error_msg.
                when (response.body()!!.status) {
                    "3" -> {
                        showLoginDialog(root1, TankVariationActivity::class.java.canonicalName!!)
                    }
                    "1" -> {
                        Toast.makeText(this@TankVariationActivity, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                        finish()
                    }
                    else -> {
                        showdialog(response.body()!!.error_msg, 0) {}
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0) {}
            }
        })


    }

    /**
     * The date is expected in the day-month-year form that Config.CalToDMY writes into txtDate; an
     * empty string starts the picker on today.
     */
    private fun showDatePicker(date: String) {
        val myCalendar = Calendar.getInstance()
        if (date.isNotEmpty()) {
            val dt = Config.DMYToCal(date)
            myCalendar.time = dt.time
        }
        // Choosing a date writes the display form to txtDate, the year-month-day form to its tag,
        // and loads data for that date.
        val datePicker = DatePickerDialog(this, R.style.myDialog, DatePickerDialog.OnDateSetListener { datePicker: DatePicker, i: Int, i1: Int, i2: Int ->
            myCalendar.set(Calendar.YEAR, i)
            myCalendar.set(Calendar.MONTH, i1)
            myCalendar.set(Calendar.DAY_OF_MONTH, i2)
            txtDate.text = Config.CalToDMY(myCalendar)
            txtDate.tag = Config.CalToYMD(myCalendar)
            getDailyPrice(Config.CalToYMD(myCalendar))
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH))
        // The picker cannot be dismissed without a button, so one of the two buttons always
        // triggers a data load.
        datePicker.setCancelable(false)
        // Cancel still loads data, for the date the picker opened on (today on first launch), so
        // the screen is never left without a load request.
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { dialogInterface: DialogInterface?, i: Int ->
            txtDate.text = Config.CalToDMY(myCalendar)
            getDailyPrice(Config.CalToYMD(myCalendar))
        }
        val tody_Cal = Calendar.getInstance()
        // Future dates cannot be chosen.
        datePicker.datePicker.maxDate = tody_Cal.timeInMillis
        datePicker.show()
    }

    /**
     * The indefinite snackbar stays until dismissed; its action requests the same date again.
     */
    fun snackBarInfinity(msg: String, date: String) {
        snackbar = Snackbar.make(root1, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again") {
            getDailyPrice(date)
        }
        snackbar!!.show()
    }

    /**
     * Each failure path shows a dialog whose callback repeats this request for the same date.
     */
    private fun getDailyPrice(date: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val request = ServiceGenerator.createService(ApiClient::class.java)
        val call = request.tank_nozzle(preferences.getString(Config.TOKEN, ""), date)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0, true) {
                        getDailyPrice(date)
                    }
                    return
                }
                // Status "3" means the session needs a new login; "0" or an empty data array is
                // treated as an error with retry.
                if (response.body()!!.status == "3") {
                    showLoginDialog(root1, TankVariationActivity::class.java.canonicalName!!)
                } else if (response.body()!!.status != "0") {
                    val dataArr = response.body()!!.data
                    // On data, any retry snackbar still showing is dismissed before the screen is
                    // filled.
                    if (dataArr.isNotEmpty()) {
                        if (snackbar != null) {
                            if (snackbar!!.isShown) {
                                snackbar!!.dismiss()
                            }
                        }

                        btnSubmit.visibility = View.VISIBLE
                        // Only the first element of the data array is used and cached.
                        obj = dataArr[0] as Map<String, *>
                        bindData(obj!!)
                    } else {
                        showdialog(response.body()!!.error_msg, 0, true) {
                            getDailyPrice(date)
                        }
                    }
                } else {
                    showdialog(response.body()!!.error_msg, 0, true) {
                        getDailyPrice(date)
                    }
                }

            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0, true) {
                    getDailyPrice(date)
                }
            }
        })
    }

    /**
     * Expects a "meter_reading" map with "petrol" and "diesel" lists of id, name and Reading, plus
     * a "tanks" list of id, tank_name and fuel_type; a missing key makes the cast throw.
     */
    private fun bindData(dataMap: Map<String, *>) {
        // Cleared first so a rebind after a spinner change or a new date replaces rows instead of
        // appending; the tank adapters hold these same list objects.
        pumpList.clear()
        pumpListReturn.clear()
        allTankList.clear()
        allTankListAfter.clear()
        val fuelListOuter = dataMap["meter_reading"] as Map<*, *>

        val tankListOuter = dataMap["tanks"] as List<Map<String, *>>


        // Spinner position 0 selects petrol and 1 selects diesel; any other position adds no rows,
        // which leaves everything hidden below.
        if (spnrType.selectedItemPosition == 0) {
            val petrolDataList = fuelListOuter["petrol"] as List<Map<String, *>>

            pumpList.add(FuelModel("Petrol", Config.typeHeader, Config.typePetrol))
            pumpListReturn.add(FuelModel("Petrol", Config.typeHeader, Config.typePetrol))
            if (petrolDataList.isNotEmpty()) {
                for (innerMap in petrolDataList) {
                    // Both pump lists get a separate FuelModel built from the same values, so
                    // edits in one list do not change the other.
                    pumpList.add(FuelModel("${innerMap["id"]}", "${innerMap["name"]}", Config.typeData, Config.typePetrol, "${innerMap["Reading"]}", "${innerMap["Reading"]}", "${innerMap["Reading"]}"))
                    pumpListReturn.add(FuelModel("${innerMap["id"]}", "${innerMap["name"]}", Config.typeData, Config.typePetrol, "${innerMap["Reading"]}", "${innerMap["Reading"]}", "${innerMap["Reading"]}"))
                }
            }

            // Only tanks whose fuel_type matches the selected fuel are listed, each added to both
            // tank lists.
            for (mapTank in tankListOuter) {
                if ("${mapTank["fuel_type"]}" == Config.typePetrol) {

                    allTankList.add(ModelTankChart("", "${mapTank["id"]}", "${mapTank["tank_name"]}", "", fuelType = "${mapTank["fuel_type"]}"))
                    allTankListAfter.add(ModelTankChart("", "${mapTank["id"]}", "${mapTank["tank_name"]}", "", fuelType = "${mapTank["fuel_type"]}"))
                }
            }
        }
        if (spnrType.selectedItemPosition == 1) {
            val dieselDataList = fuelListOuter["diesel"] as List<Map<String, *>>
            pumpList.add(FuelModel("Diesel", Config.typeHeader, Config.typeDiesel))
            pumpListReturn.add(FuelModel("Diesel", Config.typeHeader, Config.typeDiesel))
            if (dieselDataList.isNotEmpty()) {
                for (innerMap in dieselDataList) {
                    pumpList.add(FuelModel("${innerMap["id"]}", "${innerMap["name"]}", Config.typeData, Config.typeDiesel, "${innerMap["Reading"]}", "${innerMap["Reading"]}", "${innerMap["Reading"]}"))
                    pumpListReturn.add(FuelModel("${innerMap["id"]}", "${innerMap["name"]}", Config.typeData, Config.typeDiesel, "${innerMap["Reading"]}", "${innerMap["Reading"]}", "${innerMap["Reading"]}"))
                }
            }
            for (mapTank in tankListOuter) {
                if ("${mapTank["fuel_type"]}" == Config.typeDiesel) {
                    allTankList.add(ModelTankChart("", "${mapTank["id"]}", "${mapTank["tank_name"]}", "", fuelType = "${mapTank["fuel_type"]}"))
                    allTankListAfter.add(ModelTankChart("", "${mapTank["id"]}", "${mapTank["tank_name"]}", "", fuelType = "${mapTank["fuel_type"]}"))
                }
            }
        }

        // Each branch adds a header row, so pumpList is empty only when the spinner is at neither
        // position.
        if (pumpList.isNotEmpty()) {
            val adapter = RecyclerAdapterPump(this, pumpList, object : RecyclerAdapterPump.ValueChangeListener {
                override fun onValueChanged(edtValue: String, adapterPosition: Int) {
                    // A blank value counts as 0.0, and a non-number typed by the user also becomes
                    // 0.0; e.g. value "1200.5" and input "1250" give qty from 49.5.
                    val pre_reading = if (pumpList[adapterPosition].value.toString().isNotEmpty()) {
                        pumpList[adapterPosition].value.toDouble()
                    } else {
                        0.0
                    }
                    val current_reading = if (edtValue.isNotEmpty()) {
                        edtValue.toDoubleOrNull() ?: 0.0
                    } else {
                        0.0
                    }
                    val total = current_reading - pre_reading
                    // qty, Reading and txtBoxValue are written into the shared list; txtBoxValue
                    // is the field the submit handler reads.
                    pumpList[adapterPosition].qty = roundOff2Digit(total)

                    pumpList[adapterPosition].Reading = edtValue
                    pumpList[adapterPosition].txtBoxValue = edtValue
                }
            })
            recyclerViewPumpList.adapter = adapter


            // Same handling as the first adapter, but it writes into pumpListReturn so the two
            // reading sets stay separate.
            val adapter2 = RecyclerAdapterPump(this, pumpListReturn, object : RecyclerAdapterPump.ValueChangeListener {
                override fun onValueChanged(edtValue: String, adapterPosition: Int) {
                    val pre_reading = if (pumpListReturn[adapterPosition].value.toString().isNotEmpty()) {
                        pumpListReturn[adapterPosition].value.toDouble()
                    } else {
                        0.0
                    }
                    val current_reading = if (edtValue.isNotEmpty()) {
                        edtValue.toDoubleOrNull() ?: 0.0
                    } else {
                        0.0
                    }
                    val total = current_reading - pre_reading
                    pumpListReturn[adapterPosition].qty = roundOff2Digit(total)

                    pumpListReturn[adapterPosition].Reading = edtValue
                    pumpListReturn[adapterPosition].txtBoxValue = edtValue


                }
            })
            recyclerViewPumpListAfter.adapter = adapter2
            recyclerViewPumpList.visibility = View.VISIBLE
            recyclerViewPumpListAfter.visibility = View.VISIBLE
            btnSubmit.visibility = View.VISIBLE
        } else {
            // With no rows the submit button is hidden as well, so nothing can be sent.
            recyclerViewPumpList.visibility = View.GONE
            recyclerViewPumpListAfter.visibility = View.GONE
            btnSubmit.visibility = View.GONE
        }

        /////tank adapter.............................
        if (allTankList.isNotEmpty()) {
            // The adapter holds allTankList itself, not a copy, so typing in a row changes the
            // model the submit handler reads.
            tankAdapter = RecylerAdapterTank(allTankList)
            recyclerViewTank.adapter = tankAdapter
            recyclerViewTank.visibility = View.VISIBLE

            tankAdapterAfter = RecylerAdapterTank(allTankListAfter)
            recyclerViewTankAfter.adapter = tankAdapterAfter
            recyclerViewTankAfter.visibility = View.VISIBLE

            cardTankHeader.visibility = View.VISIBLE
            cardTankHeaderAfter.visibility = View.VISIBLE
        } else {
            cardTankHeader.visibility = View.GONE
            cardTankHeaderAfter.visibility = View.GONE

            recyclerViewTank.visibility = View.GONE
            recyclerViewTankAfter.visibility = View.GONE
        }
    }

    /**
     * Rows show a volume field and a deep-reading field; typing a volume fills the deep reading
     * through countDeepReading.
     */
    inner class RecylerAdapterTank(tankList: ArrayList<ModelTankChart>) : RecyclerView.Adapter<RecylerAdapterTank.ViewHolder>() {
        var list: ArrayList<ModelTankChart>

        init {
            // Keeps a reference to the passed list, so clearing it in bindData empties this
            // adapter's data as well.
            list = tankList
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtInputReading: TextInputLayout
            var edtReading: EditText
            var txtInputDeepReading: TextInputLayout
            var edtDeepReading: EditText

            init {
                txtInputReading = itemView.findViewById(R.id.txtInputReading)
                edtReading = itemView.findViewById(R.id.edtReading)
                txtInputDeepReading = itemView.findViewById(R.id.txtInputDeepReading)
                edtDeepReading = itemView.findViewById(R.id.edtDeepReading)
                // The holder is marked not recyclable, so its watcher keeps writing to the row it
                // was created for instead of being reused for another position.
                setIsRecyclable(false)
                edtReading.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // A blank field stores "0" as the volume, so the deep-reading lookup
                        // always gets a value.
                        list[layoutPosition].volume = if ("$p0".trim().isNotEmpty()) {
                            "$p0"
                        } else {
                            "0"
                        }


                        // The deep reading is derived from the volume and the tank id on every
                        // keystroke, replacing anything stored before.
                        list[layoutPosition].deepReading = countDeepReading(list[layoutPosition].volume, list[layoutPosition].tank_id)
                        for (model in list) {
                            Utils.convertToFloat(model.deepReading)
                        }
                        // The result is shown in the deep-reading field; the volume field's cursor
                        // is then moved back to the end.
                        edtDeepReading.setText(list[layoutPosition].deepReading)
                        edtReading.setSelection(edtReading.text.length)

                    }

                    override fun afterTextChanged(p0: Editable?) {
                    }
                })
                // If a forward view exists but refuses focus, the cursor is kept at the end and
                // the event is consumed; otherwise returning false leaves focus movement to the
                // default handling.
                edtReading.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        val view: View? = v!!.focusSearch(View.FOCUS_FORWARD)
                        if (view != null && !view.requestFocus(View.FOCUS_FORWARD)) {
                            Utils.cursorAtEnd(edtReading)
                            return@setOnEditorActionListener true
                        }
                    }
                    false
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TankVariationActivity.RecylerAdapterTank.ViewHolder {
            return ViewHolder(LayoutInflater.from(this@TankVariationActivity).inflate(R.layout.row_deep_reading, parent, false))
        }


        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val modelTankChart = list[position]
            holder.txtInputReading.hint = modelTankChart.reading
            holder.txtInputDeepReading.hint = "Deep Reading : ${modelTankChart.reading}"
            // setText fires the volume watcher, so binding also recomputes the row's deep reading.
            holder.edtReading.setText(modelTankChart.volume)
        }
    }

    /**
     * Serves both pump lists; the activity's ValueChangeListener decides which list gets the
     * edits.
     */
    class RecyclerAdapterPump(context: DrawerActivity, localList: List<FuelModel>, listener: ValueChangeListener) :
            RecyclerView.Adapter<RecyclerAdapterPump.ViewHolder>() {
        var context: DrawerActivity
        var localList: List<FuelModel>
        var listener: ValueChangeListener

        init {
            this.context = context
            this.localList = localList
            this.listener = listener
        }

        interface ValueChangeListener {
            fun onValueChanged(edtValue: String, adapterPosition: Int)
        }

        /**
         * The viewType comes from getItemViewType, so header rows get the section header layout
         * and all other rows get the meter input layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapterPump.ViewHolder {
            val view: View
            view = if (Config.typeHeader != null && viewType == Config.typeHeader) {
                LayoutInflater.from(context)
                        .inflate(R.layout.row_section_header, parent, false)
            } else {
                LayoutInflater.from(context)
                        .inflate(R.layout.row_meter_reading, parent, false)
            }
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var edtItemName: EditText? = null
            var txtInputItemName: TextInputLayout? = null
            var txtTitle: TextView? = null
            var imgIcon: ImageView? = null

            init {
                edtItemName = itemView.findViewById(R.id.edtItemName)
                txtInputItemName = itemView.findViewById(R.id.txtInputItemName)
                txtTitle = itemView.findViewById(R.id.txtTitle)
                imgIcon = itemView.findViewById(R.id.imgIcon)

                // Header rows have no input field.
                if (edtItemName != null) {
                    edtItemName!!.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Rows of Config.typeOil never reach the listener; in this screen the
                            // lists hold only petrol and diesel rows.
                            if (localList[layoutPosition].fuelType != Config.typeOil) {
                                listener.onValueChanged("$s", layoutPosition)
                            }
                            // Keeps the cursor at the end after each change, including the setText
                            // done in onBindViewHolder.
                            edtItemName!!.setSelection(edtItemName!!.text.length)
                        }

                        override fun afterTextChanged(s: Editable?) {}
                    })
                    // Same forward-focus handling as the tank rows: consume the action only when
                    // the next view refuses focus.
                    edtItemName!!.setOnEditorActionListener { v, actionId, event ->
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            val view: View? = v!!.focusSearch(View.FOCUS_FORWARD)
                            if (view != null && !view.requestFocus(View.FOCUS_FORWARD)) {
                                edtItemName!!.setSelection(edtItemName!!.text.length)
                                return@setOnEditorActionListener true
                            }
                        }
                        false
                    }
                }
            }
        }

        /**
         * Header rows show the gas icon for petrol and the fuel icon for anything else; data rows
         * show a hint and the stored txtBoxValue.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = localList[position]
            val viewType = model.viewType
            if (viewType == Config.typeHeader) {
                if (model.fuelType == Config.typePetrol) {
                    holder.imgIcon!!.setImageDrawable(context.resources.getDrawable(R.drawable.gas))
                } else {
                    holder.imgIcon!!.setImageDrawable(context.resources.getDrawable(R.drawable.fuel))
                }
                holder.txtTitle!!.text = model.name
            } else if (viewType == Config.typeData) {
                holder.txtInputItemName!!.hint = "Enter ${model.name}"
                holder.edtItemName!!.setText(model.txtBoxValue)
            }
        }

        /**
         * Returns the model's own viewType, which onCreateViewHolder and onBindViewHolder compare
         * with Config.typeHeader and Config.typeData.
         */
        override fun getItemViewType(position: Int): Int {
            return localList[position].viewType
        }

        override fun getItemCount(): Int {
            return localList.size
        }
    }
}
