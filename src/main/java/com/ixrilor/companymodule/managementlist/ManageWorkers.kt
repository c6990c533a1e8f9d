/*
 * Lists a company's workers filtered by location and lets the user add, edit or delete them. Each
 * time the screen resumes, it fetches the company's locations into the spinner, with an "All
 * Locations" entry first. Selecting a spinner entry, including the first selection after the
 * adapter is set, loads the workers for that location's id. Swipe refresh and each delete whose
 * status is neither "0" nor "3" reload the list for the currently selected entry. Every request
 * blocks the screen with a progress dialog unless swipe refresh is already showing progress, and a
 * response status of "3" opens the login dialog instead.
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
import com.ixrilor.companymodule.addmanagement.AddWorker
import com.ixrilor.companymodule.editmanagement.EditWorker
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelWorker
import kotlinx.android.synthetic.main.activity_manage_workers.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageWorkers : DrawerActivity() {
    var id: String = ""
    var name: String = ""
    var mobile: String = ""
    var status: String = ""
    var shift: String = ""
    var address: String = ""
    var salary: String = ""
    /**
     * Mirrors the spinner's entries position for position, so a spinner position can be used
     * directly as an index here to get the location id. Index 0 is always the "All Locations"
     * entry with an empty id.
     */
    val locationList: MutableList<LocationModel> = ArrayList()
    /**
     * Cleared and refilled on each successful worker load. The adapter built in getWorkers holds
     * this same list.
     */
    val lstWorkers: MutableList<ModelWorker> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_workers)
        // Only wires listeners here; data is loaded from onResume, which runs after onCreate.
        findViews()
    }

    private fun findViews() {
        // Reloads using the spinner's current position, which depends on locationList holding the
        // same entries as the spinner's adapter.
        swipeRefresh.setOnRefreshListener {
            getWorkers(locationList[spnrLocation.selectedItemPosition].l_id)
        }

        // After AddWorker finishes, onResume runs again and refetches locations and then workers,
        // so a new worker appears without extra code.
        btnAdd.setOnClickListener {
            Intent(this, AddWorker::class.java).apply {
                startActivity(this)
            }
        }
        spnrLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                getWorkers(locationList[position].l_id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Fetches workers for one location id and switches between the list and the no-data view. An
     * empty id is the value sent for the "All Locations" entry.
     */
    private fun getWorkers(location_id: String) {
        val progress_bar_dialog = ProgressDialog(this)
        progress_bar_dialog.setMessage("Please Wait")
        progress_bar_dialog.setCancelable(false)
        // While the swipe gesture is refreshing, its own indicator shows progress, so the modal
        // dialog is skipped.
        if (!swipeRefresh.isRefreshing)
            progress_bar_dialog.show()
        val call = ServiceGenerator.createService(ApiClient::class.java)
            .getWorkerList(preferences.getString(Config.TOKEN, ""), location_id)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // Hides whichever indicator was used: the dialog is dismissed, or the refresh
                // indicator is stopped.
                if (!swipeRefresh.isRefreshing) progress_bar_dialog.dismiss() else swipeRefresh.isRefreshing = false
                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" means the session needs a new login, "0" means the server reported an
                // error in error_msg, and any other value is treated as success with data.
                if (response.body()!!.status == "3")
                    showLoginDialog(root, ManageWorkers::class.java.canonicalName)
                else if (response.body()!!.status != "0") {
                    val data = response.body()!!.data!!
                    // Clearing first makes a reload replace the rows instead of appending
                    // duplicates.
                    lstWorkers.clear()
                    if (data.isNotEmpty()) {
                        for (map in data) {
                            // Each value goes through toString on a nullable map entry, so a
                            // missing key becomes the text "null" rather than failing. For
                            // example, a worker without "salary" gets salary "null".
                            lstWorkers.add(
                                ModelWorker(
                                    map["id"].toString(),
                                    map["name"].toString(),
                                    map["address"].toString(),
                                    map["shift"].toString(),
                                    map["adhar_no"].toString(),
                                    map["mobile"].toString(),
                                    map["locationid"].toString(),
                                    map["companyId"].toString(),
                                    map["l_name"].toString(),
                                    map["report"].toString(),
                                    map["salary"].toString(),
                                    map["extra_salary"].toString()
                                )
                            )
                        }
                        recyclerView.layoutManager = LinearLayoutManager(
                            this@ManageWorkers, LinearLayoutManager.VERTICAL, false
                        )
                        // A new adapter is set on every load, so the whole list is rebound.
                        recyclerView.adapter = RecycleviewAdapter(lstWorkers)
                        // Without this check, each reload would stack another divider on the same
                        // RecyclerView.
                        if (recyclerView.itemDecorationCount == 0)
                            recyclerView.addItemDecoration(
                                DividerItemDecoration(
                                    this@ManageWorkers,
                                    DividerItemDecoration.VERTICAL
                                )
                            )
                        relNoData.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    } else {
                        relNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }

                } else {
                    // An error status empties the screen and shows the server's own message.
                    relNoData.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                if (!swipeRefresh.isRefreshing) progress_bar_dialog.dismiss() else swipeRefresh.isRefreshing = false
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    internal fun deleteWorker(id: String) {
        val progress_bar_dialog = ProgressDialog(this)
        progress_bar_dialog.setMessage("Please Wait")
        progress_bar_dialog.setCancelable(false)
        // Deletion is never started from swipe refresh, so the dialog is always shown and always
        // dismissed.
        progress_bar_dialog.show()
        val call = ServiceGenerator.createService(ApiClient::class.java)
            .delete_worker(preferences.getString(Config.TOKEN, ""), id)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progress_bar_dialog.dismiss()
                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                if (response.body()!!.status == "3")
                    showLoginDialog(root, ManageWorkers::class.java.canonicalName)
                else if (response.body()!!.status != "0")
                    // After a successful delete, the list for the selected location is fetched
                    // again so the removed row disappears.
                    getWorkers(locationList[spnrLocation.selectedItemPosition].l_id)
                // Runs for every parsed status except "3", so the server's error_msg text also
                // serves as the confirmation message on success.
                Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()

            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progress_bar_dialog.dismiss()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Binds directly to the list it is given, which is lstWorkers. Row taps and delete buttons
     * call back into the activity through the inner-class reference.
     */
    inner class RecycleviewAdapter(var list: List<ModelWorker>) :
        RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {
        /**
         * Looks up the row views once per holder so that binding only sets text and listeners.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtWorkerName: TextView
            var txtLocationName: TextView
            val btnDelete: ImageView

            init {
                txtWorkerName = itemView.findViewById(R.id.txtWorkerName)
                txtLocationName = itemView.findViewById(R.id.txtLocationName)
                btnDelete = itemView.findViewById(R.id.btnDelete)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_manage_workers, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Listeners are set again on every bind, so a recycled row always acts on the worker
         * currently shown in it.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val obj = list[position]
            holder.txtWorkerName.text = obj.name
            holder.txtLocationName.text = obj.locationname

            holder.itemView.setOnClickListener {
                // Passes the whole ModelWorker as the "data" extra, so EditWorker receives the
                // row's values without another request.
                val intent = Intent(this@ManageWorkers, EditWorker::class.java).putExtra("data", obj)
                startActivity(intent)
            }

            holder.btnDelete.setOnClickListener {
                val builder = AlertDialog.Builder(this@ManageWorkers)
                builder.setMessage("Are you sure want to delete this ?")
                builder.setTitle("Delete Worker")
                // Only the YES button triggers the network delete. NO closes the dialog without
                // doing anything.
                builder.setPositiveButton("YES") { _, _ ->
                    deleteWorker(obj.id)
                }
                builder.setNegativeButton("NO") { _, _ ->
                }
                val dialog: AlertDialog = builder.create()
                dialog.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching here, rather than in onCreate, refreshes the locations and workers each time
        // the user comes back from the add or edit screens.
        getCompanyLocation()
    }

    /**
     * Rebuilds locationList and the spinner adapter. Setting the adapter leads to a spinner
     * selection, which loads the workers.
     */
    private fun getCompanyLocation() {
        val progress_bar_dialog = ProgressDialog(this)
        progress_bar_dialog.setMessage("Please Wait")
        progress_bar_dialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing)
            progress_bar_dialog.show()
        val call = ServiceGenerator.createService(ApiClient::class.java)
            .getCompanyLocation(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!swipeRefresh.isRefreshing) progress_bar_dialog.dismiss() else swipeRefresh.isRefreshing = false
                // In every outcome the list is reset to just the "All Locations" entry first, so
                // the spinner always has at least one entry and index 0 always has an empty id.
                locationList.clear()
                locationList.add(0, LocationModel("", "All Locations", ""))
                // Even on an HTTP error, the spinner gets the single placeholder entry, so
                // selection still triggers a worker load for all locations.
                if (!response.isSuccessful) {
                    spnrLocation.adapter =
                        ArrayAdapter(this@ManageWorkers, R.layout.support_simple_spinner_dropdown_item, locationList)
                    showSnackbar(
                        window.decorView.rootView,
                        Config.serverError
                    )
                    return
                }
                // On a login-required status, the spinner still gets the placeholder adapter below
                // after the login dialog is shown.
                if (response.body()!!.status == "3") {
                    showLoginDialog(
                        window.decorView.rootView,
                        ManageWorkers::class.java.canonicalName
                    )
                } else if (response.body()!!.status != "0") {
                    val data = response.body()!!.data
                    if (data!!.isNotEmpty()) {
                        for (map in data) {
                            locationList.add(
                                LocationModel(
                                    map["l_id"].toString(),
                                    map["l_name"].toString(),
                                    map["report"].toString()
                                )
                            )
                        }
                        // The add button is only made visible when the company has at least one
                        // location to assign a worker to.
                        btnAdd.visibility = View.VISIBLE
                    } else {
                        showSnackbar(
                            window.decorView.rootView,
                            Utils.getNoLocationAvailable()
                        )
                    }
                } else {
                    showSnackbar(
                        window.decorView.rootView,
                        response.body()!!.error_msg
                    )
                }
                // Reached by every branch that did not return early, so the spinner always
                // reflects the rebuilt list.
                spnrLocation.adapter =
                    ArrayAdapter(this@ManageWorkers, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                if (!swipeRefresh.isRefreshing) progress_bar_dialog.dismiss() else swipeRefresh.isRefreshing = false
                // A network failure resets the spinner the same way as an HTTP error, leaving only
                // "All Locations".
                locationList.clear()
                locationList.add(0, LocationModel("", "All Locations", ""))
                spnrLocation.adapter =
                    ArrayAdapter(this@ManageWorkers, R.layout.support_simple_spinner_dropdown_item, locationList)
                showSnackbar(
                    window.decorView.rootView,
                    Config.serverError
                )
            }
        })
    }
}
