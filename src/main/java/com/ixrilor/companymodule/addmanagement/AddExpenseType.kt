/*
 * Screen for adding an expense type to one of the company's locations. On creation it fetches the
 * locations with the stored token and fills a spinner whose first entry is always a "Select
 * Location" placeholder with id "0". Tapping add checks the name and location, then sends both to
 * the server. A status of "3" from either call opens the login dialog. When the location load
 * fails, an indefinite snackbar hides the add button and offers a retry that repeats the fetch.
 */
package com.ixrilor.companymodule.addmanagement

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
import kotlinx.android.synthetic.main.activity_add_expense_type.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddExpenseType : DrawerActivity() {

    /**
     * Backs every spinner adapter, so a spinner position is also an index into this list, with the
     * placeholder at index 0.
     */
    val locationList:MutableList<LocationModel> = mutableListOf()
    val TAG = "AddExpenseType"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_expense_type)

        findViews()
    }

    private fun findViews() {


        getCompanyLocation()

        btnAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (Utils.validateEmpty(edtName)) {
                    showSnackbar(root,Utils.getExpenseNameEmptyValidation())
                } else if (locationList[spnrLocation.selectedItemPosition].l_id == "0") {
                    showSnackbar(root,Utils.getSelectLocationValidation())
                } else {

                    addExpense(locationList[spnrLocation.selectedItemPosition].l_id,edtName.text.toString())

                }

            }
        })
    }

    private fun getCompanyLocation() {

        // Not cancelable, so the user is blocked until a callback dismisses it.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val sharedPref = preferences

        // The token is read from preferences and is an empty string when none is stored.
        ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(sharedPref.getString(Config.TOKEN,""))
            .enqueue(object : Callback<GenericClass> {

                override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                    progressBarDialog.dismiss()
                    // Clearing and re-adding the placeholder on every response stops a retry from
                    // duplicating entries and keeps index 0 as the placeholder.
                    locationList.clear()
                    locationList.add(0,LocationModel("0","Select Location","0"))
                    if (!response.isSuccessful) {
                        snackBarInfinity(Config.serverError)
                        return
                    }

                    // Status "3" opens the login dialog, passing this class's canonical name.
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root,AddExpenseType::class.java.canonicalName)
                    } else
                    {
                        // Status "0" is treated as an error, and its error_msg goes into the retry
                        // snackbar. Any other status is parsed as a location list.
                        if(response.body()!!.status != "0" ) {

                            if(response.body()!!.data.isNotEmpty()) {
                                // Each data entry is read by key, and each value is turned into a
                                // string with toString.
                                for (i in response.body()!!.data) {
                                    locationList.add(
                                        LocationModel(
                                            i["l_id"].toString(),
                                            i["l_name"].toString(),
                                            i["report"].toString()
                                        )
                                    )
                                }
                                // The add button becomes visible only once at least one real
                                // location has loaded.
                                btnAdd.visibility = View.VISIBLE
                            }else{
                                snackBarInfinity(Utils.getNoLocationAvailable())
                            }

                        }else{
                            snackBarInfinity(response.body()!!.error_msg)
                        }

                    }

                    // The spinner is rebound here for the login and error branches too. The
                    // unsuccessful-response branch returns early, but snackBarInfinity rebinds it
                    // instead.
                    spnrLocation.adapter = ArrayAdapter(
                        this@AddExpenseType, R.layout.support_simple_spinner_dropdown_item,
                        locationList
                    )
                }

                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    progressBarDialog.dismiss()
                    // Even on a network failure the spinner keeps the placeholder, so the add
                    // handler's index 0 lookup still finds an entry.
                    locationList.clear()
                    locationList.add(0,LocationModel("0","Select Location","0"))
                    spnrLocation.adapter = ArrayAdapter(
                        this@AddExpenseType, R.layout.support_simple_spinner_dropdown_item,
                        locationList
                    )
                    snackBarInfinity(Config.serverError)
                }
            })

    }

    /**
     * Sends the selected location id and the typed name. On status "1" it shows the server's
     * error_msg as a toast, then clears the name and resets the spinner to the placeholder, so the
     * next add needs a fresh selection.
     */
    fun addExpense(locationId: String,expenseName :String){

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val sharedPref = preferences

        ServiceGenerator.createService(ApiClient::class.java).addExpenseType(sharedPref.getString(Config.TOKEN,""),locationId,expenseName)
            .enqueue(object : Callback<GenericClass> {

                override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                    progressBarDialog.dismiss()


                    // An unsuccessful response only logs and shows a timed snackbar. The form
                    // keeps its input, so the user can resubmit.
                    if (!response.isSuccessful) {
                        Log.e(TAG, "!response.isSuccessful")
                        Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                        return
                    }

                    if (response.body()!!.status == "3") {
                        showLoginDialog(root,AddExpenseType::class.java.canonicalName)
                    } else
                    {
                        if(response.body()!!.status == "1" ) {

                            Toast.makeText(this@AddExpenseType,response.body()!!.error_msg,Toast.LENGTH_LONG).show()
                            edtName.text.clear()
                            spnrLocation.setSelection(0)
                        }else{
                            // For any status other than "1" or "3", the server's error_msg is
                            // shown and the input is left in place.
                            Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                        }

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
     * Hiding the add button stops submissions while no locations are available. The "Try Again"
     * action reruns the whole location fetch, including its progress dialog.
     */
    fun snackBarInfinity(msg: String) {

        btnAdd.visibility = View.GONE
        Snackbar.make(
            root,
            msg,
            Snackbar.LENGTH_INDEFINITE
        )
            .setAction("Try Again",
                object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        getCompanyLocation()

                    }
                }).show()

        // Rebinding the spinner here reflects whatever the list holds at this point, which is at
        // least the placeholder when called from the location callbacks.
        spnrLocation.adapter = ArrayAdapter(
            this, R.layout.support_simple_spinner_dropdown_item,
            locationList
        )
    }

}
