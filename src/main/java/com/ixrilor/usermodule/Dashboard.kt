/*
 * Main menu screen that shows the stored location name and wires each tile to open a feature
 * screen, with the CNG tile gated by a stored flag. When the screen is created, it checks the
 * local density table. If the table has fewer rows than a fixed count, the screen empties it and
 * AsyncTaskDensity refills it in the background from a bundled JSON asset. If no tank chart is
 * cached in Paper storage, the screen also fetches tank readings from the server and caches them
 * under Config.tankChart. Both loads run only when the stored data is missing or short, so later
 * launches skip them.
 */
package com.ixrilor.usermodule

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.percentlayout.widget.PercentRelativeLayout

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.Config
import com.ixrilor.extras.DatabaseManager
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.setSafeOnClickListener
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.models.ModelTankChart
import com.ixrilor.models.TankMasterModel
import com.ixrilor.usermodule.cng_module.activities.CNGDashboard

import io.paperdb.Paper

import java.io.IOException

import org.json.JSONArray

import retrofit2.Response

class Dashboard : DrawerActivity() {

    val TAG = "Dashboard"
    /**
     * Assigned in onCreate right after findViews, which never touches it; reading it before that
     * assignment throws.
     */
    lateinit var dataBase:DatabaseManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // Must follow setContentView, because every findViewById call in findViews needs the
        // inflated layout.
        findViews()

        dataBase=DatabaseManager(this)

        Log.e(TAG, "DataCount  "+dataBase.count)

        // Reload the density chart when the stored table is incomplete
        if (dataBase.count<59760) {
            // Clearing first means the refill starts from an empty table rather than adding to the
            // rows already there.
            val deletedCount = dataBase.removeAll()
            Log.e(TAG, "deletedCount  "+deletedCount)
            // The task's onPreExecute shows a non-cancelable progress dialog, and doInBackground
            // then does the inserts off the main thread.
            runOnUiThread { AsyncTaskDensity(this).execute() }
        }
    }

    private fun findViews() {
        // Paper must be initialised before Paper.book() is used; the read returns null when
        // nothing has been stored under the key.
        Paper.init(this)
        val arrTankChart = Paper.book().read<List<TankMasterModel>?>(Config.tankChart)

        findViewById<TextView>(R.id.txtLocationName).setText(preferences.getString(Config.locationName, ""))

        // Once a non-empty chart has been cached, later launches make no network call here.
        if (arrTankChart == null || arrTankChart.isEmpty())
            getTankDeepReading()

        findViewById<LinearLayout>(R.id.btnTankVariation).setOnClickListener { startActivity(Intent(this@Dashboard, TankVariationDashboard::class.java)) }
        findViewById<LinearLayout>(R.id.btnSales).setOnClickListener { startActivity(Intent(this@Dashboard, Sales::class.java)) }
        findViewById<LinearLayout>(R.id.btnInventory).setOnClickListener { startActivity(Intent(this@Dashboard, InventoryDashboard::class.java)) }
        findViewById<LinearLayout>(R.id.btnExpense).setOnClickListener { startActivity(Intent(this@Dashboard, Expense::class.java)) }
        findViewById<LinearLayout>(R.id.btnPaySalary).setOnClickListener { startActivity(Intent(this@Dashboard, PaySalaryDashBoard::class.java)) }
        findViewById<LinearLayout>(R.id.btnCreditDebit).setOnClickListener { startActivity(Intent(this@Dashboard, CreditDebitDashboard::class.java)) }
        findViewById<LinearLayout>(R.id.btnBank).setOnClickListener { startActivity(Intent(this@Dashboard, BankMenu::class.java)) }
        findViewById<LinearLayout>(R.id.btnDailyPrice).setOnClickListener { startActivity(Intent(this@Dashboard, DailyPrice::class.java)) }
        findViewById<LinearLayout>(R.id.btnEditProfile).setOnClickListener { startActivity(Intent(this@Dashboard, MasterEntry::class.java)) }
        findViewById<LinearLayout>(R.id.linViewRecord).setOnClickListener { startActivity(Intent(this@Dashboard, ViewRecords::class.java)) }
        findViewById<LinearLayout>(R.id.linPettyCash).setOnClickListener { startActivity(Intent(this@Dashboard, PettyCashDashboard::class.java)) }
        findViewById<LinearLayout>(R.id.linSavingMember).setOnClickListener { startActivity(Intent(this@Dashboard, SavingMemberEntry::class.java)) }
        findViewById<LinearLayout>(R.id.linDailyMaintenance).setOnClickListener { startActivity(Intent(this@Dashboard, DailyMaintenanceEntry::class.java)) }
        findViewById<LinearLayout>(R.id.btnCNG).setOnClickListener {
            // The flag defaults to false, so the CNG screen stays closed until the preference has
            // been set to true.
            if (preferences.getBoolean(Config.IS_CNG_ENABLE, false)) {
                startActivity(Intent(this@Dashboard, CNGDashboard::class.java))
            } else {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // The transparent window background lets only the dialog layout's own drawing
                // show.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.dialog_information)
                // Applied after setContentView so that the dialog spans the full screen width.
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.setCancelable(true)
                val btnDismiss = dialog.findViewById<View>(R.id.btnOk)
                btnDismiss.setSafeOnClickListener(({ dialog.cancel() }))
                dialog.show()
            }
        }
    }

    private fun getTankDeepReading() {

        // Each callback dismisses this dialog as its first step, so the dialog closes whichever
        // way the call ends.
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val service = ServiceGenerator.createService(com.ixrilor.extras.ApiClient::class.java)
        val call = service.tank_dep_reding(preferences.getString(Config.TOKEN, ""))

        call.enqueue(object : retrofit2.Callback<GenericClass> {
            override fun onResponse(call: retrofit2.Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                Log.e(TAG, "onResponse")
                // A successful response is handled by its status field: "3" opens the login
                // dialog, "0" shows error_msg, and any other value is treated as tank data.
                if (!response.isSuccessful)
                    Snackbar.make(findViewById<PercentRelativeLayout>(R.id.relParent), "${response.code()}:${response.message()}", Snackbar.LENGTH_LONG).show()
                else {
                    if (response.body()!!.status.equals("3"))
                        showLoginDialog(this@Dashboard.findViewById<PercentRelativeLayout>(R.id.relParent), Dashboard::class.java.canonicalName)
                    else {
                        if (response.body()!!.status.equals("0")) {
                            Snackbar.make(findViewById<PercentRelativeLayout>(R.id.relParent), response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                        } else {
                            // Each entry of data maps to a TankMasterModel whose chart rows come
                            // from its tank_chart list, with an empty fifth field. For example,
                            // {id:1, name:"T1", type:"X", tank_chart:[{id:10, tank_id:1,
                            // reading:5, volume:120}]} becomes
                            // TankMasterModel("1","T1","X",[ModelTankChart("10","1","5","120","")]).
                            val iterator = response.body()!!.data
                            // An empty list writes nothing, so the cache stays empty and the next
                            // launch fetches again.
                            if (iterator.isNotEmpty()) {
                                val arr = ArrayList<TankMasterModel>()
                                for (item in iterator) {
                                    Log.e(TAG, item["id"].toString())
                                    val arrTankChart = item["tank_chart"] as MutableList<Map<String, *>>
                                    val arr_tank_chart = ArrayList<ModelTankChart>()
                                    for (subItem in arrTankChart) {
                                        arr_tank_chart.add(ModelTankChart(subItem["id"].toString(), subItem["tank_id"].toString(), subItem["reading"].toString(), subItem["volume"].toString(), ""))
                                    }
                                    arr.add(TankMasterModel(item["id"].toString(), item["name"].toString(), item["type"].toString(), arr_tank_chart))
                                }
                                val arrTankChart = arr
                                Paper.init(this@Dashboard)
                                // Writing to the same key replaces any earlier chart, and this is
                                // the value findViews reads on later launches.
                                Paper.book().write(Config.tankChart, arrTankChart)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: retrofit2.Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                Log.e(TAG, "onFailure")
                // Network or conversion failures show the generic Config.serverError message
                // rather than the cause.
                Snackbar.make(findViewById<PercentRelativeLayout>(R.id.relParent), Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Callbacks run in this order: onPreExecute opens the database and shows the dialog,
     * doInBackground inserts the rows, and onPostExecute dismisses the dialog.
     */
    class AsyncTaskDensity(val context: Context) : AsyncTask<String, String, String>()
    {

        lateinit var dataBase : DatabaseManager
        /**
         * Created when the task is constructed, then shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        val densitydialog=ProgressDialog(context)
        val TAG = "AsyncTaskDensity"

        override fun doInBackground(vararg p0: String?):String? {

            val jsonString = loadJSONFromAsset(context)
            val jsonArray = JSONArray(jsonString)

            Log.e(TAG,"jsonArray  "+jsonArray.length())

            // Only rows whose Temp lies in the range 0 to under 60 are stored. Every key in such a
            // row, including Temp itself, becomes one record of (Temp, key, value as a float
            // string). For example, {"Temp":"25","A":"0.5"} yields ("25","Temp","25.0") and
            // ("25","A","0.5").
            for (j in 0..jsonArray.length()-1) {

                Log.e(TAG,"jsonArray  "+j)

                val rowObject = jsonArray.getJSONObject(j)
                // Temp is parsed outside the try block, so a non-numeric Temp is not caught by the
                // handler below.
                if (rowObject.getString("Temp").toFloat()>=0) {
                    if (rowObject.getString("Temp").toFloat()<60) {
                        for (i in rowObject.keys()) {
                            // A value that does not parse as a float is only printed, and the loop
                            // moves on to the next key.
                            try {
                                dataBase.addDensityData(
                                    rowObject.getString("Temp"),
                                    i,
                                    rowObject.get(i).toString().toFloat().toString()
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // The result is used only for the log line in onPostExecute.
            return ""
        }

        override fun onPostExecute(result: String?) {

            Log.e(TAG,"resultAsync  "+result)

            // Any failure while dismissing is printed rather than propagated.
            try {
                densitydialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onPreExecute() {

            // Runs before doInBackground, so the lateinit field is set by the time the inserts
            // start.
            dataBase=DatabaseManager(context)

            densitydialog.setTitle("Please Wait...")
            densitydialog.setMessage("Retrieving Data of DensityChart")
            densitydialog.setCancelable(false)
            densitydialog.show()
        }

        /**
         * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8, and
         * returns an empty string if an IOException occurs.
         */
        fun loadJSONFromAsset(context: Context): String {
            var json: String
            try {
                val inputStream = context.assets.open("densitychart.json")
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                json = String(buffer, charset("UTF-8"))
            } catch (ex: IOException) {
                ex.printStackTrace()
                return ""
            }

            return json
        }

    }
}
