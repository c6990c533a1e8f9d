/*
 * Shows the company's employees for a location picked in a spinner, and lets the user add, open or
 * delete them. onResume calls getCompanyLocation, which rebuilds locationList behind a fixed All
 * Locations entry and sets the spinner adapter. The spinner's selection listener and the swipe
 * refresh then call getCompanyEmployee with the selected entry's l_id, which refills lstEmployee
 * and rebuilds the RecyclerView. Rows open Update_Employee, and a confirmed delete goes through
 * deleteEmployee, which reloads the list for the current spinner position on success. Every
 * request sends the token from preferences, and every callback branches on the body's status
 * string, sending "3" to showLoginDialog.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.addmanagement.Add_Manager
import com.ixrilor.companymodule.editmanagement.Update_Employee
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelEmployee

import kotlinx.android.synthetic.main.activity_manage_managers.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageManagers : DrawerActivity() {

    /**
     * Scratch values for parsing: getCompanyEmployee overwrites all nine for each row before
     * building a ModelEmployee. After a load they hold only the last row's values, and nothing
     * else in this class reads them.
     */
    var id = ""
    var userName = ""
    var userEmail = ""
    var userMobile = ""
    var locationId = ""
    var locationName = ""
    var status = ""
    var shift = ""
    var password = ""

    /**
     * lstEmployee is the same list the adapter is handed, cleared and refilled in place on each
     * load. locationList backs the spinner and is indexed by spinner position, so once a location
     * request has returned, index 0 is always the All Locations entry.
     */
    val lstEmployee: MutableList<ModelEmployee> = ArrayList()
    val locationList: MutableList<LocationModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_managers)
        // Only wires listeners; no data is requested until onResume runs.
        findViews()
    }

    private fun findViews () {

        // Pull-to-refresh reloads employees for the selected spinner entry. It indexes
        // locationList by the spinner position, so it relies on getCompanyLocation having already
        // filled the list and set the adapter.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            getCompanyEmployee(locationList[spnrLocation.selectedItemPosition].l_id)
        }
        btnAdd.setOnClickListener {
            startActivity(Intent(this@ManageManagers, Add_Manager::class.java))
        }

        // The position indexes locationList directly because the same list backs the spinner's
        // ArrayAdapter.
        spnrLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                getCompanyEmployee(locationList[position].l_id)
            }
        }

    }

    /**
     * Loads the employees of one location and replaces the RecyclerView's contents, or shows the
     * no-data view when there are none.
     */
    private fun getCompanyEmployee(location_id: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")
        progressDialog.setCancelable(false)
        // The dialog is shown only when the swipe indicator is not already spinning, so only one
        // busy indicator appears at a time. Because it is not cancelable, only the callbacks below
        // dismiss it.
        if (!swipeRefresh.isRefreshing)
            progressDialog.show()

        val apiInterFace = ServiceGenerator.createService(ApiClient::class.java)
        apiInterFace.getCompanyEmployee(preferences.getString(Config.TOKEN, ""),location_id)
                .enqueue(object : Callback<GenericClass> {
                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        // Mirrors the show decision: dismiss the dialog if it was shown, otherwise
                        // stop the swipe indicator. isRefreshing is read again at callback time.
                        if (!swipeRefresh.isRefreshing){
                            progressDialog.dismiss()
                        } else
                            swipeRefresh.isRefreshing = false
                        Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        if (!swipeRefresh.isRefreshing){
                            progressDialog.dismiss()
                        } else
                            swipeRefresh.isRefreshing = false
                        if (!response.isSuccessful) {
                            Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                            return
                        }

                        // A status of "3" opens the login dialog with this class's name and leaves
                        // the current list untouched.
                        if (response.body()!!.status.equals("3")) {
                            showLoginDialog(root, ManageManagers::class.java.canonicalName!!)
                            return
                        }

                        // Any status other than "0" counts as success. A "0" falls through to the
                        // else branch, which hides the list and shows error_msg.
                        if (!response.body()!!.status.equals("0")) {
                            val list = response.body()!!.data
                            // Cleared first so rows from a previous location or refresh never mix
                            // into this load; an empty result leaves it empty.
                            lstEmployee.clear()
                            if (list.isNotEmpty()){
                                list.indices.forEach {
                                    id = list[it]["id"].toString()
                                    userName = list[it]["UserFName"].toString()
                                    userEmail = list[it]["UserEmail"].toString()
                                    userMobile = list[it]["UserMNumber"].toString()
                                    locationId = list[it]["l_id"].toString()
                                    locationName = list[it]["l_name"].toString()
                                    status = list[it]["report"].toString()
                                    shift = list[it]["shift"].toString()
                                    password = list[it]["UserPassword"].toString()

                                    lstEmployee.add(ModelEmployee(
                                            id,userName,userEmail,userMobile,locationId,locationName,status,shift,password))
                                }

                                // A new adapter is built on every load. The divider is added only
                                // once because item decorations accumulate on a RecyclerView, and
                                // each reload would otherwise stack another divider.
                                recyclerView.layoutManager = LinearLayoutManager(this@ManageManagers,LinearLayoutManager.VERTICAL, false)
                                recyclerView.adapter = RecycleviewAdapter(lstEmployee)
                                if (recyclerView.itemDecorationCount == 0)
                                    recyclerView.addItemDecoration(DividerItemDecoration(this@ManageManagers, DividerItemDecoration.VERTICAL))
                                relNoData.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                            } else {
                                relNoData.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                            }

                        } else {
                            relNoData.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                            Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                        }

                    }

                })
    }

    /**
     * Inner so that row clicks can call startActivity and deleteEmployee on the activity. It keeps
     * the list reference it was given, which is lstEmployee.
     */
    inner class RecycleviewAdapter(var list: List<ModelEmployee>) : RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_manage_managers, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.txtEmployeeName.text = model.UserName
            holder.txtLocationName.text = model.locationname
            // Passes the row's ModelEmployee as the "data" extra, which requires ModelEmployee to
            // be Serializable or Parcelable for this putExtra call to compile.
            holder.itemView.setOnClickListener {
                startActivity(Intent(this@ManageManagers, Update_Employee::class.java).putExtra("data", model))
            }
            // Deleting asks for confirmation first: only YES calls deleteEmployee with the row's
            // id, and NO just closes the dialog.
            holder.btnDelete.setOnClickListener {
                val builder = AlertDialog.Builder(this@ManageManagers)
                builder.setMessage("Are you sure want to delete this ?")
                builder.setTitle("Delete Employee")
                builder.setPositiveButton("YES") { _, _ ->
                    deleteEmployee(model.id)
                }
                builder.setNegativeButton("NO") { _, _ ->
                }
                val dialog = builder.create()
                dialog.show()
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtEmployeeName: TextView = itemView.findViewById(R.id.txtCustomerName)
            var txtLocationName: TextView = itemView.findViewById(R.id.txtLocationName)
            val btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)
        }
    }

    /**
     * Deletes one employee by id and, on a success status, reloads the list for the spinner's
     * current location. Unlike the two loaders, it always shows the progress dialog and never
     * touches the swipe indicator.
     */
    fun deleteEmployee (del_id: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")
        progressDialog.setCancelable(false)
        progressDialog.show()

        val apiInterFace = ServiceGenerator.createService(ApiClient::class.java)
        // The id comes first and the token second, the reverse of the argument order in
        // getCompanyEmployee.
        apiInterFace.delete_employee(del_id, preferences.getString(Config.TOKEN, ""))
                .enqueue(object : Callback<GenericClass> {
                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        t.printStackTrace()
                        progressDialog.dismiss()
                        Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        progressDialog.dismiss()
                        if (!response.isSuccessful) {
                            Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                            return
                        }
                        // A "3" status leads only to the login dialog, and a "0" status skips the
                        // reload. Any other status refreshes the list through the same
                        // spinner-position lookup used by pull-to-refresh.
                        if (response.body()!!.status.equals("3")) {
                            showLoginDialog(root, ManageManagers::class.java.canonicalName!!)
                        } else if (!response.body()!!.status.equals("0")) {
                            getCompanyEmployee(locationList[spnrLocation.selectedItemPosition].l_id)
                        }
                        // error_msg is shown after every successful HTTP response, whichever
                        // status branch ran.
                        Snackbar.make(root,response.body()!!.error_msg,Snackbar.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Rebuilds locationList and resets the spinner adapter on every outcome, failures included.
     * The spinner therefore always holds at least the All Locations entry, and position 0 stays
     * valid for the employee loaders.
     */
    private fun getCompanyLocation() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")
        progressDialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing)
            progressDialog.show()

        val apiInterFace = ServiceGenerator.createService(ApiClient::class.java)
        apiInterFace.getCompanyLocation(preferences.getString(Config.TOKEN, ""))
                .enqueue(object : Callback<GenericClass> {

                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        t.printStackTrace()
                        if (!swipeRefresh.isRefreshing)
                            progressDialog.dismiss() else
                            swipeRefresh.isRefreshing= false
                        locationList.clear()
                        // On a network failure only the placeholder entry is offered.
                        locationList.add(0, LocationModel("", "All Locations", ""))
                        spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ManageManagers, R.layout.support_simple_spinner_dropdown_item, locationList)
                        showSnackbar(window.decorView.rootView, Config.serverError)
                    }

                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        if (!swipeRefresh.isRefreshing)
                            progressDialog.dismiss() else
                            swipeRefresh.isRefreshing= false
                        locationList.clear()
                        // The placeholder is re-added at index 0 after clearing, so real locations
                        // start at position 1. For example, two returned locations give a list of
                        // three, with the second location at position 2.
                        locationList.add(0, LocationModel("", "All Locations", ""))

                        if (!response.isSuccessful) {
                            spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ManageManagers, R.layout.support_simple_spinner_dropdown_item, locationList)
                            showSnackbar(window.decorView.rootView, Config.serverError)
                            return
                        }

                        if (response.body()!!.status.equals("3")) {
                            showLoginDialog(window.decorView.rootView, ManageManagers::class.java.canonicalName!!)
                        } else if (!response.body()!!.status.equals("0")) {
                            val list = response.body()!!.data
                            if (list.isNotEmpty()){
                                list.indices.forEach {
                                    locationList.add(LocationModel(
                                            list[it]["l_id"].toString(),
                                            list[it]["l_name"].toString(),
                                            list[it]["report"].toString()))
                                }
                                // The add button is made visible only when at least one real
                                // location arrived; nothing here hides it again.
                                btnAdd.visibility = View.VISIBLE
                            } else {
                                showSnackbar(window.decorView.rootView, Utils.getNoLocationAvailable())
                            }

                        } else {
                            showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                        }
                        // Assigned after every branch, so statuses "3" and "0" leave only the
                        // placeholder. ArrayAdapter shows each LocationModel using its toString().
                        spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ManageManagers,
                                R.layout.support_simple_spinner_dropdown_item, locationList)
                    }

                })
    }

    /**
     * Runs on first display and each time the screen returns to the foreground, for example after
     * Add_Manager or Update_Employee closes, so the location list is fetched again every time.
     */
    override fun onResume() {
        super.onResume()
        getCompanyLocation()
    }
}
