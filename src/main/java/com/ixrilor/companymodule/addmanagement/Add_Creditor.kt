/*
 * Runs a screen that adds a creditor from a typed name and a chosen company location. On creation
 * it fetches the company's locations into locationList and binds them to the spinner. It shows the
 * add button only when at least one location arrives. The button checks the input and calls
 * addCreditor, which sends the stored token, the name and the location id, and closes the screen
 * when the server accepts it. locationList is shared by the fetch callbacks and the click handler,
 * and always starts with a placeholder whose id "0" means nothing is chosen. Fetch problems hide
 * the button behind an indefinite snackbar whose action repeats the fetch.
 */
package com.ixrilor.companymodule.addmanagement

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel

import kotlinx.android.synthetic.main.activity_add_creditor.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Add_Creditor : DrawerActivity() {

    val TAG = Add_Creditor::class.java.simpleName
    /**
     * Index i matches spinner position i, so the click handler reads the chosen location by
     * selectedItemPosition.
     */
    val locationList = mutableListOf<LocationModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_creditor)
        mapping()
    }

    fun mapping() {
        val sharedPreferences =
            getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        // This runs before getCompanyLocation, which reads the token through preferences.
        setPreferences(sharedPreferences)
        getCompanyLocation()

        btnUpdate.setOnClickListener {
            if (TextUtils.isEmpty(edtName.text.toString().trim())) {
                edtName.error = "Name Can't Be Empty !"
                edtName.requestFocus()
                return@setOnClickListener
            }
            // Position 0 is the placeholder, so this fires until a real location is picked, and
            // every time when only the placeholder was loaded.
            if (locationList[spnrLocation.selectedItemPosition].l_id == "0") {
                Snackbar.make(root, "Select Location First !", Snackbar.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            addCreditor(
                edtName.text.toString(),
                locationList[spnrLocation.selectedItemPosition].l_id
            )
        }
    }


    fun addCreditor(name: String, location_id: String) {


        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiInterface = ServiceGenerator.createService(
            ApiClient::class.java
        )
        // With no stored token, an empty string is sent.
        val callApi = apiInterface.add_creditors(
            preferences.getString(
                Config.TOKEN,
                ""
            )!!, name, location_id
        )
        callApi.enqueue(object : Callback<GenericClass> {
            override fun onResponse(
                call: Call<GenericClass>,
                response: Response<GenericClass>
            ) {
                progressBarDialog.dismiss()

                // A non-2xx reply stops here, before the body is read.
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(
                        root,
                        Config.serverError,
                        Snackbar.LENGTH_LONG
                    )
                        .show()
                    return
                }
                // Status "3" opens the login dialog, "1" confirms with the server message and
                // closes the screen, and any other status shows the message and keeps the form.
                if (response.body()!!.status == "3") {
                    showLoginDialog(
                        root,
                        Add_Creditor::class.java.canonicalName
                    )
                } else {

                    if (response.body()!!.status == "1") {
                        Toast.makeText(
                            this@Add_Creditor,
                            response.body()!!.error_msg,
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    } else {

                        Snackbar.make(
                            root,
                            response.body()!!.error_msg,
                            Snackbar.LENGTH_LONG
                        )
                            .show()
                    }
                }
            }

            // Network or conversion failures land here, and the form stays open so the user can
            // press the button again.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(
                    root,
                    Config.serverError,
                    Snackbar.LENGTH_LONG
                )
                    .show()
                progressBarDialog.dismiss()
            }
        })

    }

    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiInterface = ServiceGenerator.createService(
            ApiClient::class.java
        )
        val callApi = apiInterface.getCompanyLocation(
            preferences.getString(Config.TOKEN, "")!!
        )
        callApi.enqueue(object : Callback<GenericClass> {
            override fun onResponse(
                call: Call<GenericClass>,
                response: Response<GenericClass>
            ) {
                progressBarDialog.dismiss()
                // The list is rebuilt on every call, so a retry from snackBarInfinity never
                // duplicates entries.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))

                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                }


                if (response.body()!!.status == "3") {
                    showLoginDialog(
                        root,
                        Add_Creditor::class.java.canonicalName
                    )
                } else if (response.body()!!.status == "0") {
                    snackBarInfinity(response.body()!!.error_msg!!)
                } else {

                    // Each entry is a map, and toString turns a missing key into the text "null"
                    // rather than failing.
                    val list = response.body()!!.data as List<Map<*, *>>
                    if (list.isNotEmpty()) {
                        for (map in list) {
                            locationList.add(
                                LocationModel(
                                    map["l_id"].toString(),
                                    map["l_name"].toString(),
                                    map["report"].toString()
                                )
                            )
                        }
                        // The button is shown only on this branch.
                        btnUpdate.visibility = View.VISIBLE

                    } else
                        snackBarInfinity(Utils.getNoLocationAvailable())
                }

                // This is reached for statuses "3" and "0" too, which leave only the placeholder
                // to choose.
                spnrLocation.adapter =
                    ArrayAdapter(this@Add_Creditor, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                spnrLocation.adapter =
                    ArrayAdapter(this@Add_Creditor, R.layout.support_simple_spinner_dropdown_item, locationList)
                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Hiding the button stops a submit while locations are missing, and "Try Again" reruns the
     * whole fetch with its dialog.
     */
    fun snackBarInfinity(msg: String) {
        btnUpdate.visibility = View.GONE
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction(
            "Try Again"
        ) {
            getCompanyLocation()
        }.show()
    }
}
