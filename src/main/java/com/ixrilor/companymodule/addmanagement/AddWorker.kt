/*
 * Collects a new worker's details, checks them field by field and posts them to the server. On
 * start it builds a fixed shift list and fetches the company's locations in the background into
 * the location spinner, which always begins with a placeholder entry. The submit button is made
 * visible only after at least one real location loads. Location-loading errors hide the button and
 * offer a retry that fetches again. After a successful add, ManageWorkers is opened with
 * FLAG_ACTIVITY_CLEAR_TOP, and a status of "3" from either call opens showLoginDialog.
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
import com.ixrilor.companymodule.managementlist.ManageWorkers
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.Oil_Expense_Model
import kotlinx.android.synthetic.main.activity_add_worker.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddWorker : DrawerActivity() {
    /**
     * Backs the location spinner, so a spinner position is also an index into this list. After a
     * fetch, index 0 holds a placeholder whose l_id is "0".
     */
    val locationList:MutableList<LocationModel> = ArrayList()
    /**
     * Shift options in spinner order. The selected position picks the id that is sent to the
     * server.
     */
    val lstShift:MutableList<Oil_Expense_Model> = ArrayList()
    val TAG = "AddWorker"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_worker)
        mapping()
    }

    fun mapping(){
        lstShift.add(Oil_Expense_Model(Config.typeDay,Config.day,""))
        lstShift.add(Oil_Expense_Model(Config.typeNight,Config.night,""))
        lstShift.add(Oil_Expense_Model(Config.type24Hours,Config.hours,""))
        // The fetch runs in the background. The location spinner gets its adapter later, in the
        // callbacks, while the shift spinner gets its adapter on the next line right away.
        getCompanyLocation()
        spnrShift.adapter = ArrayAdapter(this,R.layout.support_simple_spinner_dropdown_item,lstShift)
        btnUpdate.setOnClickListener{
            // Checks run in order and stop at the first failure, so each tap shows at most one
            // message. The mobile number is checked for being empty, then by the 10-digit check,
            // then by the 13-digit check.
            if(Utils.validateEmpty(edtName)){
                showSnackbar(root,Utils.getNameEmptyValidation())
            }else if(Utils.validateEmpty(edtAddress)){
                showSnackbar(root,Utils.getAddressEmptyValidation())
            }else if(Utils.validateEmpty(edtSalary)){
                showSnackbar(root,Utils.getSalaryEmptyValidation())
            }else if(Utils.validateEmpty(edtMobile)) {
                showSnackbar(root, Utils.getMobileEmptyValidation())
            }else if(Utils.validate10Digit(edtMobile)) {
                showSnackbar(root, Utils.getMobile10DigitValidation())
            }else if(Utils.validate13Digit(edtMobile)){
                showSnackbar(root, Utils.getMobile13DigitValidation())
            }else if(this@AddWorker!!.locationList[spnrLocation.selectedItemPosition].l_id =="0"){
                showSnackbar(root,Utils.getSelectLocationValidation())
            }else{
                // Aadhar and extra pay are not checked and are sent exactly as typed, even when
                // empty.
                addWorker(edtName.text.toString(),this@AddWorker.lstShift[spnrShift.selectedItemPosition].id,
                        this@AddWorker!!.locationList[spnrLocation.selectedItemPosition].l_id,edtMobile.text.toString(),edtAddress.text.toString()
                        ,edtAadhar.text.toString(),edtSalary.text.toString(),edtExtraPay.text.toString())
            }
        }
    }
    private fun addWorker(name :String , shift :String,location:String
                          ,mobile:String,address:String,aadharno:String,salary:String,extra_salary:String){

        // The dialog cannot be cancelled, so it blocks input until a callback dismisses it.
        var mProgressDialog = ProgressDialog(this)
        mProgressDialog!!.setMessage("Please Wait")
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.show()



        var apiService= ServiceGenerator.createService(ApiClient::class.java)
        // The token is read from preferences, with "" used when it is absent.
        var requestCall = apiService.addWorker(preferences!!.getString(Config.TOKEN,""),name,
                shift,location,mobile,address,aadharno,salary,extra_salary)
        requestCall.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(root,Config.serverError,Snackbar.LENGTH_SHORT).show()
                mProgressDialog!!.dismiss()
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // The dialog is dismissed before any branch, so every outcome clears it.
                mProgressDialog!!.dismiss()
                if(!response.isSuccessful){
                    Log.e(TAG,"!response.isSuccessful")
                    Snackbar.make(root,Config.serverError,Snackbar.LENGTH_SHORT).show()
                    return
                }
                // Status "3" means the login dialog is shown. Status "1" means success. Any other
                // status shows the server's error_msg.
                if(response!!.body()!!.status == "3"){
                    showLoginDialog(root,AddWorker::class.java.canonicalName)
                }else if(response!!.body()!!.status =="1"){
                    Toast.makeText(this@AddWorker,response!!.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    // If ManageWorkers is already in the task, every activity above it, this one
                    // included, is removed.
                    val intent = Intent(this@AddWorker,ManageWorkers::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
                else{
                    Snackbar.make(root,response!!.body()!!.error_msg,Snackbar.LENGTH_SHORT).show()
                }
            }
        })


    }

    private fun getCompanyLocation(){

        var mProgressDialog = ProgressDialog(this)
        mProgressDialog!!.setMessage("Please Wait")
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.show()



        var apiService= ServiceGenerator.createService(ApiClient::class.java)
        var requestCall = apiService.getCompanyLocation(preferences!!.getString(Config.TOKEN,""))
        requestCall.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                mProgressDialog!!.dismiss()
                // The list is cleared and the placeholder added again, so a retry never duplicates
                // entries.
                locationList.clear()
                locationList.add(0,LocationModel("0","Select Location","0"))
                spnrLocation.adapter = ArrayAdapter(this@AddWorker,R.layout.support_simple_spinner_dropdown_item,locationList)
                snackBarInfinity(Config.serverError)
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                mProgressDialog!!.dismiss()
                locationList.clear()
                // The placeholder is added before any checks, so every path that reaches the
                // adapter line starts the list with it.
                locationList.add(0,LocationModel("0","Select Location","0"))
                if(!response.isSuccessful){
                    snackBarInfinity(Config.serverError)
                    return
                }
                if(response!!.body()!!.status == "3"){
                    showLoginDialog(root,AddWorker::class.java.canonicalName)
                }else if(response!!.body()!!.status !="0"){
                    val locations = response!!.body()!!.data
                    if(locations.isNotEmpty()){
                        for (location in locations ){
                            locationList.add(LocationModel(location["l_id"].toString(),location["l_name"].toString(),location["report"].toString()))
                        }
                        // This is the only place that makes the submit button visible.
                        btnUpdate.visibility = View.VISIBLE
                    }else{
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }

                }
                else{
                    snackBarInfinity(response!!.body()!!.error_msg)
                }

                // The adapter is set again here so the spinner shows the rebuilt list.
                spnrLocation.adapter = ArrayAdapter(this@AddWorker,R.layout.support_simple_spinner_dropdown_item,locationList)
            }
        })
    }

    /**
     * Hides the submit button and shows a snackbar that stays until dismissed. Its "Try Again"
     * action calls getCompanyLocation again, so the form stays blocked until a later fetch shows
     * the button.
     */
    fun snackBarInfinity(msg :String){
        btnUpdate.visibility = View.GONE
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Try Again", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        getCompanyLocation()
                    }
                })
                .show()

    }

}
