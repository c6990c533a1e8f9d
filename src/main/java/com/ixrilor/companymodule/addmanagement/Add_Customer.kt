/*
 * Loads the company's locations into a spinner, checks a customer form and sends it to the server.
 * onCreate sets the preferences and then starts the location fetch. Both network calls read the
 * token from preferences, show a progress dialog that can't be cancelled, and send status "3" to a
 * login dialog. locationList is shared by the spinner adapter and the submit handler. After every
 * location response or failure, its first entry is a placeholder with id "0", and a failed fetch
 * leaves a snackbar whose "Try Again" runs the fetch again.
 */
package com.ixrilor.companymodule.addmanagement

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.managementlist.ManageCustomer
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel

import kotlinx.android.synthetic.main.activity_add_customer.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Add_Customer : DrawerActivity() {

    val TAG = "Add_Customer"

    /**
     * Entries line up with spinner positions, so the submit handler finds the chosen location by
     * selectedItemPosition; index 0 is the "Select Location" placeholder.
     */
    val locationList: MutableList<LocationModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_customer)

        mapping()
    }

    fun mapping() {

        val prefs = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        // This must run before getCompanyLocation, because both API calls read the token through
        // getPreferences().
        this.setPreferences(prefs)

        getCompanyLocation()

        btnUpdate.setOnClickListener {

            val name = edtName.text.toString()
            // The trim drops every character up to and including space, so a field holding only
            // spaces or tabs counts as empty.
            if (TextUtils.isEmpty(name.trim { it <= ' ' })) {
                edtName.error = "Name Can't Be Empty !"
                edtName.requestFocus()
                return@setOnClickListener
            }

            val address = edtAddress.text.toString()
            if (TextUtils.isEmpty(address.trim { it <= ' ' })) {
                edtAddress.error = "Address Can't Be Empty !"
                edtAddress.requestFocus()
                return@setOnClickListener
            }

            val number = edtMobile.text.toString()
            if (TextUtils.isEmpty(number.trim { it <= ' ' })) {
                edtMobile.error = "Mobile Number Can't Be Empty !"
                edtMobile.requestFocus()
                return@setOnClickListener
            }
            // The length is counted on the untrimmed text and must be exactly 10 characters; a 9-
            // or 11-character entry stops here.
            if (edtMobile.text.length != 10) {
                edtMobile.error = "Invalid Mobile Number !"
                edtMobile.requestFocus()
                return@setOnClickListener
            }

            val chequeNum = edtCheque.text.toString()
            if (TextUtils.isEmpty(chequeNum.trim { it <= ' ' })) {
                edtCheque.error = "Cheque No Can't Be Empty !"
                edtCheque.requestFocus()
                return@setOnClickListener
            }

            val bankName = edtBank.text.toString()
            if (TextUtils.isEmpty(bankName.trim { it <= ' ' })) {
                edtBank.error = "Bank Name Can't Be Empty !"
                edtBank.requestFocus()
                return@setOnClickListener
            }

            val personal = edtPersonal.text.toString()
            if (TextUtils.isEmpty(personal.trim { it <= ' ' })) {
                edtPersonal.error = "Personal Guarantee Can't Be Empty !"
                edtPersonal.requestFocus()
                return@setOnClickListener
            }

            // The placeholder at position 0 has id "0", so a spinner left on it blocks submission.
            if (locationList[spnrLocation.selectedItemPosition].l_id == "0") {
                Snackbar.make(root, "Select Location First !", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The values are read again untrimmed, so any spaces around the text are sent exactly
            // as typed.
            val name_r = edtName.text.toString()
            val number_r = edtMobile.text.toString()
            val address_r = edtAddress.text.toString()
            val chequeNum_r = edtCheque.text.toString()
            val bankName_r = edtBank.text.toString()
            val personal_r = edtPersonal.text.toString()
            val location_r = locationList[spnrLocation.selectedItemPosition].l_id

            addCustomer(name_r, number_r, address_r, chequeNum_r, bankName_r, personal_r, location_r)
        }
    }

    fun addCustomer(name: String, phone_no: String, address: String, cheque_no: String, bank_name: String, contactperson: String, location_id: String) {

        // The dialog blocks the form until one of the callbacks dismisses it, on success or
        // failure.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.addCustomer(getPreferences().getString(Config.TOKEN, ""), name, phone_no, address, cheque_no, bank_name, contactperson, location_id)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                progressBarDialog.dismiss()

                // For a non-2xx reply the dialog is already dismissed and only the generic error
                // shows, so the form stays filled for another try.
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }

                // Status "3" opens the login dialog with this class's canonical name. Status "1"
                // shows the server message and opens ManageCustomer with CLEAR_TOP, which removes
                // activities above an existing ManageCustomer. Any other status shows error_msg.
                if (response.body()!!.status == "3") {
                    showLoginDialog(root, Add_Customer::class.java.canonicalName)
                } else if (response.body()!!.status == "1") {
                    Toast.makeText(this@Add_Customer, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    startActivity(Intent(this@Add_Customer, ManageCustomer::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                } else {
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                progressBarDialog.dismiss()
            }
        })
    }

    private fun getCompanyLocation() {

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.getCompanyLocation(getPreferences().getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                progressBarDialog.dismiss()
                // The list is cleared and the placeholder added again before any check, so each
                // retry rebuilds it from scratch without duplicate entries.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))

                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                }

                if (response.body()!!.status == "3") {
                    showLoginDialog(root, Add_Customer::class.java.canonicalName)
                } else {
                    // Status "0" carries only an error message; any other status apart from "3" is
                    // read as location data.
                    if (response.body()!!.status != "0") {

                        // data is cast to a list of maps without a check, and each value is turned
                        // into a string with toString, so a missing key becomes the text "null".
                        val list = (response.body()!!.data as List<Map<String, Any>>)
                        if (list.isNotEmpty()) {

                            for (hashMap in list) {

                                val l_id = hashMap["l_id"].toString()
                                val l_name = hashMap["l_name"].toString()
                                val report = hashMap["report"].toString()

                                locationList.add(LocationModel(l_id, l_name, report))
                            }

                            // The submit button becomes visible only when at least one real
                            // location follows the placeholder.
                            btnUpdate.visibility = View.VISIBLE

                        } else {
                            snackBarInfinity(Utils.getNoLocationAvailable())
                        }
                    } else {
                        snackBarInfinity(response.body()!!.error_msg)
                    }
                }

                // The status "3" path and every data branch reach this line, but the
                // unsuccessful-response return above skips it and leaves the spinner's previous
                // adapter.
                spnrLocation.adapter = ArrayAdapter(this@Add_Customer, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()

                progressBarDialog.dismiss()
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                // After a failure the spinner holds only the placeholder, so submission is blocked
                // until a retry succeeds.
                spnrLocation.adapter = ArrayAdapter(this@Add_Customer, R.layout.support_simple_spinner_dropdown_item, locationList)

                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Hides the submit button while locations are missing. The indefinite snackbar's action calls
     * getCompanyLocation, which repeats the clear-and-fill cycle and can show the button again.
     */
    fun snackBarInfinity(msg : String) {

        btnUpdate.visibility = View.GONE
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again") {
            getCompanyLocation()
        }.show()
    }
}
