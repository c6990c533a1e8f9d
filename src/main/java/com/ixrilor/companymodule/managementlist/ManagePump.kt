/*
 * Shows a company's pumps for one chosen location in a list, with add, edit and delete actions.
 * Startup loads the locations into a spinner. Choosing a real location fetches its pumps, while
 * the placeholder at position 0 shows the empty view. Both fetches and the delete call send the
 * stored token, and each reads a status code from the reply: "3" opens the login dialog, "0"
 * carries an error message, and other values mean success. locationList and lstPump are shared by
 * the callbacks, the spinner and the row adapter. Spinner positions index straight into
 * locationList, so that list must stay in step with the spinner's adapter.
 */
package com.ixrilor.companymodule.managementlist

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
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
import com.ixrilor.companymodule.addmanagement.Add_Meter
import com.ixrilor.companymodule.editmanagement.EditMeter
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelCustomer

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManagePump : DrawerActivity() {
    /**
     * Scratch fields that are overwritten for each row while pumps are parsed. After a load they
     * hold the last row's values, or keep their earlier values if the reply had no rows.
     */
    var id = ""
    var pumpName = ""
    var locationId = ""
    var locationName = ""
    var status = ""
    var pumpType = ""
    var petrol = "P"
    var Diesel = "D"
    /**
     * Spinner data, rebuilt on each location load with the placeholder (id "0", "Select Location")
     * at index 0, so real locations start at position 1. Spinner positions are used directly as
     * indexes here; for example, position 2 is the second server location.
     */
    val locationList = mutableListOf<LocationModel>()
    /**
     * Pump rows of the current location. The list is cleared and refilled in place on each
     * successful load and passed to each new RecycleviewAdapter.
     */
    val lstPump = mutableListOf<ModelCustomer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_pump)
        // Must run after setContentView, since it looks up every view by id in the inflated
        // layout.
        findViews()

    }

    /**
     * Starts the location fetch, then wires the spinner, pull-to-refresh and the add button. The
     * fetch is enqueued first, but Retrofit on Android delivers callbacks on the main thread after
     * onCreate returns. That means the spinner listener is already installed when the spinner
     * receives its adapter.
     */
    private fun findViews() {
        getCompanyLocation()
        var spinner = findViewById<Spinner>(R.id.spnrLocation)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                // Location id "0" is the placeholder: no pump request is sent, and the empty view
                // replaces the list.
                if (!locationList.get(position)
                        .getL_id().equals("0")
                ) {
                    getCompanyPump(locationList.get(position).getL_id())
                } else {
                    findViewById<RelativeLayout>(R.id.relNoData)
                        .setVisibility(View.VISIBLE)
                    findViewById<RecyclerView>(R.id.recyclerView)
                        .setVisibility(View.GONE)
                }
            }
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Reloads pumps for whatever the spinner shows now. With the placeholder selected,
                // this sends location id "0" to the server instead of showing the empty view.
                getCompanyPump(locationList.get(findViewById<Spinner>(R.id.spnrLocation).getSelectedItemPosition())
                    .getL_id())
            }

        })
        findViewById<FloatingActionButton>(R.id.btnAdd).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(this@ManagePump,Add_Meter::class.java))
            }
        })
    }

    /**
     * Fetches the pumps of one location and rebuilds the list. The blocking, non-cancelable dialog
     * is shown only when the load was not started by pull-to-refresh, so the two indicators do not
     * appear together. Each callback then closes whichever one is active.
     */
    private fun getCompanyPump(location_id: String) {
        var progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
            progressBarDialog.show()
        }
        ServiceGenerator.createService(ApiClient::class.java)
            .getCompanyPump(getPreferences().getString(Config.TOKEN, ""), location_id)
            .enqueue(object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {
                    // Repeats the refresh check that chose whether to show the dialog, so the
                    // indicator that was started is the one that is closed.
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                        progressBarDialog.dismiss()
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .setRefreshing(false)
                    }
                    // An HTTP error leaves the current list and its visibility unchanged and only
                    // shows the server error.
                    if (!response.isSuccessful()) {
                        Snackbar.make(findViewById<RelativeLayout>(R.id.root), Config.serverError,
                            Snackbar.LENGTH_LONG)
                            .show()
                        return
                    }
                    // body()!! throws if a successful response has no body. Status "3" goes to the
                    // login dialog and leaves the list untouched.
                    if (response.body()!!.getStatus().equals("3")) {
                        showLoginDialog(findViewById<RelativeLayout>(R.id.root), ManagePump::class.java.getCanonicalName())
                    } else {
                        if (!response.body()!!.getStatus().equals("0")) {
                            var data = response.body()!!
                                .getData()
                            // Cleared only after data has arrived, so earlier rows stay visible
                            // when this request fails.
                            lstPump.clear()
                            for (i in 0 until data.size) {
                                // Each data element is cast to a map. A missing key yields the
                                // text "null", because toString on a null value returns that
                                // string, and a non-map element throws ClassCastException.
                                id = (data.get(i) as Map<*, *>).get(
                                    "id"
                                ).toString()
                                pumpName = (data.get(i) as Map<*, *>).get(
                                    "name"
                                ).toString()
                                locationId = (data.get(i) as Map<*, *>).get(
                                    "l_id"
                                ).toString()
                                locationName = (data.get(i) as Map<*, *>).get(
                                    "l_name"
                                ).toString()
                                pumpType = (data.get(i) as Map<*, *>).get(
                                    "type"
                                ).toString()
                                status = (data.get(i) as Map<*, *>).get(
                                    "report"
                                ).toString()
                                val mModelCustomer = ModelCustomer(
                                    id,
                                    pumpName,
                                    locationId,
                                    locationName,
                                    status,
                                    pumpType
                                )
                                lstPump.add(mModelCustomer)
                            }
                            // A new layout manager and adapter are set on every load, so the list
                            // is redrawn from the top.
                            findViewById<RecyclerView>(R.id.recyclerView)
                                .setLayoutManager(
                                    LinearLayoutManager(
                                        this@ManagePump,
                                        LinearLayoutManager.VERTICAL, false
                                    )
                                )
                            findViewById<RecyclerView>(R.id.recyclerView)
                                .setAdapter(
                                    RecycleviewAdapter(
                                        lstPump
                                    )
                                )
                            // The divider is added only once. Without this guard, each reload
                            // would stack another decoration on the list.
                            if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
                                findViewById<RecyclerView>(R.id.recyclerView)
                                    .addItemDecoration(
                                        DividerItemDecoration(
                                            this@ManagePump,
                                            DividerItemDecoration.VERTICAL
                                        )
                                    )
                            }
                            findViewById<RecyclerView>(R.id.recyclerView)
                                .setVisibility(View.VISIBLE)
                            findViewById<RelativeLayout>(R.id.relNoData)
                                .setVisibility(View.GONE)
                        } else {
                            // Status "0" hides the list and shows the server's error_msg, while
                            // lstPump still holds the previous rows.
                            findViewById<RecyclerView>(R.id.recyclerView)
                                .setVisibility(View.GONE)
                            findViewById<RelativeLayout>(R.id.relNoData)
                                .setVisibility(View.VISIBLE)
                            Snackbar.make(
                                findViewById<RelativeLayout>(R.id.root),
                                response.body()!!.getError_msg(), Snackbar.LENGTH_LONG
                            )
                                .show()
                        }
                    }
                }

                // A network failure, unlike an HTTP error, hides the list and shows the empty
                // view.
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    findViewById<RecyclerView>(R.id.recyclerView)
                        .setVisibility(View.GONE)
                    findViewById<RelativeLayout>(R.id.relNoData)
                        .setVisibility(View.VISIBLE)
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                        progressBarDialog.dismiss()
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .setRefreshing(false)
                    }
                    Snackbar.make(
                        findViewById<RelativeLayout>(R.id.root), Config.serverError,
                        Snackbar.LENGTH_LONG
                    )
                        .show()
                }
            })
    }

    /**
     * Deletes one pump by id behind a dialog that is always shown, even during a pull-to-refresh.
     * On success it reloads the pumps of the location the spinner shows now. The server's
     * error_msg is shown for every parsed status, including next to the login dialog for "3" and
     * after a successful delete.
     */
    fun deletePump(id: String) {
        var progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java)
            .delete_pump(id, getPreferences().getString(Config.TOKEN, ""))
            .enqueue(object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>, response: Response<GenericClass>
                ) {
                    progressBarDialog.dismiss()
                    if (!response.isSuccessful()) {
                        Snackbar.make(findViewById<RelativeLayout>(R.id.root), Config.serverError,
                            Snackbar.LENGTH_LONG)
                            .show()
                        return
                    }
                    if (response.body()!!.getStatus().equals("3")) {
                        showLoginDialog(findViewById<RelativeLayout>(R.id.root), ManagePump::class.java.getCanonicalName())
                    } else {
                        if (!response.body()!!.getStatus().equals("0")) {
                            // Reads the spinner's current position, so if another location was
                            // picked while the delete was running, that location is the one
                            // reloaded.
                            getCompanyPump(locationList.get(findViewById<Spinner>(R.id.spnrLocation).getSelectedItemPosition())
                                .getL_id())
                        }
                    }
                    Snackbar.make(
                        findViewById<RelativeLayout>(R.id.root),
                        response.body()!!.getError_msg(),
                        Snackbar.LENGTH_LONG
                    )
                        .show()
                }

                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    progressBarDialog.dismiss()
                    Snackbar.make(findViewById<RelativeLayout>(R.id.root), Config.serverError,
                        Snackbar.LENGTH_LONG)
                        .show()
                }
            })
    }

    /**
     * Loads the company's locations into the spinner. Every path that completes, whether success,
     * HTTP error, empty data or network failure, leaves locationList starting with the
     * placeholder. So position 0 is always a valid index for the spinner listener.
     */
    private fun getCompanyLocation() {
        var progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
            progressBarDialog.show()
        }
        ServiceGenerator.createService(ApiClient::class.java)
            .getCompanyLocation(getPreferences().getString(Config.TOKEN, ""))
            .enqueue(object : Callback<GenericClass> {
                override fun onResponse(
                    call: Call<GenericClass>,
                    response: Response<GenericClass>
                ) {
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                        progressBarDialog.dismiss()
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .setRefreshing(false)
                    }
                    // Cleared and reseeded before the reply is checked, so a repeated load never
                    // duplicates entries.
                    locationList.clear()
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    if (!response.isSuccessful()) {
                        findViewById<Spinner>(R.id.spnrLocation).setAdapter(
                            ArrayAdapter<LocationModel>(
                                this@ManagePump,
                                R.layout.support_simple_spinner_dropdown_item,
                                locationList
                            )
                        )
                        showSnackbar(window.decorView.rootView, Config.serverError)
                        return
                    }
                    if (response.body()!!.getStatus().equals("3")) {
                        showLoginDialog(window.decorView.rootView, ManagePump::class.java.canonicalName)
                    } else {
                        if (!response.body()!!.getStatus().equals("0")) {
                            var data = response.body()!!
                                .getData()
                            // Each entry maps l_id, l_name and report into a LocationModel. The
                            // add button becomes visible only when at least one location arrives;
                            // for example, two locations give a spinner of three items.
                            if (!data.isEmpty()) {
                                for (i in data) {
                                    val map = i as Map<*, *>
                                    locationList.add(
                                        LocationModel(
                                            map.get("l_id").toString(),
                                            map.get("l_name").toString(),
                                            map.get("report").toString()
                                        )
                                    )
                                }

                                findViewById<FloatingActionButton>(R.id.btnAdd).setVisibility(View.VISIBLE)
                            } else {
                                showSnackbar(window.decorView.rootView, Utils.getNoLocationAvailable())
                            }
                        } else {
                            showSnackbar(
                                window.decorView.rootView,
                                response.body()!!.getError_msg()
                            )
                        }
                    }

                    // Reached for status "3", status "0", empty data and success alike, so the
                    // spinner is rebound to the rebuilt list in each of these cases.
                    var adapter = ArrayAdapter<LocationModel>(
                        this@ManagePump,
                        R.layout.support_simple_spinner_dropdown_item,
                        locationList
                    )
                    findViewById<Spinner>(R.id.spnrLocation).setAdapter(adapter)
                }

                // On failure the spinner keeps only the placeholder, so any selection leads to the
                // empty view.
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing()) {
                        progressBarDialog.dismiss()
                    } else {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            .setRefreshing(false)
                    }
                    locationList.clear()
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    var adapter = ArrayAdapter<LocationModel>(
                        this@ManagePump,
                        R.layout.support_simple_spinner_dropdown_item,
                        locationList
                    )
                    findViewById<Spinner>(R.id.spnrLocation).setAdapter(adapter)
                    showSnackbar(
                        window.decorView.rootView,
                        Config.serverError
                    )
                }
            })
    }

    /**
     * Holds the list it is given by reference, so it sees the same lstPump that the activity
     * clears and refills.
     */
    inner class RecycleviewAdapter(var list: MutableList<ModelCustomer>) :
        RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val order_layoutView =
                LayoutInflater.from(parent.context).inflate(R.layout.row_company_pump, parent, false)
            return ViewHolder(order_layoutView)
        }

        override fun getItemCount(): Int {
            return list.size

        }

        /**
         * Each bind hides all three icons before showing one, because recycled row views keep the
         * visibility set for their previous row.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val obj = list[position]
            holder.txtPumpName.setText(obj
                .getName())
            holder.txtLocationName.setText(obj
                .getLocationname())
            // The type is lower-cased before comparing against the Config constants. A type
            // matching none of the three leaves the type text as it was and shows no icon.
            holder.imgpetrol.setVisibility(View.GONE)
            holder.imgdiesel.setVisibility(View.GONE)
            holder.imggas.setVisibility(View.GONE)
            if (obj.getType().lowercase(Locale.getDefault()).equals(Config.typePetrol)) {
                holder.txtPumpType.setText("Petrol")
                holder.imgpetrol.setVisibility(View.VISIBLE)
            } else if (obj.getType().lowercase(Locale.getDefault()).equals(Config.typeDiesel)) {
                holder.txtPumpType.setText("Diesel")
                holder.imgdiesel.setVisibility(View.VISIBLE)
            } else if (obj.getType().lowercase(Locale.getDefault()).equals(Config.typeOil)) {
                holder.txtPumpType.setText("Oil")
                holder.imggas.setVisibility(View.VISIBLE)
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The cast requires ModelCustomer to implement Parcelable; otherwise the click
                    // throws ClassCastException. EditMeter receives the row under the key "data".
                    startActivity(Intent(this@ManagePump, EditMeter::class.java).putExtra("data", obj as Parcelable))
                }

            })
            // Deletion runs only after YES in the confirmation dialog. NO has an empty handler, so
            // the dialog simply closes.
            holder.btnDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    var builder = AlertDialog.Builder(this@ManagePump)
                    builder.setMessage("Are you sure want to delete this ?")
                    builder.setTitle("Delete Pump")
                    builder.setPositiveButton("YES", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Uses the obj captured in this bind, so the id sent is the one the
                            // row was bound with.
                            deletePump(obj.getId())
                        }

                    })
                    builder.setNegativeButton("NO", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                        }

                    })
                    var dialog = builder.create()
                    dialog.show()
                }

            })
        }

        /**
         * Looks up each row view once when the holder is created, so binding does not repeat
         * findViewById.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtPumpName = itemView.findViewById<TextView>(R.id.txtPumpName)
            var txtLocationName = itemView.findViewById<TextView>(R.id.txtLocationName)
            var txtPumpType = itemView.findViewById<TextView>(R.id.txtPumpType)
            var imgpetrol = itemView.findViewById<ImageView>(R.id.imgpetrol)
            var imgdiesel = itemView.findViewById<ImageView>(R.id.imgdiesel)
            var imggas = itemView.findViewById<ImageView>(R.id.imggas)
            val btnDelete = itemView.findViewById<ImageView>(R.id.btnDelete)
        }
    }
}
