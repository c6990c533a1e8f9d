/*
 * Shows a credit and debit report for one company location and one of its customers over a date
 * range, fetched from the server with a stored token. At setup, locations are loaded into a
 * spinner. Choosing a real location loads that location's customers. Searching or pulling to
 * refresh checks both choices, requests the report, splits its rows into credit and debit rows and
 * lists them. Both spinners are backed directly by the mutable lists, so a spinner's selected
 * position is used as an index into its list. Tapping a row opens a detail screen with that row
 * and the searched location and customer.
 */
package com.ixrilor.companymodule.reports

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.CreditDebitModel
import com.ixrilor.models.LocationModel
import com.ixrilor.models.ModelCustomer

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_credit_debit_report.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Builds on DrawerActivity, whose getPreferences, showSnackbar, showDatePicker and showLoginDialog
 * are called throughout.
 */
class CreditDebitReport : DrawerActivity() {

    val TAG = "CreditDebitReport";
    /**
     * Row view types: each parsed report row carries one of these two values, and the adapter
     * reads it back to pick the layout and the fields to fill.
     */
    private var viewTypeCredit = 0;
    private val viewTypeDebit = 1;

    /**
     * Index 0 of each list is always a placeholder with id "0", since every clear is followed by
     * adding it back. Request code treats id "0" as "nothing chosen".
     */
    var locationList = mutableListOf<LocationModel>();
    var customerList = mutableListOf<ModelCustomer>();
    /**
     * Location and customer of the last search that returned rows. They are set only on a
     * non-empty result, so the detail screen gets names that match the listed rows even if the
     * spinners change later.
     */
    private var reportLocation: LocationModel? = null;
    private var reportCustomer: ModelCustomer? = null;
    /**
     * Stays false until the first touch or key event, so the selection event Android fires when an
     * adapter is attached at setup does not start a customer load. It is never reset to false.
     */
    public var isUserInteracting = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_debit_report)

        findViews();
    }

    /**
     * Wires the listeners and seeds both spinners with just their placeholders, so spinner
     * positions are valid before the location request returns.
     */
    private fun findViews() {

        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Same inputs as the Search button. The shown day-month-year dates are converted
                // to year-month-day for the request, and the ids come from the selected spinner
                // positions.
                var fromDate = Config.DMYToYMD(txtFromDate.text.toString());
                var toDate = Config.DMYToYMD(txtToDate.text.toString());
                var customer_id = customerList.get(spnrCustomer.selectedItemPosition).id;
                var location_id = locationList.get(spnrLocation.selectedItemPosition).l_id;
                getCreditDebitReport(fromDate,toDate,customer_id,location_id)
            }
        })

        // Both dates start as today, so a first search covers a single day.
        txtFromDate.setText(Config.CalToDMY(Calendar.getInstance()));
        txtToDate.setText(Config.CalToDMY(Calendar.getInstance()));

        txtFromDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                 showDatePicker(txtFromDate, "")
            }
        })

        txtToDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Unlike the from-date picker, this one also receives the current from-date text.
                showDatePicker(txtToDate, txtFromDate.text.toString())
            }
        })

        /*
                Location Spinner Set Code Start Here
         */
        locationList.clear();
        locationList.add(0, LocationModel("0", "Select Location", "0"));
        spnrLocation.adapter = ArrayAdapter<LocationModel>(this@CreditDebitReport, R.layout.support_simple_spinner_dropdown_item, locationList);
        customerList.clear();
        customerList.add(0, ModelCustomer("0", "Select Customer") );
        spnrCustomer.adapter = ArrayAdapter<ModelCustomer>(this@CreditDebitReport, R.layout.support_simple_spinner_dropdown_item, customerList);
        // Started after the placeholders are in place. Its callback replaces the location adapter
        // when it returns.
        getCompanyLocation();
        spnrLocation.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Choosing the placeholder cuts the customers back to their placeholder and shows
                // a warning. Any real location starts a customer fetch, which resets the customer
                // list itself.
                if (isUserInteracting) {
                    if (locationList.get(position).l_id.equals("0")) {
                        customerList.clear();
                        customerList.add(0, ModelCustomer("0", "Select Customer"));
                        spnrCustomer.adapter = ArrayAdapter<ModelCustomer>(this@CreditDebitReport, R.layout.support_simple_spinner_dropdown_item, customerList);
                        showSnackbar(root,Utils.getSelectLocationValidation());
                    } else {
                        getCustomers(locationList.get(position).l_id);
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        /*
            Search Button Click Listener Start Here
         */
        btnSearch.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                var fromDate = Config.DMYToYMD(txtFromDate.text.toString());
                var toDate = Config.DMYToYMD(txtToDate.text.toString());
                var customer_id = customerList.get(spnrCustomer.selectedItemPosition).id;
                var location_id = locationList.get(spnrLocation.selectedItemPosition).l_id;
                getCreditDebitReport(fromDate,toDate,customer_id,location_id)
            }
        })

    }

    /**
     * Checks the ids, then requests the report and fills the list. Example: with the location
     * spinner at position 0, no request is sent and only the select-location message appears. The
     * location and customer objects are looked up before the call, so the values stored on success
     * belong to this request.
     */
    private fun getCreditDebitReport(
        startDate: String,
        endDate: String,
        customer_id: String,
        location_id: String
    ) {

        if (location_id.equals("0")){
            // A pull-to-refresh that fails these checks must still stop its indicator, or the
            // indicator keeps spinning.
            swipeRefresh.isRefreshing = false;
            showSnackbar(root, Utils.getSelectLocationValidation());
            return;
        }

        if (customer_id.equals("0")){
            swipeRefresh.isRefreshing = false;
            showSnackbar(root, Utils.getSelectCustomerValidation());
            return;
        }
        val requestLocation = locationList.firstOrNull { it.l_id == location_id };
        val requestCustomer = customerList.firstOrNull { it.id == customer_id };

        var progressBarDialog = ProgressDialog(this);
        progressBarDialog.setMessage("Please Wait");
        progressBarDialog.setCancelable(false);
        // Only one busy indicator is shown: the swipe indicator when the user pulled, otherwise
        // the blocking dialog. Both callbacks test the same flag to undo whichever one is active.
        if (!swipeRefresh.isRefreshing){
            progressBarDialog.show();
        }

        var call = ServiceGenerator.createService(ApiClient::class.java).creditdebit(getPreferences().getString(Config.TOKEN,""),customer_id,location_id,endDate,startDate);
        call.enqueue(object : Callback<GenericClass>{
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!swipeRefresh.isRefreshing){
                    progressBarDialog.dismiss();
                }else{
                    swipeRefresh.isRefreshing = false;
                }
                // On an HTTP error the list and no-data views keep their state from the previous
                // search.
                if (!response.isSuccessful){
                    Snackbar.make(root, Config.serverError,Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Status "3" opens the login dialog. Status "0" shows the server's error message
                // with the empty state. Any other status is read as report data.
                if (response?.body()!!.status.equals("3")){
                    showLoginDialog(root,CreditDebitReport::class.java.canonicalName)
                }else{
                    if (!response?.body()!!.status.equals("0")){
                        var dataList = response?.body()!!.data;
                        var reportList = mutableListOf<CreditDebitModel>();
                        if (!dataList.isEmpty()){
                            dataList.forEach {
                                // Rows whose payment_type equals Config.typeCredit become credit
                                // rows with bill, vehicle, quantity and fuel fields. Every other
                                // row becomes a debit row built with the shorter constructor,
                                // which takes transaction_number second and adds transaction_type.
                                if (it["payment_type"].toString().equals(Config.typeCredit)){
                                    reportList.add(
                                        CreditDebitModel(
                                            it["date"].toString(),
                                            it["payment_type"].toString(),
                                            it["customer_id"].toString(),
                                            it["bill_no"].toString(),
                                            it["vehicle_no"].toString(),
                                            it["amount"].toString(),
                                            it["quantity"].toString(),
                                            it["remark"].toString(),
                                            it["transaction_number"].toString(),
                                            it["bank_name"].toString(),
                                            it["fuel_type"].toString(),
                                            viewTypeCredit
                                        )
                                    )
                                }else{
                                    reportList.add(
                                        CreditDebitModel(
                                            it["date"].toString(),
                                            it["transaction_number"].toString(),
                                            it["payment_type"].toString(),
                                            it["amount"].toString(),
                                            it["remark"].toString(),
                                            viewTypeDebit,
                                            it["transaction_type"].toString()
                                        )
                                    )
                                }
                            }
                            // A fresh layout manager is set on each result. The divider is added
                            // only once, because each addItemDecoration call would stack another
                            // divider.
                            recyclerView.layoutManager = LinearLayoutManager(this@CreditDebitReport, RecyclerView.VERTICAL, false);
                            if (recyclerView.itemDecorationCount == 0) {
                                recyclerView.addItemDecoration(DividerItemDecoration(this@CreditDebitReport,RecyclerView.VERTICAL));
                            }
                            // Stored here, only once rows exist, so row clicks report the search
                            // that produced the visible rows.
                            reportLocation = requestLocation;
                            reportCustomer = requestCustomer;
                            // A new adapter for each search replaces the old rows wholesale rather
                            // than updating them.
                            recyclerView.adapter = RecyclerAdapter(reportList);
                            relNoData.visibility = View.GONE;
                            recyclerView.visibility = View.VISIBLE;
                        }else{
                            // An empty data array shows the no-data view without any message.
                            relNoData.visibility = View.VISIBLE;
                            recyclerView.visibility = View.GONE;
                        }
                    }else{
                        relNoData.visibility = View.VISIBLE;
                        recyclerView.visibility = View.GONE;
                        Snackbar.make(root,response?.body()!!.error_msg,Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {

                // A network failure clears the shown report to the empty state. An HTTP error
                // response keeps the old report instead.
                relNoData.visibility = View.VISIBLE;
                recyclerView.visibility = View.GONE;
                if (!swipeRefresh.isRefreshing){
                    progressBarDialog.dismiss();
                }else{
                    swipeRefresh.isRefreshing = false;
                }
                Snackbar.make(root, Config.serverError,Snackbar.LENGTH_LONG).show();

            }

        });

    }

    /*
        Get Company Locations
     */
    private fun getCompanyLocation() {
        // The blocking dialog stays up until one of the two callbacks dismisses it.
        var progressBarDialog = ProgressDialog(this);
        progressBarDialog.setMessage("Please Wait");
        progressBarDialog.setCancelable(false);
        progressBarDialog.show();
        var call = ServiceGenerator.createService(ApiClient::class.java)
            .getCompanyLocation(getPreferences().getString(Config.TOKEN, ""));
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss();
                // An HTTP error returns before the adapter is reassigned, so the spinner keeps its
                // current list. The indefinite snackbar offers a retry of this same call.
                if (!response.isSuccessful) {
                    snackBarInfinity(Config.serverError, true,"");
                    return;
                } else {
                    // The list is reset before the status is read, so on login-required or error
                    // statuses the spinner ends up holding only the placeholder.
                    locationList.clear();
                    locationList.add(LocationModel("0", "Select Location", "0"));
                    if (response?.body()!!.status.equals("3")) {
                        showLoginDialog(
                            root,
                            CreditDebitReport::class.java.canonicalName
                        )
                    } else {

                        if (!response?.body()!!.status.equals("0")) {

                            var locationData =
                                response?.body()!!.data;
                            if (!locationData.isEmpty()) {
                                locationData.forEach {
                                    locationList.add(
                                        LocationModel(
                                            it["l_id"].toString(),
                                            it["l_name"].toString(),
                                            it["report"].toString()
                                        )
                                    );
                                }
                            } else {
                                snackBarInfinity(Utils.getNoLocationAvailable(), true,"");
                            }
                        } else {
                            snackBarInfinity(response?.body()!!.error_msg, true,"");
                        }
                    }
                }
                // Reached on every path except an HTTP error. A new adapter puts the spinner back
                // on its first entry, the placeholder, so a location must be chosen again.
                spnrLocation.adapter = ArrayAdapter<LocationModel>(
                    this@CreditDebitReport,
                    R.layout.support_simple_spinner_dropdown_item,
                    locationList
                );
            }

            // A failure also leaves only the placeholder, then offers a retry.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace();
                progressBarDialog.dismiss();
                locationList.clear();
                locationList.add(0, LocationModel("0", "Select Location", "0"));
                spnrLocation.adapter =
                    ArrayAdapter<LocationModel>(
                        this@CreditDebitReport,
                        R.layout.support_simple_spinner_dropdown_item,
                        locationList
                    );
                snackBarInfinity(Config.serverError, true,"");
            }
        });
    }

    /*
            Get Customers With Location ID
     */
    private fun getCustomers(location_id : String) {
        var progressBarDialog = ProgressDialog(this);
        progressBarDialog.setMessage("Please Wait");
        progressBarDialog.setCancelable(false);
        progressBarDialog.show();
        // The customer list is cut back to its placeholder as soon as the request starts, and
        // again when a response arrives. This keeps customers of a previously chosen location from
        // mixing with the new ones.
        customerList.clear();
        customerList.add(ModelCustomer("0", "Select Customer"));
        var call = ServiceGenerator.createService(ApiClient::class.java)
            .getCompanyCustomer(getPreferences().getString(Config.TOKEN, ""), location_id);
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss();
                if (!response.isSuccessful) {
                    // Retries from these snackbars reload customers for the location id captured
                    // by this call.
                    snackBarInfinity(Config.serverError, false,location_id);
                    return;
                } else {
                    customerList.clear();
                    customerList.add(ModelCustomer("0", "Select Customer"));
                    // Status handling mirrors getCompanyLocation. "3" asks for login, "0" shows
                    // the server message with a retry, and any other status turns each entry into
                    // a customer.
                    if (response?.body()!!.status.equals("3")) {
                        showLoginDialog(
                            root,
                            CreditDebitReport::class.java.canonicalName
                        )
                    } else {
                        if (!response?.body()!!.status.equals("0")) {
                            var customerData =
                                response?.body()!!.data;
                            if (!customerData.isEmpty()) {
                                customerData.forEach {
                                    customerList.add(
                                        ModelCustomer(
                                            it["id"].toString(),
                                            it["name"].toString(),
                                            it["l_id"].toString(),
                                            it["l_name"].toString(),
                                            it["phone_no"].toString(),
                                            it["cheque_no"].toString(),
                                            it["bank_name"].toString(),
                                            it["personal_guarantor"].toString(),
                                            it["address"].toString(),
                                            it["report"].toString()
                                        )
                                    );
                                }
                            } else {
                                snackBarInfinity(Utils.getNoCustomerAvailable(), false,location_id);
                            }
                        } else {
                            snackBarInfinity(response?.body()!!.error_msg, false,location_id);
                        }
                    }
                }
                // Reassigning the adapter puts the customer spinner back on the placeholder. A
                // search right after a location change therefore fails the check until a customer
                // is picked.
                spnrCustomer.adapter =
                    ArrayAdapter<ModelCustomer>(
                        this@CreditDebitReport,
                        R.layout.support_simple_spinner_dropdown_item,
                        customerList
                    );
            }

            // A failure resets customers to just the placeholder before offering a retry.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                customerList.clear();
                customerList.add( ModelCustomer("0", "Select Customer"));
                spnrCustomer.adapter =
                    ArrayAdapter<ModelCustomer>(
                        this@CreditDebitReport,
                        R.layout.support_simple_spinner_dropdown_item,
                        customerList
                    );
                progressBarDialog.dismiss();
                snackBarInfinity(Config.serverError, false,location_id);
            }
        });
    }

    /**
     * Shows a message that stays until acted on. Its Try Again button repeats the failed load:
     * when isLocationCall is true the locations are reloaded, otherwise customers are reloaded for
     * location_id. location_id is ignored on the location path.
     */
    fun snackBarInfinity(msg : String, isLocationCall: Boolean, location_id: String){
        var snackbar =  Snackbar.make(root, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again",object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    if (isLocationCall){
                        getCompanyLocation();
                    }else{
                        getCustomers(location_id);
                    }
                }
            })
        snackbar.show();
    }

    /**
     * Android calls this for touch, key and trackball events before dispatching them. The flag it
     * sets gates the location spinner listener.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        isUserInteracting = true;
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false;
    }

    /**
     * Renders credit and debit rows with two layouts. The list is fixed for the adapter's
     * lifetime, and each search builds a new adapter.
     */
    inner class RecyclerAdapter(var list : List<CreditDebitModel>): RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // viewType here is the value from getItemViewType, which is the row's own viewType, so
            // credit rows always get the credit layout.
            if (viewType == viewTypeCredit){
                return MyViewHolder(LayoutInflater.from(this@CreditDebitReport).inflate(R.layout.row_credit_layout,parent,false));
            }else{
                return MyViewHolder(LayoutInflater.from(this@CreditDebitReport).inflate(R.layout.row_debit_layout,parent,false));
            }
        }

        override fun getItemViewType(position: Int): Int {
            return list[position].viewType;
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            var item = list[position];
            // Server dates arrive as year-month-day and are shown as day-month-year, matching the
            // date fields at the top of the screen.
            holder.txtDate.text = Config.YMDToDMY(item.date);
            // The amount is shown with a fixed currency symbol in front of it.
            holder.txtAmount.text = "\u20B9"+ item.amount;
            if (item.viewType == viewTypeCredit){
                holder.txtPaymentType.text = "Credit"
                holder.txtBillNo.text = item.bill_no
                // The non-null assertion is used only in the credit branch, where the holder was
                // inflated from the credit row layout.
                holder.txtVehicleNo!!.text = item.vehicle_no;
            }else{
                holder.txtPaymentType.text = "Debit";
                // Debit rows have no bill number, so the same field shows the transaction number.
                holder.txtBillNo.text = item.transaction_number;
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {

                        // The row and its context go into one bundle, which is passed as a single
                        // extra under Config.intentData. A reader of the intent therefore gets a
                        // bundle, not the row, under that key.
                        var bundle = Bundle();
                        bundle.putParcelable(Config.intentData,item);
                        // Location and customer names are those of the search that produced
                        // these rows.
                        bundle.putString(Config.locationName,reportLocation?.l_name)
                        bundle.putString(Config.locationID,reportLocation?.l_id);
                        bundle.putString(Config.customerName,reportCustomer?.name);
                        bundle.putString(Config.date,txtDate.text.toString());
                        startActivity(
                            Intent(
                                this@CreditDebitReport,
                                CreditDebitReportDetails::class.java
                            ).putExtra(
                                Config.intentData,
                                bundle
                            )
                        )

                }
            })
        }

        /**
         * Views are looked up once per holder and reused across binds. For a holder made from the
         * debit layout, findViewById returns null for txtVehicleNo.
         */
        inner class MyViewHolder(itemView : View): RecyclerView.ViewHolder(itemView){
            var txtPaymentType: TextView = itemView.findViewById<TextView>(R.id.txtPaymentType);
            var txtDate: TextView = itemView.findViewById<TextView>(R.id.txtDate);
            var txtBillNo: TextView = itemView.findViewById<TextView>(R.id.txtBillNo);
            // Only present in the credit row layout
            var txtVehicleNo: TextView? = itemView.findViewById<TextView>(R.id.txtVehicleNo);
            var txtAmount: TextView = itemView.findViewById<TextView>(R.id.txtAmount);
        }

    }
}
