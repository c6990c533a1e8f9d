/*
 * Runs a form screen that collects a name, a fuel type and a location, then sends them to the
 * server through addPump. onCreate calls findViews, which starts the asynchronous location fetch
 * and fills the fixed two-item fuel spinner. The save button checks the input before addMeter
 * runs. locationList is shared state: the fetch callbacks refill it, always with a placeholder
 * whose l_id is "0" at index 0, and both the validation and addMeter read it by the spinner's
 * selected position. Any fetch error hides the button and offers a retry that repeats the fetch.
 */
package com.ixrilor.companymodule.addmanagement

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.managementlist.ManagePump
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.Oil_Expense_Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Add_Meter : DrawerActivity() {
    /**
     * Holds exactly two entries in a fixed order (petrol, then diesel), so spinner position 0
     * sends Config.typePetrol and position 1 sends Config.typeDiesel.
     */
    var fuelTypeList: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Index 0 is always the "Select Location" placeholder once a fetch has finished; server
     * locations start at index 1.
     */
    val locationList: MutableList<LocationModel> = ArrayList()
    val TAG = "Add_Meter"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_meter)
        findViews()
    }

    fun findViews() {
        // Starts the network request first; locationList stays empty until its callback runs.
        getCompanyLocation()
        fuelTypeList.add(Oil_Expense_Model(Config.typePetrol, "Petrol", R.drawable.gas))
        fuelTypeList.add(Oil_Expense_Model(Config.typeDiesel, "Diesel", R.drawable.fuel))
        val spinner = findViewById<Spinner>(R.id.spnrType)
        spinner.adapter = FuelBaseAdapter(fuelTypeList)
        findViewById<View>(R.id.btnUpdate).setOnClickListener {
            val name = findViewById<EditText>(R.id.edtName).text.toString()
            // Trimming first means a name of only spaces is rejected.
            if (TextUtils.isEmpty(name.trim())) {
                findViewById<EditText>(R.id.edtName).error = "Name Can't Be Empty !"
                findViewById<EditText>(R.id.edtName).requestFocus()
            } else if (locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id == "0") {
                Snackbar.make(findViewById<ViewGroup>(R.id.root), "Select Location First !", Snackbar.LENGTH_SHORT).show()
            } else {
                addMeter()
            }
        }
    }

    /**
     * Sends the token, the untrimmed name text, the selected fuel id and the selected location
     * l_id; a non-cancelable progress dialog blocks input until a callback dismisses it.
     */
    fun addMeter() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiClient: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        apiClient.addPump(preferences.getString(Config.TOKEN, ""),
                (findViewById<View>(R.id.edtName) as EditText).text.toString(),
                fuelTypeList[findViewById<Spinner>(R.id.spnrType).selectedItemPosition].id,
                locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id).enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()
                // Outcomes: an HTTP error gives a generic message, status "3" opens the login
                // dialog, "1" means saved, and any other status shows the server's error_msg.
                if (!response.isSuccessful) {
                    Log.e(TAG, "!response.isSuccessful")
                    Snackbar.make(findViewById<View>(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
                } else if (response.body()!!.status == "3") showLoginDialog(findViewById<View>(R.id.root), Add_Meter::class.java.canonicalName!!) else if (response.body()!!.status == "1") {
                    Toast.makeText(this@Add_Meter, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    // CLEAR_TOP returns to the pump list, removing activities above it if it is
                    // already in the back stack.
                    val intent = Intent(this@Add_Meter, ManagePump::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else Snackbar.make(findViewById<View>(R.id.root), response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                t.printStackTrace()
                Snackbar.make(findViewById<View>(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
                progressBarDialog.dismiss()
            }
        })
    }

    /**
     * Sends only the saved token and rebuilds locationList and the location spinner adapter on
     * every outcome.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiClient: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        apiClient.getCompanyLocation(preferences.getString(Config.TOKEN, "")).enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()
                // Clearing before the placeholder is added keeps a retry from duplicating entries.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                if (!response.isSuccessful) snackBarInfinity(Config.serverError) else if (response.body()!!.status == "3") { //token Expired
                    showLoginDialog(findViewById<View>(R.id.root), Add_Meter::class.java.canonicalName!!)
                } else if (response.body()!!.status == "0") {
                    snackBarInfinity(response.body()!!.error_msg)
                } else {
                    val data = response.body()!!.data
                    // An empty list counts as success from the server but leaves only the
                    // placeholder, so the user is told no location exists.
                    if (data.isNotEmpty()) {
                        for (location in data) {
                            locationList.add(LocationModel(location["l_id"].toString() + "", location["l_name"].toString() + "", location["report"].toString() + ""))
                        }
                        // Saving becomes possible only after at least one real location has
                        // arrived.
                        findViewById<View>(R.id.btnUpdate).visibility = View.VISIBLE
                    } else {
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                }
                // Runs after every branch, so the spinner always shows at least the placeholder.
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@Add_Meter, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            // A network failure resets the list to the placeholder alone, matching the error
            // branches of onResponse.
            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@Add_Meter, R.layout.support_simple_spinner_dropdown_item, locationList)
                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Used for every fetch error, it hides the save button and keeps an indefinite Snackbar whose
     * "Try Again" action calls getCompanyLocation again.
     */
    fun snackBarInfinity(msg: String) {
        findViewById<View>(R.id.btnUpdate).visibility = View.GONE
        Snackbar.make(findViewById<View>(R.id.root), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Try Again") { view: View? -> getCompanyLocation() }
                .show()
        // Rebinds the spinner to whatever locationList holds at that moment.
        findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, locationList)
    }

    /**
     * Feeds the fuel spinner, showing each entry's icon and name from a shared row layout.
     */
    inner class FuelBaseAdapter(var list: List<Oil_Expense_Model>) : BaseAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Inflates a fresh row on every call rather than reusing convertView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = LayoutInflater.from(this@Add_Meter).inflate(R.layout.row_spinner_icon, parent, false)
            val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
            val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
            // imageId must be a drawable resource id, such as R.drawable.gas.
            imgIcon.setImageDrawable(resources.getDrawable(list[position].imageId))
            txtTitle.text = list[position].name
            return view
        }
    }
}
