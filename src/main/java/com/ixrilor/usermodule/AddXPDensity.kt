/*
 * Lets a user record decanting hydrometer and temperature readings for petrol and diesel on a
 * chosen date, turn each pair into a converted density through a local table lookup, and post all
 * of it to the server. onCreate calls findViews, which shows the petrol and diesel sections based
 * on saved preference flags, opens the date picker at once, and wires the reading watchers and the
 * submit button. Each date chosen goes to checkDensityData, which resets the six fields and then
 * fills and locks any values the server already holds for that date, keeping its record id in
 * checkDensityId. Typing a reading runs addDensity and then calculateDensity, which write the
 * converted value or 0.0. Submit validates the fields in order, then addNewDensityCall sends the
 * six values with that id and opens Dashboard on success.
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
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import com.app.extras.CallBack
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.DatabaseManager
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import kotlinx.android.synthetic.main.activity_xp_density_module.*
import java.util.Calendar

class AddXPDensity : DrawerActivity() {
    /**
     * Tag for every Log.e call on this screen, including the lookup traces printed by addDensity
     * and calculateDensity.
     */
    val TAG = "AddDensity"
    /**
     * Must be assigned before findViews runs, because the watchers it registers lead to
     * calculateDensity, which reads this field. Reading a lateinit before it is assigned throws.
     */
    lateinit var dataBase:DatabaseManager
    /**
     * Holds the quarter-degree temperature key that addDensity builds and passes to
     * calculateDensity. It is a field, so it keeps the last key between calls, but addDensity
     * rewrites it before every lookup it starts.
     */
    var tempValue: String = ""
    var density: String = ""
    var standardDensity: String = ""
    /**
     * Starts empty, so a submit made before any date check has succeeded sends an empty id as the
     * last argument of addXPDensity.
     */
    var checkDensityId: String = ""

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    /**
     * Returning false tells Android not to show an options menu, and super is not called, so no
     * items from the base activity are added either.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xp_density_module)
        // The database helper is created before findViews, so the watchers and the picker it sets
        // up never see it unassigned.
        dataBase= DatabaseManager(this)
        findViews()
    }

    /**
     * Builds the whole form. It sets section visibility, opens the first date pick, registers the
     * reading watchers, and hooks up the date field and submit. The picker opens straight away so
     * that a date, and with it a checkDensity call, is settled before any readings are typed.
     */
    private fun findViews() {

        // A missing flag falls back to false, so a section stays hidden unless its preference is
        // true. Submit reads this visibility, so hiding the petrol section makes the diesel
        // hydrometer the required field.
        linPetrol.visibility =
                if(preferences.getBoolean(Config.IS_XP_PETROL,false)) View.VISIBLE else View.GONE

        linDiesel.visibility =
                if(preferences.getBoolean(Config.IS_XP_DIESEL,false)) View.VISIBLE else View.GONE

        showDatePicker()

        textChangeListner()

        // Each tap builds a new dialog with a fresh calendar. Picking or cancelling then reloads
        // the fields for that date through checkDensityData, which throws away anything already
        // typed.
        txtDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDatePicker()
            }

        })

        // The checks run in order, and the first one that fails sets an error on its input layout
        // and stops the submit. A converted value of 0 or less means no table match, because the
        // watchers write "0.0" in that case. The diesel hydrometer is demanded only when the
        // petrol hydrometer is disabled or hidden.
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            // Apart from the two hydrometer checks, these checks test whether the hydrometer has
            // text, not whether its section is visible or editable. They therefore also apply to a
            // hydrometer value that the server filled and locked.
            override fun onClick(v: View?) {
                // Example: petrol is visible and editable, hydrometer 745, temperature 28.6. The
                // watcher looks up key 28.5 with hydrometer 745. If the table returns nothing, the
                // converted field reads 0.0 and the third check stops the submit.
                if (linPetrol.visibility == View.VISIBLE && edtPetrolDecantingHydroMeter.isEnabled
                        && Utils.validateEmpty(txtInputPetrolDecantingHydro)) {
                    txtInputPetrolDecantingHydro.error = Utils.getHydrometerReadingValidation()
                    return
                } else if (!Utils.validateEmpty(edtPetrolDecantingHydroMeter)
                        && Utils.validateEmpty(txtInputPetrolDecantingTemperature)) {
                    txtInputPetrolDecantingTemperature.error = Utils.getTemperatureValidation()

                    return
                } else if (!Utils.validateEmpty(edtPetrolDecantingHydroMeter)
                        && Utils.convertToFloat(edtPetrolDecantingConvertedCel.text.toString()) <= 0f) {
                    txtInputPetrolDecantingConvertedCel.error = Utils.getEnterValidReadingValidation()
                    return
                } else if (edtDecantingDieselHydroMeter.isEnabled
                        && (!edtPetrolDecantingHydroMeter.isEnabled || linPetrol.visibility != View.VISIBLE) && Utils.validateEmpty(txtInputDecantingDieselHydroMeter)) {
                    txtInputDecantingDieselHydroMeter.error = Utils.getHydrometerReadingValidation()
                    return
                }else if (!Utils.validateEmpty(edtDecantingDieselHydroMeter)
                        && Utils.validateEmpty(txtInputDecantingDieselTemperaturexp)) {
                    txtInputDecantingDieselTemperaturexp.error = Utils.getTemperatureValidation()

                    return
                } else if (!Utils.validateEmpty(edtDecantingDieselHydroMeter)
                        && Utils.convertToFloat(edtDecantingDieselConvertedCel.text.toString()) <= 0f) {
                    txtInputPetrolDecantingDieselConvertedCel.error = Utils.getEnterValidReadingValidation()
                    return
                }


                Log.e(TAG,"Service Call ")

                // The date field shows day-month-year, so its text is turned back into
                // year-month-day form, the same form that checkDensityData sends.
                var date = Config.DMYToYMD(txtDate.text.toString())
                var token = preferences.getString(Config.TOKEN, "")!!
                // All six values are sent as raw text. That includes blanks for a hidden or unused
                // section, and whatever the watchers or the server last wrote into the converted
                // fields, such as 0.0.
                val edtPetrolDecantingHydroMeterInput = edtPetrolDecantingHydroMeter.text.toString()
                val edtPetrolDecantingTemperatureInput = edtPetrolDecantingTemperature.text.toString()
               val  edtPetrolDecantingConvertedCelInput = edtPetrolDecantingConvertedCel.text.toString()

            val excdtDecantingDieselHydroMeterInput = edtDecantingDieselHydroMeter.text.toString()
            val edtDecantingDieselTemperatureInput = edtDecantingDieselTemperature.text.toString()
            val edtDecantingDieselConvertedCelInput = edtDecantingDieselConvertedCel.text.toString()

                addNewDensityCall(date, token,  edtPetrolDecantingHydroMeterInput, edtPetrolDecantingTemperatureInput,
                        edtPetrolDecantingConvertedCelInput,
                excdtDecantingDieselHydroMeterInput , edtDecantingDieselTemperatureInput , edtDecantingDieselConvertedCelInput  )
            }

        })
    }





    /**
     * Registers four watchers, one on each hydrometer and each temperature field, so editing
     * either reading of a fuel recomputes that fuel's converted field. No watcher sits on the
     * converted fields, so writing them here does not start another round of updates.
     */
    private fun textChangeListner() {

        edtPetrolDecantingHydroMeter.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {

                // Both fields are tested trimmed but passed untrimmed. A blank in either one
                // resets the converted value to 0.0, which the submit checks treat as no valid
                // reading.
                if (edtPetrolDecantingHydroMeter.text.trim().toString() != ""
                    && edtPetrolDecantingTemperature.text.trim().toString() != "") {

                    addDensity(edtPetrolDecantingHydroMeter.text.toString(), edtPetrolDecantingTemperature.text.toString(),edtPetrolDecantingConvertedCel)
                } else {

                    edtPetrolDecantingConvertedCel.setText("0.0")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Uses the same rule as the hydrometer watcher, so the lookup runs once both readings
        // exist, whichever one is typed last.
        edtPetrolDecantingTemperature.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {

                if (edtPetrolDecantingHydroMeter.text.trim().toString() != ""
                    && edtPetrolDecantingTemperature.text.trim().toString() != "") {

                    addDensity(edtPetrolDecantingHydroMeter.text.toString(), edtPetrolDecantingTemperature.text.toString(),edtPetrolDecantingConvertedCel)
                } else {

                    edtPetrolDecantingConvertedCel.setText("0.0")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })



        // The diesel pair mirrors the petrol pair and writes only to
        // edtDecantingDieselConvertedCel, so the two fuels never overwrite each other's result.
        edtDecantingDieselHydroMeter.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {

                if (edtDecantingDieselHydroMeter.text.trim().toString() != ""
                    && edtDecantingDieselTemperature.text.trim().toString() != "") {

                    addDensity(edtDecantingDieselHydroMeter.text.toString(), edtDecantingDieselTemperature.text.toString(),edtDecantingDieselConvertedCel)
                } else {

                    edtDecantingDieselConvertedCel.setText("0.0")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        edtDecantingDieselTemperature.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {

                if (edtDecantingDieselHydroMeter.text.trim().toString() != ""
                    && edtDecantingDieselTemperature.text.trim().toString() != "") {

                    addDensity(edtDecantingDieselHydroMeter.text.toString(), edtDecantingDieselTemperature.text.toString(),edtDecantingDieselConvertedCel)
                } else {

                    edtDecantingDieselConvertedCel.setText("0.0")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })


    }

    private fun checkNewValidation() {
        if (!edtPetrolDecantingHydroMeter.isEnabled
                && !edtPetrolDecantingTemperature.isEnabled
                && !edtDecantingDieselHydroMeter.isEnabled
                && !edtDecantingDieselTemperature.isEnabled) {
            showSnackbar(linearParent, Utils.getSelectAnotherDateValidation())
            return
        } else if (edtPetrolDecantingHydroMeter.text.trim().toString().length == 0
                && edtPetrolDecantingTemperature.text.trim().toString().length == 0
                && edtDecantingDieselHydroMeter.text.trim().toString().length == 0
                && edtDecantingDieselTemperature.text.trim().toString().length == 0) {
            edtPetrolDecantingHydroMeter.requestFocus()
            showSnackbar(linearParent, Utils.getHydrometerReadingValidation())
            return
        } else if (edtPetrolDecantingHydroMeter.text.trim().toString().length > 0
                && edtPetrolDecantingTemperature.text.trim().toString().length == 0) {
            edtPetrolDecantingTemperature.requestFocus()
            showSnackbar(linearParent, Utils.getTemperatureValidation())
            return
        } else if (edtPetrolDecantingHydroMeter.text.trim().toString().length == 0
                && edtPetrolDecantingTemperature.text.trim().toString().length > 0) {
            edtPetrolDecantingHydroMeter.requestFocus()
            showSnackbar(linearParent, Utils.getHydrometerReadingValidation())
            return
        } else if (edtPetrolDecantingHydroMeter.text.trim().toString().length > 0
                && edtPetrolDecantingTemperature.text.trim().toString().length > 0
                && edtPetrolDecantingConvertedCel.text.trim().toString() == "0.0") {

            edtPetrolDecantingHydroMeter.requestFocus()
            showSnackbar(linearParent, Utils.getEnterValidReadingValidation())
            return
        } else if (edtDecantingDieselHydroMeter.text.trim().toString().length > 0
                && edtDecantingDieselTemperature.text.trim().toString().length == 0) {
            edtDecantingDieselTemperature.requestFocus()
            showSnackbar(linearParent, Utils.getTemperatureValidation())
            return
        } else if (edtDecantingDieselHydroMeter.text.trim().toString().length == 0
                && edtDecantingDieselTemperature.text.trim().toString().length > 0) {
            edtDecantingDieselHydroMeter.requestFocus()
            showSnackbar(linearParent, Utils.getHydrometerReadingValidation())
            return
        } else if (edtDecantingDieselHydroMeter.text.trim().toString().length > 0
                && edtDecantingDieselTemperature.text.trim().toString().length > 0
                && edtDecantingDieselConvertedCel.text.toString() == "0.0") {

            edtDecantingDieselHydroMeter.requestFocus()
            showSnackbar(linearParent, Utils.getEnterValidReadingValidation())
            return
        }

        Log.e(TAG,"Service Call ")

        val date = Config.DMYToYMD(txtDate.text.toString())
        val token = preferences.getString(Config.TOKEN, "")!!
        val edtPetrolDecantingHydroMeterInput = edtPetrolDecantingHydroMeter.text.toString()
        val edtPetrolDecantingTemperatureInput = edtPetrolDecantingTemperature.text.toString()
        val  edtPetrolDecantingConvertedCelInput = edtPetrolDecantingConvertedCel.text.toString()

        val excdtDecantingDieselHydroMeterInput = edtDecantingDieselHydroMeter.text.toString()
        val edtDecantingDieselTemperatureInput = edtDecantingDieselTemperature.text.toString()
        val edtDecantingDieselConvertedCelInput = edtDecantingDieselConvertedCel.text.toString()

        addNewDensityCall(date, token,  edtPetrolDecantingHydroMeterInput, edtPetrolDecantingTemperatureInput,
                edtPetrolDecantingConvertedCelInput,
        excdtDecantingDieselHydroMeterInput , edtDecantingDieselTemperatureInput , edtDecantingDieselConvertedCelInput  )

    }



    /**
     * Sends the date, token and six readings, with checkDensityId as the last argument. The
     * request runs asynchronously through enqueue, and its outcome arrives in one of the CallBack
     * overrides below on this activity.
     */
    private fun addNewDensityCall(date: String, token: String, edtPetrolDecantingHydroMeterInput: String,
                                  edtPetrolDecantingTemperatureInput: String, edtPetrolDecantingConvertedCelInput: String,
                                  excdtDecantingDieselHydroMeterInput: String, edtDecantingDieselTemperatureInput: String,
                                  edtDecantingDieselConvertedCelInput: String) {
        ServiceGenerator.createService(ApiClient::class.java).addXPDensity(token, date,
                edtPetrolDecantingHydroMeterInput, edtPetrolDecantingTemperatureInput,edtPetrolDecantingConvertedCelInput,
                excdtDecantingDieselHydroMeterInput, edtDecantingDieselTemperatureInput, edtDecantingDieselConvertedCelInput,checkDensityId)
                .enqueue(object : CallBack(this@AddXPDensity,true) {
                    // The dialog's action is empty, so after a call failure the user stays on the
                    // form with every input intact and can press submit again.
                    override fun onCallFailure(t: Throwable) {

                        t.printStackTrace()
                        showdialog(serverError,0) {
                        }
                    }

                    override fun onServerFailure(errorMessage: String) {
                        showdialog(errorMessage,0) {
                        }
                    }

                    // Passes the root layout and this activity's canonical class name to
                    // showLoginDialog. The typed readings are left in place.
                    override fun onTokenExpired(errorMessage: String) {
                        showLoginDialog(linearParent, this@AddXPDensity::class.java.canonicalName)
                    }

                    // The server's own message is shown, and the form stays as it was.
                    override fun onStatusFailure(status: String, errorMessage: String) {
                        showdialog(errorMessage,0) {
                        }
                    }

                    // The response data is only logged. Dashboard is started and finish() removes
                    // this screen, so pressing back does not return to the submitted form.
                    override fun onStatusSuccess(data: List<Map<String, Any?>>, errorMessage: String) {
                        Log.e(TAG, "AddDensityData  " + Gson().toJson(data))
                        startActivity(Intent(this@AddXPDensity, Dashboard::class.java))
                        finish()
                    }
                })
    }









    /**
     * Turns the raw readings into the two lookup keys and calls calculateDensity. The hydrometer
     * is cut to a whole number, so 745.8 gives 745. The temperature keeps its whole part, and its
     * fraction is cut down to the quarter below, written without trailing zeros: 28.1 gives 28,
     * 28.3 gives 28.25, 28.6 gives 28.5 and 28.9 gives 28.75.
     */
    private fun  addDensity(hydrometer: String, temprature: String, editText: EditText) {
        Log.e(TAG, "tempratureinput   " + temprature)

        var decHydro = ""
        var decTemp:Double
        try {
            decHydro = hydrometer.toDouble().toInt().toString()
            decTemp = temprature.toDouble()
            val temp_fraction: Int = decTemp.toInt()
            try {
                // Quarter values are exact in binary, so 28.75 - 28 is exactly 0.75 and takes the
                // top branch below. 28.6 - 28 is about 0.6 and takes the 0.5 branch.
                val decTempdecTemp = decTemp-temp_fraction
                Log.e(TAG, "decTempdecTemp  " + decTempdecTemp)
                // The key starts as the whole part alone, so a fraction below 0.25 leaves the key
                // as 28 rather than 28.0.
                tempValue = temp_fraction.toString()
                // The temperature is rounded down to the nearest quarter degree
                if (decTempdecTemp >= 0.75) {
                    tempValue = "$tempValue.75"
                } else if (decTempdecTemp >= 0.50) {
                    tempValue = "$tempValue.5"
                } else if (decTempdecTemp >= 0.25) {
                    tempValue = "$tempValue.25"
                }
                standardDensity = "0.0"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            editText.setText("0.0")
            return
        }
        // This runs only when both readings parsed.
        Log.e(TAG, "tempValue  " + tempValue)
        calculateDensity(tempValue, decHydro,editText)
    }

    /**
     * Looks up the density for the temperature key and the whole-number hydrometer through
     * DatabaseManager.outputDensity. That call runs up to three times: once for the log, once for
     * the empty test and once for the value written. An empty result is shown as 0.0 so that
     * submit rejects it. If a lookup throws, the exception is only printed and the field keeps its
     * previous text.
     */
    private fun calculateDensity(temp: String, decDensity: String, editText: EditText) {
        Log.e(TAG, "temptemp  " + temp)
        Log.e(TAG, "hydrometerhydrometer  " + decDensity)
        try {
            Log.e(TAG, "outputDensity  " + dataBase.outputDensity(temp, decDensity))


            if (dataBase.outputDensity(temp, decDensity)=="") {
                editText.setText("0.0")
            } else {
                editText.setText(dataBase.outputDensity(temp, decDensity))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a date dialog preset to today, with future days blocked. Both of its buttons end in a
     * checkDensityData call, so the fields are always rebuilt for some date once the dialog
     * closes.
     */
    private fun showDatePicker() {
        var calendar = Calendar.getInstance()
        var datePickerDialog = DatePickerDialog(this, R.style.myDialog, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {

                // The calendar is also read by the Cancel handler, but each showDatePicker call
                // makes a new one, so no choice carries over to the next dialog.
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // The field shows day-month-year while the check request gets year-month-day.
                // Submit later turns the shown text back with DMYToYMD.
                txtDate.text = Config.CalToDMY(calendar)

                checkDensityData(Config.CalToYMD(calendar))

                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // Back and outside taps cannot close the dialog, so the user has to press a button, and
        // either button loads data for a date.
        datePickerDialog.setCancelable(false)
        // Cancel does not restore the previous date. It shows and checks the calendar's own date,
        // which is today for a fresh dialog, and that replaces any date chosen earlier.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { dialogInterface, i ->

            txtDate.text = Config.CalToDMY(calendar)
            checkDensityData(Config.CalToYMD(calendar))
        }

        val datePicker = datePickerDialog.getDatePicker()

        // The upper limit is the current moment, so the user can pick today but no later day.
        datePicker.maxDate = Calendar.getInstance().getTimeInMillis()
        datePickerDialog.show()
    }

    /**
     * Asks the server what is already saved for the given year-month-day date and rebuilds the six
     * fields from the answer. Every outcome first blanks all six fields and makes them editable;
     * only a success then refills and locks the values the server returns.
     */
    private fun checkDensityData(date: String) {

        Log.e(TAG,"dateSelected  "+date)
        checkDensityId = ""

        ServiceGenerator.createService(ApiClient::class.java).checkDensity(preferences.getString(Config.TOKEN, ""), date)
                .enqueue(object : CallBack(this@AddXPDensity,true) {
                    override fun onCallFailure(t: Throwable) {
                        showdialog(serverError,0) {
                        }
                        // Clearing the hydrometer and temperature fires their watchers, which
                        // write 0.0 into the converted field. Clearing the converted field after
                        // them is what leaves it blank, and every handler below keeps this order.
                        edtPetrolDecantingHydroMeter.setText("")
                        edtPetrolDecantingTemperature.setText("")
                        edtPetrolDecantingConvertedCel.setText("")
                        edtDecantingDieselHydroMeter.setText("")
                        edtDecantingDieselTemperature.setText("")
                        edtDecantingDieselConvertedCel.setText("")
                        // setDisable writes its flag straight to isEnabled, so true here makes
                        // each field editable for new entry.
                        setDisable(edtPetrolDecantingHydroMeter, true)
                        setDisable(edtPetrolDecantingTemperature, true)
                        setDisable(edtPetrolDecantingConvertedCel, true)
                        setDisable(edtDecantingDieselHydroMeter, true)
                        setDisable(edtDecantingDieselTemperature, true)
                        setDisable(edtDecantingDieselConvertedCel, true)
                        t.printStackTrace()
                    }

                    // The server message is shown, and the form is left blank and editable, as in
                    // the call failure case.
                    override fun onServerFailure(errorMessage: String) {
                        showdialog(errorMessage,0) {
                        }
                        edtPetrolDecantingHydroMeter.setText("")
                        edtPetrolDecantingTemperature.setText("")
                        edtPetrolDecantingConvertedCel.setText("")
                        edtDecantingDieselHydroMeter.setText("")
                        edtDecantingDieselTemperature.setText("")
                        edtDecantingDieselConvertedCel.setText("")
                        setDisable(edtPetrolDecantingHydroMeter, true)
                        setDisable(edtPetrolDecantingTemperature, true)
                        setDisable(edtPetrolDecantingConvertedCel, true)
                        setDisable(edtDecantingDieselHydroMeter, true)
                        setDisable(edtDecantingDieselTemperature, true)
                        setDisable(edtDecantingDieselConvertedCel, true)
                    }

                    // The fields are reset before the login dialog opens, so the form behind it is
                    // blank and editable.
                    override fun onTokenExpired(errorMessage: String) {
                        edtPetrolDecantingHydroMeter.setText("")
                        edtPetrolDecantingTemperature.setText("")
                        edtPetrolDecantingConvertedCel.setText("")
                        edtDecantingDieselHydroMeter.setText("")
                        edtDecantingDieselTemperature.setText("")
                        edtDecantingDieselConvertedCel.setText("")
                        setDisable(edtPetrolDecantingHydroMeter, true)
                        setDisable(edtPetrolDecantingTemperature, true)
                        setDisable(edtPetrolDecantingConvertedCel, true)
                        setDisable(edtDecantingDieselHydroMeter, true)
                        setDisable(edtDecantingDieselTemperature, true)
                        setDisable(edtDecantingDieselConvertedCel, true)
                        showLoginDialog(linearParent, this@AddXPDensity::class.java.canonicalName)
                    }

                    // A status failure is only logged and shows no dialog. The user sees a blank,
                    // editable form for the chosen date.
                    override fun onStatusFailure(status: String, errorMessage: String) {
                        edtPetrolDecantingHydroMeter.setText("")
                        edtPetrolDecantingTemperature.setText("")
                        edtPetrolDecantingConvertedCel.setText("")
                        edtDecantingDieselHydroMeter.setText("")
                        edtDecantingDieselTemperature.setText("")
                        edtDecantingDieselConvertedCel.setText("")
                        setDisable(edtPetrolDecantingHydroMeter, true)
                        setDisable(edtPetrolDecantingTemperature, true)
                        setDisable(edtPetrolDecantingConvertedCel, true)
                        setDisable(edtDecantingDieselHydroMeter, true)
                        setDisable(edtDecantingDieselTemperature, true)
                        setDisable(edtDecantingDieselConvertedCel, true)
                        Log.e(TAG,"StatusFaiilure:  "+status+ "  Message:  "+errorMessage)
                    }

                    override fun onStatusSuccess(data: List<Map<String, Any?>>, errorMessage: String) {
                        Log.e(TAG,"servicedata  "+ Gson().toJson(data))

                        // This id is sent with the next submit. It is cleared when a check starts
                        // and stays empty unless that check succeeds.
                        checkDensityId = data[0]["id"].toString()
                        // This is the same reset as in the failure handlers, so any value that
                        // comes back blank leaves its field empty and editable.
                        edtPetrolDecantingHydroMeter.setText("")
                        edtPetrolDecantingTemperature.setText("")
                        edtPetrolDecantingConvertedCel.setText("")
                        edtDecantingDieselHydroMeter.setText("")
                        edtDecantingDieselTemperature.setText("")
                        edtDecantingDieselConvertedCel.setText("")
                        setDisable(edtPetrolDecantingHydroMeter, true)
                        setDisable(edtPetrolDecantingTemperature, true)
                        setDisable(edtPetrolDecantingConvertedCel, true)
                        setDisable(edtDecantingDieselHydroMeter, true)
                        setDisable(edtDecantingDieselTemperature, true)
                        setDisable(edtDecantingDieselConvertedCel, true)
                        // A non-blank saved value is shown and locked with setDisable false, so it
                        // cannot be edited. Submit then skips the hydrometer check for a locked
                        // hydrometer, because that check tests isEnabled.
                        if (data[0]["xpp_decant_hydro_reading"].toString().trim().toString() != "") {
                            // Filling the hydrometer fires its watcher while the temperature is
                            // still blank, which writes 0.0. Filling the temperature next runs the
                            // table lookup, and a non-blank saved density written afterwards
                            // replaces that result.
                            edtPetrolDecantingHydroMeter.setText(data[0]["xpp_decant_hydro_reading"].toString())
                            setDisable(edtPetrolDecantingHydroMeter, false)
                        }
                        if (data[0]["xpp_decant_temp"].toString().trim().toString() != "") {
                            edtPetrolDecantingTemperature.setText(data[0]["xpp_decant_temp"].toString())
                            setDisable(edtPetrolDecantingTemperature, false)
                        }

                        if (data[0]["xpp_decant_density"].toString().trim().toString() != "") {
                            edtPetrolDecantingConvertedCel.setText(data[0]["xpp_decant_density"].toString())
                            setDisable(edtPetrolDecantingConvertedCel, false)
                        }

                        // Diesel values follow the same fill-then-lock rule. When no saved diesel
                        // density comes back, the converted field keeps whatever the watchers
                        // computed from the saved diesel reading and temperature.
                        if (data[0]["xpd_decant_hydro_reading"].toString().trim().toString() != "") {
                            checkDensityId = data[0]["id"].toString()

                            edtDecantingDieselHydroMeter.setText(data[0]["xpd_decant_hydro_reading"].toString())
                            setDisable(edtDecantingDieselHydroMeter, false)
                        }
                        if (data[0]["xpd_decant_temp"].toString().trim().toString() != "") {

                            checkDensityId = data[0]["id"].toString()

                            edtDecantingDieselTemperature.setText(data[0]["xpd_decant_temp"].toString())
                            setDisable(edtDecantingDieselTemperature, false)
                        }
                        if (data[0]["xpd_decant_density"].toString().trim().toString() != "") {
                            edtDecantingDieselConvertedCel.setText(data[0]["xpd_decant_density"].toString())
                            setDisable(edtDecantingDieselConvertedCel, false)
                        }

                    }
                })
    }

    /**
     * The flag is written directly to isEnabled, so true makes the field editable and false locks
     * it.
     */
    fun setDisable(editText: EditText, flag: Boolean) {
        editText.isEnabled = flag
    }



}
