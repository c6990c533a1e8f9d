/*
 * Runs a daily maintenance entry screen. It shows today's date, loads the maintenance items from
 * the server into a list, and sends the rows back as JSON for the chosen date. Each row's radio
 * group and remarks field write straight into that row's ModelDailyMaintenance, so the adapter's
 * list is the state that submit reads. Submission is blocked while any row reported "No" has an
 * empty remark, and the first such row is scrolled to and flagged. Both network calls handle
 * failures the same way: a dialog for status, server and call errors, and a login dialog when the
 * token expires.
 */
package com.ixrilor.usermodule

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.extras.CallBack
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils

import kotlinx.android.synthetic.main.activity_daily_maintenance_entry.*

import java.util.Calendar

class DailyMaintenanceEntry : DrawerActivity() {
    private val TAG = this::class.java.canonicalName //class name used as log tag
    private var snackbar: Snackbar? = null //indefinite snackbar with retry action

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_maintenance_entry)

        findViews()
    }

    private fun findViews() {
        //show current date in textview
        txtDate.text = Config.CalToDMY(Calendar.getInstance())

        txtDate.setOnClickListener {
            showDatePicker(txtDate,"")
        }

        // The list is requested once here. The adapter is set only in the success callback, so
        // until then a submit click does nothing.
        getData()

        btnSubmit.setOnClickListener {
            // The safe cast yields null while no adapter is set, and the click then returns
            // without validating or sending.
            val data = recyclerMaintenance.adapter as? RecyclerAdapter ?: return@setOnClickListener

            //check if maintenance not required but no reason is given
            val maintenanceNotSelected = data.recyclerList.find {
                // The report is lowercased first, so "No" and "NO" both match. Rows start as "No",
                // so every untouched row needs a remark. Example: for rows A ("No", "") and B
                // ("Yes", ""), find returns A.
                it.report.toLowerCase() == "no" && it.remark.isEmpty()
            }

            if (maintenanceNotSelected == null) {
                Log.e(TAG, Gson().toJson(data.recyclerList))
                // The displayed date is converted by Config.DMYToYMD before sending. The whole
                // model list, with ids, names, reports and remarks, goes as one JSON string.
                submitData(Config.DMYToYMD(txtDate.text.toString()),Gson().toJson(data.recyclerList))
            } else {
                // find returns the first match, and indexOf uses data class equality, so this
                // gives that row's position, or an earlier row with identical fields.
                val selectedIndex = data.recyclerList.indexOf(maintenanceNotSelected)
                // This is null when the row is scrolled off screen, so the list is scrolled to it
                // and the message is shown as a toast instead.
                val selectedView = recyclerMaintenance.layoutManager?.findViewByPosition(selectedIndex)
                val edtRemarks = selectedView?.findViewById<EditText>(R.id.edtRemarks)
                recyclerMaintenance.scrollToPosition(selectedIndex)
                if (selectedView == null) Utils.showToast(this@DailyMaintenanceEntry, "Enter Reason for ${maintenanceNotSelected.name}")

                // This runs only when the row's view exists. Otherwise the toast above is the only
                // message.
                edtRemarks?.error = "Enter Reason for ${maintenanceNotSelected.name}"
                edtRemarks?.requestFocus()
            }
        }
    }

    private fun getData(){
        //Api call to fetch daily maintenance list
        ServiceGenerator.createService(ApiClient::class.java).getDailyMaintenanceList(
            preferences.getString(Config.TOKEN, "")
        ).enqueue(object : CallBack(this, true) {
            //Success Callback respective data here
            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                // Each map's "id" and "name" are turned into text. A missing key becomes the text
                // "null", and report and remark take their defaults.
                val recyclerData = data.map { ModelDailyMaintenance(it["id"].toString(), it["name"].toString()) }

                // Setting a new adapter replaces the list, so any choices made before a reload are
                // dropped.
                recyclerMaintenance.adapter = RecyclerAdapter(recyclerData)
            } //Status failure callback
            override fun onStatusFailure(
                status: String,
                errorMessage: String,
            ) {
                showdialog(errorMessage, 0) {}
            }

            //Server failure callback
            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }

            //Call failure callback
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showdialog(serverError, 0) {}
            }

            //When Token is expired, show login dialog
            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(cnstrntParent,this@DailyMaintenanceEntry::class.java.canonicalName!!)
            }
        })
    }

    private fun submitData(date: String, data: String){
        //Api call to submit daily maintenance entries
        ServiceGenerator.createService(ApiClient::class.java).submitDailyMaintenance(
            preferences.getString(Config.TOKEN, ""),date,data
        ).enqueue(object : CallBack(this, true) {
            //Success Callback respective data here
            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {

                Utils.showToast(this@DailyMaintenanceEntry,errorMessage)
                // The screen closes only after the server accepts the entries. Failures leave it
                // open with the entered data.
                finish()
            } //Status failure callback
            override fun onStatusFailure(
                status: String,
                errorMessage: String,
            ) {
                showdialog(errorMessage, 0) {}
            }

            //Server failure callback
            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }

            //Call failure callback
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showdialog(serverError, 0) {}
            }

            //When Token is expired, show login dialog
            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(cnstrntParent,this@DailyMaintenanceEntry::class.java.canonicalName!!)
            }
        })
    }

    /**
     * Hides the submit button and shows a snackbar that stays until dismissed. Its action calls
     * getData again. The date argument is not used in the body.
     */
    fun snackBarInfinity(msg: String,date: String){
        btnSubmit.visibility = View.GONE
        snackbar=Snackbar.make(cnstrntParent, msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again") { getData() }
        snackbar!!.show()
    }

    /**
     * The list is shared with the views: the listeners in ViewHolder change its models in place,
     * and submit serialises those same objects.
     */
    inner class RecyclerAdapter(var recyclerList: List<ModelDailyMaintenance>) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>(){

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            var txtName = itemView.findViewById<TextView>(R.id.txtName)
            var rdbGrpStatus = itemView.findViewById<RadioGroup>(R.id.rdbGrpStatus)
            var edtRemarks = itemView.findViewById<EditText>(R.id.edtRemarks)

            init {
                edtRemarks.addTextChangedListener(object : TextWatcher{
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // layoutPosition is read at edit time, so the text goes to the row the
                        // holder currently shows, even after recycling. Null text is stored as
                        // empty, which the submit check treats as missing.
                        val modelDailyMaintenance = recyclerList[layoutPosition]
                        modelDailyMaintenance.remark = s?.toString() ?: ""
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })

                rdbGrpStatus.setOnCheckedChangeListener { radioGroup, i ->
                    val modelDailyMaintenance = recyclerList[layoutPosition]
                    // i is the id of the newly checked button. Its label is stored as the report,
                    // so the "No" label must match "no" ignoring case for the remark check to
                    // apply.
                    val radioButton = itemView.findViewById<RadioButton>(i)
                    modelDailyMaintenance.report = radioButton.text.toString()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Passing parent with false gives the row layout params from the RecyclerView without
            // attaching it.
            val itemView = LayoutInflater.from(this@DailyMaintenanceEntry).inflate(R.layout.row_daily_maintenance, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return recyclerList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val modelDailyMaintenance = recyclerList[position]

            holder.txtName.text = modelDailyMaintenance.name
            // Holders are reused, so the remark is always reset from the model. Without this, a
            // recycled row would show another item's text.
            holder.edtRemarks.setText(modelDailyMaintenance.remark)
            // Restores the status radio from the model as well.
            val statusButton = (0 until holder.rdbGrpStatus.childCount).map { holder.rdbGrpStatus.getChildAt(it) }
                .filterIsInstance<RadioButton>().find { it.text.toString().equals(modelDailyMaintenance.report, true) }
            // Buttons are matched by label ignoring case, so the default "No" selects the No
            // button. Calling check also fires the listener, which writes the same label back.
            statusButton?.let { holder.rdbGrpStatus.check(it.id) }
        }
    }

    override fun showBackPressConfirmation(): Boolean = true

    /**
     * The defaults make each new row start as reported "No" with an empty remark. Gson writes all
     * four fields into the submitted JSON.
     */
    data class ModelDailyMaintenance(
        var id: String,
        var name: String,
        var report: String = "No",
        var remark: String = ""
    )

}
