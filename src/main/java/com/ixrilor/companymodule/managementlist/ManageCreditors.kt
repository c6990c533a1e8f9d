/*
 * Shows a company's creditors, filtered by a location chosen in a spinner, and lets the user add,
 * edit or delete them. Each resume fetches the locations into locationList and sets a new spinner
 * adapter. The spinner's selection callback then loads the creditors for the chosen location
 * through getCompanyEmployee. Swipe refresh and successful deletes reload the creditors for the
 * currently selected position. Every request sends the stored token; a server status of "3" opens
 * the login dialog, and "0" is treated as an error whose message is shown.
 */
package com.ixrilor.companymodule.managementlist

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.addmanagement.Add_Creditor
import com.ixrilor.companymodule.editmanagement.EditCreditor
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelCustomer

import kotlinx.android.synthetic.main.activity_manage_creditors.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageCreditors : DrawerActivity() {

    /**
     * Filled by getCompanyEmployee, which clears it before each refill so repeated loads do not
     * duplicate rows; the adapter is given this same list.
     */
    val listCreditors = mutableListOf<ModelCustomer>()
    /**
     * After each location response or failure, index 0 holds the "All Locations" entry with an
     * empty id, so spinner positions map one-to-one onto this list's indices.
     */
    val locationList = mutableListOf<LocationModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_creditors)
        findViews()
    }

    private fun findViews() {

        swipeRefresh.setOnRefreshListener {
            // Uses the spinner's current position as an index into locationList, so the spinner
            // adapter and this list must stay in step; for example, position 0 sends the empty id
            // of "All Locations".
            val location_id = locationList[spnrLocation.selectedItemPosition].l_id
            getCompanyEmployee(location_id)
        }

        btnAdd.setOnClickListener {
            startActivity(Intent(this, Add_Creditor::class.java))
        }

        // Fires for user choices and also for the selection the spinner reports after its adapter
        // is replaced, which is how the first creditor load starts.
        spnrLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val location_id = locationList[position].l_id
                getCompanyEmployee(location_id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    /**
     * Requests the creditors of one location and rebuilds the list or shows the no-data view; an
     * empty location_id is what the "All Locations" entry passes.
     */
    private fun getCompanyEmployee(location_id: String) {

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // The blocking dialog is shown only when a swipe refresh is not already showing its own
        // indicator; both callbacks repeat this check to decide which indicator to clear.
        if (!swipeRefresh.isRefreshing) {
            progressBarDialog.show()
        }
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.creditors_list(preferences.getString(Config.TOKEN, ""), location_id)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }
                if (response.isSuccessful) {
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root, ManageCreditors::class.java.canonicalName)
                    } else if (response.body()!!.status != "0") {
                        // Each value is turned into text with a string template, so a missing key
                        // yields the text "null" rather than failing.
                        val data = response.body()!!.data as List<Map<String, Any>>
                        listCreditors.clear()
                        if (!data.isEmpty()) {
                            for (map in data) {
                                val modelCustomer = ModelCustomer()
                                modelCustomer.id = "${map["id"]}"
                                modelCustomer.name = "${map["name"]}"
                                modelCustomer.locationid = "${map["location_id"]}"
                                modelCustomer.company_id = "${map["company_id"]}"
                                modelCustomer.locationname = "${map["l_name"]}"
                                listCreditors.add(modelCustomer)
                            }
                            // A fresh layout manager and adapter are attached on every non-empty
                            // load instead of notifying an existing adapter.
                            recyclerView.layoutManager = LinearLayoutManager(this@ManageCreditors, LinearLayoutManager.VERTICAL, false)
                            recyclerView.adapter = RecycleviewAdapter(listCreditors)
                            // Without this check, every reload would stack another divider
                            // decoration and the lines would thicken.
                            if (recyclerView.itemDecorationCount == 0) {
                                recyclerView.addItemDecoration(DividerItemDecoration(this@ManageCreditors, DividerItemDecoration.VERTICAL))
                            }
                            relNoData.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        } else {
                            // Status other than "0" with an empty data list shows the no-data view
                            // instead of the RecyclerView.
                            relNoData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                    } else {
                        // Status "0" means the server reported an error; the list is hidden and
                        // the server's error_msg is shown.
                        relNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                    }
                } else {
                    // A non-2xx HTTP response shows the generic server error, and the current
                    // views are left as they were.
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                }
            }

            // Network or parsing failure: only the loading indicator is cleared and a generic
            // error is shown.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Binds each ModelCustomer's name and location name into a row_manage_managers row and wires
     * the row's edit and delete actions.
     */
    inner class RecycleviewAdapter(var list: MutableList<ModelCustomer>) : RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleviewAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_manage_managers, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val dataArr = list[position]
            holder.txtEmployeeName.text = dataArr.name
            holder.txtLocationName.text = dataArr.locationname

            // Tapping a row opens EditCreditor and passes the row's model under the extra key
            // "data".
            holder.itemView.setOnClickListener {
                val intent = Intent(this@ManageCreditors, EditCreditor::class.java)
                        .putExtra("data", dataArr)
                startActivity(intent)
            }
            // Deletion needs confirmation; YES sends the row's id to deleteCreditors, and NO only
            // closes the dialog.
            holder.btnDelete.setOnClickListener {
                val builder = AlertDialog.Builder(this@ManageCreditors)
                builder.setMessage("Are you sure want to delete this ?")
                builder.setTitle("Delete Creditors")
                builder.setPositiveButton("YES") { dialog, which ->
                    deleteCreditors(dataArr.id)
                }
                builder.setNegativeButton("NO") { dialog, which ->
                }
                val dialog = builder.create()
                dialog.show()

            }

        }

        /**
         * Looks up the row's views once per inflated row, so binding only sets text and listeners.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtEmployeeName = itemView.findViewById(R.id.txtCustomerName) as TextView
            var txtLocationName = itemView.findViewById(R.id.txtLocationName) as TextView
            val btnDelete = itemView.findViewById(R.id.btnDelete) as ImageView
        }
    }

    /**
     * Always shows the blocking dialog, with no swipe-refresh check, because deletion starts from
     * a dialog rather than from a pull.
     */
    fun deleteCreditors(id: String) {

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.delete_creditors(id, preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (response.isSuccessful) {
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root, ManageCreditors::class.java.canonicalName)
                    } else if (response.body()!!.status != "0") {
                        // After a successful delete, reloads the creditors for whichever location
                        // the spinner currently shows.
                        getCompanyEmployee(locationList[spnrLocation.selectedItemPosition].l_id)
                    }
                    // The server's message is shown for every successful HTTP response, including
                    // statuses "0" and "3", so it doubles as the delete confirmation.
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                } else {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Runs on first start and whenever the screen comes back, for example from Add_Creditor or
     * EditCreditor. This replaces the spinner adapter and so triggers a fresh creditor load.
     */
    override fun onResume() {
        super.onResume()
        getCompanyLocation()
    }

    /**
     * Fetches the company's locations into locationList and rebuilds the spinner; the same
     * swipe-refresh check as getCompanyEmployee decides which indicator to show and clear.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing) {
            progressBarDialog.show()
        }
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val call = service.getCompanyLocation(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }
                // The reset and the "All Locations" entry come before the result checks, so the
                // spinner has at least that entry whatever the server returns.
                locationList.clear()
                locationList.add(0, LocationModel("", "All Locations", ""))
                if (response.isSuccessful) {
                    if (response.body()!!.status == "3") {
                        showLoginDialog(window.decorView.rootView, ManageCreditors::class.java.canonicalName)
                    } else if (response.body()!!.status != "0") {
                        val listdata = response.body()!!.data as List<Map<String, Any?>>
                        if (!listdata.isEmpty()) {
                            for (myMap in listdata) {
                                // Each location is built from its l_id, l_name and report values;
                                // missing values become the text "null".
                                locationList.add(LocationModel("${myMap["l_id"]}", "${myMap["l_name"]}", "${myMap["report"]}"))
                            }
                            // The Add button is made visible only in this branch, when at least
                            // one location came back.
                            btnAdd.visibility = View.VISIBLE
                        } else {
                            showSnackbar(window.decorView.rootView, Utils.getNoLocationAvailable())
                        }
                    } else {
                        showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                    }
                } else {
                    showSnackbar(window.decorView.rootView, Config.serverError)
                }
                // The adapter is replaced on every response path, so the spinner reflects the
                // freshly built locationList; ArrayAdapter shows each LocationModel by its
                // toString.
                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ManageCreditors, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }
                // The failure path mirrors the error paths above: only "All Locations" is left,
                // the spinner is rebuilt around it, and a generic error is shown.
                locationList.clear()
                locationList.add(0, LocationModel("", "All Locations", ""))
                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ManageCreditors, R.layout.support_simple_spinner_dropdown_item, locationList)
                showSnackbar(window.decorView.rootView, Config.serverError)
            }
        })
    }
}
