/*
 * Shows one day's inventory report for one location: stock, readings, purchases and sales for
 * petrol and diesel, oil items sold, and payment totals. The date and location come from the
 * launching intent, and the report is fetched on create and again on each pull-to-refresh. A
 * successful response is handed to bindData, which fills the layout and wires the detail links to
 * the purchase and sales dialogs. The oil rows go through the inner RecyclerAdapter. Either a
 * blocking progress dialog or the swipe indicator shows a request in flight, and the callbacks
 * decide which one to close by checking the same refresh flag.
 */
package com.ixrilor.companymodule.reports

import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.SalesReportDetailModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_inventory_report_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each screen covers one date and one location, both fixed for the activity's lifetime once
 * findViews has read them.
 */
class InventoryReportDetails : DrawerActivity() {

    val TAG = "InventoryReportDetails"
    /**
     * Set in findViews and read again in bindData, where it is shown as the report date.
     */
    var date = ""
    var locationID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_report_details)
        findViews()
    }

    private fun findViews() {
        // getStringExtra returns null for a missing extra, and toString then turns it into the
        // literal text "null", so these fields are never null.
        date = intent.getStringExtra(Config.date).toString()
        locationID = intent.getStringExtra(Config.locationID).toString()

        // Fetches once on start; the refresh listener below repeats the same request with the same
        // stored date and location.
        getInventoryDetail(date, locationID)

        swipeRefresh.setOnRefreshListener {
            getInventoryDetail(date, locationID)
        }
    }

    private fun getInventoryDetail(date: String, locationId: String) {
        val progressBarDialog = ProgressDialog(this).apply {
            setMessage("Please Wait")
            setCancelable(false)
        }

        // During a pull-to-refresh the swipe indicator already shows progress, so the blocking
        // dialog is shown only for the first load.
        if (!swipeRefresh.isRefreshing) progressBarDialog.show()

        val distributorCall =
            ServiceGenerator.createService(ApiClient::class.java).inventory_report_detail(
                preferences.getString(Config.TOKEN, ""),
                locationId,
                date
            )

        // Retrofit on Android runs these callbacks on the main thread, so the views can be touched
        // directly here.
        distributorCall.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                // Repeats the check made before the request: with no refresh running, the dialog
                // was shown and is dismissed; otherwise the spinner is stopped. For example, a
                // pull-to-refresh sets isRefreshing to true, so no dialog is created and this
                // branch only clears the indicator.
                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }

                if (response.isSuccessful) {
                    // The !! throws if a successful response has an empty body.
                    val model = response.body()!!

                    // Status "3" leads to the login dialog and "0" to the server's error message;
                    // any other status is treated as data.
                    if (model.status.equals("3")) {
                        showLoginDialog(
                            root2,
                            InventoryReport::class.java.canonicalName
                        )
                    } else if (model.status.equals("0")) {
                        showSnackbar(root2, model.error_msg)
                    } else {

                        val list = model.data
                        if (list.isNotEmpty()) {

                            // Only the first record of the data list is bound; any further entries
                            // are ignored.
                            bindData(list[0] as Map<String, *>)

                        } else {
                            showSnackbar(root2, model.error_msg)
                        }

                    }

                } else Snackbar.make(root2, Config.serverError, Snackbar.LENGTH_LONG).show()

            }


            override fun onFailure(call: Call<GenericClass>, t: Throwable) {

                if (!swipeRefresh.isRefreshing) {
                    progressBarDialog.dismiss()
                } else {
                    swipeRefresh.isRefreshing = false
                }

                showSnackbar(root2, Config.serverError)

            }
        })

    }

    /**
     * Every value is read by key from the untyped map. A missing key gives null, whose toString is
     * "null", before convertToDouble runs. This runs again on each refresh and overwrites the
     * earlier values.
     */
    private fun bindData(data: Map<String, *>) {
        // Uses the date from the intent, not a date from the response.
        txtDate.text = Config.YMDToDMY(date)

        txtLocationName.text=intent.getStringExtra(Config.locationName)

        txtPetrolStock.text = roundOffTwoDigit(data["pstock"].toString().convertToDouble())
        txtPetrolDeepReading.text = roundOffTwoDigit(data["p_deep_reading"].toString().convertToDouble())
        txtPetrolTankReading.text = roundOffTwoDigit(data["p_tank_reading"].toString().convertToDouble())
        txtPetrolPurchase.text = roundOffTwoDigit(data["p_quantity"].toString().convertToDouble())
        txtPetrolSales.text = roundOffTwoDigit(data["p_total_selling"].toString().convertToDouble())

        // Stock and quantity go to the dialog as raw strings, while the three money amounts are
        // converted to Double first, to match showPurchaseDialog's parameters.
        txtPetrolPurchaseDetail.setOnClickListener {
            showPurchaseDialog(
                Config.typePetrol,
                data["pstock"].toString(),
                data["p_quantity"].toString(),
                data["pv_taxamount"].toString().convertToDouble(),
                data["p_fuelamount"].toString().convertToDouble(),
                data["p_cess_tax"].toString().convertToDouble()
            )
        }

        txtPetrolSalesDetail.setOnClickListener {
            showSalesDialog(
                Config.typePetrol,
                data["p_total_selling"].toString(),
                data["p_testing"].toString(),
                data["p_sales_vat"].toString(),
                data["p_selling_price"].toString()
            )
        }

        txtDieselStock.text = roundOffTwoDigit(data["dstock"].toString().convertToDouble())
        txtDieselDeepReading.text = roundOffTwoDigit(data["d_deep_reading"].toString().convertToDouble())
        txtDieselTankReading.text = roundOffTwoDigit(data["d_tank_reading"].toString().convertToDouble())
        txtDieselPurchase.text = roundOffTwoDigit(data["d_quantity"].toString().convertToDouble())
        txtDieselSales.text = roundOffTwoDigit(data["d_total_selling"].toString().convertToDouble())

        txtDieselPurchaseDetail.setOnClickListener {
            roundOffTwoDigit(
                data["d_new_price"].toString().convertToDouble() *
                        data["d_total_selling"].toString().convertToDouble()
            )
            showPurchaseDialog(
                Config.typeDiesel,
                data["dstock"].toString(),
                data["d_quantity"].toString(),
                data["dv_taxamount"].toString().convertToDouble(),
                data["d_fuelamount"].toString().convertToDouble(),
                data["d_cess_tax"].toString().convertToDouble()
            )
        }
        txtDieselSalesDetail.setOnClickListener {
            showSalesDialog(
                Config.typeDiesel,
                data["d_total_selling"].toString(),
                data["d_testing"].toString(),
                data["d_sales_vat"].toString(),
                data["d_selling_price"].toString()
            )
        }

        txtOilStock.text = roundOffTwoDigit(data["ostok"].toString().convertToDouble())
        txtOilReading.text = roundOffTwoDigit(data["oil_reading"].toString().convertToDouble())
        txtOilSGST.text = roundOffTwoDigit(data["oil_sgst"].toString().convertToDouble())
        txtOilCGST.text = roundOffTwoDigit(data["oil_cgst"].toString().convertToDouble())
        txtOilPureBenefit.text =
            roundOffTwoDigit(data["oil_pure_benefit"].toString().convertToDouble())

        // These unchecked casts expect oil_details to be a list whose first element holds an
        // oil_data list. A different shape throws ClassCastException, and an empty list throws
        // IndexOutOfBoundsException.
        val oilArray = data["oil_details"] as List<Map<String, *>>
        val oilList = oilArray[0]["oil_data"] as List<Map<String, *>>


        val list = ArrayList<SalesReportDetailModel>()

        // Only oil items that were actually sold are listed
        for (i in oilList.indices) {
            // A qty of "0" is skipped, while "2.5" passes and adds a row.
            if (Utils.convertToFloat(oilList[i]["qty"].toString()) > 0)
                list.add(
                    SalesReportDetailModel(
                        oilList[i]["name"].toString(),
                        "",
                        oilList[i]["qty"].toString(), oilList[i]["packet_type"].toString(),
                        "",
                        oilList[i]["id"].toString(), oilList[i]["o_m_id"].toString(),
                        data["p_id"].toString(), Config.typeOil,
                        oilList[i]["buyprice"].toString(), oilList[i]["qty"].toString(), 0
                    )
                )
        }

        // A new adapter is attached on each bind, so a refresh replaces the whole list instead of
        // updating it.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = RecyclerAdapter(list)
        // bindData can run many times on one RecyclerView, so the divider is added only once;
        // without this check each refresh would stack another divider.
        if (recyclerView.itemDecorationCount == 0)
            recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        txtCardFuel.text =
            roundOffTwoDigit(data["totalcard_fule"].toString().convertToDouble())
        txtIOCFuel.text =
            roundOffTwoDigit(data["totalioc_fule"].toString().convertToDouble())
        txtCreditFuel.text =
            roundOffTwoDigit(data["totalcredit_fule"].toString().convertToDouble())
        txtReceivedFromCustomer.text =
            roundOffTwoDigit(data["totalcreditcash_fule"].toString().convertToDouble())

        txtCashOnHand.text =
            roundOffTwoDigit(data["cash_on_hand"].toString().convertToDouble())

    }

    /**
     * Opens a full-screen, cancelable dialog with the sales figures for one fuel. All numbers
     * arrive as strings and are converted here.
     */
    fun showSalesDialog(
        fuelType: String,
        totalSales: String,
        testingFuel: String,
        salesVAT: String,
        sellingPrice: String
    ) {
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.dialog_inventory_sales_detail)
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setCancelable(true)
        }

        // Any fuelType other than typePetrol gets the diesel icon and title.
        val typeIcon = if (fuelType == Config.typePetrol) R.drawable.gas else R.drawable.fuel
        val title = if (fuelType == Config.typePetrol) "Petrol" else "Diesel"
        dialog.findViewById<ImageView>(R.id.img).setImageDrawable(resources.getDrawable(typeIcon))
        dialog.findViewById<TextView>(R.id.txtTitle).text = title
        dialog.findViewById<TextView>(R.id.txtTotalSales).text =
            roundOffTwoDigit(totalSales.convertToDouble())
        dialog.findViewById<TextView>(R.id.txtTesting).text =
            roundOffTwoDigit(testingFuel.convertToDouble())
        // Prefixes the rupee sign to the two money fields, while total sales and testing stay
        // unitless quantities.
        dialog.findViewById<TextView>(R.id.txtSalesVAT).text = "\u20B9 " + roundOffTwoDigit(
            salesVAT.convertToDouble()
        )
        dialog.findViewById<TextView>(R.id.txtSellingPrice).text = "\u20B9 " + roundOffTwoDigit(
            sellingPrice.convertToDouble()
        )

        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }

        dialog.show()

    }

    /**
     * Like showSalesDialog, but for purchases. It adds the total amount, which it derives itself
     * from the three money parts.
     */
    fun showPurchaseDialog(
        fuelType: String,
        stock: String,
        quantity: String,
        buyVat: Double,
        purchaseAmount: Double,
        cessTax: Double
    ) {
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.dialog_inventory_purchase_detail)
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setCancelable(true)
        }

        val typeIcon = if (fuelType == Config.typePetrol) R.drawable.gas else R.drawable.fuel
        val title = if (fuelType == Config.typePetrol) "Petrol" else "Diesel"

        dialog.findViewById<ImageView>(R.id.img).setImageDrawable(resources.getDrawable(typeIcon))
        dialog.findViewById<TextView>(R.id.txtTitle).text = title
        dialog.findViewById<TextView>(R.id.txtStock1).text =
            roundOffTwoDigit(stock.convertToDouble())
        dialog.findViewById<TextView>(R.id.txtTotalPurchase).text =
            roundOffTwoDigit(quantity.convertToDouble())
        dialog.findViewById<TextView>(R.id.txtTotalPurchaseAmount).text =
            "\u20B9 " + roundOffTwoDigit(purchaseAmount)
        dialog.findViewById<TextView>(R.id.txtBuyVAT).text = "\u20B9 " + roundOffTwoDigit(buyVat)
        dialog.findViewById<TextView>(R.id.txtCESSTax).text = "\u20B9 " + roundOffTwoDigit(cessTax)
        // The total is the sum of the three money parts, formatted afterwards. For example,
        // purchase 1000.0 + VAT 50.0 + cess 20.0 gives 1070.0.
        dialog.findViewById<TextView>(R.id.txtTotalAmount).text =
            "\u20B9 " + roundOffTwoDigit(purchaseAmount + buyVat + cessTax)

        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }

        dialog.show()

    }

    /**
     * Declared inner so it can reach the activity as the inflation context and call
     * roundOffTwoDigit and TAG.
     */
    inner class RecyclerAdapter(var list: List<SalesReportDetailModel>) :
        RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(this@InventoryReportDetails)
                    .inflate(R.layout.row_sales_report_detail, parent, false)
            )
        }

        override fun getItemCount(): Int {
            Log.e(TAG, "size : ${list.size}")
            return list.size
        }

        /**
         * The packet type is shown as the label and qty as the reading. The amount line is qty
         * multiplied by the model's reading field, each converted with Utils.convertToFloat. For
         * example, qty 2 and reading 150 show 300 with the rupee sign.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val item = list[position]

            holder.txtFuelType.text = "${item.packet_type}"
            holder.txtQuantity.text =
                "\u20B9 ${roundOffTwoDigit(Utils.convertToFloat(item.qty) * Utils.convertToFloat(item.reading))}"
            holder.txtPetrolReading.text = item.qty

        }

        /**
         * Looks up the row's views once per holder, so binding does not search the view tree
         * again.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
            var txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            var txtFuelType = itemView.findViewById<TextView>(R.id.txtFuelType)
            var txtPetrolReading = itemView.findViewById<TextView>(R.id.txtPetrolReading)
            var txtQuantity = itemView.findViewById<TextView>(R.id.txtQuantity)

        }

    }

    /**
     * Returning false stops Android from showing an options menu on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
