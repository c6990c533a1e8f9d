/*
 * Records credit sales of diesel, petrol, oil and CNG to customers for one chosen date. Loading
 * the customer list opens a date picker, and each picked date fetches that day's fuel prices and
 * oil list. Typing a quantity fills the amount from those prices. Add validates the form and
 * queues one CustomerEntryModel in modelList, which the RecyclerAdapter shows live. Update posts
 * the whole queue as one JSON string, and the screen closes when the server reports success.
 */
package com.ixrilor.usermodule

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.extras.CallBack
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.CustomerEntryModel
import com.ixrilor.models.Oil_Expense_Model

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_customer_entry.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomerEntry:DrawerActivity()
{

    /**
     * Indefinite snackbar from snackBarInfinity, kept here so that getCustomers and getDailyPrice
     * can dismiss it once a later request goes ahead.
     */
    var snackbar: Snackbar? = null
    val TAG: String = "CustomerEntry"
    /**
     * Spinner source for spnrCompanyName. Index 0 is always a placeholder whose id is "0", and
     * validationsCredit rejects that entry.
     */
    var customerList: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Fixed list of the four fuel types, read by spinner position in every handler. The positions
     * must match the order added in findViews.
     */
    var fuelTypeList: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Queued entries not yet sent. The RecyclerAdapter reads this list directly, and btnUpdate
     * serialises all of it.
     */
    var modelList: MutableList<CustomerEntryModel> = ArrayList()
    /**
     * Oil products for the currently picked date, filled by getDailyPrice. Indexes match
     * spnrOilTypes positions.
     */
    var oilTypeList: MutableList<AddOilInventory.OilModel> = ArrayList()
    var spnrOilList: MutableList<Oil_Expense_Model> = ArrayList()
    /**
     * Unit prices for the picked date, kept as raw strings from the server. They stay empty until
     * getDailyPrice succeeds, so amounts typed before a date is picked are computed from empty
     * prices.
     */
    var petrolPrice: String = ""
    var dieselPrice: String = ""
    var cngPrice: String = ""
    lateinit var calendar: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_entry)
        findViews()

    }

    /**
     * Wires every control. The customer request starts first, but it is asynchronous, so the
     * placeholder added just below exists before the response arrives. A successful response
     * replaces the whole list.
     */
    private fun findViews() {
        getCustomers()

        customerList.add(Oil_Expense_Model("0", "Select Customer", ""))

        fuelTypeList.add(Oil_Expense_Model(Config.typeDiesel, "Diesel", R.drawable.fuel))
        fuelTypeList.add(Oil_Expense_Model(Config.typePetrol, "Petrol", R.drawable.gas))
        fuelTypeList.add(Oil_Expense_Model(Config.typeOil, "Oil", R.drawable.oil))
        fuelTypeList.add(Oil_Expense_Model(Config.typeCNG, "CNG", R.drawable.ic_cng))


        // FuelBaseAdapter returns 0 for every item id, so the handlers read this spinner by
        // selectedItemPosition, never by selectedItemId.
        spnrFuelType.adapter = FuelBaseAdapter(fuelTypeList)

        // Reopens the picker on the date already shown, so the picker starts there rather than on
        // today.
        txtDate.setOnClickListener {
            showDatePicker(txtDate.text.toString());
        }
        edtQuantity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // Recomputes the amount on every keystroke. The price comes from the fuel type
            // selected at that moment. For example, quantity "3" with diesel at "90.5" gives 271.5
            // before roundOffTwoDigit formats it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val fuelType = fuelTypeList.get(spnrFuelType.selectedItemPosition).id

                edtAmount.setText(calculateAmount(s?.toString() ?: "", fuelType))
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        spnrFuelType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // A new fuel type invalidates the old quantity and amount, so both are cleared.
                // Programmatic setSelection calls in resetControls also pass through here.
                edtAmount.text.clear()
                edtQuantity.text.clear()
                // Only oil has a product sub-choice. Its quantity is counted in sales units rather
                // than litres, which the hint reflects.
                if (fuelTypeList.get(position).id == Config.typeOil) {
                    spnrOilTypes.visibility = View.VISIBLE
                    txtInputQuantity.hint="Enter Sales Quantity"
                } else {
                    spnrOilTypes.visibility = View.GONE
                    txtInputQuantity.hint="Enter Quantity (Litre)"

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        spnrOilTypes.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The amount depends on the chosen oil's packet price, so switching products
                // clears both fields rather than leaving a stale amount.
                edtAmount.text.clear()
                edtQuantity.text.clear()

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        btnUpdate.setOnClickListener {
            // Sending is refused while nothing has been queued with Add.
            if (modelList.isEmpty()) {
                showSnackbar(linParent, Utils.getAddCustomerEntryValidation())

            } else {
                Log.e(TAG, Gson().toJson(modelList))
                // The shown date is in day-month-year form and is converted for the request. The
                // body carries every queued entry as a single JSON array.
                addCustomerCredit(
                    Config.DMYToYMD(txtDate.text.toString()),
                    Gson().toJson(modelList)
                )
            }
        }
        btnAdd.setOnClickListener {

            validationsCredit()
        }
    }

    /**
     * Looks up the unit price that matches fuelType and multiplies it by the quantity string. Any
     * unknown type, or oil with no loaded product at the spinner position, returns an empty
     * string, which leaves the amount field blank.
     */
    private fun calculateAmount(amount: String, fuelType: String): String {
        var result = ""
        if (fuelType == Config.typeDiesel)
            result = roundOffTwoDigit(
                Utils.convertToFloat(amount) *
                        Utils.convertToFloat(dieselPrice)
            )
        else if (fuelType == Config.typePetrol)
            result = roundOffTwoDigit(
                Utils.convertToFloat(amount) *
                        Utils.convertToFloat(petrolPrice)
            )
        else if (fuelType == Config.typeOil) {
            // For oil, the price is the packet_price of the selected oil type, not a daily price.
            // Until the oil list is loaded for the selected date, no amount is computed.
            val oil = oilTypeList.getOrNull(spnrOilTypes.selectedItemPosition)
            // getOrNull makes an empty or shorter oil list yield no amount instead of throwing
            // when the spinner position has no entry.
            if (oil != null)
                result = roundOffTwoDigit(
                    Utils.convertToFloat(amount) *
                            Utils.convertToFloat(oil.packet_price)
                )
        } else if (fuelType == Config.typeCNG) {
            result = roundOffTwoDigit(
                Utils.convertToFloat(amount) *
                        Utils.convertToFloat(cngPrice)
            )
        }
        return result
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, either a snackbar or an
     * error on that input. Only when every check passes is the entry queued, the list shown or
     * refreshed, and the form reset for the next entry.
     */
    private fun validationsCredit() {
        // ArrayAdapter uses the position as the item id, so an id of "0" means the placeholder row
        // is still selected.
        if (spnrCompanyName.selectedItemId.toString().equals("0")) {

            showSnackbar(linParent, Utils.getSelectCustomerValidation())
        } else
            if (Utils.validateEmpty(txtInputBillNo)) {
                txtInputBillNo.error = Utils.getBillNoEmptyValidation()
            } else if (Utils.validateEmpty(txtInputVehicleNo)) {
                txtInputVehicleNo.error = Utils.getVehicleNoEmptyValidation()
            } else if (Utils.validateEmpty(txtInputQuantity)) {
                txtInputQuantity.error = Utils.getQuantityEmptyValidation()
            } else if (Utils.validateEmpty(txtInputAmount)) {
                txtInputAmount.error = Utils.getAmountEmptyValidation()
            } else if (fuelTypeList.get(spnrFuelType.selectedItemPosition).id == Config.typeCNG &&
                (Utils.toNonNullString(cngPrice).isEmpty())
            ) {
                showSnackbar(linParent,"CNG Price not Available")
            } else {
                val oilId = if (fuelTypeList.get(spnrFuelType.selectedItemPosition).id == Config.typeOil)
                    oilTypeList.getOrNull(spnrOilTypes.selectedItemPosition)?.id ?: ""
                else "";
                // Customer id and name are taken from the same spinner position. The fuel type
                // stored is the id from fuelTypeList, which onBindViewHolder maps back to an icon
                // and label.
                modelList.add(
                    CustomerEntryModel(
                        customerList.get(spnrCompanyName.selectedItemPosition).id,
                        customerList.get(spnrCompanyName.selectedItemPosition).name,
                        fuelTypeList.get(spnrFuelType.selectedItemPosition).id,
                        edtBillNo.text.toString(),
                        edtVehicleNo.text.toString(),
                        edtQuantity.text.toString(),
                        edtAmount.text.toString(),
                        edtRemark.text.toString(),
                        ""
                    )
                );
                // The adapter, layout manager and divider are attached on the first Add only.
                // Later Adds just notify, which avoids stacking a new divider decoration each
                // time.
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = RecyclerAdapter();
                    recyclerView.layoutManager = LinearLayoutManager(this)
                    recyclerView.addItemDecoration(
                        DividerItemDecoration(
                            this,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                } else {
                    recyclerView.adapter!!.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(recyclerView.adapter!!.itemCount)
                }
                resetControls();
            }
    }

    /**
     * Returns the form to its defaults after an entry is queued. Resetting the fuel spinner to
     * position 0 selects Diesel and hides the oil spinner through its listener, unless Diesel was
     * already selected.
     */
    private fun resetControls() {
        spnrCompanyName.setSelection(0);
        spnrFuelType.setSelection(0);
        spnrOilTypes.setSelection(0);
        edtBillNo.text.clear()
        edtVehicleNo.text.clear()
        edtQuantity.text.clear()
        edtAmount.text.clear()
        edtRemark.text.clear()
    }

    /**
     * Spinner adapter that shows an icon and a name for each fuel type, inflating a new row view
     * on every call.
     */
    inner class FuelBaseAdapter(var list: MutableList<Oil_Expense_Model>) :
        BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = LayoutInflater.from(this@CustomerEntry)
                .inflate(R.layout.row_spinner_icon, parent, false)
            val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
            val txtTitle = view.findViewById<TextView>(R.id.txtTitle)

            // imageId is read as a drawable resource, so every fuelTypeList entry must be built
            // with a drawable id, as findViews does.
            imgIcon.setImageDrawable(resources.getDrawable(list[position].imageId))
            txtTitle.text = list[position].name
            return view
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return list.size
        }

    }

    /**
     * Shows modelList as the queue of pending entries. Each row offers a delete that asks for
     * confirmation before removing the entry.
     */
    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(this@CustomerEntry)
                .inflate(R.layout.row_customer_entry, parent, false)

            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return modelList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val expenseModel = modelList.get(position)

            // Any fuel type that is not petrol, diesel or CNG falls through to the oil icon and
            // label.
            val pair = when {
                expenseModel.fuelType == Config.typePetrol -> Pair(R.drawable.gas, "Petrol")
                expenseModel.fuelType == Config.typeDiesel -> Pair(R.drawable.fuel, "Diesel")
                expenseModel.fuelType == Config.typeCNG -> Pair(R.drawable.ic_cng, "CNG")
                else -> Pair(R.drawable.oil, "Oil")
            }
            holder.txtName.text = expenseModel.customeName
            holder.txtFuelType.text = pair.second
            holder.txtVehicleNo.text = expenseModel.vehicleNo
            holder.txtInvoiceNo.text = expenseModel.billNo
            holder.txtQuantity.text = expenseModel.qty
            holder.txtAmount.text = expenseModel.amount
            holder.txtRemarks.text = expenseModel.remarks
            holder.imgFuelType.setImageDrawable(resources.getDrawable(pair.first))

            // The lambda captures the row's model rather than its position. A delete confirmed
            // after other rows change still removes the first entry equal to that model.
            // Refreshing with notifyDataSetChanged rebinds every row.
            holder.btnDelete.setOnClickListener {
                AlertDialog.Builder(this@CustomerEntry, R.style.myDialog)
                    .setTitle("Confirmation")
                    .setMessage("Are You Sure You Want To Delete ?")
                    .setPositiveButton("Yes"
                    ) { dialogInterface, i ->
                        modelList.remove(expenseModel)
                        notifyDataSetChanged()
                    }
                    .setNegativeButton("No"
                    ) { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }.create()
                    .show()
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtName = itemView.findViewById<TextView>(R.id.txtName)
            var txtFuelType = itemView.findViewById<TextView>(R.id.txtFuelType)
            var txtVehicleNo = itemView.findViewById<TextView>(R.id.txtVehicleNo)
            var txtQuantity = itemView.findViewById<TextView>(R.id.txtQuantity)
            var txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)
            var txtRemarks = itemView.findViewById<TextView>(R.id.txtRemarks)
            var txtInvoiceNo = itemView.findViewById<TextView>(R.id.txtInvoiceNo)
            var imgFuelType = itemView.findViewById<ImageView>(R.id.imgFuelType)
            var btnDelete = itemView.findViewById<ImageView>(R.id.btnDelete)

        }

    }

    /**
     * Fetches the customer list behind a non-cancellable progress dialog. HTTP errors, status
     * values other than "1" or "3", and network failures all offer a dialog whose block calls this
     * method again. Status "3" leads to the login dialog instead.
     */
    internal fun getCustomers() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")
        progressDialog.setCancelable(false)
        progressDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.getUserList(getPreferences().getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressDialog.dismiss()

                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0, true) {
                        getCustomers()
                    }
                    return
                }

                if (response.body()!!.status == "3") {
                    showLoginDialog(linParent, CustomerEntry::class.java.canonicalName)
                } else if (response.body()!!.status == "1") {
                    // The list is rebuilt from scratch, so retries do not duplicate customers.
                    // Index 0 is again a placeholder with id "0".
                    customerList.clear()
                    customerList.add(Oil_Expense_Model("0", "Select", ""))
                    if (snackbar != null)
                        if (snackbar!!!!.isShown)
                            snackbar!!!!.dismiss()

                    // The id, name and report fields are copied with toString, so a missing key is
                    // stored as the text "null" rather than failing.
                    for (map in response.body()!!.data) {
                        customerList.add(
                            Oil_Expense_Model(
                                map["id"].toString(),
                                map["name"].toString(), map["report"].toString()
                            )
                        )
                    }
                    val expenseAdapter: ArrayAdapter<*>
                    expenseAdapter = ArrayAdapter<Oil_Expense_Model>(
                        this@CustomerEntry,
                        android.R.layout.simple_dropdown_item_1line, customerList
                    )
                    spnrCompanyName.adapter = expenseAdapter

                    // Opens the picker straight away on today's date. Prices and the oil list are
                    // only loaded once a date is confirmed.
                    showDatePicker("")
                } else {
                    showdialog(response.body()!!.error_msg, 0, true) {
                        getCustomers()
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressDialog.dismiss()
                showdialog("Internet Not Available! Please Try Again !", 0, true) {
                    getCustomers()
                }

            }
        })
    }

    /**
     * Shows a snackbar that stays until dismissed, with an action that re-runs getCustomers. It is
     * stored in the field so the success paths can dismiss it.
     */
    fun snackBarInfinity(msg: String) {
        snackbar = Snackbar.make(
            linParent,
            msg, Snackbar.LENGTH_INDEFINITE
        ).setAction("Try Again") { getCustomers() }
        snackbar!!!!.show()
    }

    /**
     * Returning false keeps this screen's options menu from being shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }


    /**
     * Posts the queued entries as a credit-type record for one date. Status "1" shows the server's
     * message as a toast and finishes the activity. Other failures show a dialog with an empty
     * block and leave the queue intact so the user can send again.
     */
    private fun addCustomerCredit(date: String, data: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please Wait")
        progressDialog.setCancelable(false)
        progressDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.addCustomerCredit(
            getPreferences().getString(Config.TOKEN, ""),
            date,
            Config.typeCredit,
            data
        )
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressDialog.dismiss()

                if (!response.isSuccessful) {
                    showdialog(
                        response.code().toString() + ":" + response.message(),
                        0
                    ) {}
                    return
                }

                if (response.body()!!.status == "3") {
                    showLoginDialog(linParent, CustomerEntry::class.java.canonicalName)
                } else {
                    if (response.body()!!.status == "1") {
                        Toast.makeText(this@CustomerEntry, response.body()!!.error_msg, Toast.LENGTH_LONG)
                            .show()
                        finish()

                    } else {
                        showdialog(response.body()!!.error_msg, 0) {}
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressDialog.dismiss()
                showdialog("Internet Not Available! Please Try Again !", 0) {}
            }
        })
    }

    /**
     * date must be empty or in the format Config.DMYToCal reads. Empty starts the picker on today.
     * The dialog cannot be dismissed by tapping outside, and dates after now are blocked through
     * maxDate.
     */
    internal fun showDatePicker(date: String) {
        val newCalendar = Calendar.getInstance()


        if (date.isNotEmpty())
            newCalendar.time = Config.DMYToCal(date).time
        val datePickerDialog = DatePickerDialog(
            this,
            R.style.myDialog,
            { _, year, monthOfYear, dayOfMonth ->
                newCalendar.set(Calendar.YEAR, year)
                newCalendar.set(Calendar.MONTH, monthOfYear)
                newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                txtDate.text = Config.CalToDMY(newCalendar)
                // Every confirmed date, including the same one picked again, refetches prices and
                // the oil list for that day.
                getDailyPrice(Config.CalToYMD(newCalendar));
            },
            newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
            newCalendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.setCancelable(false)

        // Cancel writes back the date the dialog opened with, so txtDate is filled even when the
        // first picker, opened with an empty date, is cancelled. No price request is made in that
        // case.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _, _ ->
            txtDate.text = Config.CalToDMY(newCalendar);
        }
        val pickerDialog = datePickerDialog.datePicker
        val calMax = Calendar.getInstance()
        pickerDialog.maxDate = calMax.timeInMillis
        datePickerDialog.show()
    }

    /**
     * Loads the unit prices and oil products for a year-month-day date. Each error path offers a
     * dialog whose block calls getCustomers, which reopens the date picker after reloading
     * customers.
     */
    private fun getDailyPrice(date: String) {
        if (snackbar != null) {
            if (snackbar!!.isShown) {
                snackbar!!.dismiss()
            }
        }
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.getDailyPrice(getPreferences().getString(Config.TOKEN, ""),date)
        call.enqueue(object : CallBack(
            this@CustomerEntry, true
        ) {
            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(linParent, this@CustomerEntry.javaClass.canonicalName)
            }

            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0, true) {
                    getCustomers()
                }
            }

            override fun onCallFailure(t: Throwable) {

                showdialog(serverError, 0, true) {
                    getCustomers()
                }
            }

            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                // Only the first row of data is used, so an empty list would throw at this index.
                val obj = data[0]
                petrolPrice = obj["pet_price"].toString().trim()
                dieselPrice = obj["dis_price"].toString().trim()
                cngPrice = obj["cng_price"].toString().trim()
                Log.e(TAG, "onStatusSuccess: obj : " + Gson().toJson(obj))

                // Drop the oil list of a previously chosen date
                oilTypeList.clear()
                // Each oil row fills only the id, description, packet, price, quantity and stock
                // fields of OilModel. The other fields get empty strings or 0f. p_price is what
                // calculateAmount later reads as packet_price.
                for (mapRow in obj["oil_list"] as List<Map<*, *>>) {
                    oilTypeList.add(
                        AddOilInventory.OilModel(
                            mapRow["id"].toString(),
                            mapRow["description"].toString(),
                            "",
                            "",
                            mapRow["packet_value"].toString().trim(),
                            mapRow["packet_type"].toString(),
                            mapRow["p_price"].toString().trim(),
                            mapRow["p_type"].toString(),
                            mapRow["p_qty"].toString(),
                            0f, 0f,0f, 0f, 0f, 0f,mapRow["stock"].toString(),0f
                        )
                    )
                }
                Log.e(TAG, "onStatusSuccess: " + Gson().toJson(oilTypeList))
                // The oil spinner gets a new adapter for each date, so its selection restarts at
                // the first product of the new list.
                spnrOilTypes.adapter = ArrayAdapter<AddOilInventory.OilModel>(
                    this@CustomerEntry,
                    android.R.layout.simple_dropdown_item_1line, oilTypeList
                )

            }

            override fun onStatusFailure(status: String, errorMessage: String) {

                showdialog(errorMessage, 0, true) {
                    getCustomers()
                }
            }
        })

    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }


}
