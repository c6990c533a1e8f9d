/*
 * Lists a company's oil types for a chosen location, with add, edit and delete actions. Each time
 * the screen resumes it loads the company's locations into a spinner whose first entry is a
 * placeholder with id "0". Choosing a real location, or pulling to refresh, loads that location's
 * oil types into the RecyclerView; the placeholder shows the no-data panel instead. A row tap
 * opens the edit screen, and its delete icon asks for confirmation, then deletes and reloads the
 * list for the selected location. Every request sends the stored token, and each response handler
 * treats status "3" as a login prompt, "0" as an error and any other status as success.
 */
package com.ixrilor.companymodule.managementlist

import android.app.ProgressDialog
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
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.addmanagement.AddOilType
import com.ixrilor.companymodule.editmanagement.EditOilType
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

class ManageOilType : DrawerActivity() {

    val TAG = ManageOilType::class.java.simpleName

    /**
     * Backs the location spinner, so a spinner position is used directly as an index here; after
     * every location load, index 0 holds the placeholder with id "0".
     */
    val locationList = mutableListOf<LocationModel>()
    /**
     * Shared with the RecyclerAdapter built in getOilTypeList, which keeps a reference to this
     * same list. It is cleared and refilled only when a load returns non-empty data.
     */
    val oilTypeList = mutableListOf<Oil_Expense_Model>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_oil_type)
        findViews()
    }

    private fun findViews() {

        // Each time a location is selected, its oil types are fetched. The placeholder, whose id
        // is "0", makes no request and just swaps the list for the no-data panel.
        findViewById<Spinner>(R.id.spnrLocation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (locationList[position].l_id != "0")
                    getOilTypeList(locationList[position].l_id)
                else {
                    findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        findViewById<FloatingActionButton>(R.id.btnAdd).setOnClickListener {
            startActivity(Intent(this@ManageOilType, AddOilType::class.java))
        }

        // Pull to refresh reloads oil types for the selected location. On the placeholder it only
        // reselects position 0 and stops the spinner animation, because getOilTypeList, the step
        // that normally clears the indicator, is never called.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            val locationId = locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id
            if (locationId != "0")
                getOilTypeList(locationId)
            else {
                findViewById<Spinner>(R.id.spnrLocation).setSelection(0)
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            }
        }

    }

    /**
     * Locations are refetched on every resume, so returning from the add or edit screen rebuilds
     * the spinner with a fresh adapter.
     */
    override fun onResume() {
        super.onResume()
        getCompanyLocation()
    }

    /**
     * Fetches the company's locations and rebuilds the spinner adapter from locationList in every
     * outcome. The modal progress dialog is shown only when no swipe refresh is running; each
     * callback then either dismisses the dialog or ends the refresh, mirroring that choice.
     */
    private fun getCompanyLocation() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
            progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).getCompanyLocation(
            preferences.getString(Config.TOKEN, ""))
            .enqueue(object : Callback<GenericClass> {
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                        progressBarDialog.dismiss()
                    else
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    // On a network failure the spinner is left holding only the placeholder, so no
                    // oil-type request can be made until a later load succeeds.
                    locationList.clear()
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@ManageOilType, R.layout.support_simple_spinner_dropdown_item, locationList)
                    showSnackbar(window.decorView.rootView, Config.serverError)
                }

                override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                        progressBarDialog.dismiss()
                    else
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    // Placeholder entry shown before a location is picked
                    locationList.clear()
                    locationList.add(0, LocationModel("0", "Select Location", "0"))
                    if (response.isSuccessful) {
                        // A status of "3" opens the login dialog, passing this class name. The
                        // spinner keeps only the placeholder, because the adapter set below is
                        // built from the just-cleared list.
                        if (response.body()!!.status == "3") {
                            showLoginDialog(window.decorView.rootView, ManageOilType::class.java.canonicalName)
                        } else if (response.body()!!.status != "0") {
                            val data = response.body()!!.data
                            // Each returned map becomes one LocationModel and is appended after
                            // the placeholder, so with two locations the spinner shows three
                            // entries. The add button becomes visible only on this path.
                            if (data.isNotEmpty()) {
                                data.forEach {
                                    locationList.add(LocationModel("${it["l_id"]}", "${it["l_name"]}", "${it["report"]}"))
                                }
                                findViewById<FloatingActionButton>(R.id.btnAdd).visibility = View.VISIBLE
                            } else {
                                showSnackbar(window.decorView.rootView, Utils.getNoLocationAvailable())
                            }
                        } else {
                            showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                        }
                    } else {
                        showSnackbar(window.decorView.rootView, Config.serverError)
                        // The spinner is rebuilt from the placeholder-only list before returning.
                        findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@ManageOilType, R.layout.support_simple_spinner_dropdown_item, locationList)
                        return
                    }
                    // Reached for every successful HTTP response, so the adapter is rebuilt
                    // whatever the status was.
                    findViewById<Spinner>(R.id.spnrLocation).adapter = ArrayAdapter(this@ManageOilType, R.layout.support_simple_spinner_dropdown_item, locationList)
                }

            })
    }

    /**
     * Loads the oil types for one location and shows them in the RecyclerView, or shows the
     * no-data panel. Callers already screen out id "0", but this guard still shows a validation
     * snackbar and returns before any dialog or request is made.
     */
    private fun getOilTypeList(location_id: String) {
        if (location_id == "0") {
            showSnackbar(findViewById<RelativeLayout>(R.id.root), Utils.getSelectLocationValidation())
            return
        }
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // The same pairing as in getCompanyLocation: the dialog is shown only when the swipe
        // indicator is not already signalling progress.
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
            progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).getOilTypeList(
            preferences.getString(Config.TOKEN, ""), location_id)
            .enqueue(object : Callback<GenericClass> {
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                        progressBarDialog.dismiss()
                    else
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    showSnackbar(window.decorView.rootView, Config.serverError)
                }

                override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                    if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
                        progressBarDialog.dismiss()
                    else
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    if (response.isSuccessful) {
                        if (response.body()!!.status == "3") {
                            showLoginDialog(window.decorView.rootView, ManageOilType::class.java.canonicalName)
                        } else if (response.body()!!.status != "0") {
                            val data = response.body()!!.data
                            // A successful status with an empty data array is handled like an
                            // error: the no-data panel and the server's error_msg are shown.
                            if (data.isNotEmpty()) {
                                oilTypeList.clear()
                                data.forEach {
                                    // Each map is converted field by field with string templates,
                                    // so every model value is text, whatever type the server sent.
                                    oilTypeList.add(Oil_Expense_Model("${it["id"]}", "${it["name"]}", "${it["packet_type"]}", "${it["packet_value"]}",
                                        "${it["location_id"]}", "${it["p_type"]}", "${it["p_qty"]}"))
                                }
                                findViewById<RelativeLayout>(R.id.relNoData).visibility = View.GONE
                                // A new adapter is created on every load, wrapping the shared
                                // oilTypeList.
                                findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerAdapter(oilTypeList)
                                findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@ManageOilType)
                                // The divider is added only once; without this check, each reload
                                // would stack another divider and thicken the lines.
                                if (findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
                                    findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this@ManageOilType, DividerItemDecoration.VERTICAL))
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            } else {
                                findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                            }
                        } else {
                            findViewById<RelativeLayout>(R.id.relNoData).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            showSnackbar(window.decorView.rootView, response.body()!!.error_msg)
                        }
                    } else {
                        showSnackbar(window.decorView.rootView, Config.serverError)
                    }
                }

            })
    }

    /**
     * Called from each row's delete icon. The oil type is deleted only when YES is pressed; NO
     * just closes the dialog.
     */
    fun showDeleteDialog(id: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are you sure want to delete ?")
        builder.setTitle("Delete Oil Type")
        builder.setPositiveButton("YES") { dialog, which ->
            deleteOilType(id)
        }
        builder.setNegativeButton("NO") { dialog, which ->

        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Deletes one oil type by id, always behind a modal progress dialog, since this call is not
     * tied to the swipe refresh. If the status is neither "0" nor "3", the list for the location
     * currently selected in the spinner is reloaded.
     */
    private fun deleteOilType(id: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).deleteOilType(preferences.getString(Config.TOKEN, ""), id)
            .enqueue(object : Callback<GenericClass> {
                override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                    t.printStackTrace()
                    progressBarDialog.dismiss()
                    Snackbar.make(window.decorView.rootView, Config.serverError, BaseTransientBottomBar.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                    progressBarDialog.dismiss()
                    if (response.isSuccessful) {
                        if (response.body()!!.status == "3") {
                            showLoginDialog(window.decorView.rootView, ManageOilType::class.java.canonicalName)
                        } else if (response.body()!!.status != "0") {
                            getOilTypeList(locationList[findViewById<Spinner>(R.id.spnrLocation).selectedItemPosition].l_id)
                        }
                    } else {
                        Snackbar.make(window.decorView.rootView, Config.serverError, BaseTransientBottomBar.LENGTH_LONG).show()
                        return
                    }
                    // After any successful HTTP response, error_msg from the body is shown,
                    // whatever the status was, including after a successful delete.
                    Snackbar.make(window.decorView.rootView, response.body()!!.error_msg, BaseTransientBottomBar.LENGTH_LONG).show()
                }
            })
    }

    /**
     * An inner class, so rows can call the activity's showDeleteDialog and startActivity. Its
     * oilTypeList parameter shadows the activity field of the same name.
     */
    inner class RecyclerAdapter(var oilTypeList: List<Oil_Expense_Model>) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerAdapter.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_manage_oil_type, parent, false))
        }

        override fun getItemCount(): Int {
            return oilTypeList.size
        }

        override fun onBindViewHolder(holder: RecyclerAdapter.ViewHolder, position: Int) {
            val obj = oilTypeList[position]
            holder.txtName.text = obj.name
            holder.txtType.text = obj.packet_type
            // Shows the quantity followed by the packet type in parentheses; for example, p_qty
            // "5" and p_type "L" display as "5 (L)".
            holder.txtPacketType.text = "${obj.p_qty} (${obj.p_type})"
            holder.txtPrice.text = "\u20B9${obj.packet_price}"
            // Both click listeners capture this row's obj, and they are replaced each time the
            // holder is rebound, so a recycled view always acts on its current item.
            holder.btnDelete.setOnClickListener {
                showDeleteDialog(obj.id)
            }
            holder.itemView.setOnClickListener {
                // The cast requires Oil_Expense_Model to implement Parcelable. If it does not, the
                // tap throws a ClassCastException rather than opening the edit screen.
                startActivity(Intent(this@ManageOilType, EditOilType::class.java).putExtra("data", obj as Parcelable))
            }
        }

        /**
         * Looks up each row's views once, when the row is inflated, so binding only sets text and
         * listeners.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtName: TextView = itemView.findViewById<TextView>(R.id.txtName)
            var txtType: TextView = itemView.findViewById<TextView>(R.id.txtType)
            var txtPacketType: TextView = itemView.findViewById<TextView>(R.id.txtPacketType)
            var txtPrice: TextView = itemView.findViewById<TextView>(R.id.txtPrice)
            var btnDelete: ImageView = itemView.findViewById<ImageView>(R.id.btnDelete)
        }
    }
}
