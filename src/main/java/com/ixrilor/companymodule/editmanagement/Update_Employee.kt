/*
 * Lets the user edit an employee passed in through the intent and send the changes to the server.
 * mapping fills the form from that record, fills the shift spinner from three fixed entries, and
 * starts getCompanyLocation, which loads the company's locations into locationList and the
 * location spinner and preselects the employee's current entries. The update button becomes
 * visible only after the locations load; snackBarInfinity hides it again and offers a retry.
 * Pressing the button checks each field in turn and then hands the values to updateEmployee, which
 * handles the server's status codes.
 */
package com.ixrilor.companymodule.editmanagement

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
import com.ixrilor.models.ModelEmployee
import com.ixrilor.models.Oil_Expense_Model

import java.util.ArrayList
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_update_employee.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Update_Employee : DrawerActivity() {

    val TAG = Update_Employee::class.java.simpleName
    /**
     * Copied from the record's locationid in mapping; the location actually sent comes from the
     * spinner selection instead.
     */
    var location_id: String = ""
    /**
     * Three fixed shift choices; the spinner position indexes this list directly, so its order
     * must match the adapter built from it.
     */
    val lstShift: MutableList<Oil_Expense_Model> = ArrayList()


    lateinit var data:ModelEmployee
    /**
     * Shared by the location callbacks, the validator and snackBarInfinity; the spinner position
     * indexes this list, so it must stay in step with the adapter.
     */
    val locationList: MutableList<LocationModel> = java.util.ArrayList<LocationModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_employee)
        mapping()
    }
    fun mapping(){
        // The record must arrive under the "data" key; the cast throws if the extra is missing or
        // of another type.
        data = intent.getSerializableExtra("data") as ModelEmployee
        preferences = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        lstShift.add(Oil_Expense_Model(Config.typeDay, Config.day, ""))
        lstShift.add(Oil_Expense_Model(Config.typeNight, Config.night, ""))
        lstShift.add(Oil_Expense_Model(Config.type24Hours, Config.hours, ""))
        edtName.setText(data.UserName)
        edtEmail.setText(data.userEmail)
        edtPassword.setText(data.UserPassword)
        edtMobile.setText(data.UserMNumber)
        // The !! throws a NullPointerException if the record has no location id, before any
        // locations are requested.
        location_id = data.locationid!!
        getCompanyLocation()
        // Preselect the employee's current shift
        var pos = 0
        // There is no break, so the last matching shift wins; with no match pos stays 0. For
        // example, a shift equal to the id of the entry at index 1 selects the second item.
        for (i in 0 until lstShift.size) {
            if (data.shift.equals(lstShift[i].id)) {
                pos = i
            }
        }
        spnrShift.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item,lstShift)
        spnrShift.setSelection(pos)
        btnUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in a fixed order: name, email, password, email format, mobile, mobile
                // length, location. Only the first failure is flagged and focused.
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
                } else if (locationList[spnrLocation.selectedItemPosition].l_id.equals("0")) {
                    Snackbar.make(root, "Select Location First !", Snackbar.LENGTH_SHORT).show()
                } else {
                    // The shift id is read from lstShift at the spinner position, and !! throws if
                    // that entry's id is null.
                    updateEmployee(
                        data.id!!,
                        edtName.text.toString(),
                        edtEmail.text.toString(),
                        edtPassword.text.toString(),
                        edtMobile.text.toString(),
                        locationList[spnrLocation.selectedItemPosition].l_id,
                        lstShift[spnrShift.selectedItemPosition].id!!
                    )
                }
            }

        })
    }


    fun updateEmployee(
        id: String,
        name: String,
        email: String,
        password: String,
        mobile: String,
        location_id: String,
        shift: String
    ) {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val generator = ServiceGenerator.createService<ApiClient>(ApiClient::class.java)
        val call = generator!!.UpdateEmployee(
                id,
                preferences.getString(Config.TOKEN, ""),
                name,
                email,
                password,
                mobile,
                location_id,
                shift
        )
        call.enqueue(
                object : Callback<GenericClass> {
                    override fun onResponse(
                            call: Call<GenericClass>,
                            response: Response<GenericClass>
                    ) {
                        progressBarDialog.dismiss()
                        if (!response.isSuccessful()) {
                            Log.e(TAG, "!response.isSuccessful")


                            Snackbar.make(
                                    root,
                                    Config.serverError,
                                    Snackbar.LENGTH_LONG
                            ).show()

                            return

                        }

                        // Status "3" opens the login dialog with this class's name, and "1" means
                        // success. Any other status shows the server's error_msg. A null body
                        // would throw at the !! before any branch is chosen.
                        if (response.body()!!.status.equals("3")) {
                            showLoginDialog(root, Update_Employee::class.java!!.getCanonicalName()!!)
                        } else if (response.body()!!.status.equals("1")) {
                            // On success, error_msg carries the message shown to the user.
                            Toast.makeText(this@Update_Employee,
                                    response.body()!!.error_msg,
                                    Toast.LENGTH_LONG
                            ).show()
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above ManageManagers
                            // if it is already in the back stack, so the user returns to that
                            // list.
                            this@Update_Employee.startActivity(
                                    Intent(
                                            this@Update_Employee,
                                            ManageManagers::class.java
                                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )
                        } else {


                            Snackbar.make(
                                    root,
                                    response.body()!!.error_msg,
                                    Snackbar.LENGTH_LONG
                            ).show()

                        }
                    }


                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        t.printStackTrace()
                        Snackbar.make(root, Config.serverError,
                                Snackbar.LENGTH_LONG).show()
                        progressBarDialog.dismiss()
                    }
                }
        )

    }
    private fun getCompanyLocation(){
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        // Index of the employee's current location within the loaded list. It stays 0 when no l_id
        // matches, and the last match wins.
        var pos=0

        val generator = ServiceGenerator.createService<ApiClient>(ApiClient::class.java)
        val call: Call<GenericClass?> =
                generator!!.getCompanyLocation(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(
                    call: Call<GenericClass?>,
                    response: Response<GenericClass?>
            ) {

                progressBarDialog.dismiss()
                // Clearing here, before the status checks, leaves the list empty for every
                // non-success outcome. snackBarInfinity then attaches that empty list to the
                // spinner.
                locationList.clear()
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                }
                // Status "3" asks for login again. Any status other than "0" carries the location
                // list, and "0" shows the server's error message with a retry.
                if (response!!.body()!!.status.equals("3")) {
                    showLoginDialog(root, Update_Employee::class.java.canonicalName!!)

                } else if (!response.body()!!.status.equals("0")) {
                    val list = response.body()!!.data
                    if (list.isNotEmpty()) {
                        for (i in 0 until list.size) {
                            // Each entry is read as a map keyed by l_id, l_name and report, and
                            // every value is turned into text with toString.
                            val map = list[i] as Map<*, *>

                            // Logs whether this entry's l_id matches the employee's, together with
                            // both ids and the index.
                            Log.e(TAG,"${map["l_id"].toString().equals(data.locationid)}|${data.locationid}|${map["l_id"]}|${i}" )
                            // Preselect the employee's current location
                            if(map["l_id"].toString().equals(data.locationid)){
                                pos = i
                            }
                           locationList.add(
                                    LocationModel(
                                            map["l_id"].toString(), map["l_name"].toString(),map["report"].toString()

                                    )
                            )
                        }
                        spnrLocation.setAdapter(
                                ArrayAdapter(this@Update_Employee, R.layout.support_simple_spinner_dropdown_item, locationList)
                        )
                        // The selection is set after the adapter is attached. Selecting first
                        // would have no list to apply to.
                        spnrLocation.setSelection(pos)
                        // Showing the button only here means an update cannot start until
                        // locations have loaded at least once.
                        btnUpdate.setVisibility(View.VISIBLE)
                    } else {


                        snackBarInfinity(Utils.getNoLocationAvailable())
                        return
                    }
                } else {
                    snackBarInfinity(response.body()!!.error_msg!!)
                    return
                }
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                // After a network failure the spinner holds just this "0" placeholder, which the
                // validator rejects.
                locationList.add(LocationModel("0", "Select Location","0"))
                spnrLocation.setAdapter(
                        ArrayAdapter(this@Update_Employee, R.layout.support_simple_spinner_dropdown_item, locationList)
                )
                snackBarInfinity(Config.serverError)
            }
        })
    }


    /**
     * Used by every failed location load. It hides the update button, shows a snackbar that stays
     * up until its "Try Again" action, and that action calls getCompanyLocation again.
     */
    fun snackBarInfinity(msg: String) {
        btnUpdate.setVisibility(View.GONE)

        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", object : View.OnClickListener {
            override fun onClick(v: View?) {
                getCompanyLocation()
            }

        }).show()

        // Reattaches the current locationList, which is empty or holds only the placeholder on
        // these paths, so the spinner shows no stale entries.
        spnrLocation.setAdapter(ArrayAdapter(this@Update_Employee, R.layout.support_simple_spinner_dropdown_item, locationList))
    }
}
