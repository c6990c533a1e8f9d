/*
 * Shows a screen for editing a meter's name, fuel type and location. onCreate calls findViews,
 * which starts loading the company's locations, fills the fuel spinner with two fixed entries,
 * reads the meter passed in the intent and preselects its fuel type. The location callback fills
 * locationList and spnrLocation, selects the meter's stored location, and only then shows
 * btnUpdate. Every failure while loading goes through snackBarInfinity, which hides the button and
 * offers a retry. Pressing update sends the meter id, the name, the chosen fuel id and the chosen
 * location id to edit_pump.
 */
package com.ixrilor.companymodule.editmanagement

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
import android.widget.ImageView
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
import com.ixrilor.models.ModelCustomer
import com.ixrilor.models.Oil_Expense_Model

import kotlinx.android.synthetic.main.activity_edit_meter.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditMeter : DrawerActivity() {
    /**
     * Spinner positions follow this list's order, so the update click reads the fuel id straight
     * from spnrType.selectedItemPosition.
     */
    var fuelTypeList  = mutableListOf<Oil_Expense_Model>()
    /**
     * This is assigned in findViews after the location request is enqueued. The Retrofit callback
     * runs later on the main thread and reads locationid, so by then the value is set.
     */
    lateinit var data : ModelCustomer
    /**
     * Each fetch clears and refills this list. Its indices match spnrLocation positions, which the
     * update click uses as indexes.
     */
    val locationList = mutableListOf<LocationModel>()
    val TAG = EditMeter::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_meter)
        findViews()
    }

    fun findViews() {
        // This is started first, so the request is in flight while the rest of the screen is set
        // up.
        getCompanyLocation()

        fuelTypeList.add(
            Oil_Expense_Model(
                Config.typePetrol,
                "Petrol",
                R.drawable.gas
            )
        )
        fuelTypeList.add(
                Oil_Expense_Model(
                        Config.typeDiesel,
                        "Diesel",
                        R.drawable.fuel
                )
        )
        spnrType.adapter = FuelBaseAdapter(fuelTypeList)

        // The !! throws if the intent carries no ModelCustomer under "data".
        data = intent.getParcelableExtra<ModelCustomer>("data")!!
        edtName.setText(data.name)

        // The stored type is lowercased before it is compared with each id. If nothing matches,
        // the spinner stays on its first entry, Petrol.
        for (it in fuelTypeList) {
            if(it.id == data.type.toLowerCase()){
                spnrType.setSelection(fuelTypeList.indexOf(it))
                break
            }
        }

        // btnUpdate only becomes visible after a non-empty location list loads, so the location
        // index below points at a real entry.
        btnUpdate.setOnClickListener {
            if (TextUtils.isEmpty(edtName.text.toString().trim())) {
                edtName.error = "Meter Name Can't Be Empty !"
                edtName.requestFocus()
            } else {
                // The trim is used only for the empty check. The untrimmed text is what gets sent.
                updateMeter(data.id,edtName.text.toString(),fuelTypeList.get(spnrType.selectedItemPosition).id,locationList.get(spnrLocation.selectedItemPosition).l_id)
            }
        }

    }

    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        // A missing token is read as an empty string and still sent.
        val token: String? = preferences.getString(Config.TOKEN, "")

        val call: Call<GenericClass> =
            ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(token)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // The list is cleared first so that a retry replaces the entries instead of
                // appending duplicates.
                locationList.clear()

                // On a non-2xx reply the list stays empty, and snackBarInfinity hides the button
                // and offers a retry.
                if (!response.isSuccessful()) {
                    snackBarInfinity(Config.serverError)
                    return
                }

                // For the location list, "3" means the session is no longer valid and any other
                // status except "0" is treated as success.
                if (response.body()!!.status.equals("3")) {
                    // The button is hidden because no locations were loaded to submit.
                    btnUpdate.visibility = View.GONE
                    showLoginDialog(root, EditMeter::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {

                    val data: List<Any?> =
                        response.body()!!.data
                    if (data.isNotEmpty()) {
                        // If no entry matches the meter's locationid, the first location stays
                        // selected.
                        var pos = 0
                        for (i in data.indices) {
                            val m_data = data[i] as Map<*, *>

                            Log.e(
                                TAG,
                                (m_data["l_id"].toString().equals(this@EditMeter.data.locationid)).toString() + "|" + this@EditMeter.data.locationid + "|" + m_data["l_id"] + "|" + i
                            )

                            // Preselect the meter's current location
                            if (m_data["l_id"].toString().equals(this@EditMeter.data.locationid)) {
                                pos = i
                            }

                            locationList.add(
                                LocationModel(
                                   m_data["l_id"].toString(),
                                    m_data["l_name"].toString(),
                                    m_data["report"].toString()
                                )
                            )
                        }

                        // ArrayAdapter shows each LocationModel through its toString.
                        spnrLocation.adapter = ArrayAdapter(
                            this@EditMeter,
                            R.layout.support_simple_spinner_dropdown_item,
                            locationList
                        )
                        spnrLocation.setSelection(pos)

                        // This is the only path in this callback that makes the update button
                        // visible.
                        btnUpdate.visibility = View.VISIBLE
                    } else {
                        // An empty data list means there is nothing to pick, so the retry snackbar
                        // is shown instead.
                        snackBarInfinity(Utils.getNoLocationAvailable())
                    }
                } else {
                    // Status "0" shows the server's message with the same retry action.
                    snackBarInfinity(
                        response.body()!!.error_msg
                    )
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()

                locationList.clear()
                // A placeholder with id "0" keeps the spinner from being empty. snackBarInfinity
                // then hides btnUpdate, so the placeholder cannot be submitted.
                locationList.add(0, LocationModel("0",  "Select Location", "0"))
                spnrLocation.adapter = ArrayAdapter(
                    this@EditMeter,
                    R.layout.support_simple_spinner_dropdown_item,
                    locationList
                )
                snackBarInfinity(Config.serverError)
            }
        })
    }

    /**
     * Shows an indefinite snackbar whose action calls getCompanyLocation again, which clears and
     * reloads the list. It also rebinds spnrLocation to the current locationList, so the spinner
     * shows whatever the list now holds. That is empty after a failed response, or only the
     * placeholder after onFailure.
     */
    fun snackBarInfinity(msg: String) {
        btnUpdate.setVisibility(View.GONE)
        Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction(
                "Try Again"
            ) { getCompanyLocation() }.show()
        spnrLocation.setAdapter(
            ArrayAdapter(
                this@EditMeter,
                R.layout.support_simple_spinner_dropdown_item,
                locationList
            )
        )
    }

    /**
     * Each getView call inflates a new row with an icon and a name; convertView is not reused.
     * BaseAdapter's default dropdown view also calls getView, so the open spinner shows the same
     * icon rows. getItemId returns 0 for every row.
     */
    inner class FuelBaseAdapter(
        var list: List<Oil_Expense_Model>
    ) :
        BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val view = LayoutInflater.from(this@EditMeter)
                .inflate(R.layout.row_spinner_icon, parent, false)
            val icon: ImageView = view.findViewById(R.id.imgIcon)
            val title: TextView = view.findViewById(R.id.txtTitle)

            // imageId is a drawable resource id from the fuel list, such as R.drawable.gas for
            // Petrol.
            icon.setImageDrawable(resources.getDrawable(list[position].imageId))
            title.text = list[position].name
            return view
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return list.size
        }
    }


    /**
     * Uses the same status rules as the location fetch. "3" asks the user to log in again, any
     * other value except "0" counts as saved, and "0" shows the server's message.
     */
    private fun updateMeter(m_id: String, m_name: String,m_type : String,m_location : String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        // The token is read again on each update rather than cached from the location request.
        val token: String? = preferences.getString(Config.TOKEN, "")

        val call: Call<GenericClass> =
            ServiceGenerator.createService(ApiClient::class.java).edit_pump(m_id,token,m_name,m_type,m_location)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                if (!response.isSuccessful()) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }

                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, EditMeter::class.java.canonicalName)
                } else if (response.body()!!.status != "0") {
                    // Returns to ManagePump as Add_Meter does: CLEAR_TOP closes this editor and
                    // starts ManagePump afresh, so its list reloads with the edited pump.
                    startActivity(Intent(this@EditMeter, ManagePump::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    // A Toast is used here because a Snackbar on root would be attached to this
                    // activity, which is closing. The server's error_msg is shown as the
                    // confirmation text.
                    Toast.makeText(
                        this@EditMeter,
                        response.body()!!.error_msg,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG)
                        .show()
                }
            }

            // Network errors only show a short snackbar with no retry. The dialog is dismissed and
            // the button stays visible, so the user can press update again.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()

                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }
}
