/*
 * Adds an oil record: the screen first loads the company's locations into a spinner with the
 * stored token, then checks the form and posts the entry. onCreate sets the layout and calls
 * findViews, which fills a fixed packet-type list, starts the location request and wires the add
 * button. Both spinner lists begin with an entry whose id is "0", and the checks refuse that entry
 * as a selection. snackBarInfinity hides the add button and offers a retry that runs
 * getCompanyLocation again; only a non-empty location response shows the button again. After a
 * successful add, the screen opens ManageOilType with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ixrilor.companymodule.addmanagement

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.managementlist.ManageOilType
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.Oil_Expense_Model

import kotlinx.android.synthetic.main.activity_add_oil_type.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddOilType : DrawerActivity() {
    val TAG = "AddOilType"
    /**
     * Rebuilt on each location response with the "0" prompt at index 0, so a spinner position is
     * also an index into this list.
     */
    val locationList: MutableList<LocationModel> = ArrayList()
    val packetTypeList: MutableList<Oil_Expense_Model> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_oil_type)
        findViews()
    }

    private fun findViews() {

        // The "0" id marks the prompt entry, which the click handler refuses; the other ids are
        // what is sent as the packet type.
        packetTypeList.add(Oil_Expense_Model("0", "Select Packet Type", ""))
        packetTypeList.add(Oil_Expense_Model("ltr", "Ltr", ""))
        packetTypeList.add(Oil_Expense_Model("ml", "Ml", ""))
        packetTypeList.add(Oil_Expense_Model("kg", "Kgs", ""))

        val packetTypeAdapter: ArrayAdapter<Oil_Expense_Model> = ArrayAdapter<Oil_Expense_Model>(this, R.layout.support_simple_spinner_dropdown_item, packetTypeList)
        spnrPacketType.adapter = packetTypeAdapter

        // The request is asynchronous, so this list and its spinner adapter are filled only when a
        // callback runs.
        getCompanyLocation()
        // Checks run in a fixed order and stop at the first failure, so at most one snackbar
        // appears per tap: name, type, quantity, price, then location, then packet type.
        btnAdd.setOnClickListener {
            if (Utils.validateEmpty(edtName)) {
                showSnackbar(root, Utils.getNameEmptyValidation())
            } else if (Utils.validateEmpty(edtOilType)) {
                showSnackbar(root, Utils.getTypeEmptyValidation())
            } else if (Utils.validateEmpty(edtQuantity)) {
                showSnackbar(root, Utils.getQuantityEmptyValidation())
            } else if (Utils.validateEmpty(edtPrice)) {
                showSnackbar(root, Utils.getPriceEmptyValidation())
            } else if (locationList[spnrLocation.selectedItemPosition].l_id == "0") {
                showSnackbar(root, Utils.getSelectLocationValidation())
            } else if (packetTypeList[spnrPacketType.selectedItemPosition].id == "0") {
                showSnackbar(root, Utils.getSelectPacketTypeValidation())
            } else {
                // The parameter order here differs from the request order; addOilType reorders the
                // values when it builds the call.
                addOilType(edtName.text.toString(), edtOilType.text.toString(), edtQuantity.text.toString(), edtPrice.text.toString(), locationList[spnrLocation.selectedItemPosition].l_id, packetTypeList[spnrPacketType.selectedItemPosition].id);
            }
        }
    }

    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.getCompanyLocation(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Clearing and re-adding the prompt keeps a retry from adding the same locations
                // twice.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                } else {
                    // Status "3" opens the login dialog, status "0" shows error_msg with a retry,
                    // and any other status is read as location data.
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root, AddOilType::class.java.canonicalName!!)
                    } else if (response.body()!!.status != "0") {
                        val array = response.body()!!.data
                        // An empty list is treated as an error: the retry snackbar appears and the
                        // add button stays hidden.
                        if (array.isNotEmpty()) {
                            for (data in array) {
                                locationList.add(LocationModel(
                                        data["l_id"].toString(),
                                        data["l_name"].toString(),
                                        data["report"].toString()))
                            }
                            btnAdd.visibility = View.VISIBLE
                        } else {
                            snackBarInfinity(Utils.getNoLocationAvailable())
                        }
                    } else {
                        snackBarInfinity(response.body()!!.error_msg)
                    }
                }
                // Runs for every successful HTTP response, so the spinner shows at least the
                // prompt even when no locations were added.
                spnrLocation.adapter = ArrayAdapter(this@AddOilType, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            // Mirrors the error path: the list holds only the prompt and a retry snackbar is
            // shown.
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                spnrLocation.adapter = ArrayAdapter(this@AddOilType, R.layout.support_simple_spinner_dropdown_item, locationList)
                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Each call shows its own non-cancelable dialog, and both callbacks dismiss it.
     */
    private fun addOilType(name: String, oil_type: String, quantity: String, price: String, l_id: String, packetType: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The request takes the location id first, then name, price, oil type, packet type and
        // quantity.
        val call = apiService.addOilType(preferences.getString(Config.TOKEN, ""), l_id, name, price, oil_type, packetType, quantity)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                } else {
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root, AddOilType::class.java.canonicalName!!)
                    } else if (response.body()!!.status == "1") {
                        Toast.makeText(this@AddOilType, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                        // If ManageOilType is already in the task, CLEAR_TOP removes the
                        // activities above it, including this one.
                        startActivity(Intent(this@AddOilType, ManageOilType::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    } else {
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
     * An indefinite snackbar keeps the retry action on screen until it is tapped. The adapter is
     * reset so the spinner shows whatever locationList holds now.
     */
    fun snackBarInfinity(msg: String) {
        btnAdd.visibility = View.GONE
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", View.OnClickListener { getCompanyLocation() }).show()
        spnrLocation.adapter = ArrayAdapter(
                this, R.layout.support_simple_spinner_dropdown_item, locationList)
    }
}
