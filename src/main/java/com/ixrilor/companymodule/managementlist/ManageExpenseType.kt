/*
 * Lets a user pick a company location from a spinner and then view, add, edit and delete that
 * location's expense types through the remote API. On every resume the screen fetches the
 * locations again and rebuilds the spinner with a placeholder at index 0. The spinner's selection
 * listener then loads the chosen location's expense types into a RecyclerView. The location and
 * expense lists are fields shared by the network callbacks, the spinner and the swipe-refresh
 * handler, so a spinner position indexes straight into locationList. Deleting goes through a
 * confirmation dialog, then the delete request, then a reload of the selected location's list.
 */
package com.ixrilor.companymodule.managementlist

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.addmanagement.AddExpenseType
import com.ixrilor.companymodule.editmanagement.EditExpenseType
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

class ManageExpenseType : DrawerActivity() {

    val TAG = "ManageExpenseType"
    /**
     * Backs the spinner. After any location response or failure, index 0 holds the placeholder
     * with id "0", so each spinner position maps to the same index here. Before the first response
     * the list is empty.
     */
    val locationList: MutableList<LocationModel> = ArrayList()
    /**
     * Refilled only when an expense response has at least one entry. An empty, failed or error
     * response leaves the old entries here while the RecyclerView is hidden.
     */
    val expenseList: MutableList<Oil_Expense_Model> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_expense_type)
        findViews()
    }

    private fun findViews(){
        // Choosing the placeholder hides the list and shows the no-data view without calling the
        // API.
        findViewById<Spinner>(R.id.spnrLocation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For example, position 0 has id "0" and shows the no-data view, while position 2
                // is the second fetched location and loads its expense types.
                if(!locationList[position].l_id.equals("0")){
                    val l_id = locationList[position].l_id
                    getExpenseTypeList(l_id)
                } else {
                    findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
            }
        }
        // The add button is made visible in the location callback only when at least one location
        // comes back.
        findViewById<FloatingActionButton>(R.id.btnAdd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                startActivity(Intent(this@ManageExpenseType, AddExpenseType::class.java))
            }
        })
        // Reloads the expense types for the current spinner position. On the placeholder no
        // request is sent, so the handler resets the selection and stops the refresh indicator
        // itself.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            val l_id = locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id
            if (!l_id.equals("0")) {
                getExpenseTypeList(l_id)
            } else {
                findViewById<Spinner>(R.id.spnrLocation).setSelection(0)
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            }
        }

    }

    /**
     * Locations are fetched on every resume, so returning from the add or edit screen rebuilds the
     * spinner and, through its listener, the expense list.
     */
    override fun onResume() {
        super.onResume()
        getCompanyLocation()
    }
    private fun getCompanyLocation() {

        // The blocking dialog appears only when no swipe refresh is running, so only one loading
        // indicator shows. Each callback checks the same flag to decide which indicator to end.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
            progressBarDialog.show()
        }
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val getCompanyLocation = apiClient.getCompanyLocation(getPreferences().getString(Config.TOKEN, ""))
        getCompanyLocation.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                    progressBarDialog.dismiss()
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(false)
                }
                // The list is reset to the placeholder before the response is checked, so even on
                // an HTTP error the spinner gets a one-entry adapter.
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                if (!response.isSuccessful) {
                    showSnackbar(window.decorView.rootView, Config.serverError)
                    findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter<LocationModel>(this@ManageExpenseType, R.layout.support_simple_spinner_dropdown_item, locationList)
                    return
                }
                // Status "3" opens the login dialog with this class's name. Status "0" is an error
                // whose error_msg is shown. Any other status counts as success.
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(window.decorView.rootView, ManageExpenseType::class.java.canonicalName!!)
                } else if (!response.body()!!.status.equals("0")) {
                    val list = response.body()!!.data
                    if (!list.isEmpty()) {
                        for (i in list.indices) {
                            // Each data entry is read by key. If a key is missing, toString on the
                            // null value gives the text "null" rather than throwing.
                            val l_id = list[i]["l_id"].toString()
                            val l_name = list[i]["l_name"].toString()
                            val report = list[i]["report"].toString()
                            locationList.add(LocationModel(l_id, l_name, report))
                        }
                        findViewById<FloatingActionButton>(R.id.btnAdd).visibility = View.VISIBLE
                    } else {
                        showSnackbar(window.decorView.rootView, Utils.getNoLocationAvailable())
                    }
                } else {
                    showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                }
                // The adapter is rebuilt for every parsed response. When only the placeholder is
                // present, the selection listener shows the no-data view.
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter<LocationModel>(this@ManageExpenseType, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                    progressBarDialog.dismiss()
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(false)
                }
                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Location", "0"))
                findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter<LocationModel>(this@ManageExpenseType, R.layout.support_simple_spinner_dropdown_item, locationList)
                showSnackbar(window.decorView.rootView, Config.serverError)
            }
        })
    }

    /**
     * This guard repeats the placeholder check, so callers such as the delete reload can pass the
     * spinner's id directly.
     */
    private fun getExpenseTypeList(location_id: String){
        if(location_id.equals("0")) {
            showSnackbar(findViewById<RelativeLayout>(R.id.root), Utils.getSelectLocationValidation())
            return
        }
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
            progressBarDialog.show()
        }
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.getExpenseManagementList(getPreferences().getString(Config.TOKEN, ""), location_id)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                    progressBarDialog.dismiss()
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(false)
                }
                // An HTTP error leaves the list and the no-data view as they were and only shows
                // the snackbar.
                if (!response.isSuccessful) {
                    showSnackbar(window.decorView.rootView, Config.serverError)
                    return
                }
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(window.decorView.rootView, ManageExpenseType::class.java.canonicalName!!)
                } else if (!response.body()!!.status.equals("0")) {
                    val list = response.body()!!.data
                    if (!list.isEmpty()) {
                        // The list is cleared only once there is replacement data, so entries from
                        // a previously selected location never mix with the new ones.
                        expenseList.clear()
                        for (i in list.indices) {
                            val id = list[i].get("id").toString()
                            val name = list[i].get("exps_name").toString()
                            val location_id = list[i].get("location_id").toString()
                            val obj = Oil_Expense_Model(id, name, location_id)
                            expenseList.add(obj)
                        }
                        findViewById<RelativeLayout>(R.id.relNoData).visibility = View.GONE
                        // Each load creates a new adapter and layout manager instead of notifying
                        // the old adapter.
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerAdapter(expenseList)
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@ManageExpenseType)
                        // A divider is added only when none exists. Without this check, every
                        // reload would stack another divider.
                        if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this@ManageExpenseType, DividerItemDecoration.VERTICAL))
                        }
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    } else {
                        findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        // A success status with no entries still shows the server's error_msg
                        // text.
                        showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                }
            }

            // On failure the list is hidden behind the no-data view, even if the previous
            // location's entries are still held in expenseList.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                    progressBarDialog.dismiss()
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(false)
                }
                findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                showSnackbar(window.decorView.rootView, Config.serverError)
            }
        })
    }

    /**
     * An inner class, so rows can start activities and call showDeleteDialog on the enclosing
     * activity.
     */
    inner class RecyclerAdapter(var expenseTypeList: List<Oil_Expense_Model>): RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_manage_expense_type, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return expenseTypeList.size
        }

        /**
         * Listeners are set again on each bind, so a recycled row acts on the item now at its
         * position and not on the one it first showed.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val obj = expenseTypeList[position]

            holder.txtExpenseName.setText(obj.name)

            holder.btnDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    showDeleteDialog(obj.id)
                }
            })
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A row tap passes the whole model to the edit screen under Config.intentData.
                    startActivity(Intent(this@ManageExpenseType, EditExpenseType::class.java).putExtra(Config.intentData, obj))
                }
            })
        }

        inner class ViewHolder (itemView: View): RecyclerView.ViewHolder(itemView){
            var txtExpenseName: TextView = itemView.findViewById(R.id.txtExpenseName)
            var btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)
        }
    }

    /**
     * Only the id is captured. "YES" sends the delete request, and "NO" just lets the dialog
     * close.
     */
    fun showDeleteDialog(id: String){
        val alert = AlertDialog.Builder(this)

        alert.setMessage("Are you sure want to delete ?")

        alert.setTitle("Delete Expense Type")

        alert.setPositiveButton("YES", object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, i: Int) {
                deleteExpenseType(id)
            }
        })

        alert.setNegativeButton("NO", object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, i: Int) {

            }
        })

        val alertDialog = alert.create()
        alertDialog.show()
    }

    /**
     * The progress dialog is shown unconditionally here, because a delete is never started by
     * swipe refresh.
     */
    private fun deleteExpenseType(id: String){
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.deleteExpenseType(getPreferences().getString(Config.TOKEN, ""), id)
        call.enqueue(object : Callback<GenericClass>{
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                if (!response.isSuccessful) {
                    Snackbar.make(window.decorView.rootView, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(window.decorView.rootView, ManageExpenseType::class.java.canonicalName!!)
                } else if (!response.body()!!.status.equals("0")) {
                    //on delete success, reload the expense types of the selected location
                    val l_id = locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id
                    // The reload reads the spinner's current position, so it refreshes whichever
                    // location is selected when the response arrives.
                    getExpenseTypeList(l_id)
                }
                // The server's error_msg is shown for every parsed response, including a
                // successful delete and the session-expired case.
                Snackbar.make(window.decorView.rootView, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
            }

            // A failed request dismisses the dialog and shows the server-error text, leaving the
            // list unchanged.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                Snackbar.make(window.decorView.rootView, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })

    }
}
