/*
 * Lets the user pick a date no later than today, loads the petrol and diesel readings already
 * stored for it, and submits the decanting hydrometer, temperature and density values for that
 * date. Picking a date calls checkDensityData. That method keeps the record id in checkDensityId,
 * fills and locks fields that already hold stored values, and leaves the rest editable. While the
 * user types, each hydrometer/temperature pair goes through addDensity and calculateDensity, which
 * turn it into quarter-degree lookup keys and read a density from the local DatabaseManager table.
 * On submit the decanting fields are validated, then addNewDensityCall posts them with the saved
 * id and moves to Dashboard on success.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.widget.EditText

import com.app.extras.CallBack
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.DatabaseManager
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_density_module.*

import retrofit2.Call

class AddDensity : DrawerActivity() {


    val TAG : String = "AddDensity"
    /**
     * Created in onCreate before findViews runs, because the text watchers installed there call
     * calculateDensity, which reads this table as soon as any watched field changes.
     */
    lateinit var dataBase: DatabaseManager
    var density : String = ""
    /**
     * Quarter-degree temperature key written by addDensity and passed straight to
     * calculateDensity; it is overwritten on every recalculation, so it only reflects the pair
     * edited last.
     */
    var tempValue: String = ""
    var standardDensity: String = ""
     /**
      * Sent with every submit. It stays empty when the last checkDensityData ended in any failure
      * path, so a submit after a failed load carries an empty id.
      */
     var checkDensityId: String = ""
    /**
     * Returning false keeps the options menu from being shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_density_module)
        // Must come before findViews, since the watchers and the date picker it starts can reach
        // the database right away.
        dataBase = DatabaseManager(this)
        findViews()
    }

    /**
     * Opens the date picker immediately so a date, and its stored record, is loaded before input.
     * It installs the density watchers, lets a tap on txtDate reopen the picker, and guards the
     * submit button with field checks that stop at the first failure.
     */
    private fun findViews() {
        showDatePicker()
        textChangeListner()
        txtDate.setOnClickListener {
            showDatePicker()
        }
        btnSubmit.setOnClickListener {
            // The petrol hydrometer is required only while its field is editable; a locked field
            // already holds a value loaded by checkDensityData.
            if (edtPetrolDecantingHydroMeter.isEnabled) {
                if (Utils.validateEmpty(txtInputDecantingHydro)) {
                    txtInputDecantingHydro.error = Utils.getHydrometerReadingValidation()
                    return@setOnClickListener
                }
            }
            // Once a petrol hydrometer value exists, the temperature must be filled too, checked
            // through its input layout.
            if (!Utils.validateEmpty(edtPetrolDecantingHydroMeter)) {
                if (Utils.validateEmpty(txtInputDecantingTemperature)) {
                    txtInputDecantingTemperature.error = Utils.getTemperatureValidation()
                    return@setOnClickListener
                }
            }
            // The derived density must be above zero. The watchers write "0.0" when either input
            // is blank or unparseable, or when the lookup is empty, so convertToFloat("0.0") <= 0
            // blocks the submit with a reading error.
            if (!Utils.validateEmpty(edtPetrolDecantingHydroMeter)) {
                if (Utils.convertToFloat(edtPetrolDecantingConvertedCel.text.toString()) <= 0.00f || Utils.validateEmpty(txtInputPetrolDecantingConverted)) {
                    txtInputPetrolDecantingConverted.error = Utils.getEnterValidReadingValidation()
                    return@setOnClickListener
                }
            }
            // Diesel hydrometer is demanded only when it is editable and the petrol one is not.
            // With both editable, a petrol reading alone passes and diesel may stay blank; if
            // petrol was stored and locked, diesel becomes the required reading.
            if (edtDecantingDieselHydroMeter.isEnabled) {
                if (edtPetrolDecantingHydroMeter.isEnabled.not()) {
                    if (Utils.validateEmpty(txtInputDecantingDieselHydro)) {
                        txtInputDecantingDieselHydro.error = Utils.getHydrometerReadingValidation()
                        return@setOnClickListener
                    }
                }
            }
            // Same pairing rule as for petrol: a typed diesel hydrometer value needs a temperature
            // and a positive derived density.
            if (!Utils.validateEmpty(edtDecantingDieselHydroMeter)) {
                if (Utils.validateEmpty(txtInputDecantingDieselTemperature)) {
                    txtInputDecantingDieselTemperature.error = Utils.getTemperatureValidation()
                    return@setOnClickListener
                }
            }
            if (!Utils.validateEmpty(edtDecantingDieselHydroMeter)) {
                if (Utils.convertToFloat(edtDecantingDieselConvertedCel.text.toString()) <= 0.00f || Utils.validateEmpty(txtInputPetrolDecantingDieselConverted)) {
                    txtInputPetrolDecantingDieselConverted.error =
                        Utils.getEnterValidReadingValidation()
                    return@setOnClickListener
                }
            }
            // txtDate shows day-month-year; it is converted to year-month-day for the API, the
            // same format checkDensityData sent when loading this date.
            val date: String = Config.DMYToYMD(txtDate.text.toString())
            // The token falls back to an empty string when none is stored; the non-null assertion
            // throws only if getString itself returns null.
            val token: String = preferences.getString(Config.TOKEN, "")!!
            // Only the six decanting values are sent; the morning fields are never read on this
            // path.
            val p_decant_hydro_reading: String =
                edtPetrolDecantingHydroMeter.text.toString()
            val p_decant_temp: String = edtPetrolDecantingTemperature.text.toString()
            val p_decant_density: String = edtPetrolDecantingConvertedCel.text.toString()
            val d_decant_hydro_reading: String = edtDecantingDieselHydroMeter.text.toString()
            val d_decant_temp: String = edtDecantingDieselTemperature.text.toString()
            val d_decant_density: String = edtDecantingDieselConvertedCel.text.toString()
            // Every validation above returned early on failure, so reaching this call means each
            // enabled decanting pair is complete with a positive density.
            addNewDensityCall(
                date,
                token,
                p_decant_hydro_reading,
                p_decant_temp,
                p_decant_density,
                d_decant_hydro_reading,
                d_decant_temp,
                d_decant_density
            )
        }
    }


    /**
     * Installs one watcher on each hydrometer and temperature field of the four groups. Both
     * watchers in a group apply the same rule, so editing either input recalculates that group's
     * converted field. When both trimmed inputs are non-blank, addDensity fills the field;
     * otherwise it is reset to "0.0". The converted fields have no watcher, so writing them cannot
     * loop back here.
     */
    private fun textChangeListner(){
        //Petrol Morning

        edtPetrolMorningHydroMeter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // These watchers also fire on the setText calls made by checkDensityData, not only
                // on typing. So loading a record recalculates the density before the stored one is
                // written.
                if (edtPetrolMorningHydroMeter.text.trim().toString() != "" && edtPetrolMorningTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtPetrolMorningHydroMeter.text.toString()
                    val densityTemprature = edtPetrolMorningTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtPetrolMorningConvertedCel)
                }else{
                    // "0.0" is the placeholder the submit checks treat as an invalid reading.
                    edtPetrolMorningConvertedCel.setText("0.0")
                }
            }
        })

        edtPetrolMorningTemperature.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                // Mirrors the hydrometer watcher above, so the order in which the two inputs are
                // typed does not matter.
                if (edtPetrolMorningHydroMeter.text.trim().toString() != "" && edtPetrolMorningTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtPetrolMorningHydroMeter.text.toString()
                    val densityTemprature = edtPetrolMorningTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtPetrolMorningConvertedCel)
                }else{
                    edtPetrolMorningConvertedCel.setText("0.0")
                }
            }
        })

        //Petrol Decanting

        edtPetrolDecantingHydroMeter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Decanting pair: its converted field is the petrol density that submit validates
                // and sends.
                if (edtPetrolDecantingHydroMeter.text.trim().toString() != "" && edtPetrolDecantingTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtPetrolDecantingHydroMeter.text.toString()
                    val densityTemprature = edtPetrolDecantingTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtPetrolDecantingConvertedCel)
                }else{
                    edtPetrolDecantingConvertedCel.setText("0.0")
                }
            }
        })

        edtPetrolDecantingTemperature.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                // Mirror of the decanting hydrometer watcher, keeping the result independent of
                // typing order.
                if (edtPetrolDecantingHydroMeter.text.trim().toString() != "" && edtPetrolDecantingTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtPetrolDecantingHydroMeter.text.toString()
                    val densityTemprature = edtPetrolDecantingTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtPetrolDecantingConvertedCel)
                }else{
                    edtPetrolDecantingConvertedCel.setText("0.0")
                }
            }
        })

        //Diesel Morning


        edtMorningDieselHydroMeter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The morning diesel result is shown only; it is neither validated nor submitted.
                if (edtMorningDieselHydroMeter.text.trim().toString() != "" && edtMorningDieselTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtMorningDieselHydroMeter.text.toString()
                    val densityTemprature = edtMorningDieselTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtMorningDieselConvertedCel)
                }else{
                    edtMorningDieselConvertedCel.setText("0.0")
                }
            }
        })

        edtMorningDieselTemperature.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                // Mirror of the morning diesel hydrometer watcher.
                if (edtMorningDieselHydroMeter.text.trim().toString() != "" && edtMorningDieselTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtMorningDieselHydroMeter.text.toString()
                    val densityTemprature = edtMorningDieselTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtMorningDieselConvertedCel)
                }else{
                    edtMorningDieselConvertedCel.setText("0.0")
                }
            }
        })

        //Diesel Decanting

        edtDecantingDieselHydroMeter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Diesel decanting pair; its converted field is the diesel density that submit
                // validates and sends.
                if (edtDecantingDieselHydroMeter.text.trim().toString() != "" && edtDecantingDieselTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtDecantingDieselHydroMeter.text.toString()
                    val densityTemprature = edtDecantingDieselTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtDecantingDieselConvertedCel)
                }else{
                    edtDecantingDieselConvertedCel.setText("0.0")
                }
            }
        })

        edtDecantingDieselTemperature.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                // Mirror of the diesel decanting hydrometer watcher.
                if (edtDecantingDieselHydroMeter.text.trim().toString() != "" && edtDecantingDieselTemperature.text.trim().toString() != "") {
                    val densityHydrometer = edtDecantingDieselHydroMeter.text.toString()
                    val densityTemprature = edtDecantingDieselTemperature.text.toString()
                    addDensity(densityHydrometer, densityTemprature, edtDecantingDieselConvertedCel)
                }else{
                    edtDecantingDieselConvertedCel.setText("0.0")
                }
            }
        })

    }

    /**
     * Checks the decanting fields with snackbars and then builds the same request as the submit
     * button. It proceeds only if at least one decanting input is enabled; otherwise every one was
     * locked by a stored record, and the user is asked to pick another date. The first failing
     * rule focuses its field, shows a snackbar and returns. The order is: all four blank, petrol
     * half-pairs, petrol density "0.0", diesel half-pairs, diesel density "0.0".
     */
    private fun checkNewValidation() {
        if (edtPetrolDecantingHydroMeter.isEnabled || edtPetrolDecantingTemperature.isEnabled ||edtDecantingDieselHydroMeter.isEnabled || edtDecantingDieselTemperature.isEnabled) {
            // Example: petrol 745/27.6 with a looked-up density, plus diesel hydrometer 830 with a
            // blank temperature, passes the first four branches and stops at the diesel
            // temperature check.
            if (edtPetrolDecantingHydroMeter.text.trim().toString().isEmpty() && edtPetrolDecantingTemperature.text.trim().toString().isEmpty()  &&edtDecantingDieselHydroMeter.text.trim().toString().isEmpty() && edtDecantingDieselTemperature.text.trim().toString().isEmpty()) {
                edtPetrolDecantingHydroMeter.requestFocus()
                showSnackbar(
                    linearParent,
                    Utils.getHydrometerReadingValidation()
                )
                return
            } else if (edtPetrolDecantingHydroMeter.text.trim().toString().isNotEmpty() && edtPetrolDecantingTemperature.text.trim().toString().isEmpty() ) {
                edtPetrolDecantingTemperature.requestFocus()
                showSnackbar(
                    linearParent,
                    Utils.getTemperatureValidation()
                )
                return
            } else if (edtPetrolDecantingHydroMeter.text.trim().toString().isEmpty() && edtPetrolDecantingTemperature.text.trim().toString().isNotEmpty()) {
                edtPetrolDecantingHydroMeter.requestFocus()
                showSnackbar(
                    linearParent,
                    Utils.getHydrometerReadingValidation()
                )
                return
            } else if (edtPetrolDecantingHydroMeter.text.trim().toString().isNotEmpty() && edtPetrolDecantingTemperature.text.trim().toString().isNotEmpty() && (edtPetrolDecantingConvertedCel.text.trim().toString() == "0.0")) {
                edtPetrolDecantingHydroMeter.requestFocus()
                showSnackbar(
                    linearParent,
                    Utils.getEnterValidReadingValidation()
                )
                return
            } else if (edtDecantingDieselHydroMeter.text.trim().toString().isNotEmpty() && edtDecantingDieselTemperature.text.trim().toString().isEmpty() ) {
                edtDecantingDieselTemperature.requestFocus()
                showSnackbar(
                    linearParent,
                    Utils.getTemperatureValidation()
                )
                return
            } else if (edtDecantingDieselHydroMeter.text.trim().toString().isEmpty() && edtDecantingDieselTemperature.text.trim().toString().isNotEmpty()) {
                edtDecantingDieselHydroMeter.requestFocus()
                showSnackbar(
                    linearParent,
                    Utils.getHydrometerReadingValidation()
                )
                return
            } else if (edtDecantingDieselHydroMeter.text.trim().toString().isNotEmpty() && edtDecantingDieselTemperature.text.trim().toString().isNotEmpty() && (edtDecantingDieselConvertedCel.text.toString() == "0.0")) {
                edtDecantingDieselHydroMeter.requestFocus()
                showSnackbar(
                    linearParent,
                    Utils.getEnterValidReadingValidation()
                )
                return
            }
        } else {
            // Reached when every decanting input is disabled, meaning all of them were filled from
            // a stored record for this date.
            showSnackbar(
                linearParent,
                Utils.getSelectAnotherDateValidation()
            )
            return
        }
        // Reached only when no branch above returned.
        Log.e(TAG, "Service Call ")

        val date: String = Config.DMYToYMD(txtDate.text.toString())
        val token: String = preferences.getString(Config.TOKEN, "")!!
        val p_decant_hydro_reading: String =
            edtPetrolDecantingHydroMeter.text.toString()
        val p_decant_temp: String = edtPetrolDecantingTemperature.text.toString()
        val p_decant_density: String = edtPetrolDecantingConvertedCel.text.toString()
        val d_decant_hydro_reading: String = edtDecantingDieselHydroMeter.text.toString()
        val d_decant_temp: String = edtDecantingDieselTemperature.text.toString()
        val d_decant_density: String = edtDecantingDieselConvertedCel.text.toString()
        addNewDensityCall(
            date,
            token,
            p_decant_hydro_reading,
            p_decant_temp,
            p_decant_density,
            d_decant_hydro_reading,
            d_decant_temp,
            d_decant_density
        )
    }

    /**
     * Sends the decanting readings for the selected date together with checkDensityId. That id
     * comes from the record loaded by checkDensityData; it is cleared when a check starts and set
     * only when that check succeeds.
     */
    private fun addNewDensityCall(
        date: String,
        token: String,
        p_decant_hydro_reading: String,
        p_decant_temp: String,
        p_decant_density: String,
        d_decant_hydro_reading: String,
        d_decant_temp: String,
        d_decant_density: String
    ) {
        // enqueue runs the request asynchronously, so this method returns at once and the outcome
        // arrives in one of the CallBack overrides below.
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call: Call<GenericClass> = apiService.addDensity(
            token, date, p_decant_hydro_reading, p_decant_temp,
            p_decant_density, d_decant_hydro_reading, d_decant_temp, d_decant_density,
            checkDensityId
        )

        // Only the success path leaves the screen; every other outcome keeps the typed values in
        // place.
        call.enqueue(object : CallBack(this@AddDensity, true) {
            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) { }
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showdialog(serverError, 0) { }
            }

            // Dashboard is opened and this activity is finished, so going back from Dashboard does
            // not return to this form.
            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                Log.e(TAG, "AddDensityData  " + Gson().toJson(data))
                val intent = Intent(this@AddDensity, Dashboard::class.java)
                startActivity(intent)
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showdialog(errorMessage, 0) { }
            }

            // Unlike the other failures, an expired token leaves the form as it is and hands over
            // to showLoginDialog with this activity's class name.
            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(linearParent, this@AddDensity::class.java.canonicalName)
            }


        })
    }


    /**
     * Turns a raw hydrometer/temperature pair into the keys of the density table. Example:
     * hydrometer "745.8" and temperature "27.6" give hydoTemp "745" and tempValue "27.5"; "27.99"
     * gives "27.75" and "27.1" gives "27". If either string is not a number, densityEd is set to
     * "0.0" and no lookup happens.
     */
    private fun addDensity(
        hydrometer: String,
        temprature: String,
        densityEd: EditText
    ) {

        Log.e(TAG, "tempratureinput   $temprature")
        var hydoTemp: String = ""
        var decTemp: String = ""
        var decTempDouble: Double = 0.0
        try {
            val hydrometerTemp: Int = hydrometer.toDouble().toInt()
            hydoTemp = hydrometerTemp.toString()
            val tempDouble = temprature.toDouble()
            val temp = tempDouble.toInt()
            // decTempDouble is the fractional part, e.g. 27.6 - 27 = 0.6 (up to floating-point
            // error), which picks the quarter below.
            decTempDouble = tempDouble - temp
            Log.e(TAG, "decTempdecTemp  $decTempDouble")
            decTemp = temp.toString()

            // Round the temperature down to the nearest quarter degree for the density lookup
            tempValue = decTemp
            // Branches run from the largest quarter down so each fraction matches exactly one; a
            // fraction below 0.25 keeps the bare whole number assigned just above.
            if (decTempDouble >= 0.75) {
                tempValue = "$decTemp.75"
            } else if (decTempDouble >= 0.5) {
                tempValue = "$decTemp.5"
            } else if (decTempDouble >= 0.25) {
                tempValue = "$decTemp.25"
            }
            standardDensity = "0.0"

        } catch (e: Exception) {
            e.printStackTrace()
            densityEd.setText("0.0")
            return
        }
        Log.e(TAG, "tempValue  " + tempValue)
        // This runs only when both readings parsed.
        calculateDensity(tempValue, hydoTemp, densityEd)
    }

    /**
     * Looks up the converted density for the (temperature key, whole hydrometer) pair and writes
     * it into densityEd; an empty result is shown as "0.0". outputDensity is called up to three
     * times, for the log, the comparison and the text, so it must give the same value each time.
     * Any exception leaves densityEd unchanged.
     */
    private fun calculateDensity(
        densityTemp: String,
        densityHydrometer: String,
        densityEd: EditText
    ) {
        Log.e(TAG, "temptemp  $densityTemp")
        Log.e(TAG, "hydrometerhydrometer  $densityHydrometer")

        try {
            Log.e(TAG, "outputDensity  " + dataBase.outputDensity(densityTemp, densityHydrometer))
            if (dataBase.outputDensity(
                    densityTemp,
                    densityHydrometer
                ) == ""
            ) {
                densityEd.setText("0.0")
            } else {
                densityEd.setText(
                    dataBase.outputDensity(
                        densityTemp,
                        densityHydrometer
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Shows a date picker that starts on today and cannot go past it. Choosing a date writes it to
     * txtDate as day-month-year and loads that date's record through checkDensityData as
     * year-month-day. The Cancel button also loads a record: it applies this calendar's own date,
     * which is today, since each call builds a fresh calendar.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(
            this,
            R.style.myDialog,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                txtDate.text = Config.CalToDMY(calendar)
                checkDensityData(Config.CalToYMD(calendar))
                calendar.add(Calendar.DATE, -1)
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        // Back press and outside taps cannot close the dialog, so it closes only through a date
        // choice or Cancel, and both load a record.
        dialog.setCancelable(false)
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            DialogInterface.OnClickListener { dialog, which ->
                txtDate.text = Config.CalToDMY(calendar)
                checkDensityData(Config.CalToYMD(calendar))
            })

        val datePicker = dialog.getDatePicker()
        val cal = Calendar.getInstance()
        // Caps the picker at the current moment, so future dates cannot be chosen.
        datePicker.setMaxDate(cal.getTimeInMillis());

        dialog.show()
    }


    /**
     * Fetches the stored readings for one year-month-day date and shapes the form from them. On
     * success, the first row supplies checkDensityId and all twelve fields are emptied and
     * enabled. Then each field with a non-blank stored value is filled and disabled, so stored
     * readings become read-only and missing ones stay editable. On every failure path, and on an
     * expired token, only the six decanting fields are emptied and enabled; the morning fields
     * keep what they held.
     */
    private fun checkDensityData(date: String) {
        Log.e(TAG, "dateSelected  $date")
        checkDensityId = ""
        val token = preferences.getString(Config.TOKEN, "")
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call: Call<GenericClass> = apiService.checkDensity(token, date)
        call.enqueue(object : CallBack(this@AddDensity, true) {
            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) { }

                // Same reset as the other failure paths: decanting inputs cleared and editable so
                // the user can enter readings for this date.
                edtPetrolDecantingHydroMeter.setText("")
                edtPetrolDecantingTemperature.setText("")
                edtPetrolDecantingConvertedCel.setText("")
                edtDecantingDieselHydroMeter.setText("")
                edtDecantingDieselTemperature.setText("")
                edtDecantingDieselConvertedCel.setText("")
                    setDisable(edtPetrolDecantingHydroMeter,true)
                    setDisable(edtPetrolDecantingTemperature,true)
                    setDisable(edtPetrolDecantingConvertedCel,true)
                    setDisable(edtDecantingDieselHydroMeter,true)
                    setDisable(edtDecantingDieselTemperature,true)
                    setDisable(edtDecantingDieselConvertedCel,true)
            }

            // Network-level failure; the form gets the same decanting reset as a server failure.
            override fun onCallFailure(t: Throwable) {
                showdialog(serverError, 0) { }
                edtPetrolDecantingHydroMeter.setText("")
                edtPetrolDecantingTemperature.setText("")
                edtPetrolDecantingConvertedCel.setText("")
                edtDecantingDieselHydroMeter.setText("")
                edtDecantingDieselTemperature.setText("")
                edtDecantingDieselConvertedCel.setText("")
                    setDisable(edtPetrolDecantingHydroMeter,true)
                    setDisable(edtPetrolDecantingTemperature,true)
                    setDisable(edtPetrolDecantingConvertedCel,true)
                    setDisable(edtDecantingDieselHydroMeter,true)
                    setDisable(edtDecantingDieselTemperature,true)
                    setDisable(edtDecantingDieselConvertedCel,true)
                t.printStackTrace()
            }

            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                Log.e(TAG, "servicedata  " + Gson().toJson(data))

                // Only the first row is read; every later lookup in this method also uses data[0].
                checkDensityId = data[0]["id"].toString()

                // Clearing a hydrometer or temperature fires its watcher, which writes "0.0" into
                // the converted field. Each converted field is cleared after its pair, so it ends
                // up empty.
                edtPetrolDecantingHydroMeter.setText("")
                edtPetrolDecantingTemperature.setText("")
                edtPetrolDecantingConvertedCel.setText("")
                edtDecantingDieselHydroMeter.setText("")
                edtDecantingDieselTemperature.setText("")
                edtDecantingDieselConvertedCel.setText("")
                edtPetrolMorningHydroMeter.setText("")
                edtPetrolMorningTemperature.setText("")
                edtPetrolMorningConvertedCel.setText("")
                edtMorningDieselHydroMeter.setText("")
                edtMorningDieselTemperature.setText("")
                edtMorningDieselConvertedCel.setText("")
                // setDisable with true sets isEnabled to true, so this block makes every field
                // editable before stored values lock some of them again.
                setDisable(edtPetrolMorningHydroMeter,true)
                setDisable(edtPetrolMorningTemperature,true)
                setDisable(edtPetrolMorningConvertedCel,true)
                setDisable(edtMorningDieselHydroMeter,true)
                setDisable(edtMorningDieselTemperature,true)
                setDisable(edtMorningDieselConvertedCel,true)
                setDisable(edtPetrolDecantingHydroMeter,true)
                setDisable(edtPetrolDecantingTemperature,true)
                setDisable(edtPetrolDecantingConvertedCel,true)
                setDisable(edtDecantingDieselHydroMeter,true)
                setDisable(edtDecantingDieselTemperature,true)
                setDisable(edtDecantingDieselConvertedCel,true)

                // A value counts as present when its trimmed text is non-blank; an empty stored
                // string leaves the field empty and editable.
                if(data[0]["p_morning_hydro_reading"].toString().trim().toString() != ""){
                    edtPetrolMorningHydroMeter.setText(data[0]["p_morning_hydro_reading"].toString())
                    setDisable(edtPetrolMorningHydroMeter,false)
                    }
                if(data[0]["p_morning_temp"].toString().trim().toString() != ""){
                    edtPetrolMorningTemperature.setText(data[0]["p_morning_temp"].toString())
                    setDisable(edtPetrolMorningTemperature,false)
                    }
                if(data[0]["p_morning_density"].toString().trim().toString()!= ""){
                    edtPetrolMorningConvertedCel.setText(data[0]["p_morning_density"].toString())
                    setDisable(edtPetrolMorningConvertedCel,false)
                    }

                // Order within a group matters: filling hydrometer and temperature makes the
                // watchers compute a local density, and the stored density written next replaces
                // it. If the stored density is blank, the computed value, or "0.0", stays in the
                // editable converted field.
                if(data[0]["p_decant_hydro_reading"].toString().trim().toString()!= ""){
                    edtPetrolDecantingHydroMeter.setText(data[0]["p_decant_hydro_reading"].toString())
                    setDisable(edtPetrolDecantingHydroMeter,false)
                    }
                if(data[0]["p_decant_temp"].toString().trim().toString() != ""){
                    edtPetrolDecantingTemperature.setText(data[0]["p_decant_temp"].toString())
                    setDisable(edtPetrolDecantingTemperature,false)
                    }
                if(data[0]["p_decant_density"].toString().trim().toString()!= ""){
                    edtPetrolDecantingConvertedCel.setText(data[0]["p_decant_density"].toString())
                    setDisable(edtPetrolDecantingConvertedCel,false)
                }


                // Diesel morning fields follow the same fill-then-lock rule as the petrol groups
                // above.
                if(data[0]["d_morning_hydro_reading"].toString().trim().toString() != ""){
                    edtMorningDieselHydroMeter.setText(data[0]["d_morning_hydro_reading"].toString())
                    setDisable(edtMorningDieselHydroMeter,false)
                    }
                if(data[0]["d_morning_temp"].toString().trim().toString() != ""){
                    checkDensityId = data[0]["id"].toString()
                    edtMorningDieselTemperature.setText(data[0]["d_morning_temp"].toString())
                    setDisable(edtMorningDieselTemperature,false)
                   }
                if(data[0]["d_morning_density"].toString().trim().toString() != ""){
                    checkDensityId = data[0]["id"].toString()
                    edtMorningDieselConvertedCel.setText(data[0]["d_morning_density"].toString())
                    setDisable(edtMorningDieselConvertedCel,false)
                    }


                // Diesel decanting values that are stored become locked, which changes which
                // hydrometer the submit checks require.
                if(data[0]["d_decant_hydro_reading"].toString().trim().toString() != ""){
                    checkDensityId = data[0]["id"].toString()
                    edtDecantingDieselHydroMeter.setText(data[0]["d_decant_hydro_reading"].toString())
                    setDisable(edtDecantingDieselHydroMeter,false)
                    }
                if(data[0]["d_decant_temp"].toString().trim().toString() != ""){
                    checkDensityId = data[0]["id"].toString()
                    edtDecantingDieselTemperature.setText(data[0]["d_decant_temp"].toString())
                    setDisable(edtDecantingDieselTemperature,false)
                }
                if(data[0]["d_decant_density"].toString().trim().toString() != ""){
                    edtDecantingDieselConvertedCel.setText(data[0]["d_decant_density"].toString())
                    setDisable(edtDecantingDieselConvertedCel,false)
                }
            }

            // A failure status only logs and resets the decanting inputs; unlike the server and
            // network failures, no dialog is shown.
            override fun onStatusFailure(status: String, errorMessage: String) {
                edtPetrolDecantingHydroMeter.setText("")
                edtPetrolDecantingTemperature.setText("")
                edtPetrolDecantingConvertedCel.setText("")
                edtDecantingDieselHydroMeter.setText("")
                edtDecantingDieselTemperature.setText("")
                edtDecantingDieselConvertedCel.setText("")
                    setDisable(edtPetrolDecantingHydroMeter,true)
                    setDisable(edtPetrolDecantingTemperature,true)
                    setDisable(edtPetrolDecantingConvertedCel,true)
                    setDisable(edtDecantingDieselHydroMeter,true)
                    setDisable(edtDecantingDieselTemperature,true)
                    setDisable(edtDecantingDieselConvertedCel,true)
                Log.e(TAG, "StatusFaiilure:  "+status+"  Message:  "+errorMessage)
            }

            // The decanting inputs are reset before the login dialog opens, leaving them empty and
            // editable.
            override fun onTokenExpired(errorMessage: String) {
                edtPetrolDecantingHydroMeter.setText("")
                edtPetrolDecantingTemperature.setText("")
                edtPetrolDecantingConvertedCel.setText("")
                edtDecantingDieselHydroMeter.setText("")
                edtDecantingDieselTemperature.setText("")
                edtDecantingDieselConvertedCel.setText("")

                    setDisable(edtPetrolDecantingHydroMeter,true)
                    setDisable(edtPetrolDecantingTemperature,true)
                    setDisable(edtPetrolDecantingConvertedCel,true)
                    setDisable(edtDecantingDieselHydroMeter,true)
                    setDisable(edtDecantingDieselTemperature,true)
                    setDisable(edtDecantingDieselConvertedCel,true)
                showLoginDialog(linearParent, this@AddDensity::class.java.canonicalName)
             }
        })
    }

    /**
     * flag is written to isEnabled as is: true makes the field editable and false locks it.
     * checkDensityData relies on this to lock stored readings.
     */
    fun setDisable(editText: EditText, flag: Boolean){
        editText.isEnabled = flag
    }

    /**
     * Answers true to the DrawerActivity hook of this name for this screen.
     */
    override fun showBackPressConfirmation(): Boolean {
        return true
    }

}
