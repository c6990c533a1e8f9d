/*
 * Collects a morning hydrometer reading and temperature for each tank, turns each pair into a
 * density through a local table lookup, and submits all tanks for one chosen date. The date picker
 * opens as soon as the screen is created. Picking a date writes it to txtDate and fetches the tank
 * list, which becomes a RecyclerMorningAdapter of blank rows. Each row's text watchers recompute
 * the density and copy all three values back into the adapter's list, so that list is the only
 * state submit reads. Submit checks each item in order, marks the first bad field, then posts the
 * list as JSON with the token and date, and on success opens Dashboard and closes this screen.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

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
import com.ixrilor.models.MorningDensityModel

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_morning_density.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MorningDensity : DrawerActivity() {

    val TAG = MorningDensity::class.java.simpleName
    /**
     * Set in onCreate before findViews runs, because setDensity reads it on every keystroke; being
     * lateinit, any use before onCreate throws.
     */
    lateinit var dataBase: DatabaseManager
    /**
     * Overwritten on each setDensity call with the quarter-degree lookup key, for example "28.5".
     */
    var tempValue = ""
    var standardDensity = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_morning_density)

        dataBase = DatabaseManager(this)
        findViews()
        onClick()
    }

    private fun onClick() {
        // Declared outside the listener, so it keeps its value between clicks. In the loop, each
        // passing item sets it true and a failing item sets it false and stops the loop, so it
        // ends false only when some item fails. With an empty list the loop never runs, and the
        // value left by the previous click decides.
        var isClicked = true
        btnSubmit.setOnClickListener {

            // With no adapter yet, which happens before any date is picked or when the tank list
            // came back empty, a click does nothing.
            val tankListAdapter = recyclerPetrolMorning.adapter as? RecyclerMorningAdapter
                ?: return@setOnClickListener
            val list = tankListAdapter.list

            Log.e(TAG, "GetList   " + Gson().toJson(list))

            for (i in list) {
                if (i.hydrometerReading.trim() == "") {
                    isClicked = false
                    val view =
                        recyclerPetrolMorning.layoutManager?.findViewByPosition(list.indexOf(i))
                    val edt = view?.findViewById<EditText>(R.id.edtPetrolMorningHydroMeter)
                    edt?.error = "Hydrometer Reading of ${i.tankName} ${Utils.getCantEmpty()}"
                    edt?.requestFocus()
                    break
                } else if (i.temperature.trim() == "") {
                    isClicked = false
                    val view =
                        recyclerPetrolMorning.layoutManager?.findViewByPosition(list.indexOf(i))
                    val edt = view?.findViewById<EditText>(R.id.edtPetrolMorningTemperature)
                    edt?.error = "Temperature of ${i.tankName} ${Utils.getCantEmpty()}"
                    edt?.requestFocus()
                    break
                } else if (i.density.trim() == "" || Utils.convertToFloat(i.density) == 0.0f) {
                    isClicked = false
                    val view =
                        recyclerPetrolMorning.layoutManager?.findViewByPosition(list.indexOf(i))
                    val edt = view?.findViewById<EditText>(R.id.edtPetrolDecantingConvertedCel)
                    edt?.error = "Enter Valid Input of ${i.tankName}"
                    edt?.requestFocus()
                    break
                } else {
                    isClicked = true
                }
            }

            if (isClicked) {
                val jsonArray = Gson().toJson(list)
                callAddTankDensity(jsonArray)
            }
        }
    }

    /**
     * list is the already serialized JSON array of MorningDensityModel items.
     */
    private fun callAddTankDensity(list: String) {
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)

        val call = apiClient.addTankDensity(
            preferences.getString(Config.TOKEN, ""),
            Config.DMYToYMD(txtDate.text.toString()), list
        )
        call.enqueue(object : CallBack(this, true) {
            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                Log.e(TAG, "DataSuccess  " + Gson().toJson(data))
                startActivity(Intent(this@MorningDensity, Dashboard::class.java))
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }

            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }

            override fun onCallFailure(t: Throwable) {
                showdialog(serverError, 0) {}
                t.printStackTrace()
            }

            // Passes this screen's class name to showLoginDialog.
            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(linearRoot, this@MorningDensity::class.java.canonicalName)
            }

        })
    }

    private fun findViews() {
        // Opens the picker at once, so loading the tanks starts with the first date choice.
        showDatePicker()

        txtDate.setOnClickListener {
            showDatePicker()
        }
    }

    private fun showDatePicker() {
        // A new calendar set to now is made on each call, so the picker always opens on today's
        // date.
        val myCalendar = Calendar.getInstance()

        val dialog = DatePickerDialog(this, R.style.myDialog,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->

                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, month)
                myCalendar.set(Calendar.DAY_OF_MONTH, day)

                txtDate.text = Config.CalToDMY(myCalendar)
                // The tank list is loaded only after a date is set; txtDate must already hold the
                // date, because submit reads it from there.
                getDailyPrice()
                myCalendar.add(Calendar.DATE, -1)

            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // The dialog cannot be dismissed by tapping outside it; only a date choice or Cancel
        // closes it.
        dialog.setCancelable(false)

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel",
            DialogInterface.OnClickListener { _, _ ->
                txtDate.text = Config.CalToDMY(myCalendar)
            })

        // Future dates cannot be selected.
        dialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        dialog.show()
    }

    /**
     * Fetches the tank list, sending only the token and not the picked date, and shows a blocking
     * progress dialog while it waits.
     */
    private fun getDailyPrice() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)

        apiClient.tankList(preferences.getString(Config.TOKEN, ""))
            .enqueue((object : Callback<GenericClass> {
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    progressBarDialog.dismiss()
                    showdialog(Config.serverError, 0) {}
                }

                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {
                    progressBarDialog.dismiss()
                    // When there is no body, the progress dialog closes and nothing else happens,
                    // with no message shown.
                    val responseBody = response.body() ?: return

                    // A status of "0", or an empty data list, leaves any existing adapter and its
                    // typed readings in place.
                    if (responseBody.status != "0") {
                        val lstData = responseBody.data

                        if (lstData.isNotEmpty()) {
                            Log.e(TAG, "lstData  " + Gson().toJson(lstData))

                            val tankslist = ArrayList<MorningDensityModel>()

                            // Each element is cast to a Map. id, tank_name and fuel_type are
                            // turned into strings by templates, so a missing key becomes the text
                            // "null"; the other three fields start empty.
                            lstData.indices.forEach { k ->
                                val t = lstData[k] as Map<*, *>

                                tankslist.add(
                                    MorningDensityModel(
                                        "${t["id"]}",
                                        "${t["tank_name"]}",
                                        "${t["fuel_type"]}",
                                        "",
                                        "",
                                        ""
                                    )
                                )

                            }

                            val tanksJson = Gson().toJson(tankslist)

                            // Replacing the adapter discards any readings typed for an earlier
                            // date.
                            recyclerPetrolMorning.adapter =
                                RecyclerMorningAdapter(this@MorningDensity, tankslist)
                            Log.e(TAG, "tanksJson  $tanksJson")
                        }
                    }
                }

            }))
    }

    /**
     * list is the same object the submit handler reads, and the row watchers write into it in
     * place.
     */
    inner class RecyclerMorningAdapter(
        val context: Context,
        val list: ArrayList<MorningDensityModel>
    ) : RecyclerView.Adapter<RecyclerMorningAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
            MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_morning_density, parent, false))

        override fun getItemCount() = list.size

        override fun getItemViewType(position: Int) = super.getItemViewType(position)

        /**
         * Calling setText fires the watchers registered in MyViewHolder's init, so binding
         * recomputes the density field and writes all three values back to this item. After the
         * first setText the temperature field may still show the recycled row's old value, but the
         * second setText runs the watchers again with both correct values.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val mItem: MorningDensityModel = list[position]
            holder.txtTankName.text = mItem.tankName
            val hydro = mItem.hydrometerReading
            val temp = mItem.temperature
            holder.edtPetrolMorningHydroMeter.setText(hydro)
            holder.edtPetrolMorningTemperature.setText(temp)
        }

        /**
         * The watchers are attached once per holder, not once per bind; they find their item
         * through layoutPosition.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val edtPetrolMorningHydroMeter: EditText = itemView.findViewById(R.id.edtPetrolMorningHydroMeter)
            val edtPetrolMorningTemperature: EditText = itemView.findViewById(R.id.edtPetrolMorningTemperature)
            val edtPetrolDecantingConvertedCel: EditText = itemView.findViewById(R.id.edtPetrolDecantingConvertedCel)
            val txtTankName: TextView = itemView.findViewById(R.id.txtTankName)

            init {
                edtPetrolMorningHydroMeter.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        Log.e(TAG, "onTextChange")
                        // Density is computed only when both fields hold text; otherwise the field
                        // is set to "0.0", which submit rejects.
                        if (edtPetrolMorningTemperature.text.isNotEmpty() && edtPetrolMorningHydroMeter.text.isNotEmpty()) {
                            val densityReading = setDensity(
                                edtPetrolMorningHydroMeter.text.toString(),
                                edtPetrolMorningTemperature.text.toString()
                            )

                            Log.e(TAG, "densityReading  $densityReading")
                            edtPetrolDecantingConvertedCel.setText(densityReading)
                        } else {
                            edtPetrolDecantingConvertedCel.setText("0.0")
                        }

                        // All three values are copied on every change so the item always matches
                        // what the row shows, including the density field, which the user never
                        // types into.
                        list[layoutPosition].density = edtPetrolDecantingConvertedCel.text.toString()
                        list[layoutPosition].hydrometerReading = edtPetrolMorningHydroMeter.text.toString()
                        list[layoutPosition].temperature = edtPetrolMorningTemperature.text.toString()
                    }

                })

                // Works the same as the hydrometer watcher, so editing either field refreshes the
                // density.
                edtPetrolMorningTemperature.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        Log.e(TAG, "onTextChange")
                        if (edtPetrolMorningTemperature.text.isNotEmpty() && edtPetrolMorningHydroMeter.text.isNotEmpty()) {
                            val densityReading = setDensity(edtPetrolMorningHydroMeter.text.toString(),
                                edtPetrolMorningTemperature.text.toString()
                            )

                            Log.e(TAG, "densityReading  $densityReading")
                            edtPetrolDecantingConvertedCel.setText(densityReading)
                        } else {
                            edtPetrolDecantingConvertedCel.setText("0.0")
                        }

                        list[layoutPosition].density = edtPetrolDecantingConvertedCel.text.toString()
                        list[layoutPosition].hydrometerReading = edtPetrolMorningHydroMeter.text.toString()
                        list[layoutPosition].temperature = edtPetrolMorningTemperature.text.toString()
                    }
                })
            }
        }
    }


    /**
     * Hydrometer is truncated to a whole number and temperature is floored to a quarter degree
     * before the table lookup. For example "845.9" and "28.6" look up "845" with "28.5", while
     * "28.1" looks up plain "28" with no decimal part. A negative temperature has a negative
     * fraction, so -3.6 becomes "-3". An input that does not parse as a number gives "0.0".
     */
    fun setDensity(hydrometer: String, temprature: String): String {
        Log.e(TAG, "tempratureinput   " + temprature)
        tempValue = ""
        standardDensity = ""
        // toInt truncates toward zero, so "845.9" becomes "845" and "-3.6" becomes "-3".
        val hydrodensit = (hydrometer.toDoubleOrNull() ?: return "0.0").toInt().toString()

        val tempratureValue: Double = temprature.toDoubleOrNull() ?: return "0.0"
        val tempratureInt: Int = tempratureValue.toInt()
        val decimalTemperature: Double = tempratureValue - tempratureInt.toDouble()
        Log.e(TAG, "decTempdecTemp  $decimalTemperature")
        tempValue = tempratureInt.toString()

        // Temperature is rounded down to the nearest quarter degree for the table lookup
        when {
            // For example, 28.8 gives a fraction of about 0.8 and the key "28.75". A fraction
            // below 0.25 keeps the bare whole number.
            decimalTemperature >= 0.75 -> tempValue = "$tempratureInt.75"
            decimalTemperature >= 0.5 -> tempValue = "$tempratureInt.5"
            decimalTemperature >= 0.25 -> tempValue = "$tempratureInt.25"
        }

        var outputDensity = "0.0"
        standardDensity = "0.0"

        Log.e(TAG, "InsidetempValue:   " + tempValue)
        Log.e(TAG, "Insidehydrodensit:  " + hydrodensit)


        // An empty table result leaves "0.0". The lookup runs a second time to fetch the value it
        // already found.
        if (dataBase.outputDensity(tempValue, hydrodensit) != "")
            outputDensity = dataBase.outputDensity(tempValue, hydrodensit)

        Log.e(TAG, "OutPutdensity  $outputDensity")
        return outputDensity
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    override fun onCreateOptionsMenu(menu: Menu) = false

    override fun showBackPressConfirmation() = true
}
