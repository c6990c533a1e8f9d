/*
 * Shows a company's customers for one chosen location and lets the user add, edit or delete them.
 * Each time the screen resumes, getCompanyLocation reloads the locations into the spinner, with a
 * placeholder whose id is "0" always at index 0. Choosing a location, or pulling to refresh,
 * passes that location's l_id to getCustomers, which fills lstCustomer and rebinds the
 * RecyclerView. Deleting a row goes through deleteCustomer, which reloads the list for whatever
 * location the spinner shows. Every server reply is read the same way: status "3" opens the login
 * dialog, "0" means failure with error_msg, and any other value is success.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.addmanagement.Add_Customer
import com.ixrilor.companymodule.editmanagement.EditCustomer
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelCustomer
import android.content.DialogInterface
import kotlinx.android.synthetic.main.activity_manage_customer.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageCustomer : DrawerActivity() {


    /**
     * Set by onUserInteraction. onItemSelected loads customers only when this is true, so the
     * selection the spinner reports when its adapter is first set, before any touch, does not
     * start a request.
     */
    var isUserInteracting = false

    var id : String = ""

    /**
     * Cleared and refilled on each successful customer response; RecycleviewAdapter is given this
     * same list object.
     */
    val lstCustomer :MutableList<ModelCustomer>  = mutableListOf<ModelCustomer>()
    /**
     * Spinner positions map one-to-one onto indices here, so the swipe, spinner and delete
     * handlers read locationList[selectedItemPosition].l_id. Index 0 is always the "0" placeholder
     * once getCompanyLocation has answered.
     */
    val locationList :MutableList<LocationModel> = mutableListOf<LocationModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_customer)
        // Only wires listeners here; the first data load comes from onResume.
        findViews()

    }

    fun findViews() {

        var swipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.swipeRefresh)
        // Reloads for the spinner's current location. If the placeholder is selected, getCustomers
        // itself stops the refresh spinner and shows the validation message.
        swipeRefreshLayout.setOnRefreshListener {
            getCustomers(locationList[spnrLocation.selectedItemPosition].l_id)
        }


        findViewById<FloatingActionButton>(R.id.btnAdd).setOnClickListener {
            startActivity(Intent(this,Add_Customer::class.java))
        }
        // Selecting the placeholder (l_id "0") after user interaction also goes to getCustomers,
        // which rejects it with a snackbar.
        spnrLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // only react to selections made by the user, not to adapter resets
                if(isUserInteracting)
                {
                    getCustomers(locationList[position].l_id)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }


    }


    /**
     * Runs on first show and again after returning from Add_Customer or EditCustomer, so the
     * spinner and its adapter are rebuilt every time.
     */
    override fun onResume() {
        super.onResume()
        getCompanyLocation()
    }

    /**
     * Fetches customers for one location. "0" is the placeholder id, so no request is made for it.
     * The progress dialog is shown only when the call did not come from a pull-to-refresh, so the
     * two indicators never appear together.
     */
    private fun getCustomers(location_id : String) {
        if (location_id == "0") {
            showSnackbar(root, Utils.getSelectLocationValidation())
            swipeRefresh.isRefreshing = false
            return
        }else{
            val progressBarDialog = ProgressDialog(this)
            progressBarDialog.setMessage("Please Wait");
            progressBarDialog.setCancelable(false)
            if (!swipeRefresh.isRefreshing) {
                progressBarDialog.show()
            }
            ServiceGenerator.createService(ApiClient::class.java).getCompanyCustomer(preferences.getString(Config.TOKEN, ""), location_id)
                    .enqueue(object : Callback<GenericClass> {
                        override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                            // The same isRefreshing test as at the start decides which indicator
                            // is cleared, the dialog or the refresh spinner.
                            if (!swipeRefresh.isRefreshing) {
                                progressBarDialog.dismiss()
                            } else {
                                swipeRefresh.isRefreshing = false
                            }
                            Snackbar.make(findViewById(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
                        }

                        override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                            if (!swipeRefresh.isRefreshing) {
                                progressBarDialog.dismiss()
                            } else {
                                swipeRefresh.isRefreshing = false
                            }

                            if (response.isSuccessful) {

                                // Status "3" opens the login dialog and passes this screen's class
                                // name. Status "0" is handled below with the server's message, and
                                // every other status counts as success.
                                if (response.body()!!.status == "3") {
                                    showLoginDialog(root, ManageCustomer::class.java.canonicalName)
                                } else {

                                    if (response.body()!!.status != "0") {

                                        val data = response.body()!!.data
                                        // Cleared before refilling so repeated loads do not pile
                                        // up rows. When data is empty the list stays empty and the
                                        // RecyclerView is hidden instead.
                                        lstCustomer.clear()
                                        if (data.isNotEmpty()) {

                                            for (i in data) {
                                                // Each entry is read by key and converted with
                                                // toString, in the order the ModelCustomer
                                                // constructor takes its arguments.
                                                lstCustomer.add(ModelCustomer(i["id"].toString(),
                                                        i["name"].toString(),
                                                        i["l_id"].toString(),
                                                        i["l_name"].toString(), i["phone_no"].toString(), i["cheque_no"].toString(), i["bank_name"].toString(), i["personal_guarantor"].toString(), i["address"].toString(), i["report"].toString()))
                                            }

                                            // A new layout manager and adapter are set on each
                                            // load instead of notifying the old adapter.
                                            recyclerView.layoutManager = LinearLayoutManager(this@ManageCustomer, LinearLayoutManager.VERTICAL, false)
                                            recyclerView.adapter = RecycleviewAdapter(lstCustomer)
                                            // Without this guard every reload would add another
                                            // divider, and they would stack.
                                            if (recyclerView.itemDecorationCount == 0) {
                                                recyclerView.addItemDecoration(DividerItemDecoration(this@ManageCustomer, DividerItemDecoration.VERTICAL))
                                            }
                                            relNoData.visibility = View.GONE
                                            recyclerView.visibility = View.VISIBLE
                                        } else {
                                            relNoData.visibility = View.VISIBLE
                                            recyclerView.visibility = View.GONE
                                        }

                                    } else {
                                        relNoData.visibility = View.VISIBLE
                                        // INVISIBLE, unlike the GONE used for an empty list, keeps
                                        // the list's layout space while the no-data view shows.
                                        recyclerView.visibility = View.INVISIBLE
                                        Snackbar.make(findViewById(R.id.root), response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                                    }
                                }

                            } else {
                                Snackbar.make(findViewById(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
                            }
                        }

                    })
        }
    }

    /**
     * Binds name, phone and location name for each row. A tap opens EditCustomer with the whole
     * ModelCustomer under the "data" extra, so ModelCustomer must be Parcelable or Serializable
     * for that putExtra overload. The delete icon asks for confirmation first.
     */
    inner class RecycleviewAdapter(var list: List<ModelCustomer>) : RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_manage_customer, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val obj = list[position]

            holder.txtEmployeeName.text= obj.name
            holder.txtPhone.text= obj.phoneno
            holder.txtLocationName.text= obj.locationname


            holder.itemView.setOnClickListener {
              startActivity(Intent(this@ManageCustomer,EditCustomer::class.java).putExtra("data",obj))
            }

            holder.btnDelete.setOnClickListener {
                var alertDialog = AlertDialog.Builder(this@ManageCustomer)
                alertDialog.setMessage("Are you sure want to delete ?")
                alertDialog.setTitle("Delete Customer")
                // "YES" deletes using the id of the row bound at this position; "NO" only closes
                // the dialog.
                alertDialog.setPositiveButton("YES"){dailog : DialogInterface, _:Int->
                    deleteCustomer(obj.id)
                }
                alertDialog.setNegativeButton("NO"){dailog : DialogInterface, _:Int->
                }
                val alert = alertDialog.create()
                alert.show()


            }



        }

        /**
         * Looks up the row's views once per inflated row, so onBindViewHolder can reuse them when
         * rows are recycled.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtEmployeeName = itemView.findViewById<TextView>(R.id.txtCustomerName)
            var txtPhone = itemView.findViewById<TextView>(R.id.txtPhone)
            var txtLocationName = itemView.findViewById<TextView>(R.id.txtLocationName)
            val btnDelete  = itemView.findViewById<ImageView>(R.id.btnDelete)

        }

    }


    /**
     * The progress dialog here is always shown, since a delete never starts from pull-to-refresh.
     * A status other than "0" or "3" reloads the list for the spinner's current location.
     */
    internal fun deleteCustomer( p_id: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        ServiceGenerator.createService(ApiClient::class.java).delete_customer(p_id, preferences.getString(Config.TOKEN, "")).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (response.isSuccessful) {

                    if (response.body()!!.status == "3") {
                        showLoginDialog(root, ManageCustomer::class.java.canonicalName)
                    } else {

                        if (response.body()!!.status != "0") {
                        getCustomers(locationList[spnrLocation.selectedItemPosition].l_id)
                        }
                    }
                    // Shown for every HTTP-successful reply, whatever its status, so the server's
                    // message is seen after a delete or a reload.
                    Snackbar.make(findViewById(R.id.root), response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                } else {
                    Snackbar.make(findViewById(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                progressBarDialog.dismiss()
                Snackbar.make(findViewById(R.id.root), Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Loads the company's locations into the spinner. Both the failure path and the response path
     * rebuild locationList starting with the "0" placeholder, so the spinner always has at least
     * that entry and index 0 never points to a real location.
     */
    private fun getCompanyLocation() {

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait");
        progressBarDialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing) {
            progressBarDialog.show()
        }
        ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(preferences.getString(Config.TOKEN, "")).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }

                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Locations", ""))
                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ManageCustomer, R.layout.support_simple_spinner_dropdown_item, locationList)

                showSnackbar(window.decorView.rootView, Config.serverError)
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }


                locationList.clear()
                locationList.add(0, LocationModel("0", "Select Locations", ""))
                if (response.isSuccessful) {

                    if (response.body()!!.status == "3") {
                        showLoginDialog(window.decorView.rootView, ManageCustomer::class.java.canonicalName)
                    } else {

                        if (response.body()!!.status != "0") {

                            var data = response.body()!!.data

                            if (data.isNotEmpty()) {

                                for (i in data) {
                                    locationList.add(LocationModel(i["l_id"].toString(), i["l_name"].toString(), i["report"].toString()))
                                }

                                // The add button is made visible only when at least one location
                                // came back; otherwise its visibility is left as the layout sets
                                // it.
                                btnAdd.visibility = (View.VISIBLE)


                            } else {
                                showSnackbar(window.decorView.rootView, Utils.getNoLocationAvailable())
                            }

                        } else {
                            showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                        }
                    }

                } else {
                    showSnackbar(window.decorView.rootView, Config.serverError)
                }
                // Reassigned after every branch, including errors and the login case, so the
                // spinner always reflects the freshly rebuilt locationList.
                spnrLocation.adapter = ArrayAdapter<LocationModel>(this@ManageCustomer, R.layout.support_simple_spinner_dropdown_item, locationList)
            }

        })
    }



    /**
     * Activity calls this for any touch, key or trackball event sent to it. Setting the flag here
     * lets later spinner selections start a load.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        isUserInteracting = true
    }


}
