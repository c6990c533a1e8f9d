/*
 * Activity screen that edits an existing worker passed in through the launching intent and sends
 * the changes to the server. onCreate calls mapping, which fills the form from the worker, builds
 * a fixed shift list, starts the asynchronous location fetch and wires the update button.
 * getCompanyLocation fills locationList and the location spinner, preselects the worker's location
 * and makes the update button visible. On any location error snackBarInfinity hides the button and
 * offers a retry. The click handler reads locationList by spinner position, so it depends on that
 * fetch having run first.
 */
package com.ixrilor.companymodule.editmanagement

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.managementlist.ManageWorkers
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelWorker
import com.ixrilor.models.Oil_Expense_Model
import kotlinx.android.synthetic.main.activity_update_worker.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditWorker : DrawerActivity() {

    /**
     * Assigned in mapping from the "data" intent extra; being lateinit, reading it before mapping
     * runs throws.
     */
    lateinit var data :ModelWorker
    /**
     * Backs the location spinner, so list index and spinner position must stay aligned; it is
     * refilled on every fetch attempt.
     */
    val locationList: MutableList<LocationModel>  = mutableListOf()
    /**
     * Three fixed shift options whose order gives spinner positions 0, 1 and 2.
     */
    val lstShift: MutableList<Oil_Expense_Model> = mutableListOf()
    val TAG = "updateWorker"

    var location_id="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_worker)

        mapping()

    }

    fun mapping(){
        // The !! throws if the intent has no "data" extra, and the cast throws if the extra is not
        // a ModelWorker.
        data = intent.getParcelableExtra<Parcelable>("data")!! as ModelWorker

        // Must be assigned before getCompanyLocation is called, because that call reads the token
        // from these preferences.
        preferences = this.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)

        lstShift.add(Oil_Expense_Model(Config.typeDay, Config.day,""))
        lstShift.add(Oil_Expense_Model(Config.typeNight, Config.night,""))
        lstShift.add(Oil_Expense_Model(Config.type24Hours, Config.hours,""))

        edtName.setText(data.name)
        edtMobile.setText(data.mobile)
        edtAadhar.setText(data.aadhar_no)
        edtAddress.setText(data.address)
        edtSalary.setText(data.salary)
        edtAadhar.setText(data.aadhar_no)
        edtExtraPay.setText(data.extra_salary)

        location_id = data.location_id

        val gson = Gson()
        Log.e(TAG,gson.toJson(data))

        // Asynchronous: it returns at once, so the rest of mapping runs while locationList is
        // still empty.
        getCompanyLocation()

        // Preselect the worker's current shift
        var shift = 0
        // A later match overwrites an earlier one; with no match the selection stays at 0, the
        // first entry. For example, if data.shift equals the id of the second entry, shift becomes
        // 1.
        for (i in lstShift.indices){
            if (data.shift.equals(lstShift.get(i).id))
                shift = i
        }

        spnrShift.adapter = ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item, lstShift
        )

        spnrShift.setSelection(shift)

        btnUpdate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Checks run in order, and only the first failing check shows its message; the
                // request is sent only when all of them pass.
                if (Utils.validateEmpty(edtName)){
                    showSnackbar(root, Utils.getNameEmptyValidation())
                }else if (Utils.validateEmpty(edtAddress)){
                    showSnackbar(root, Utils.getAddressEmptyValidation())
                }else if (Utils.validateEmpty(edtSalary)){
                    showSnackbar(root, Utils.getSalaryEmptyValidation())
                }
                else if (Utils.validateEmpty(edtMobile)) {
                    showSnackbar(root, Utils.getMobileEmptyValidation())
                } else if (Utils.validate10Digit(edtMobile)) {
                    showSnackbar(root, Utils.getMobile10DigitValidation())
                } else if (Utils.validate13Digit(edtMobile)) {
                    showSnackbar(root, Utils.getMobile13DigitValidation())
                }else if (locationList.get(spnrLocation.selectedItemPosition).l_id.equals("0")){
                    showSnackbar(root, Utils.getSelectLocationValidation())
                }else{
                    // Sends the current spinner selections rather than the values originally
                    // loaded from data.
                    updateWorker(data.id,edtName.text.toString(),edtMobile.text.toString(),locationList.get(spnrLocation.selectedItemPosition).l_id,
                            lstShift.get(spnrShift.selectedItemPosition).id,edtAddress.text.toString(),edtAadhar.text.toString(),
                            edtSalary.text.toString(),edtExtraPay.text.toString())
                }

            }

        })
    }
    /* Update worker details */
    fun updateWorker(id:String, name:String, mobile:String, location_id:String, shift : String, address: String,aadhar_no: String
            ,salary:String,extra_salary:String ){
        // Not cancelable, so the user cannot dismiss it while the request is running; both
        // callbacks dismiss it.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val service= ServiceGenerator.createService(ApiClient::class.java)
        // The token falls back to an empty string when none is stored. The argument order differs
        // from updateWorker's parameter order and must match the ApiClient declaration.
        val call = service.updateWorker(preferences.getString(Config.TOKEN,""),name,shift , location_id,
            mobile,address,aadhar_no,salary,id,extra_salary)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful){
                    Log.e(TAG,"!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" asks the user to log in again, "1" means success, and any other
                // status shows the server's error_msg. The body()!! throws if a successful
                // response has no body.
                if (response.body()!!.status.equals("3")){
                    showLoginDialog(root,EditWorker::class.java.canonicalName)
                }
                else if (response.body()!!.status.equals("1")){
                    Toast.makeText(this@EditWorker,response.body()!!.error_msg,Toast.LENGTH_LONG).show()
                    // With CLEAR_TOP, if ManageWorkers is already on the back stack, the
                    // activities above it, including this one, are finished.
                    startActivity(Intent(this@EditWorker,ManageWorkers::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }
                else{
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
     * Called again by the retry action in snackBarInfinity, so every path must leave locationList
     * and the spinner consistent.
     */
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
                // Cleared before anything else so that a retry does not append duplicates to
                // earlier results.
                locationList.clear()
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError)
                    return
                }
                if (response.body()!!.status.equals("3")){
                    showLoginDialog(root,EditWorker::class.java.canonicalName)
                }
                else if (response.body()!!.status.equals("0")) {
                    snackBarInfinity(response.body()!!.error_msg)
                } else {
                    // The response data arrives as an untyped list of maps, so each field is read
                    // by key and turned into a string.
                    val list: List<*> = response.body()!!.data as List<*>
                    if (!list.isEmpty()) {
                        // Stays 0 when no location matches the worker's location_id; if several
                        // match, the last one wins.
                        var pos = 0
                        for (i in list.indices) {
                            val mapData = list[i] as Map<*, *>
                            Log.e(TAG, (mapData["l_id"].toString().equals(data.location_id)).toString()+"|"+data.location_id+"|"+mapData["l_id"]+"|"+i)
                            if (mapData["l_id"].toString().equals(data.location_id)){
                                pos = i
                            }
                            locationList.add(LocationModel(mapData["l_id"].toString(), mapData["l_name"].toString(),mapData["report"].toString()))
                        }
                        spnrLocation.adapter = ArrayAdapter(
                                this@EditWorker,
                                R.layout.support_simple_spinner_dropdown_item, locationList
                        )
                        spnrLocation.setSelection(pos)
                        // This is the only place the button is made visible, so saving becomes
                        // possible only after a non-empty location list has loaded.
                        btnUpdate.visibility=View.VISIBLE
                    } else {
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                // A single placeholder with l_id "0" keeps the spinner non-empty; the update check
                // rejects it.
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                spnrLocation.adapter = ArrayAdapter(
                        this@EditWorker,
                        R.layout.support_simple_spinner_dropdown_item, locationList
                )
                snackBarInfinity(Config.serverError)
            }
        })
    }
    fun snackBarInfinity(msg: String) {
        // The button is hidden so no update can be sent while the location list is missing or
        // incomplete.
        btnUpdate.visibility = View.GONE
        // The indefinite snackbar stays on screen until the user taps Try Again, which restarts
        // the location fetch.
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again", object : View.OnClickListener {
            override fun onClick(view: View) {
                getCompanyLocation()
            }
        }).show()
        // Rebinds the spinner to whatever locationList holds now, which may be empty after the
        // clear in onResponse.
        spnrLocation.adapter = ArrayAdapter(
                this@EditWorker,
                R.layout.support_simple_spinner_dropdown_item, locationList
        )
    }
}
