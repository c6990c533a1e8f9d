/*
 * Collects a new location's details, a tank type and a logo image, then submits them as one
 * multipart request. findViews fills the tank-type spinner and wires the logo and submit clicks.
 * Tapping the logo goes through checkPermission, then onPermissionGranted opens the picker, and
 * onImageSelected stores the chosen image in the shared file field. Both the submit validation and
 * addLocation read that field. A successful response returns the user to ManageLocation.
 */
package com.ixrilor.companymodule.addmanagement

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.managementlist.ManageLocation
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.Oil_Expense_Model
import com.vansuita.pickimage.bean.PickResult
import kotlinx.android.synthetic.main.activity_add_location.*
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Add_Location : DrawerActivity() {

    /**
     * Only onImageSelected assigns this; it stays null until an image is picked, and submission is
     * refused while it is null or empty.
     */
    var file: File? = null
    var TAG = "Add_Location"
    private var tankTypeList: MutableList<Oil_Expense_Model> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_location)

        findViews()
    }

    fun findViews() {
        // The placeholder entry has id "0", which the submit check rejects, so the user must pick
        // a real tank type.
        tankTypeList.add(Oil_Expense_Model("0", "Select Tank Type", ""))
        tankTypeList.add(Oil_Expense_Model("15kl", "15KL", ""))
        tankTypeList.add(Oil_Expense_Model("20kl", "20KL", ""))
        tankTypeList.add(Oil_Expense_Model("25kl", "25KL", ""))
        tankTypeList.add(Oil_Expense_Model("30kl", "30KL", ""))
        tankTypeList.add(Oil_Expense_Model("50kl", "50KL", ""))

        // The adapter wraps tankTypeList directly, so spinnerTankType.selectedItemPosition is used
        // as an index into the same list below.
        spnrTankType.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, tankTypeList)

        imgCompanyLogo.setOnClickListener { checkPermission(this@Add_Location) }
        btnUpdate.setOnClickListener {
            // The when block stops at the first true branch, so only one message is shown, and the
            // order of checks decides which one. For example, with both the name and the mobile
            // empty, only the location-name message appears.
            when {
                Utils.validateEmpty(edtName) -> showSnackbar(root, Utils.locationNameEmptyValidation)
                Utils.validateEmpty(edtAddress) -> showSnackbar(root, Utils.addressEmptyValidation)
                Utils.validateEmpty(edtDealerName) -> showSnackbar(root, Utils.dealerNameEmptyValidation)
                Utils.validateEmpty(edtMobile) -> showSnackbar(root, Utils.mobileEmptyValidation)
                // The mobile number is also passed to the 13-digit check, and both checks must
                // return false before submission can continue.
                Utils.validate10Digit(edtMobile) -> showSnackbar(root, Utils.mobile10DigitValidation)
                Utils.validate13Digit(edtMobile) -> showSnackbar(root, Utils.mobile13DigitValidation)
                Utils.validateEmpty(edtTinNo) -> showSnackbar(root, Utils.tinNoEmptyValidation)
                Utils.validateEmpty(edtGSTNo) -> showSnackbar(root, Utils.gstNoEmptyValidation)
                Utils.valid16Char(edtGSTNo) -> showSnackbar(root, Utils.gst16CharValidatiion)
                tankTypeList[spnrTankType.selectedItemPosition].id == "0" -> showSnackbar(root, Utils.selectTankTypeValidation)

                // java.io.File.length() returns 0 for a path that no longer exists, so a vanished
                // image also blocks submission.
                file == null || file!!.length() <= 0 -> showSnackbar(root, Utils.selectImageValidation)

                else -> addLocation(edtName.text.toString(), edtMobile.text.toString(), edtAddress.text.toString(), edtTinNo.text.toString(), edtDealerName.text.toString(), edtGSTNo.text.toString(), tankTypeList[spnrTankType.selectedItemPosition].id)
            }

        }

    }

    /**
     * Wraps each value as a text/plain part and the image as a "logo" part, then sends the call
     * asynchronously. The non-cancellable dialog stays up until one of the callbacks dismisses it.
     */
    fun addLocation(locationName: String, phoneNo: String, address: String, tinNo: String, dealerName: String, gstNo: String, tank_type: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val client = ServiceGenerator.createService(ApiClient::class.java)

        var fileToUpload: MultipartBody.Part? = null
        var token: RequestBody? = null
        var phone: RequestBody? = null
        var address1: RequestBody? = null
        var tin: RequestBody? = null
        var dealer: RequestBody? = null
        var name: RequestBody? = null
        var gst: RequestBody? = null
        var tankType: RequestBody? = null
        // If creating a part throws, the exception is only printed. Parts built before it keep
        // their values, later ones stay null, and all of them are still passed to
        // client.addLocation.
        try {
            val t = "text/plain".toMediaTypeOrNull()
            val preferences = preferences
            // The token is read from preferences under Config.TOKEN, with an empty string as the
            // default.
            token = RequestBody.create(t, preferences.getString(Config.TOKEN, "")!!)
            name = RequestBody.create("text/plain".toMediaTypeOrNull(), locationName)
            phone = RequestBody.create("text/plain".toMediaTypeOrNull(), phoneNo)
            address1 = RequestBody.create("text/plain".toMediaTypeOrNull(), address)
            tin = RequestBody.create("text/plain".toMediaTypeOrNull(), tinNo)
            dealer = RequestBody.create("text/plain".toMediaTypeOrNull(), dealerName)
            gst = RequestBody.create("text/plain".toMediaTypeOrNull(), gstNo)
            tankType = RequestBody.create("text/plain".toMediaTypeOrNull(), tank_type)

            //photo
            if (file != null) {
                // The form field is named "logo", and the file's own name is sent as the filename.
                val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file!!)
                fileToUpload = MultipartBody.Part.createFormData("logo", file!!.name, requestFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val addAreaCall = client.addLocation(token, name, phone, address1, tin, dealer, gst, tankType, fileToUpload)
        addAreaCall.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // The dialog is dismissed before any checks, so it closes on every response path,
                // including the early return.
                progressBarDialog.dismiss()

                // A non-2xx response shows the generic server error without reading the body.
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // A status of "3" opens the login dialog with this class's name, "1" means
                // success, and any other status shows the server's error_msg.
                if (response.body()!!.status == "3") {
                    showLoginDialog(root, Add_Location::class.java.canonicalName)
                } else if (response.body()!!.status == "1") {
                    Toast.makeText(this@Add_Location, response.body()!!.getError_msg(), Toast.LENGTH_LONG).show()

                    // With FLAG_ACTIVITY_CLEAR_TOP, if ManageLocation is already in the back
                    // stack, the activities above it, including this one, are finished.
                    startActivity(Intent(this@Add_Location, ManageLocation::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))

                } else {
                    Snackbar.make(root, response.body()!!.getError_msg(), Snackbar.LENGTH_LONG).show()
                }
            }

            // This runs when the request could not be completed, such as on a network error, and
            // it shows the same generic error as a non-2xx response.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                progressBarDialog.dismiss()
            }
        })
    }

    override fun onPermissionGranted() {
        showImagePicker()
    }

    /**
     * When an error is reported, the previous file is kept. Otherwise the picked path replaces it,
     * and the preview loads with a placeholder.
     */
    override fun onImageSelected(result: PickResult?, error: String?) {
        if (error != null) {
            showSnackbar(root, "Please Select Another Image !")
        } else {
            val imagePath = result!!.path
            file = File(imagePath)
            Glide.with(this).load(file).placeholder(R.drawable.image).into(imgCompanyLogo)
        }
    }
}
