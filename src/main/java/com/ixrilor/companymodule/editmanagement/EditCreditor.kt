/*
 * Lets the user edit a creditor's name and location, starting from a ModelCustomer passed in the
 * launching intent. On creation the creditor is read, its name is shown, and the company's
 * locations are fetched into a spinner whose first entry is a "Select Location" placeholder with
 * id "0". The creditor's current location is preselected when its id matches a fetched one.
 * Pressing update checks the name and the chosen location, then sends the edit. A status of "3" in
 * either response opens the login dialog, and a status of "1" on the edit closes the screen.
 */
package com.ixrilor.companymodule.editmanagement

import android.app.ProgressDialog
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
import com.ixrilor.models.ModelCustomer

import kotlinx.android.synthetic.main.activity_edit_creditor.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditCreditor : DrawerActivity() {
    val TAG = "EditCreditor"
    lateinit var data: ModelCustomer
    /**
     * Backs the spinner, so spinner position i is always locationList[i]; after any load, position
     * 0 is the placeholder.
     */
    val locationList: MutableList<LocationModel> = ArrayList()
    /**
     * The creditor's current location id, compared against each fetched l_id to pick which spinner
     * entry starts selected.
     */
    var location_id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_creditor)
        findViews()
    }

    /**
     * Defining all UI components
     */
    fun findViews() {
        // The launching intent must carry a parcelable under "data"; the !! throws if it is
        // absent.
        data = intent.getParcelableExtra("data")!!
        edtName.setText(data.name)
        location_id = data.locationid
        Log.e(TAG, "location_id : $location_id")
        // The locations load asynchronously, so the spinner is only filled once a callback runs.
        getCompanyLocation()
        btnUpdate.setOnClickListener {
            when {
                TextUtils.isEmpty(edtName.text.toString().trim()) -> {
                    edtName.error = "Name Can't Be Empty"
                    edtName.requestFocus()
                }
                // The placeholder carries l_id "0", so leaving the spinner on it blocks the
                // update.
                locationList[spnrLocation.selectedItemPosition].l_id == "0" -> Snackbar.make(root, "Select Location First !", Snackbar.LENGTH_SHORT).show()
                else -> updateCreditor()
            }
        }
    }

    /**
     * updateCreditor is used to edit information of particular creditor
     */
    fun updateCreditor() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)
        // Sends the stored token, the name as typed, the l_id of the selected spinner entry and
        // the creditor's id. The name is trimmed only for the emptiness check above, not when it
        // is sent.
        apiInterface.edit_creditors(
                preferences.getString(Config.TOKEN, ""),
                edtName.text.toString(),
                locationList[spnrLocation.selectedItemPosition].l_id,
                data.id)
                .enqueue(object : Callback<GenericClass> {
                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        progressBarDialog.dismiss()
                        if (response.isSuccessful) {
                            // Status "3" shows the login dialog, "1" shows the server message and
                            // closes the screen, and any other status shows error_msg in a
                            // snackbar.
                            if (response.body()!!.status == "3") showLoginDialog(root, EditCreditor::class.java.canonicalName)
                            else {
                                if (response.body()!!.status == "1") {
                                    Toast.makeText(this@EditCreditor, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                                    finish()
                                } else {
                                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            Log.e(TAG, "!response.isSuccessful")
                            Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                        }
                    }

                    // The dialog is dismissed and the screen stays open, so the user can press
                    // update again.
                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        t.printStackTrace()
                        Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                        progressBarDialog.dismiss()
                    }

                })
    }

    @Suppress("UNCHECKED_CAST")
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.getCompanyLocation(preferences.getString(Config.TOKEN, "")).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                progressBarDialog.dismiss()
                // On failure the list is reset to just the placeholder, so the spinner still has
                // one entry.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                spnrLocation.adapter = ArrayAdapter(this@EditCreditor, R.layout.support_simple_spinner_dropdown_item, locationList)

                showSnackbar(window.decorView.rootView, Config.serverError)
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                progressBarDialog.dismiss()
                // Clearing before re-adding the placeholder at index 0 keeps a repeated load from
                // duplicating entries.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                // Stays -1 when no fetched l_id matches location_id, so setSelection(index + 1)
                // falls back to the placeholder at position 0.
                var index = -1
                if (!response.isSuccessful) {
                    showSnackbar(window.decorView.rootView, Config.serverError)
                } else {
                    if (response.body()!!.status == "3") {
                        showLoginDialog(window.decorView.rootView, EditCreditor::class.java.canonicalName)
                    } else {
                        if (response.body()!!.status != "0") {
                            val data = response.body()!!.data
                            if (!data.isEmpty()) {
                                // Each item is a map read by the keys l_id, l_name and report. A
                                // missing key yields the string "null" through toString.
                                for (item in data as List<Map<*, *>>) {
                                    locationList.add(LocationModel(
                                            item["l_id"].toString(),
                                            item["l_name"].toString(),
                                            item["report"].toString()))
                                    if (location_id == item["l_id"].toString()) {
                                        // This is the position within data, one less than the
                                        // spinner position because of the placeholder. For
                                        // example, a match on the third fetched item gives index 2
                                        // and selects spinner position 3.
                                        index = data.indexOf(item)
                                    }
                                }
                                // The update button is made visible only when at least one
                                // location arrived.
                                btnUpdate.visibility = View.VISIBLE
                            } else {
                                showSnackbar(window.decorView.rootView, Utils.getNoLocationAvailable())
                            }
                        } else {
                            showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                        }
                    }
                }
                // The adapter is set on every response path, including errors, so the spinner
                // always shows at least the placeholder.
                spnrLocation.adapter = ArrayAdapter(this@EditCreditor, R.layout.support_simple_spinner_dropdown_item, locationList)
                // Skip the "Select Location" placeholder at position 0
                spnrLocation.setSelection(index + 1)

            }
        })
    }
}
