/*
 * Screen for editing an expense type. It reads the expense from the launching intent, puts its
 * name in the text field, and loads the company's locations into a spinner whose first entry is a
 * placeholder. The expense's stored location is preselected by matching location ids against
 * obj.status. Pressing Update checks the name and location, then sends the update; a status "1"
 * reply closes the screen. If loading the locations fails, the Update button is hidden and an
 * indefinite snackbar offers to load them again.
 */
package com.ixrilor.companymodule.editmanagement

import android.app.ProgressDialog
import android.os.Bundle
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
import com.ixrilor.models.Oil_Expense_Model
import kotlinx.android.synthetic.main.activity_edit_expense_type.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditExpenseType : DrawerActivity() {
    /**
     * Set in findViews from the intent extra; the !! there throws if the extra is missing.
     */
    lateinit var obj: Oil_Expense_Model
    /**
     * Index 0 always holds the placeholder with id "0", so spinner positions match list indices
     * directly. The list is cleared and rebuilt on every location response or failure.
     */
    val locationList: MutableList<LocationModel> = ArrayList()
    val TAG = "EditExpenseType"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_expense_type)

        findViews()
    }

    private fun findViews() {
        obj = intent.getParcelableExtra(Config.intentData)!!
        edtName.setText(obj.name)

        // The request is asynchronous, so the spinner is filled only once the callback runs.
        getCompanyLocation()

        btnUpdate.setOnClickListener {
            if (Utils.validateEmpty(edtName)) {
                showSnackbar(root, Utils.getExpenseNameEmptyValidation())
            } else if (locationList[spnrLocation.selectedItemPosition].l_id.equals("0")) {
                showSnackbar(root, Utils.getSelectLocationValidation())
            } else {
                // Passes the selected location id, the id of the expense being edited, and the new
                // name.
                addExpense(locationList[spnrLocation.selectedItemPosition].l_id, obj.id, edtName.text.toString())
            }
        }
    }

    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The token comes from preferences; "" is sent if none is stored.
        val call = apiService.getCompanyLocation(preferences.getString(Config.TOKEN, ""))

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Stays 0, which selects the placeholder, if no location matches obj.status or the
                // reply carries no data.
                var spinnerPosition = 0
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))

                // An HTTP failure returns early because snackBarInfinity binds the adapter itself.
                // The "3" and "0" branches fall through, so the spinner still gets bound, holding
                // only the placeholder.
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                } else if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, EditExpenseType::class.java.canonicalName)
                } else if (response.body()!!.status.equals("0")) {
                    snackBarInfinity(response.body()!!.error_msg)
                } else {
                    val list = response.body()!!.data as List<Map<*, *>>
                    if (list.isNotEmpty()) {
                        for (item in list) {
                            locationList.add(LocationModel(item["l_id"].toString(), item["l_name"].toString(), item["report"].toString()))
                            // Offset by one for the "Select Location" placeholder at index 0
                            if (item["l_id"].toString() == obj.status) {
                                // For example, if the second returned item matches, indexOf gives
                                // 1 and the spinner selects position 2.
                                spinnerPosition = list.indexOf(item) + 1
                            }
                        }

                        // Update becomes visible only when at least one real location has loaded.
                        btnUpdate.visibility = View.VISIBLE
                    } else {
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                }

                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@EditExpenseType,
                        R.layout.support_simple_spinner_dropdown_item, locationList)
                spnrLocation.setSelection(spinnerPosition)
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                progressBarDialog.dismiss()
                // The list is reset to just the placeholder, so a retry starts from a clean list.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))

                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@EditExpenseType, R.layout.support_simple_spinner_dropdown_item, locationList)
                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Sends the edit for an existing expense type. The server's status decides the outcome: "3"
     * asks the user to log in again, "1" means success, and anything else shows the server's
     * message.
     */
    fun addExpense(locationId: String, id: String, expenseName: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.updateExpenseType(preferences.getString(Config.TOKEN, ""), locationId, id, expenseName)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                } else if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, EditExpenseType::class.java.canonicalName)
                } else if (response.body()!!.status.equals("1")) {
                    // On success the server's message is shown as a toast, because finish() closes
                    // this screen right after.
                    Toast.makeText(this@EditExpenseType, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    // On any other status the user stays on the screen and can correct the fields
                    // and retry.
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

    /**
     * Hides Update so nothing can be submitted while locations are missing. It also rebinds the
     * spinner to whatever locationList holds now.
     */
    fun snackBarInfinity(msg: String) {
        btnUpdate.visibility = View.GONE
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Try Again") {
                    // A retry reloads the locations; that call rebuilds locationList and shows
                    // Update again if any locations arrive.
                    getCompanyLocation()
                }.show()

        spnrLocation.adapter = ArrayAdapter<LocationModel>(this@EditExpenseType, R.layout.support_simple_spinner_dropdown_item, locationList)
    }
}
