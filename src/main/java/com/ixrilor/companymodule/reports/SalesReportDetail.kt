/*
 * Shows one sales report: the activity reads a report id from its launching intent, fetches the
 * report over Retrofit and turns the returned rows into a flat list of petrol, diesel and oil
 * sections for a RecyclerView. getSalesReport runs at start and on every swipe-to-refresh, and its
 * callbacks switch between the list, a no-data panel, a login dialog or a snackbar. The reportCall
 * and progressDialog fields hold the latest request and dialog so onDestroy can cancel and dismiss
 * them. The inner adapter relies on each model's viewType to choose between a section-header
 * layout and a data-row layout.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config.TOKEN
import com.ixrilor.extras.Config.intentData
import com.ixrilor.extras.Config.serverError
import com.ixrilor.extras.Config.typeData
import com.ixrilor.extras.Config.typeDiesel
import com.ixrilor.extras.Config.typeHeader
import com.ixrilor.extras.Config.typeOil
import com.ixrilor.extras.Config.typePetrol
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.SalesReportDetailModel

import java.util.Locale

import kotlinx.android.synthetic.main.activity_sales_report_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SalesReportDetail : DrawerActivity() {

    val TAG: String = "SalesReportDetail"
    /**
     * Report id taken from the intent once in findViews and reused by every refresh.
     */
    var id: String = ""
    /**
     * Only the most recent request is kept; a refresh replaces it, so onDestroy cancels just that
     * one.
     */
    private var reportCall: Call<GenericClass?>? = null
    /**
     * Latest dialog only, kept so onDestroy can dismiss it if the activity ends while a request is
     * pending.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_report_detail)
        // findViews both wires the list and starts the first fetch, so the layout must be set
        // before it runs.
        findViews()
    }

    private fun findViews() {

        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.layoutManager = LinearLayoutManager(this)

        // getStringExtra returns null when the extra is absent, and toString on that null gives
        // the text "null", which is then sent as the id.
        id = intent.getStringExtra(intentData).toString()

        /* REFRESH LISTENER */

        swipeRefresh.setOnRefreshListener { getSalesReport(id) }

        /* CALL API */

        getSalesReport(id)
    }

    private fun getSalesReport(id: String) {

        // A new non-cancelable dialog is made on each call, so only this call's callbacks, or
        // onDestroy, can dismiss it.
        val progressBarDialog = ProgressDialog(this)
        progressDialog = progressBarDialog
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // During a pull-to-refresh the swipe spinner already shows progress, so the dialog stays
        // hidden; both callbacks follow the same rule when deciding which indicator to stop.
        if (!swipeRefresh.isRefreshing) {
            progressBarDialog.show()
        }


        val userAPI = ServiceGenerator.createService(ApiClient::class.java)
        // The stored token, or an empty string if none is saved, is sent along with the report id.
        val call = userAPI.salesReportDetail(preferences.getString(TOKEN, ""),id)
        reportCall = call
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                // Once the activity is destroyed its views must not be touched, so a late response
                // is dropped.
                if (isDestroyed) return

                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.isRefreshing = false
                } else {
                    progressBarDialog.dismiss()
                }

                // A non-2xx response shows the generic server error and leaves the current list or
                // panel as it is.
                if (!response.isSuccessful) {

                    Snackbar.make(root, serverError, Snackbar.LENGTH_LONG).show()
                } else {

                    // Status "3" asks the user to log in again, "0" shows the server's message
                    // with the no-data panel, and any other status is treated as data; a null body
                    // on a successful response throws at the !! here.
                    if (response.body()!!.status == "3") {

                        showLoginDialog(root, SalesReportDetail::class.java.canonicalName)
                    } else if (response.body()!!.status == "0") {
                        relNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                    } else if (response.body()!!.data.isNotEmpty()) {

                        // Rows are key-value maps; each one is sorted into exactly one of three
                        // groups by its lowercased type.
                        val data = response.body()!!.data
                        val finalData: MutableList<SalesReportDetailModel> = arrayListOf()
                        val petrolData: MutableList<SalesReportDetailModel> = arrayListOf()
                        val dieselData: MutableList<SalesReportDetailModel> = arrayListOf()
                        val oilData: MutableList<SalesReportDetailModel> = arrayListOf()

                        for (i in data.indices) {

                            // The type is lowercased before comparing, so a constant holding any
                            // uppercase letter could never match here.
                            if (data[i]["type"].toString().lowercase(Locale.getDefault()) == typeOil) {

                                // Oil rows whose Reading, as converted by Utils.convertToFloat, is
                                // not above zero are dropped; petrol and diesel rows are kept
                                // whatever their reading.
                                if (Utils.convertToFloat(data[i]["Reading"].toString()) > 0) {
                                    oilData.add(
                                        SalesReportDetailModel(
                                            data[i]["packet_type"].toString(),
                                            data[i]["packet_value"].toString(),
                                            data[i]["p_qty"].toString(),
                                            data[i]["packet_type"].toString(),
                                            data[i]["p_type"].toString(),
                                            data[i]["id"].toString(),
                                            data[i]["RDRId"].toString(),
                                            data[i]["PumpId"].toString(),
                                            data[i]["type"].toString(),
                                            data[i]["Reading"].toString(),
                                            data[i]["sel_price"].toString(),
                                            typeData
                                        )
                                    )
                                }
                            } else if (data[i]["type"].toString().lowercase(Locale.getDefault()) ==
                                typeDiesel
                            ) {
                                // Diesel and petrol rows use the shorter constructor, without
                                // packet or price fields.
                                dieselData.add(
                                    SalesReportDetailModel(
                                        data[i]["name"].toString(),
                                        data[i]["id"].toString(),
                                        data[i]["PumpId"].toString(),
                                        data[i]["type"].toString(),
                                        data[i]["Reading"].toString(),
                                        data[i]["qty"].toString(),
                                            typeData
                                    )
                                )
                            } else {
                                // Every type that is neither oil nor diesel lands in the petrol
                                // group.
                                petrolData.add(
                                    SalesReportDetailModel(
                                        data[i]["name"].toString(),
                                        data[i]["id"].toString(),
                                        data[i]["PumpId"].toString(),
                                        data[i]["type"].toString(),
                                        data[i]["Reading"].toString(),
                                        data[i]["qty"].toString(),
                                        typeData
                                    )
                                )
                            }
                        }


                        // All three headers are always added, in the order Petrol, Diesel, Oil,
                        // even for an empty group; for example two petrol rows and one oil row
                        // give six items: Petrol header, two rows, Diesel header, Oil header, one
                        // row.
                        finalData.add(SalesReportDetailModel("Petrol", typePetrol,typeHeader))
                        finalData.addAll(petrolData)
                        finalData.add(SalesReportDetailModel("Diesel", typeDiesel,typeHeader))
                        finalData.addAll(dieselData)
                        finalData.add(SalesReportDetailModel("Oil", typeOil,typeHeader))
                        finalData.addAll(oilData)

                        // Dumps the whole built list as JSON to the log at error level on each
                        // load.
                        Log.e(TAG, "Report : " + Gson().toJson(finalData))

                        // A fresh adapter replaces the old one on every load, so a refresh
                        // rebuilds the whole list.
                        recyclerView.adapter = RecyclerAdapter(finalData)
                        recyclerView.visibility = View.VISIBLE
                        relNoData.visibility = View.GONE
                    } else {
                        // A success status with empty data shows the no-data panel without any
                        // message.
                        recyclerView.visibility = View.GONE
                        relNoData.visibility = View.VISIBLE
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                // onDestroy cancels the call, which reports through onFailure; canceled calls are
                // ignored so no UI work runs on a closing activity.
                if (isDestroyed || call.isCanceled) return

                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.isRefreshing = false
                } else {
                    progressBarDialog.dismiss()
                }
                // Unlike a non-2xx response, a network failure also hides the list.
                recyclerView.visibility = View.GONE
                relNoData.visibility = View.VISIBLE
                Snackbar.make(root, serverError, Snackbar.LENGTH_LONG).show()

            }
        })
    }

    override fun onDestroy() {
        // Cancelling first makes the callback skip its work, then the dialog is dismissed so its
        // window is not leaked.
        reportCall?.cancel()
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        /* MENU */
        return false

    }

    /* CUSTOM ADAPTER */

    inner class RecyclerAdapter(var list: List<SalesReportDetailModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder?>() {

        /**
         * Both layouts share this holder; findViewById returns null for views the inflated layout
         * lacks, so header fields are null in data rows and the reverse, and the !! uses in
         * onBindViewHolder depend on viewType matching the layout.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /* SECTION HEADER; null in data rows */
            var imgIcon: ImageView? = itemView.findViewById(R.id.imgIcon)
            var txtTitle: TextView? = itemView.findViewById(R.id.txtTitle)

            /* DATA ROW; null in section headers */
            var imgFuelType: ImageView? = itemView.findViewById(R.id.imgFuelType)
            var imgQty : ImageView? = itemView.findViewById(R.id.imgQty)
            var imgAmt : ImageView? = itemView.findViewById(R.id.imgAmt)
            var txtFuelType: TextView? = itemView.findViewById(R.id.txtFuelType)
            var linReading : LinearLayout? = itemView.findViewById(R.id.linReading)
            var txtPetrolReading: TextView? = itemView.findViewById(R.id.txtPetrolReading)
            var txtQuantity: TextView? = itemView.findViewById(R.id.txtQuantity)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Only the header view type gets the header layout; every other value, including
            // typeData, gets the data-row layout.
            val itemView: View = if (typeHeader != null && viewType == typeHeader) {
                LayoutInflater.from(this@SalesReportDetail).inflate(R.layout.row_section_header, parent, false)
            } else {
                /* ROW LAYOUT */
                LayoutInflater.from(this@SalesReportDetail).inflate(R.layout.row_sales_report_detail, parent, false)
            }
            return MyViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            /* OVERRIDE VIEW PROPERTIES */

            val model = list[position]

            // Headers take icon and title from the model's type; any type other than petrol or
            // diesel shows as Oil.
            if (typeHeader != null && model.viewType == typeHeader) {

                when (model.type.lowercase(Locale.getDefault())) {

                    typePetrol -> {
                        holder.imgIcon!!.setImageDrawable(resources.getDrawable(R.drawable.gas))
                        holder.txtTitle!!.text = "Petrol"
                    }
                    typeDiesel -> {
                        holder.imgIcon!!.setImageDrawable(resources.getDrawable(R.drawable.fuel))
                        holder.txtTitle!!.text = "Diesel"
                    }
                    else -> {
                        holder.imgIcon!!.setImageDrawable(resources.getDrawable(R.drawable.oil))
                        holder.txtTitle!!.text = "Oil"
                    }
                }
            } else {

                // A model with neither the header nor the data view type is left as inflated.
                if (typeData != null && model.viewType == typeData) {

                    // Name and reading are filled the same way for every group; only icons and the
                    // quantity line differ.
                    holder.txtFuelType!!.text = model.name.toString()
                    holder.txtPetrolReading!!.text = model.reading

                    // Petrol and diesel differ only in the fuel icon and show qty as given; any
                    // other type gets the oil icons and a computed amount.
                    when (model.type.lowercase(Locale.getDefault())) {

                        typePetrol -> {

                            holder.imgFuelType!!.setImageDrawable(resources.getDrawable(R.drawable.gas))
                            holder.imgQty!!.setImageDrawable(resources.getDrawable(R.drawable.meter))
                            holder.imgAmt!!.setImageDrawable(resources.getDrawable(R.drawable.value))
                            holder.txtQuantity!!.text = model.qty

                        }
                        typeDiesel -> {

                            holder.imgFuelType!!.setImageDrawable(resources.getDrawable(R.drawable.fuel))
                            holder.imgQty!!.setImageDrawable(resources.getDrawable(R.drawable.meter))
                            holder.imgAmt!!.setImageDrawable(resources.getDrawable(R.drawable.value))
                            holder.txtQuantity!!.text = model.qty
                        }
                        else -> {
                            holder.imgFuelType!!.setImageDrawable(resources.getDrawable(R.drawable.oil))
                            holder.imgQty!!.setImageDrawable(resources.getDrawable(R.drawable.box))
                            holder.imgAmt!!.setImageDrawable(resources.getDrawable(R.drawable.money))
                            // Oil rows show an amount instead of a quantity: reading times qty
                            // after Float conversion, so if Utils.convertToFloat gives 2 and 150
                            // the row shows "₹300.0".
                            holder.txtQuantity!!.text = "₹" + Utils.convertToFloat(model.reading) * Utils.convertToFloat(model.qty)
                        }
                    }
                }
            }
        }

        /**
         * The value returned here is the viewType passed to onCreateViewHolder, so header and data
         * models get their own layouts and are recycled separately.
         */
        override fun getItemViewType(position: Int): Int {

            return list[position].viewType
        }
    }
}
