/*
 * Shows a one-day fuel report for the location stored in preferences, chosen with a date picker
 * and loaded from the server by getReport. The picker's date callback and its Cancel button both
 * call getReport, using the same day as start and end date. getReport turns each data entry of the
 * response into a Triple of its date, its creation time and a flat list of
 * TankVariationResultModel rows. Each row's type and id strings decide its layout and styling.
 * MainAdapter shows one card per entry and hands that entry's row list to a nested ReportAdapter,
 * which maps each row's type string to a ViewTypeTankReport ordinal.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.models.TankVariationResultModel
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_tank_variation_report.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TankVariationReport:DrawerActivity() {

    val TAG="TankVariationReport"

    /**
     * Only the ordinals are used, as the RecyclerView view type ints. getItemViewType returns them
     * and onCreateViewHolder compares against them, so both sides always agree on the order.
     */
    enum class ViewTypeTankReport{
        ViewTypeHeader,ViewTypeMeter,ViewTypeTank
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tank_variation_report)

        txtDate.setOnClickListener {
            showDatePicker("")
        }
        // The picker opens as soon as the screen is created, so the list stays empty until the
        // user picks a day or presses Cancel.
        showDatePicker("")
    }

    /**
     * The date argument is a day-month-year string, and an empty string means today. Every call in
     * this class passes "", so the picker always opens on today.
     */
    private fun showDatePicker(date:String){
        val mcurrentDate = Calendar.getInstance()
        if (date.isNotEmpty()){
            // Only the parsed time is copied, so mcurrentDate stays the one Calendar that both
            // dialog callbacks below read and change.
            val dmyToCal: Calendar = Config.DMYToCal(date)
            mcurrentDate.time=dmyToCal.time
        }

        // A new Calendar and dialog are built on every call, so a second tap on txtDate does not
        // reuse state left by an earlier pick.
        val datePicker = DatePickerDialog(
            this, R.style.myDialog,
            { datePicker, selectedyear, selectedmonth, selectedday ->
                mcurrentDate[Calendar.YEAR] = selectedyear
                // Calendar months and DatePickerDialog months are both zero-based, so
                // selectedmonth is stored unchanged. For example, March arrives as 2 and stays 2.
                mcurrentDate[Calendar.MONTH] = selectedmonth
                mcurrentDate[Calendar.DAY_OF_MONTH] = selectedday
                // Start and end are formatted from the same Calendar, so the request always covers
                // exactly the one selected day.
                val  start_date =
                    Config.CalToYMD(
                        mcurrentDate
                    )
                val  end_date =
                    Config.CalToYMD(
                        mcurrentDate
                    )
                getReport(start_date,end_date)
                // txtDate shows the same year-month-day string that was sent to the server.
                txtDate.text=Config.CalToYMD(mcurrentDate)

            }, mcurrentDate[Calendar.YEAR],
            mcurrentDate[Calendar.MONTH],
            mcurrentDate[Calendar.DAY_OF_MONTH]
        )
        // With cancelable off, back and outside touches do nothing, so the dialog only closes
        // through a date pick or the Cancel button. Both of those load a report.
        datePicker.setCancelable(false)
        // Cancel does not skip loading. It still fetches the report for the day the picker opened
        // on, which is today here.
        datePicker.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel"
        ) { dialogInterface, i ->
            txtDate.text = Config.CalToYMD(mcurrentDate)
            var  start_date =
                Config.CalToYMD(
                    mcurrentDate
                )
            var  end_date =
                Config.CalToYMD(
                    mcurrentDate
                )
            getReport(start_date,end_date)
        }
        datePicker.show()
    }

    /**
     * Shows a blocking progress dialog, then requests the report asynchronously. The callbacks
     * rebuild the RecyclerView adapter, ask for a new login, or show an error, depending on the
     * response.
     */
    fun getReport(startDate:String,endDate:String){
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        // The progress dialog cannot be dismissed by the user, so both callbacks must dismiss it
        // first. Any new early return has to come after that dismiss.
        progressBarDialog.show()
        val shiftApis = ServiceGenerator.createService(ApiClient::class.java)
        // The location id comes from the activity's preferences and falls back to an empty string
        // when it is unset.
        val call = shiftApis.tankVariationReport(
            preferences.getString(
                Config.locationID,
                ""
            ),
            startDate,
            endDate
        )
        // Retrofit runs the call off the main thread and, on Android, delivers these callbacks on
        // the main thread, so the views can be touched directly here.
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()
                // A non-2xx reply shows its code and reason joined by a colon, for example
                // "500:Internal Server Error", and leaves the current list as it is.
                if (!response.isSuccessful) {
                    showdialog(
                        response.code().toString() + ":" + response.message(),
                        0
                    ) { }
                    return
                }
                val body = response.body()
                // Status "1" builds the report, "3" asks the user to log in again, and any other
                // status clears the list and shows the server's error_msg.
                when (body!!.status) {
                    "1" -> {
                        // One Triple per data entry: first is the entry date, second is its
                        // creation time, and third is its rows in display order.
                        val list =
                            java.util.ArrayList<Triple<String, String, java.util.ArrayList<TankVariationResultModel>>>()
                        for (map in body!!.data) {
                            val list2 = java.util.ArrayList<TankVariationResultModel>()
                            // Each entry must carry a meterdetail list, otherwise this cast fails.
                            // A key missing from a meter or tank map becomes the text "null",
                            // because toString is called on a null value.
                            val meterList = map["meterdetail"] as List<Map<String, *>>
                            // The section header and the column-label row are added only when the
                            // entry has meters. The header's fuel type is taken from the first
                            // meter, and its type "header" selects the header layout.
                            if (meterList.isNotEmpty()) {
                                list2.add(
                                    TankVariationResultModel(
                                        meterList[0]["fuel_type"].toString(),
                                        "header",
                                        sales = "",
                                        beforeReading = "",
                                        afterReading = "",
                                        beforeDeepReading = "",
                                        afterDeepReading = "",
                                        meterName = "",
                                        fuelType = meterList[0]["fuel_type"].toString()
                                    )
                                )
                                // This label row uses type "meter" so it gets the meter layout,
                                // and id "header" so onBindViewHolder gives it the off-white label
                                // background.
                                list2.add(
                                    TankVariationResultModel(
                                        "header",
                                        "meter",
                                        beforeReading = "Before Reading",
                                        afterReading = "After Reading",
                                        sales = "Sale",
                                        beforeDeepReading = "",
                                        afterDeepReading = "",
                                        meterName = "Meter name",
                                        fuelType = "",
                                        buyingInLitre = ""
                                    )
                                )
                            }
                            // One row per meter, in server order. The selling value fills the
                            // sales column and buying_liter is kept for the totals.
                            for (meter in meterList) {
                                list2.add(
                                    TankVariationResultModel(
                                        id = meter["id"].toString(),
                                        type = "meter",
                                        beforeReading = meter["befor_meter"].toString(),
                                        afterReading = meter["after_meter"].toString(),
                                        sales = meter["selling"].toString(),
                                        beforeDeepReading = "",
                                        afterDeepReading = "",
                                        meterName = meter["name"].toString(),
                                        fuelType = meter["fuel_type"].toString(),
                                        buyingInLitre = meter["buying_liter"].toString()
                                    )
                                )
                            }
                            // Tank rows get no label row here. The tank name goes in meterName,
                            // litres go in the before and after readings, and depths go in the
                            // deep fields.
                            val tankList = map["tankdetail"] as List<Map<String, *>>
                            for (tank in tankList) {
                                list2.add(
                                    TankVariationResultModel(
                                        id = tank["id"].toString(),
                                        type = "tank",
                                        beforeReading = tank["befor_liter"].toString(),
                                        afterReading = tank["after_liter"].toString(),
                                        sales = "",
                                        beforeDeepReading = tank["befor_deep"].toString(),
                                        afterDeepReading = tank["after_deep"].toString(),
                                        meterName = tank["name"].toString(),
                                        fuelType = tank["fuel_type"].toString(),
                                        buyingInLitre = tank["buying_liter"].toString()
                                    )
                                )
                            }

                            // Filtering out id "header" keeps the "Sale" label row out of the
                            // sales total, since its text is not a reading.
                            val meterListFiltered =
                                list2.filter { it.type == "meter" && it.id != "header" }
                            val tankListFiltered =
                                list2.filter { it.type == "tank" && it.id != "header" }
                            var addStock = 0.0
                            var sales = 0.0
                            var buyingInLitre = 0.0
                            for (tank in tankListFiltered) {
                                // Stock added is the sum of after minus before over all tanks. For
                                // example, a tank going from 1000 to 1400 litres adds 400.
                                addStock += convertToDouble(tank.afterReading) - convertToDouble(tank.beforeReading)
                                buyingInLitre = convertToDouble(tank.buyingInLitre)
                            }
                            for (meter in meterListFiltered) {
                                // Total sale is the sum of every meter's sale. For example, 70 +
                                // 50 gives 120.
                                sales += convertToDouble(meter.sales)
                            }
                            // Summary rows: stock added to the tanks, total meter sale and overshot
                            list2.add(
                                TankVariationResultModel(
                                    id = "",
                                    type = "meter",
                                    beforeReading = "",
                                    afterReading = "",
                                    sales = "",
                                    beforeDeepReading = "",
                                    afterDeepReading = "",
                                    meterName = "",
                                    fuelType = "",
                                    buyingInLitre = ""
                                )
                            )
                            // Label row for the summary columns. Its meterName holds the "Buying
                            // Litre" heading, because the meter layout shows meterName first.
                            list2.add(
                                TankVariationResultModel(
                                    id = "header",
                                    type = "meter",
                                    beforeReading = "Add stock",
                                    afterReading = "Total sale",
                                    sales = "Overshot",
                                    beforeDeepReading = "",
                                    afterDeepReading = "",
                                    meterName = "Buying Litre",
                                    fuelType = "",
                                    buyingInLitre = ""
                                )
                            )
                            // Overshot = add stock - buying litres + total sale, e.g. 400 - 500 +
                            // 120 = 20. The fuel type comes from the first meter, and is empty
                            // when the entry has no meters.
                            list2.add(
                                TankVariationResultModel(
                                    id = "data",
                                    type = "meter",
                                    beforeReading = roundOffTwoDigit(addStock),
                                    afterReading = roundOffTwoDigit(sales),
                                    sales = roundOffTwoDigit(addStock - buyingInLitre + sales),
                                    beforeDeepReading = "",
                                    afterDeepReading = "",
                                    meterName = roundOffTwoDigit(buyingInLitre),
                                    fuelType = meterList.firstOrNull()?.get("fuel_type")?.toString() ?: ""
                                )
                            )
                            // MainAdapter reads the Triple as date, then creation time, then rows,
                            // so the order of its parts must stay the same.
                            list.add(
                                Triple(
                                    first = map["date"].toString(),
                                    second = map["created_date_time"].toString(),
                                    third = list2
                                )
                            )
                        }
                        // A fresh adapter replaces any earlier report, so results from a
                        // previously chosen day are not mixed in.
                        recyclerView.adapter =
                            MainAdapter(this@TankVariationReport, list)
                    }
                    "3" -> showLoginDialog(
                        root1,
                        TankVariationReport::class.java.canonicalName
                    )
                    else -> {
                        // Clearing the adapter stops the report of an earlier day from staying on
                        // screen under the error.
                        recyclerView.adapter = null
                        showdialog(
                            body!!.error_msg,
                            0
                        ) { }
                    }
                }
            }

            // Called when no HTTP response was obtained, such as a network error or a body that
            // could not be converted. It shows the generic server error.
            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0) { }
            }
        })
    }

    /**
     * Outer list adapter with one card per report entry. Each card holds its own RecyclerView for
     * that entry's rows.
     */
    inner class MainAdapter(
        var context: Context,
        var list: java.util.ArrayList<Triple<String, String, java.util.ArrayList<TankVariationResultModel>>>
    ) :
        RecyclerView.Adapter<MainAdapter.MyViewHolder?>() {
        @NonNull
        override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.row_tank_variation_main, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // The entry date arrives as year-month-day and is shown as day-month-year.
            holder.txtDate.text = Config.YMDToDMY(list.get(position).first)
            holder.txtDateCreated.text = "Entry date : "+Config.DateTimeToYmdTime(list.get(position).second)
            // A new ReportAdapter is set on every bind, so a recycled card never shows rows from
            // another entry.
            holder.recyclerViewData.adapter = ReportAdapter(context, list.get(position).third)
        }

        /**
         * Looks up the card's views once when the holder is created, so binding does no further
         * lookups.
         */
        inner class MyViewHolder(@NonNull itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var txtDate: TextView
            var txtDateCreated: TextView
            var recyclerViewData: RecyclerView

            init {
                txtDate = itemView.findViewById(R.id.txtDate)
                txtDateCreated = itemView.findViewById(R.id.txtDateCreated)
                recyclerViewData = itemView.findViewById(R.id.recyclerViewData)
            }
        }
    }

    /**
     * Inner adapter for one entry's rows. It shows section headers, meter-style rows (including
     * the label, spacer and summary rows) and tank rows.
     */
    inner class ReportAdapter(
        var context: Context,
        var list: java.util.ArrayList<TankVariationResultModel>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        @NonNull
        override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // These branches must match getItemViewType. Any view type that is neither header nor
            // tank gets the meter layout.
            if (viewType == ViewTypeTankReport.ViewTypeHeader.ordinal) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_section_header, parent, false)
                return HeaderViewHolder(view)
            } else if (viewType == ViewTypeTankReport.ViewTypeTank.ordinal) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_tank_variation, parent, false)
                return TankViewHolder(view)
            } else {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.row_meter_variation, parent, false)
                return MeterViewHolder(view)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Only "meter" and "tank" are matched, so "header" and any unknown type are shown as a
         * section header.
         */
        override fun getItemViewType(position: Int): Int {
            return when (list.get(position).type) {
                "meter" -> {
                    ViewTypeTankReport.ViewTypeMeter.ordinal
                }
                "tank" -> {
                    ViewTypeTankReport.ViewTypeTank.ordinal
                }
                else -> {
                    ViewTypeTankReport.ViewTypeHeader.ordinal
                }
            }
        }

        /**
         * The type mapping here must be the same as in getItemViewType, otherwise the casts below
         * fail on a holder of the wrong class.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (list.get(position).type) {
                "meter" -> {
                    val holder = holder as MeterViewHolder
                    // Each style is set in both branches because holders are recycled. Without the
                    // else branches, a reused view would keep the background, colour or borders of
                    // its last row.
                    if (list.get(position).id.equals("header")) {
                        holder.itemView.setBackgroundColor(context.resources.getColor(R.color.offwhite))
                    } else {
                        holder.itemView.setBackgroundColor(Color.WHITE)
                    }

                    // Only the summary data row, id "data", shows its third column (the overshot)
                    // in red.
                    if (list.get(position).id.equals("data")) {
                        holder.txtSailing.setTextColor(resources.getColor(R.color.red))
                    } else {
                        holder.txtSailing.setTextColor(resources.getColor(R.color.black))
                    }

                    // Id "" marks the blank spacer row before the summary. Its borders are removed
                    // so it reads as a gap between meters and totals.
                    if (list.get(position).id.equals("")) {
                        holder.txtMeterName.background=null
                        holder.txtBefore.background=null
                        holder.txtAfter.background=null
                        holder.txtSailing.background=null
                    } else {
                        holder.txtMeterName.background=context.resources.getDrawable(R.drawable.stroke_only)
                        holder.txtBefore.background=context.resources.getDrawable(R.drawable.stroke_only)
                        holder.txtAfter.background=context.resources.getDrawable(R.drawable.stroke_only)
                        holder.txtSailing.background=context.resources.getDrawable(R.drawable.stroke_only)
                    }

                    // On the summary rows these four columns hold buying litres, added stock,
                    // total sale and overshot, in that order.
                    holder.txtMeterName.text = list[position].meterName
                    holder.txtBefore.text = list[position].beforeReading
                    holder.txtAfter.text = list[position].afterReading
                    holder.txtSailing.text = list[position].sales
                }
                "tank" -> {
                    val holder = holder as TankViewHolder
                    // Tank rows show name, before and after litres, and before and after depth,
                    // with no sale column.
                    holder.txtTankName.text =  list[position].meterName
                    holder.txtBeforeReading.text =  list[position].beforeReading
                    holder.txtAfterReading.text =  list[position].afterReading
                    holder.txtDeepBefore.text =  list[position].beforeDeepReading
                    holder.txtDeepAfter.text =  list[position].afterDeepReading

                }
                else -> {
                    val holder = holder as HeaderViewHolder

                    // Any fuel type that is not Config.typePetrol, including an empty one, is
                    // shown with the Diesel title and icon.
                    if (list.get(position).fuelType.equals(Config.typePetrol)) {
                        holder.txtTitle.text = "Petrol"
                        holder.imgIcon.setImageDrawable(context.resources.getDrawable(R.drawable.gas))
                    } else {
                        holder.txtTitle.text = "Diesel"
                        holder.imgIcon.setImageDrawable(context.resources.getDrawable(R.drawable.fuel))
                    }
                }
            }
        }

        /**
         * Holds the fuel icon and title of a section header row.
         */
        inner class HeaderViewHolder(@NonNull itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgIcon: ImageView
            var txtTitle: TextView

            init {
                imgIcon = itemView.findViewById(R.id.imgIcon)
                txtTitle = itemView.findViewById(R.id.txtTitle)
            }
        }

        /**
         * Holds the four text columns shared by the meter, label, spacer and summary rows.
         */
        inner class MeterViewHolder(@NonNull itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtMeterName: TextView
            var txtBefore: TextView
            var txtAfter: TextView
            var txtSailing: TextView

            init {
                txtMeterName = itemView.findViewById(R.id.txtMeterName)
                txtBefore = itemView.findViewById(R.id.txtBefore)
                txtAfter = itemView.findViewById(R.id.txtAfter)
                txtSailing = itemView.findViewById(R.id.txtSailing)
            }
        }

        /**
         * Holds the five text columns of a tank row.
         */
        inner class TankViewHolder(@NonNull itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtTankName: TextView
            var txtBeforeReading: TextView
            var txtAfterReading: TextView
            var txtDeepBefore: TextView
            var txtDeepAfter: TextView

            init {
                txtTankName = itemView.findViewById(R.id.txtTankName)
                txtBeforeReading = itemView.findViewById(R.id.txtBeforeReading)
                txtAfterReading = itemView.findViewById(R.id.txtAfterReading)
                txtDeepBefore = itemView.findViewById(R.id.txtDeepBefore)
                txtDeepAfter = itemView.findViewById(R.id.txtDeepAfter)
            }
        }
    }

}
