/*
 * Lets the user edit an existing location record and send the changes to the server. onCreate
 * hands off to findViews, which fills the form from the ModelCustomer passed in the "data" extra
 * and selects the matching tank type. It also wires the logo tap to the permission and
 * image-picker flow. The update button runs a chain of checks and, if all pass, calls
 * updateLocation. updateLocation builds a multipart request, adding the picked image held in file
 * when there is one, and acts on the status code the server returns.
 */
package com.ixrilor.companymodule.editmanagement

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.ModelCustomer
import com.ixrilor.models.Oil_Expense_Model
import com.vansuita.pickimage.bean.PickResult
import java.io.File
import kotlinx.android.synthetic.main.activity_edit_location.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditLocation : DrawerActivity() {
    val TAG=EditLocation::class.java.simpleName

    /**
     * Set in findViews from the intent extra. The update button reads obj.locationid later, so it
     * must be set before any click handler runs.
     */
    lateinit var obj: ModelCustomer
    /**
     * Index 0 holds a placeholder with id "0". Its other ids are compared against obj.tank_type
     * and sent as the tank_type field.
     */
    var tankTypeList: MutableList<Oil_Expense_Model> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_location)
        // Must run after setContentView, because findViews reads the synthetic view references
        // from that layout.
        findViews()
    }

    private fun findViews() {
        // The placeholder is the spinner's default selection, and the update check rejects id "0",
        // so the user has to pick a real size.
        tankTypeList.add(Oil_Expense_Model("0","Select Tank Type",""))
        tankTypeList.add(Oil_Expense_Model("15kl","15KL",""))
        tankTypeList.add(Oil_Expense_Model("20kl","20KL",""))
        tankTypeList.add(Oil_Expense_Model("25kl","25KL",""))
        tankTypeList.add(Oil_Expense_Model("30kl","30KL",""))
        tankTypeList.add(Oil_Expense_Model("50kl","50KL",""))
        spnrTankType.adapter=ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,tankTypeList)

        // If the "data" extra is missing or is not a ModelCustomer, this cast throws and the
        // screen does not open.
        obj = intent.getParcelableExtra<Parcelable>("data") as ModelCustomer
        edtName.setText(obj.locationname)
        edtAddress.setText(obj.address)
        edtMobile.setText(obj.phoneno)
        edtDealerName.setText(obj.dealar)
        edtGSTNo.setText(obj.gst)
        edtTinNo.setText(obj.tin)
        Log.e(TAG,Gson().toJson(obj))

        // The match is exact and case-sensitive. For example, tank_type "20kl" selects index 2,
        // but "20KL" or an unknown value matches nothing, so the spinner stays on the placeholder.
        for(x in tankTypeList){
            if(obj.tank_type.equals(x.id)){
                spnrTankType.setSelection(tankTypeList.indexOf(x))
                break
            }
        }

        Glide.with(this).load(obj.logo).placeholder(R.drawable.image).into(imgCompanyLogo)

        // A tap only starts the permission check. The picker opens from onPermissionGranted, and
        // the chosen image comes back through onImageSelected.
        imgCompanyLogo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkPermission(this@EditLocation)
            }

        });

        btnUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the first failing check shows a message, so this order sets which error the
                // user sees. Mobile is checked for emptiness before its length checks.
                if(Utils.validateEmpty(edtName)){
                    showSnackbar(root,Utils.getLocationNameEmptyValidation())
                }
                else if(Utils.validateEmpty(edtAddress)){
                    showSnackbar(root,Utils.getAddressEmptyValidation())
                }
                else if(Utils.validateEmpty(edtDealerName)){
                    showSnackbar(root,Utils.getDealerNameEmptyValidation())
                }
                else if(Utils.validateEmpty(edtMobile)){
                    showSnackbar(root,Utils.getMobileEmptyValidation())
                }
                else if(Utils.validate10Digit(edtMobile)){
                    showSnackbar(root,Utils.getMobile10DigitValidation())
                }
                else if(Utils.validate13Digit(edtMobile)){
                    showSnackbar(root,Utils.getMobile13DigitValidation())
                }
                else if (Utils.validateEmpty(edtTinNo)) {
                    showSnackbar(root,Utils.getTinNoEmptyValidation())
                }
                else if (Utils.validateEmpty(edtGSTNo)) {
                    showSnackbar(root,Utils.getGstNoEmptyValidation())
                }
                else if (Utils.valid16Char(edtGSTNo)) {
                    showSnackbar(root,Utils.getGst16CharValidatiion())
                }
                else if(tankTypeList.get(spnrTankType.selectedItemPosition).id=="0"){
                    showSnackbar(root,Utils.getSelectTankTypeValidation())
                }
                else if(file!=null && file!!.length()<=0){
                    showSnackbar(root,Utils.getSelectImageValidation())
                }
                else {
                    // locationid comes from the original record rather than a field, because it
                    // identifies which location the server updates.
                    updateLocation(edtName.text.toString(),edtMobile.text.toString(),
                            edtAddress.text.toString(),edtTinNo.text.toString(),edtDealerName.text.toString(),edtGSTNo.text.toString(),
                            obj.locationid,tankTypeList.get(spnrTankType.selectedItemPosition).id)
                }
            }
        })
    }

    /**
     * Holds the last image chosen in onImageSelected. When it is null, updateLocation sends no
     * logo part.
     */
    var file: File? = null
    fun updateLocation(locationName:String, phoneNo:String,address:String,
                       tinNo:String,dealerName:String,gstNo:String,
                       locationid:String, tank_type:String) {

        // Because the dialog cannot be cancelled, it blocks input until onResponse or onFailure
        // dismisses it.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        var token_req_body: RequestBody?=null
        var name_req_body: RequestBody?=null
        var phoneNo_req_body: RequestBody?=null
        var address_req_body: RequestBody?=null
        var tinNo_req_body: RequestBody?=null
        var dealerName_req_body: RequestBody?=null
        var gstNo_req_body: RequestBody?=null
        var locationid_req_body: RequestBody?=null
        var tank_type_req_body: RequestBody?=null
        var imageBody: MultipartBody.Part?=null

        // Exceptions here are only printed. Any body not built by then stays null and is still
        // passed to edit_location.
        try {
            // The token is read from preferences, with an empty string as the default when none is
            // stored.
            token_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), getPreferences().getString(Config.TOKEN,"")!!)
            name_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), locationName)
            phoneNo_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), phoneNo)
            address_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), address)
            tinNo_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), tinNo)
            dealerName_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), dealerName)
            gstNo_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), gstNo)
            locationid_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), locationid)
            tank_type_req_body = RequestBody.create("text/plain".toMediaTypeOrNull(), tank_type)

            // The image goes in a form part named "logo", using the file's own name. Without a
            // picked file, imageBody stays null.
            if (file != null) {
                val reqFile = RequestBody.create("image/*".toMediaTypeOrNull(), file!!)
                imageBody = MultipartBody.Part.createFormData("logo", file!!.name, reqFile)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.edit_location(token_req_body,name_req_body,phoneNo_req_body,address_req_body,
                tinNo_req_body,dealerName_req_body,gstNo_req_body,locationid_req_body,
                tank_type_req_body,imageBody)
        // enqueue runs the call asynchronously. Retrofit on Android delivers these callbacks on
        // the main thread, so they can touch views directly.
        call.enqueue(object : Callback<GenericClass> {

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Any non-successful HTTP response shows the generic server error and skips
                // reading the body.
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" opens the login dialog with this class's name. Status "1" shows the
                // server's message as a Toast and closes the screen. Any other status shows
                // error_msg and leaves the form open for another try.
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, EditLocation::class.java.canonicalName)
                } else if (response.body()!!.status.equals("1")) {
                    Toast.makeText(this@EditLocation, response.body()!!.error_msg,Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }

            }

            // A network or conversion failure shows the same generic error as a non-successful
            // response, then dismisses the dialog.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                progressBarDialog.dismiss()
            }
        })
    }

    /**
     * On success, the picked path replaces file and the preview, so the next update uploads this
     * image. On error, file keeps its previous value.
     */
    override fun onImageSelected(result: PickResult?, error: String?) {
        if (error == null) {
            val imgPath = result!!.path
            file= File(imgPath)
            Glide.with(this).load(file).placeholder(R.drawable.image).into(imgCompanyLogo)
        } else {
            showSnackbar(root, "Please Select Another Image !")
        }
    }

    /**
     * Reached after the permission check started from the logo tap, and opens the image picker.
     */
    override fun onPermissionGranted() {
        showImagePicker()
    }

}
