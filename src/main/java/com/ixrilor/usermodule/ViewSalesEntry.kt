/*
 * Shows one day's sales report. On opening, and whenever the date field is tapped, a date picker
 * appears, and the chosen day is fetched from the server with the stored token. getData turns the
 * reply into one flat list of fuel rows with a header row before each fuel group, builds a list of
 * tank readings, fills three summary text fields, and gives both lists to RecyclerView adapters.
 * RecyclerAdapter picks a layout for each row from its viewType, and picks icons and the header
 * label from its fuelType. The outcome is shown by switching between a data panel and a no-data
 * panel.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.models.FuelModel
import com.ixrilor.models.ModelTankChart

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_view_sales_entry.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewSalesEntry : DrawerActivity() {
    val TAG: String = ViewSalesEntry::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_view_sales_entry)

        // findViews opens the date picker at once, so no report is loaded until the user either
        // picks a date or presses Cancel.
        findViews();

    }

    private fun findViews() {
        // An empty string makes the picker open on today's date.
        showDatePicker("")

        txtDate.setOnClickListener {
            this.showDatePicker("")
        }

    }

    /**
     * A non-empty date must be in the form Config.DMYToCal parses, while an empty one skips
     * parsing. Each call builds a fresh Calendar, so tapping txtDate always reopens on today, not
     * on the day last shown.
     */
    private fun showDatePicker(date: String) {
        val calendar = Calendar.getInstance()
        if (date.isNotEmpty())
            calendar.time = Config.DMYToCal(date).time
        // The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged.
        // getData and the date field both get the same Config.CalToYMD string.
        val dialog = DatePickerDialog(this, R.style.myDialog, DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            getData(Config.CalToYMD(calendar))
            txtDate.setText(Config.CalToYMD(calendar))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // The dialog can't be cancelled, so back or an outside touch won't close it. The only ways
        // out are the date listener and the Cancel button below.
        dialog.setCancelable(false)
        // Cancel still loads a report. It uses the calendar as it was when the dialog opened,
        // which is today for every current caller.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                DialogInterface.OnClickListener { dialogInterface, i ->
                    getData(Config.CalToYMD(calendar))
                    txtDate.setText(Config.CalToYMD(calendar))
                })
        dialog.show()
    }

    /**
     * Each call shows a new blocking progress dialog, which both callbacks dismiss. The token
     * falls back to an empty string when none is stored. Status "3" shows the login dialog, "1"
     * draws the report, and any other status shows error_msg with the no-data panel.
     */
    private fun getData(date: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.getUserSalesReading(preferences.getString(Config.TOKEN, ""), date).enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()
                if (response.isSuccessful) {
                    // body()!! throws if a successful response comes back with no body.
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(linParent, ViewSalesEntry::class.java.canonicalName)
                    } else if (response.body()!!.status.equals("1")) {
                        // Only the first element of data is read. It is a map holding the fuel
                        // rows under "data", the tank rows, and the summary fields.
                        val result = response.body()!!.data[0] as Map<String, Any>

                        val arraylist = ArrayList<FuelModel>()
                        val arraylistPetrol = ArrayList<FuelModel>()
                        val arraylistDiesel = ArrayList<FuelModel>()
                        val arraylistOil = ArrayList<FuelModel>()

                        val data = result["data"] as List<Map<String, Any>>
                        for (i in data.indices) {
                            // This model takes its reading from the "value" key and is used only
                            // for oil rows. Petrol and diesel rows are built again below from the
                            // "Reading" key.
                            val model = FuelModel(data[i]["id"].toString(),
                                    data[i]["name"].toString(),
                                    data[i]["value"].toString(),
                                    data[i]["fuelType"].toString(),
                                    "",
                                    data[i]["total"].toString(), Config.typeData)
                            // Rows whose fuelType matches none of the three constants are dropped.
                            // The raw map value is compared by equality, so it must have the same
                            // type and value as the Config constant to match.
                            when (data[i]["fuelType"]) {
                                Config.typePetrol -> {
                                    arraylistPetrol.add(FuelModel(data[i]["id"].toString(),
                                            data[i]["name"].toString(),
                                            data[i]["Reading"].toString(),
                                            data[i]["fuelType"].toString(),
                                            "",
                                            data[i]["total"].toString(), Config.typeData))
                                }
                                Config.typeDiesel -> {
                                    arraylistDiesel.add(FuelModel(data[i]["id"].toString(),
                                            data[i]["name"].toString(),
                                            data[i]["Reading"].toString(),
                                            data[i]["fuelType"].toString(),
                                            "",
                                            data[i]["total"].toString(), Config.typeData))
                                }
                                Config.typeOil -> {
                                    arraylistOil.add(model)
                                }
                            }
                        }
                        // Each non-empty fuel group is preceded by its own header row
                        if (!arraylistPetrol.isEmpty()) {
                            // Example: two petrol rows and one oil row give [Petrol header,
                            // petrol, petrol, Oil header, oil], with no diesel header. Header rows
                            // carry their fuel type so onBindViewHolder can choose the icon.
                            arraylist.add(FuelModel("Petrol", Config.typeHeader, Config.typePetrol))
                            arraylist.addAll(arraylistPetrol)
                        }
                        if (!arraylistDiesel.isEmpty()) {
                            arraylist.add(FuelModel("Diesel", Config.typeHeader, Config.typeDiesel))
                            arraylist.addAll(arraylistDiesel)
                        }
                        if (!arraylistOil.isEmpty()) {
                            arraylist.add(FuelModel("Oil", Config.typeHeader, Config.typeOil))
                            arraylist.addAll(arraylistOil)
                        }

                        // The nullable cast means a missing key gives an empty tank list instead
                        // of an exception.
                        val tankdata = result["tank_wies_reading_sales"] as List<Map<String, Any>>?
                        val listTankData = ArrayList<ModelTankChart>()

                        if (tankdata != null && tankdata.isNotEmpty()) {
                            for (i in tankdata.indices) {
                                val modelTank = ModelTankChart(tankdata[i]["id"].toString(),
                                        tankdata[i]["tank_id"].toString(),
                                        tankdata[i]["deepreading"].toString(),
                                        tankdata[i]["volume"].toString(),
                                        tankdata[i]["deepreading"].toString(),
                                        tankdata[i]["tank_name"].toString())
                                listTankData.add(modelTank)
                            }
                        }

                        // Map values are joined as they are, so a missing key shows the text
                        // "null".
                        txtPetrolTesting.setText("Petrol Testing:" + result["p_testing"])
                        txtDieselTesting.setText("Diesel Testing:" + result["d_testing"])
                        txtCashOnHand.setText("Cash On Hand: \u20b9 " + result["cash_on_hand"])

                        // Each load sets a new adapter and layout manager. The divider is added
                        // only while none exists, so repeated loads don't stack dividers.
                        recyclerView.adapter = RecyclerAdapter(arraylist)
                        recyclerView.layoutManager = LinearLayoutManager(this@ViewSalesEntry)
                        if (recyclerView.itemDecorationCount == 0)
                            recyclerView.addItemDecoration(DividerItemDecoration(this@ViewSalesEntry, DividerItemDecoration.VERTICAL))

                        // The data panel is shown for status "1" even when every list is empty.
                        linData.visibility = View.VISIBLE
                        relNoData.visibility = View.GONE

                        recyclerViewTank.adapter = RecylerAdapterTank(listTankData)
                        recyclerViewTank.layoutManager = LinearLayoutManager(this@ViewSalesEntry)
                        if (recyclerViewTank.itemDecorationCount == 0)
                            recyclerViewTank.addItemDecoration(DividerItemDecoration(this@ViewSalesEntry, DividerItemDecoration.VERTICAL))
                        recyclerViewTank.visibility = View.VISIBLE
                    } else {
                        // Any status other than "1" or "3" hides the data panel, so a report from
                        // an earlier date is no longer shown.
                        linData.visibility = View.GONE
                        relNoData.visibility = View.VISIBLE
                        showdialog(response.body()!!.error_msg, 0) {}
                    }
                } else {
                    // A non-2xx reply shows only the code and message, and leaves both panels as
                    // they were.
                    showdialog(response.code().toString() + ":" + response.message(), 0) {}
                }
            }

            // Covers network and conversion failures: the progress dialog closes, the no-data
            // panel is shown, and a generic server error message appears.
            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressBarDialog.dismiss()
                linData.visibility = View.GONE
                relNoData.visibility = View.VISIBLE
                showdialog(Config.serverError, 0) {}
            }
        })
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }


    /**
     * Adapter over the flat list built in getData. Each item's viewType decides whether it is
     * drawn as a header or a data row.
     */
    inner class RecyclerAdapter(var list: List<FuelModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

        /**
         * Header rows get the section header layout. Every other viewType, including typeData,
         * gets the report row layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view: View
            if (Config.typeHeader != null && viewType == Config.typeHeader) {
                view = LayoutInflater.from(this@ViewSalesEntry).inflate(R.layout.row_section_header, parent, false)
            } else {
                view = LayoutInflater.from(this@ViewSalesEntry).inflate(R.layout.row_user_sales_entry_report, parent, false)

            }
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Any fuelType other than petrol or diesel falls to the oil icon, the box icon and the
         * "Oil" label. For data rows, drawable2 is the meter icon for petrol and diesel and the
         * box icon otherwise.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            val drawable: Drawable
            val drawable2: Drawable
            val header: String

            when (model.fuelType) {
                Config.typePetrol -> {
                    drawable = resources.getDrawable(R.drawable.gas)
                    drawable2 = resources.getDrawable(R.drawable.meter)
                    header = "Petrol"
                }
                Config.typeDiesel -> {
                    drawable = resources.getDrawable(R.drawable.fuel)
                    drawable2 = resources.getDrawable(R.drawable.meter)
                    header = "Diesel"
                }
                else -> {
                    drawable = resources.getDrawable(R.drawable.oil)
                    drawable2 = resources.getDrawable(R.drawable.box)
                    header = "Oil"
                }
            }

            // The !! calls need each layout to contain the views its viewType binds. A viewType
            // other than header or data binds nothing.
            when (model.viewType) {
                Config.typeHeader -> {
                    holder.imgIcon!!.setImageDrawable(drawable)
                    holder.txtTitle!!.setText(header)
                }
                Config.typeData -> {
                    holder.imgFuelType!!.setImageDrawable(drawable)
                    holder.txtFuelType!!.setText(model.name)
                    holder.txtPetrolReading!!.text = model.value

                    holder.imgReading!!.setImageDrawable(drawable2)
                }
            }
        }

        /**
         * Returning the item's own viewType is what sends onCreateViewHolder to the matching
         * layout.
         */
        override fun getItemViewType(position: Int): Int {
            return list[position].viewType
        }

        // Header rows and data rows use different layouts, so any of these views may be absent
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgIcon: ImageView?
            var txtTitle: TextView?
            var imgFuelType: ImageView?
            var txtFuelType: TextView?
            var txtPetrolReading: TextView?
            var imgReading: ImageView?

            init {
                imgFuelType = itemView.findViewById(R.id.imgFuelType)
                txtFuelType = itemView.findViewById(R.id.txtFuelType)
                txtPetrolReading = itemView.findViewById(R.id.txtPetrolReading)
                txtTitle = itemView.findViewById(R.id.txtTitle)
                imgReading = itemView.findViewById(R.id.imgReading)
                imgIcon = itemView.findViewById(R.id.imgIcon)
            }
        }
    }


    /**
     * Adapter for the tank readings, with one plain text row per tank.
     */
    inner class RecylerAdapterTank(var list: List<ModelTankChart>) : RecyclerView.Adapter<RecylerAdapterTank.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(this@ViewSalesEntry).inflate(R.layout.row_simple_textview, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model: ModelTankChart = list[position]
            // Each row reads "<fuelType>: <reading>", using the two fields of the ModelTankChart.
            holder.txtTitle.text = model.fuelType + ": " + model.reading
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtTitle: TextView

            init {
                txtTitle = itemView.findViewById(R.id.txtTitle)
            }
        }
    }


}
