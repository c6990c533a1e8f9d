/*
 * Edits an existing oil packet record that arrives in the launching intent under "data". findViews
 * fills the text fields and the packet-type spinner from that record, then getCompanyLocation
 * loads the company's locations and preselects the record's own location. The update button is
 * shown once at least one location arrives and hidden whenever loading fails. A valid form goes to
 * updateOilType, which sends it to the server and on success returns to ManageOilType. Both
 * spinner lists start with a placeholder whose id is "0", which validation treats as no choice.
 */
package com.ixrilor.companymodule.editmanagement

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

import kotlinx.android.synthetic.main.activity_edit_oil_type.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditOilType : DrawerActivity() {

    val TAG = "EditOilType"

    /**
     * Record being edited; assigned in findViews, so reading it before onCreate runs throws.
     */
    lateinit var obj: Oil_Expense_Model
    /**
     * Rebuilt by getCompanyLocation; spinner positions index straight into it because the adapter
     * wraps this same list.
     */
    var locationList = mutableListOf<LocationModel>()
    val packetTypeList=mutableListOf<Oil_Expense_Model>()
    /**
     * Location of the record being edited, compared against each fetched l_id to choose the
     * preselected spinner entry.
     */
    var locationid=""
    var packetType=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_oil_type)
        findViews()
    }

    private fun findViews() {
        // The !! throws if the activity is started without a "data" extra.
        obj= intent.getParcelableExtra("data")!!

        edtName.setText(obj.name)
        edtOilType.setText(obj.packet_type)
        edtPrice.setText(obj.packet_price)
        edtQuantity.setText(obj.p_qty)
        locationid=obj.location_id
        packetType=obj.packet_type

        Log.e(TAG, "location : "+obj.location_id)


        // Index 0 is the placeholder; the update check rejects an id of "0".
        packetTypeList.add(Oil_Expense_Model("0","Select Packet Type",""))
        packetTypeList.add(Oil_Expense_Model("ltr","Ltr",""))
        packetTypeList.add(Oil_Expense_Model("ml","Ml",""))
        packetTypeList.add(Oil_Expense_Model("kg","Kgs",""))

        spnrPacketType.adapter=ArrayAdapter<Oil_Expense_Model>(this,R.layout.support_simple_spinner_dropdown_item,packetTypeList)

        // Stays 0, the placeholder, when obj.p_type matches no id; for example "ml" selects index
        // 2.
        var s=0

        for (x in packetTypeList){
            if (x.id==obj.p_type){
                s= packetTypeList.indexOf(x)
                break
            }
        }

        spnrPacketType.setSelection(s)

        // Locations are fetched after the form is filled, so locationid is already set when the
        // response is matched.
        getCompanyLocation()

        btnUpdate.setOnClickListener {

            // Checks run in order and stop at the first failure, so only one snackbar message
            // appears per tap.
            if (Utils.validateEmpty(edtName)){
                showSnackbar(root, Utils.getNameEmptyValidation())
            }else if (Utils.validateEmpty(edtOilType)){
                showSnackbar(root, Utils.getTypeEmptyValidation())
            }else if (Utils.validateEmpty(edtQuantity)){
                showSnackbar(root, Utils.getQuantityEmptyValidation())
            }else if (Utils.validateEmpty(edtPrice)){
                showSnackbar(root, Utils.getPriceEmptyValidation())
            }else if (locationList[spnrLocation.selectedItemPosition].l_id=="0"){
                showSnackbar(root, Utils.getSelectLocationValidation())
            }else if (packetTypeList[spnrPacketType.selectedItemPosition].id=="0"){
                showSnackbar(root, Utils.getSelectPacketTypeValidation())
            }else{
                updateOilType(edtName.text.toString(),edtOilType.text.toString(),
                    edtQuantity.text.toString(),
                    edtPrice.text.toString(),
                    locationList[spnrLocation.selectedItemPosition].l_id,
                    packetTypeList[spnrPacketType.selectedItemPosition].id,
                    obj.id)
            }
        }
    }

    /**
     * Shows a blocking dialog and fetches locations with the stored token. Status "3" opens the
     * login dialog, "0" shows the server message with a retry, and anything else is read as a list
     * of string maps.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val responseCall = apiService.getCompanyLocation(preferences.getString(Config.TOKEN,""))

        responseCall.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                // Clearing on every response keeps retries from duplicating entries.
                locationList.clear()
                locationList.add(0, LocationModel("0","Select Location","0"))

                var i=-1

                // Returns before the adapter is set below; snackBarInfinity rebinds the spinner
                // itself.
                if (!response.isSuccessful){
                    snackBarInfinity(Config.serverError)
                    return
                }
                // The !! throws if a successful response has no body.
                if (response.body()!!.status.equals("3")){
                    showLoginDialog(root,EditOilType::class.java.canonicalName)
                } else if (response.body()!!.status.equals("0")){
                    snackBarInfinity(response.body()!!.error_msg)
                } else {
                    // Each value is read with toString, so a missing key becomes the text "null".
                    val users = response.body()!!.data as List<Map<String, String>>

                    if (users.isNotEmpty()){
                        users.forEach {
                            val user = LocationModel(it["l_id"].toString(),
                                it["l_name"].toString(),
                                it["report"].toString())
                            locationList.add(user)
                            Log.e(TAG, (it["l_id"].toString()==locationid).toString()+" Position : "+i+" l_id : "+it["l_id"]+" | "+locationid)
                            if(it["l_id"].toString()==locationid){
                                // This is the index in users, which has no placeholder, hence the
                                // +1 when selecting. With no match i stays -1, so the placeholder
                                // is selected.
                                i=users.indexOf(it)
                            }
                            // Runs once per location, so the button is only shown when the list is
                            // non-empty.
                            btnUpdate.visibility=View.VISIBLE
                        }
                    }else{
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                }
                // For status "3" or "0" the list holds only the placeholder. Example: l_ids 5 and
                // 7 with locationid 7 give i=1, so position 2 is selected.
                spnrLocation.adapter= ArrayAdapter<LocationModel>(this@EditOilType,R.layout.support_simple_spinner_dropdown_item,locationList)
                // offset by one for the "Select Location" placeholder at index 0
                spnrLocation.setSelection(if (locationList.size > 1) i+1 else 0)

            }

            // After a network failure the list is reset to the placeholder alone, so the spinner
            // and the update check still have a valid entry.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                locationList.add(0, LocationModel("0","Select Location","0"))
                spnrLocation.adapter= ArrayAdapter<LocationModel>(this@EditOilType,R.layout.support_simple_spinner_dropdown_item,locationList)
                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Hides the update button so nothing can be sent without loaded locations, and shows a
     * snackbar that stays until its action reruns getCompanyLocation.
     */
    fun snackBarInfinity(msg:String) {
        btnUpdate.visibility=View.GONE
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction(
            "Try Again") {
            getCompanyLocation()
        }.show()
        spnrLocation.adapter= ArrayAdapter<LocationModel>(this@EditOilType,R.layout.support_simple_spinner_dropdown_item,locationList)
    }

    /**
     * Sends the edited record with the stored token; the fields are passed to the API in a
     * different order from this method's parameters.
     */
    private fun updateOilType(
        name: String,
        type: String,
        quantity: String,
        price: String,
        location: String,
        packetType: String,
        id: String
    ) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val responseCall = apiService.updateOilType(
            preferences.getString(Config.TOKEN,""),
            location,
            name,
            price,
            type,
            packetType,
            quantity,
            id
        )

        responseCall.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                if (!response.isSuccessful){
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // An expired session opens the login dialog; any status other than "1" is treated
                // as a failure and its error_msg is shown.
                if (response.body()!!.status.equals("3")){
                    showLoginDialog(root,EditOilType::class.java.canonicalName)
                    return
                }

                if (!response.body()!!.status.equals("1")){
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                    return
                }

                // The server's error_msg doubles as the success text. FLAG_ACTIVITY_CLEAR_TOP
                // closes the activities above an existing ManageOilType in the task, this screen
                // included.
                Toast.makeText(this@EditOilType, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                startActivity(
                    Intent(this@EditOilType,ManageOilType::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }

            // The user stays on the filled form and can tap update again.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                progressBarDialog.dismiss()
            }
        })
    }
}
