/*
 * Edits an existing customer that arrives as the "data" intent extra. It fills the form from that
 * customer, loads the company's locations from the server into a spinner with the customer's
 * current location preselected, and on Update checks every field before sending the changed
 * record. Both requests show a non-cancelable progress dialog, send the token read through
 * preferences, and treat status "3" as a prompt to log in again. After a status "1" update the
 * screen returns to ManageCustomer.
 */
package com.ixrilor.companymodule.editmanagement

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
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
import com.ixrilor.models.ModelCustomer
import com.ixrilor.models.Oil_Expense_Model
import kotlinx.android.synthetic.main.activity_edit_customer.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditCustomer : DrawerActivity() {

    val TAG = EditCustomer::class.java.simpleName
    /**
     * Filled only by getCompanyLocation, and the spinner adapter is built from this same list, so
     * a spinner position is also an index into it; updateCustomer relies on this to pick the
     * location id.
     */
    val lstLocation: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Copied from the customer only to choose which spinner row to preselect once the locations
     * arrive.
     */
    var location_id=""
    /**
     * Assigned in mapping; updateCustomer later reads its id to name the record being changed.
     */
    lateinit var data:ModelCustomer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_customer)
        mapping()
    }
    fun mapping() {
        // The non-null cast throws if the extra is missing or is not a ModelCustomer.
        data=intent.getParcelableExtra<Parcelable>("data") as ModelCustomer
        val preferences = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        // Runs before getCompanyLocation, whose request reads the token through preferences.
        setPreferences(preferences)
        edtName.setText(data.name)
        edtAddress.setText(data.address)
        edtMobile.setText(data.phoneno)
        edtBank.setText(data.bankno)
        edtPersonal.setText(data.personal)
        edtCheque.setText(data.cheque_no)
        location_id=data.locationid
        getCompanyLocation()
        btnUpdate.setOnClickListener {
            // Fields are checked in order and only the first empty one gets an error; text made
            // only of spaces counts as empty, although the values sent are not trimmed.
            if (TextUtils.isEmpty(edtName.text.toString().trim())) {
                edtName.error = "Name Can't Be Empty"
                edtName.requestFocus()
            } else if (TextUtils.isEmpty(edtAddress.text.toString().trim())) {
                edtAddress.error = "Address Can't Be Empty"
                edtAddress.requestFocus()
            } else if (TextUtils.isEmpty(edtMobile.text.toString().trim())) {
                edtMobile.error = "Mobile Number Can't Be Empty"
                edtMobile.requestFocus()
            }
            else if (TextUtils.isEmpty(edtCheque.text.toString().trim())) {
                edtCheque.error = "Cheque No Can't Be Empty"
                edtCheque.requestFocus()
            }
            else if (TextUtils.isEmpty(edtBank.text.toString().trim())) {
                edtBank.error = "Bank Name Can't Be Empty"
                edtBank.requestFocus()
            }
            else if (TextUtils.isEmpty(edtPersonal.text.toString().trim())) {
                edtPersonal.error = "Personal Guarantee Can't Be Empty"
                edtPersonal.requestFocus()
            }
            else if (spnrLocation.selectedItemPosition !in lstLocation.indices) {
                Snackbar.make(root, "Location Can't Be Empty", Snackbar.LENGTH_LONG).show()
            }
            else
            {
                updateCustomer()
            }
        }
    }

    fun updateCustomer() {
        // Non-cancelable, so the user cannot act again until the response or failure callback
        // dismisses it.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val service = ServiceGenerator.createService(ApiClient::class.java)
        // The fields are sent exactly as typed, with the location id taken from the entry at the
        // spinner's selected position.
        val call = service.updateCustomer(data.id,preferences.getString(Config.TOKEN, ""), edtName.text.toString(), edtMobile.text.toString(), edtAddress.text.toString(), edtCheque.text.toString(), edtBank.text.toString(), edtPersonal.text.toString(),lstLocation[spnrLocation.selectedItemPosition].id)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" asks the user to log in again, "1" means the update was saved, and
                // any other status shows the server's error_msg.
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root,EditCustomer::class.java.canonicalName)
                } else if (response.body()!!.status.equals("1")) {
                    Toast.makeText(this@EditCustomer, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    // CLEAR_TOP removes any activities above an existing ManageCustomer in the
                    // back stack.
                    startActivity(Intent(this@EditCustomer, ManageCustomer::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                } else {
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }
            }

            // Covers requests that got no HTTP response at all, such as network errors.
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
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.getCompanyLocation(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root,EditCustomer::class.java.canonicalName)
                } else if (!response.body()!!.status.equals("0")) {
                    val arrayList = response.body()!!.data
                    // position of the customer's current location in the spinner
                    var check=0
                    for (i in 0 until arrayList.size) {
                        // A missing key gives the text "null" through toString rather than an
                        // error.
                        lstLocation.add(Oil_Expense_Model((arrayList[i] as Map<*, *>)["l_id"].toString(),(arrayList[i] as Map<*, *>)["l_name"].toString(),(arrayList[i] as Map<*, *>)["report"].toString()))
                        // If location_id is "7" and the rows have l_id "4" then "7", check becomes
                        // 1. With no match it stays 0, so the first row is selected. If ids
                        // repeat, the last match wins.
                        if (location_id==(arrayList[i] as Map<*, *>)["l_id"].toString()) {
                            check = i
                        }
                    }
                    spnrLocation.adapter = ArrayAdapter(this@EditCustomer, R.layout.support_simple_spinner_dropdown_item, lstLocation)
                    // Runs after the adapter is set, since a selection needs an adapter to apply
                    // to.
                    spnrLocation.setSelection(check)
                } else {
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }
            }

            // Dismisses the dialog on network failure too, so the screen does not stay blocked.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }
}
