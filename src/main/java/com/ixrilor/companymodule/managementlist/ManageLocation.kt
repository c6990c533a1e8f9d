/*
 * Shows the company's locations in a list fetched from the server, and lets the user refresh, add,
 * edit or delete them. onCreate wires the views, and onResume calls getCompanyLocation on every
 * return to the screen, so changes made on the add or edit screens appear without passing results
 * back. getCompanyLocation turns the loosely typed response maps into ModelCustomer rows in
 * lstLocation and installs a new adapter. Each row opens the edit screen, or asks for confirmation
 * and calls deleteLocation, which reloads the list when the server reports success. Both network
 * methods show a blocking progress dialog only when the swipe-refresh spinner is not already
 * active, and their callbacks clear whichever indicator was used.
 */
package com.ixrilor.companymodule.managementlist

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.addmanagement.Add_Location
import com.ixrilor.companymodule.editmanagement.EditLocation
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.models.ModelCustomer
import kotlinx.android.synthetic.main.activity_manage_location.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageLocation : DrawerActivity() {


    /**
     * Holds the rows of the latest load and is handed to the adapter itself, so it is cleared
     * before every refill.
     */
    val lstLocation: MutableList<ModelCustomer> = ArrayList()
    var id: String = ""
    var name: String = ""
    var status: String = ""
    val TAG = "ManageLocation"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_location)
        findViews()
    }

    /**
     * Stores the shared preferences first, because every request reads the token back through
     * getPreferences().
     */
    private fun findViews() {
        val sharedPreferences = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        setPreferences(sharedPreferences)

        // A pull-to-refresh sets isRefreshing, which tells getCompanyLocation to skip its own
        // progress dialog.
        swipeRefresh.setOnRefreshListener {
            getCompanyLocation()
        }

        // No result is read back from the add screen; the reload in onResume picks up the new
        // location.
        btnAdd.setOnClickListener {
            startActivity(Intent(this, Add_Location::class.java))
        }

        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Runs after onCreate and again after returning from the add or edit screens, so it does both
     * the first load and each later refresh.
     */
    override fun onResume() {
        super.onResume()
        getCompanyLocation()
    }

    private fun getCompanyLocation() {


        // A pull-to-refresh reaches here with isRefreshing true, so no dialog is shown. A call
        // from onResume has it false and shows the dialog.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing)
            progressBarDialog.show()

        val APIservces = ServiceGenerator.createService(ApiClient::class.java)
        // If no token is stored, an empty string is sent.
        val objCall = APIservces.getCompanyLocation(getPreferences().getString(Config.TOKEN, ""))
        objCall.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // Checks the same spinner state again to decide whether to dismiss the dialog or
                // stop the spinner.
                if (!swipeRefresh.isRefreshing)
                    progressBarDialog.dismiss()
                else
                    swipeRefresh.isRefreshing = false
                // On a non-2xx response the current list stays on screen and only a generic error
                // is shown.
                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" opens the login dialog, passing this screen's class name.
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, ManageLocation::class.java.canonicalName!!)
                } else {

                    // Status "0" hides the list, shows the no-data panel and displays the server's
                    // error_msg.
                    if (response.body()!!.status.equals("0")) {
                        recyclerView.visibility = View.GONE
                        relNoData.visibility = View.VISIBLE
                        Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG)
                            .show()
                    } else {
                        // The payload is an untyped list of maps, and each field is read with
                        // toString. A missing key therefore becomes the text "null". The logo is
                        // appended to IMAGEURL, so "a.png" becomes IMAGEURL followed by "a.png".
                        val data = response.body()!!.data as List<Map<String, Any>>
                        // Clearing first keeps repeated loads from duplicating rows.
                        lstLocation.clear()
                        if (data.isNotEmpty()) {
                            for (item in data) {
                                lstLocation.add(
                                    ModelCustomer(
                                        item["l_id"].toString(),
                                        item["l_name"].toString(),
                                        item["phone_no"].toString(),
                                        item["address"].toString(),
                                        item["report"].toString(),
                                        ApiClient.IMAGEURL + item["logo"],
                                        item["tank_type"].toString(),
                                        item["tin"].toString(),
                                        item["gst"].toString(),
                                        item["dealar"].toString(),
                                        ""
                                    )
                                )
                            }
                            // A new adapter is set on every load instead of notifying the old one
                            // of changes.
                            recyclerView.adapter =
                                RecycleviewAdapter(lstLocation as List<ModelCustomer>)
                            // Without this check, every reload would stack one more divider on the
                            // RecyclerView.
                            if (recyclerView.itemDecorationCount == 0)
                            recyclerView.addItemDecoration(
                                DividerItemDecoration(
                                    this@ManageLocation,
                                    DividerItemDecoration.VERTICAL
                                )
                            )
                            recyclerView.visibility = View.VISIBLE
                            relNoData.visibility = View.GONE
                        } else {
                            recyclerView.visibility = View.GONE
                            relNoData.visibility = View.VISIBLE
                        }
                    }
                }


            }

            // Covers network and parsing failures. The indicator is cleared with the same rule,
            // and the list is left unchanged.
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                if (!swipeRefresh.isRefreshing)
                    progressBarDialog.dismiss()
                else
                    swipeRefresh.isRefreshing = false
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Called from the row's delete confirmation. It uses the same progress-indicator handling as
     * getCompanyLocation.
     */
    fun deleteLocation(locationid: String?) {

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!swipeRefresh.isRefreshing)
            progressBarDialog.show()
        val APIservces = ServiceGenerator.createService(ApiClient::class.java)
        val objCall = APIservces.delete_location(
            locationid,
            getPreferences().getString(Config.TOKEN, "")
        )
        objCall.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!swipeRefresh.isRefreshing)
                    progressBarDialog.dismiss()
                else
                    swipeRefresh.isRefreshing = false
                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, ManageLocation::class.java.canonicalName!!)
                } else {
                    // Any status other than "0" or "3" counts as success and triggers a full
                    // reload, which runs its own request and indicator.
                    if (!response.body()!!.status.equals("0")) {
                        getCompanyLocation()
                    }
                }
                // Runs for every successful HTTP response, including success and status "3", so
                // the server's error_msg is always shown.
                Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                if (!swipeRefresh.isRefreshing)
                    progressBarDialog.dismiss()
                else
                    swipeRefresh.isRefreshing = false
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })

    }

    /**
     * An inner class, so rows can call startActivity, deleteLocation and TAG on the activity.
     */
    inner class RecycleviewAdapter(
        var list: List<ModelCustomer>
    ) :
        RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_managelocation_list, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Glide shows R.drawable.image as a placeholder while the logo URL loads.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = list[position]
            holder.txtLocationName.text = data.locationname
            Glide.with(this@ManageLocation).load(data.logo).placeholder(R.drawable.image).into(holder.imgLocation)

            holder.itemView.setOnClickListener {
                Log.e(TAG, Gson().toJson(data))
                // The whole ModelCustomer goes to the edit screen as the "data" extra. This
                // requires that putExtra accepts the type.
                startActivity(
                    Intent(
                        this@ManageLocation,
                        EditLocation::class.java
                    ).putExtra("data", data)
                )
            }

            holder.btnDelete.setOnClickListener {
                val builder = AlertDialog.Builder(this@ManageLocation)
                builder.setMessage("Are you sure want to delete this ?")
                builder.setTitle("Delete Location")
                Log.e("Locaton ID", data.locationid)
                // Only YES calls deleteLocation with the row's locationid. NO just closes the
                // dialog.
                builder.setPositiveButton(
                    "YES"
                ) { _, which -> deleteLocation(data.locationid) }
                builder.setNegativeButton("NO") { _, which -> }
                val dialog = builder.create()
                dialog.show()
            }

        }

        /**
         * Looks up the row's three views once per inflated row, so binding does not search the
         * layout again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgLocation: ImageView = itemView.findViewById(R.id.imgLocation)
            val txtLocationName: TextView = itemView.findViewById(R.id.txtLocationName)
            val btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)
        }
    }

}
