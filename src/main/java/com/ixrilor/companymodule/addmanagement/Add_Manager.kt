/*
 * Shows a form for creating a manager, fills a location spinner from the server, validates the
 * input on button click and posts it to the server with Retrofit. mapping() fills the fixed shift
 * list, starts the asynchronous location fetch and wires the button. The fetch callbacks rebuild
 * locationList with a placeholder at index 0 and attach its adapter. The validation and
 * addManager() then read that list by spinner position. A status of "3" from either call opens the
 * login dialog. Status "1" from the add call opens ManageManagers. Location errors hide the button
 * and offer a retry that repeats the fetch.
 */
package com.ixrilor.companymodule.addmanagement

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.managementlist.ManageManagers
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.Oil_Expense_Model

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_add_manager.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Add_Manager : DrawerActivity() {

    /**
     * Spinner positions map straight to indexes here, so each fetch callback rebuilds the list
     * with the placeholder first, and real locations start at index 1.
     */
    val locationList: MutableList<LocationModel> = mutableListOf()
    /**
     * The order of these entries fixes the spinner positions, and the id of the chosen entry is
     * sent as the shift.
     */
    val lstShift: MutableList<Oil_Expense_Model> = mutableListOf()
    val TAG = "Add_Employee"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_manager)
        mapping()
    }

    fun mapping() {
        // Loaded first because getCompanyLocation() and addManager() read the token from these
        // preferences.
        preferences = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        lstShift.add(Oil_Expense_Model(Config.typeDay, Config.day, ""))
        lstShift.add(Oil_Expense_Model(Config.typeNight, Config.night, ""))
        lstShift.add(Oil_Expense_Model(Config.type24Hours, Config.hours, ""))

        // This only queues the request, so the shift adapter below is set before the location
        // adapter, which is attached later in the callback.
        getCompanyLocation()

        spnrShift.adapter = ArrayAdapter<Oil_Expense_Model>(this, R.layout.support_simple_spinner_dropdown_item, lstShift)

        btnUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The first failing check wins and the rest are skipped. For example, an empty
                // name together with a bad email shows only the name error.
                if (TextUtils.isEmpty(edtName.text.toString().trim())) {
                    edtName.error = "Name Can't Be Empty !"
                    edtName.requestFocus()
                } else if (TextUtils.isEmpty(edtEmail.text.toString().trim())) {
                    edtEmail.error = "Email Can't Be Empty !"
                    edtEmail.requestFocus()
                } else if (TextUtils.isEmpty(edtPassword.text.toString().trim())) {
                    edtPassword.error = "Password Can't Be Empty !"
                    edtPassword.requestFocus()
                } else if (!Pattern.matches(Patterns.EMAIL_ADDRESS.toString(), edtEmail.text.toString())) {
                    edtEmail.error = "Invalid Email Address !"
                    edtEmail.requestFocus()
                } else if (TextUtils.isEmpty(edtMobile.text.toString().trim())) {
                    edtMobile.error = "Mobile Number Can't Be Empty !"
                    edtMobile.requestFocus()
                } else if (edtMobile.text.length != 10) {
                    edtMobile.error = "Invalid Mobile Number !"
                    edtMobile.requestFocus()
                } else if (locationList[spnrLocation.selectedItemPosition].l_id == "0") {
                    Snackbar.make(root, "Select Location First !", Snackbar.LENGTH_SHORT).show()
                } else {
                    addManager()
                }
            }
        })
    }

    fun addManager() {

        var progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        var apiClient = ServiceGenerator.createService(ApiClient::class.java)

        // If no token is stored, an empty string is sent.
        var token = preferences.getString(Config.TOKEN, "")
        var name = edtName.text.toString()
        var email = edtEmail.text.toString()
        var password = edtPassword.text.toString()
        var mobile = edtMobile.text.toString()
        // The values are read at send time and sent untrimmed, and the location and shift are
        // taken by the current spinner positions.
        var location_id = locationList[spnrLocation.selectedItemPosition].l_id
        var shift = lstShift[spnrShift.selectedItemPosition].id

        apiClient.addManager(token, name, email, password, mobile, location_id, shift).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                progressBarDialog.dismiss()

                // An HTTP error is checked before the body, and the body status is only read for
                // successful responses.
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                } else if (response.body()!!.status == "3") {
                    showLoginDialog(root, Add_Manager::class.java.canonicalName )
                } else if (response.body()!!.status == "1") {
                    Toast.makeText(this@Add_Manager, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    // With FLAG_ACTIVITY_CLEAR_TOP, a ManageManagers instance already in the back
                    // stack is brought forward and the activities above it, this one included, are
                    // closed.
                    startActivity(
                            Intent(this@Add_Manager, ManageManagers::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                } else {
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                // The dialog is dismissed on both callback paths, so the non-cancelable dialog
                // never stays on screen.
                progressBarDialog.dismiss()
            }
        })

    }

    private fun getCompanyLocation() {

        var progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        var apiClient = ServiceGenerator.createService(ApiClient::class.java)
        var token = preferences.getString(Config.TOKEN, "")

        apiClient.getCompanyLocation(token).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Placeholder entry with id "0" means no location selected
                locationList.clear()
                // The list is rebuilt on every response, so repeated retries do not pile up
                // duplicate entries.
                locationList.add(0, LocationModel("0", "Select Location", "0"))

                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    // This return skips the adapter assignment below, so the spinner keeps
                    // whatever adapter it had before.
                    return
                } else if (response.body()!!.status == "3") {
                    showLoginDialog(root, Add_Manager::class.java.canonicalName )
                } else if (response.body()!!.status != "0") {

                    if (response.body()!!.data.isNotEmpty()) {
                        var list = response.body()!!.data

                        for (map in list){
                            locationList.add(LocationModel(map["l_id"].toString(), map["l_name"].toString(), map["report"].toString()))
                        }

                        // This is the only place the button is made visible, so it appears only
                        // once at least one real location has loaded.
                        btnUpdate.visibility = View.VISIBLE
                    } else {
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                } else {
                    snackBarInfinity(response.body()!!.error_msg)
                }
                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@Add_Manager, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {

                t!!.printStackTrace()
                progressBarDialog.dismiss()

                // On failure the spinner is left with only the placeholder, so validation blocks
                // sending until a retry succeeds.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@Add_Manager, R.layout.support_simple_spinner_dropdown_item, locationList)

                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * The button is hidden so nothing can be sent without locations. The indefinite snackbar stays
     * until tapped, and "Try Again" reruns the whole fetch, including a new progress dialog.
     */
    fun snackBarInfinity(msg: String) {
        btnUpdate.visibility = View.GONE
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", object : View.OnClickListener {
            override fun onClick(v: View?) {
                getCompanyLocation()
            }
        }).show()
    }
}
