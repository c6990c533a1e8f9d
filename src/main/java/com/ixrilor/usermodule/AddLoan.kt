/*
 * Records a loan or salary advance for a worker: it loads the worker list into a spinner, asks for
 * a date, then fetches that worker's current loan for that date from the server. Typing an advance
 * or a paid amount updates the total and remaining loan fields through a chain of text watchers,
 * and the update button posts the advance and paid amount with the worker id and date. Each of the
 * three network calls sends the stored token through ServiceGenerator, shows a non-cancelable
 * progress dialog, and treats status "3" as an expired login. The spinner list keeps a placeholder
 * with id "0" at index 0, which the selection, date and update handlers read as no worker chosen.
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.ModelWorker

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_loan.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddLoan : DrawerActivity() {
    /**
     * Set to true by onUserInteraction once the user touches or types, and never set back to false
     * in this class.
     */
    var isUserInteracting = false
    val TAG = "AddLoan"
    /**
     * Backing list of the spinner adapter; both places that fill it put the "0" placeholder at
     * index 0 first, so position 0 means nothing is chosen.
     */
    var workerList: MutableList<ModelWorker> = ArrayList()
    /**
     * Kept in a field so that a later successful load can dismiss the indefinite snackbar made by
     * snackBarInfinity.
     */
    var snackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_loan)

        findViews()
    }

    private fun findViews() {
        // The placeholder is added before the worker request so the spinner has an entry while the
        // list is loading.
        workerList.add(ModelWorker("0", "Select Worker"))
        val adapter = ArrayAdapter(
            this@AddLoan,
            R.layout.support_simple_spinner_dropdown_item, workerList
        )
        spnrWorker.adapter = adapter

        // On success getWorkers swaps in a new adapter and then opens the date picker, so the user
        // is led from worker to date.
        getWorkers()
        txtDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDatePicker()
            }
        })
        spnrWorker.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A real worker triggers a loan lookup for the date currently shown in txtDate,
                // converted with Config.DMYToYMD before sending.
                if (workerList.get(position).id != "0") {
                    workerRemainingSalary(
                        workerList.get(position).id,
                        Config.DMYToYMD(txtDate.text.toString())
                    )
                } else {
                    showSnackbar(root1, Utils.getSelectWorkerValidation())
                    // The update button stays hidden until a real worker's loan has been loaded
                    // again.
                    btnUpdate.visibility = View.GONE
                }
                // This runs right after the lookup is enqueued and before its response arrives, so
                // the loan that the callback writes into edtLoan is not wiped by this reset.
                resetControls()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        // Checks run in order: a worker must be chosen, then the advance must be filled, and only
        // then is the request sent. The paid loan goes through toNonNullDouble and roundOff2Digit,
        // while the advance is sent as typed.
        btnUpdate.setOnClickListener {
            if (workerList.get(spnrWorker.selectedItemPosition).id == "0") {
                showSnackbar(this@AddLoan.window.decorView.rootView, Utils.getSelectWorkerValidation())
            } else if (Utils.validateEmpty(txtInputAdvance)) {
                txtInputAdvance.error = Utils.getAdvanceSalaryEmptyValidation()
            } else {
                addSalary(
                    workerList.get(spnrWorker.selectedItemPosition).id,
                    Config.DMYToYMD(txtDate.text.toString()),
                    edtRemark.text.toString(),
                    edtAdvance.text.toString(),
                    roundOff2Digit(Utils.toNonNullDouble(edtPaidLoan.text.toString()))
                )
            }
        }
        // Editing the advance writes loan plus advance into the total field. That write fires the
        // total field's own watcher, which then refreshes the remaining loan, so one keystroke
        // updates both fields. edtLoan has no watcher, so the total only follows changes to the
        // advance.
        edtAdvance.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtTotalLoanAmount.setText(calculateTotalLoan(edtLoan.text.toString(), s.toString()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Worked example: loan 1000 with advance 200 gives a total of 1200; with 300 paid, this
        // watcher writes 900 as the remaining loan.
        edtTotalLoanAmount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtRemainingLoan.setText(
                    calculateRemainingLoan(
                        s.toString(),
                        edtPaidLoan.text.toString()
                    )
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Uses the total field as it stands, so a paid amount typed before any advance is taken
        // off whatever total is shown.
        edtPaidLoan.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                edtRemainingLoan.setText(
                    calculateRemainingLoan(
                        edtTotalLoanAmount.text.toString(),
                        s.toString()
                    )
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    /**
     * The input fields are cleared first because clearing them fires the watchers, which write
     * computed values into the total and remaining fields. Those two fields are cleared last so
     * they end up empty.
     */
    private fun resetControls() {
        edtLoan.text.clear()
        edtAdvance.text.clear()
        edtPaidLoan.text.clear()
        edtTotalLoanAmount.text.clear()
        edtRemainingLoan.text.clear()
        edtRemark.text.clear()
    }

    /**
     * Posts the advance and paid loan for a worker and date. A response with status "1" shows the
     * server message as a toast and closes the screen; any other status except "3" shows the
     * message in a dialog.
     */
    private fun addSalary(
        worker_id: String, date: String, remark: String,
        add_advance: String, paid_loan: String
    ) {
        val progressBarDialog = ProgressDialog(this@AddLoan)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        // Blank strings fill the request's remaining positional arguments, which this screen does
        // not use.
        ServiceGenerator.createService(ApiClient::class.java).addSalary(
            preferences.getString(
                Config.TOKEN,
                ""
            ), worker_id, "", date, remark, "", add_advance,
            paid_loan, "", "", "", "", ""
        ).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0) {
                }
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0) {
                    }
                    return
                } else {
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(root1, AddLoan::class.java.canonicalName)
                    } else if (response.body()!!.status == "1") {
                        Toast.makeText(
                            this@AddLoan, response.body()!!.error_msg,
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    } else {
                        showdialog(response.body()!!.error_msg, 0) {
                        }
                    }
                }
            }

        })
    }

    /**
     * Fetches the worker's current loan for a date and, on success, fills edtLoan and shows the
     * update button. Every failure path offers a dialog whose block sends the same request again.
     */
    fun workerRemainingSalary(worker_id: String, date: String) {
        val progressBarDialog = ProgressDialog(this@AddLoan)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).worker_remaning_salsry(
            preferences.getString(Config.TOKEN, ""),
            worker_id, date
        ).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError,0,true){
                    // The retry reads txtDate again when it runs, so a date changed in the
                    // meantime is the one used.
                    workerRemainingSalary(worker_id,Config.DMYToYMD(txtDate.text.toString()))
                }
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(),0,true){
                        workerRemainingSalary(worker_id,Config.DMYToYMD(txtDate.text.toString()))
                    }

                    return
                } else {
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(root1, AddLoan::class.java.canonicalName)
                    } else if (response.body()!!.status != "0") {
                        if (response.body()!!.data.isNotEmpty()) {
                            if (snackbar != null && snackbar!!.isShown) {
                                snackbar!!.dismiss()
                            }
                            // Only the first data row is read, and its "loan" value is shown as
                            // its string form.
                            edtLoan.setText(response.body()!!.data.get(0).get("loan").toString())
                            btnUpdate.visibility = View.VISIBLE
                        } else {
                            showdialog(response.body()!!.error_msg,0,true){
                                workerRemainingSalary(worker_id,Config.DMYToYMD(txtDate.text.toString()))
                            }
                        }
                    } else {
                        showdialog(response.body()!!.error_msg,0,true){
                            workerRemainingSalary(worker_id,Config.DMYToYMD(txtDate.text.toString()))
                        }
                    }

                }
            }

        })

    }

    /**
     * Loads the employer's workers into the spinner, with the same retry dialogs as the loan
     * lookup.
     */
    fun getWorkers() {
        val progressBarDialog = ProgressDialog(this@AddLoan)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).getEmplyWorkerList(
            preferences.getString(Config.TOKEN, "")
        ).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError,0,true){
                    getWorkers()
                }
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(),0,true){
                        getWorkers()
                    }
                    return
                } else {
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(root1, AddLoan::class.java.canonicalName)
                    } else if (response.body()!!.status != "0") {
                        // Clearing and re-adding the placeholder keeps repeated loads, such as
                        // retries, from duplicating entries.
                        workerList.clear()
                        workerList.add(ModelWorker("0", "Select Worker"))
                        if (response.body()!!.data.isNotEmpty()) {

                            if (snackbar != null && snackbar!!.isShown) {
                                snackbar!!.dismiss()
                            }
                            for (item in response.body()!!.data) {
                                workerList.add(
                                    ModelWorker(
                                        item.get("id").toString(), item.get("name").toString(),
                                        item.get("address").toString(), item.get("shift").toString(),
                                        item.get("adhar_no").toString(), item.get("mobile").toString(),
                                        item.get("location_id").toString(), item.get("companyId").toString(),
                                        item.get("l_name").toString(), item.get("report").toString(),
                                        item.get("salary").toString(), ""
                                    )
                                )
                            }
                            // A fresh adapter is set over the same list instead of notifying the
                            // old one.
                            spnrWorker.adapter = ArrayAdapter(
                                this@AddLoan,
                                R.layout.support_simple_spinner_dropdown_item, workerList
                            )
                            btnUpdate.visibility = View.VISIBLE
                            showDatePicker()
                        } else {
                            showdialog(response.body()!!.error_msg, 0, true) {
                                getWorkers()
                            }
                        }

                    } else {
                        showdialog(response.body()!!.error_msg,0,true){
                            getWorkers()
                        }
                    }
                }
            }

        })
    }

    /**
     * Shows an indefinite snackbar whose action reloads the worker list when worker_id is blank,
     * or the loan lookup for that worker otherwise.
     */
    fun snackBarInfinity(msg: String, worker_id: String) {
        snackbar = Snackbar.make(
            root1,
            msg, Snackbar.LENGTH_INDEFINITE
        ).setAction("Try Again", object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (worker_id.trim().isEmpty()) {
                    getWorkers()
                } else {
                    workerRemainingSalary(worker_id, Config.DMYToYMD(txtDate.text.toString()))
                }
            }
        })
        snackbar!!.show()
    }


    /**
     * Opens a date picker starting at today, and picking a date writes it to txtDate through
     * Config.CalToDMY. If a real worker is selected, it then looks up that worker's loan for the
     * new date; if the placeholder is selected, it shows the worker validation message instead.
     */
    fun showDatePicker() {
        val cldr: Calendar = Calendar.getInstance()
        val picker = DatePickerDialog(
            this@AddLoan, R.style.myDialog,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cldr.set(Calendar.YEAR, year)
                cldr.set(Calendar.MONTH, monthOfYear)
                cldr.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                txtDate.setText(Config.CalToDMY(cldr))
                val workerId=workerList.get(spnrWorker.selectedItemPosition).id
                if (workerId != "0") {
                    workerRemainingSalary(workerId, Config.DMYToYMD(txtDate.text.toString()))
                } else if (workerList.isEmpty()) {
                    showdialog(Utils.getSelectWorkerValidation(), 0, true) {
                        getWorkers()
                    }
                } else {
                    showdialog(Utils.getSelectWorkerValidation(), 0) {
                    }
                }
            }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH)
        )
        // The picker cannot be dismissed by tapping outside or pressing back, so the user must
        // choose a date.
        picker.setCancelable(false)
        val datePicker = picker.datePicker
        val  mNowDate = Calendar.getInstance()
        // Dates after the moment the picker opens cannot be chosen.
        datePicker.maxDate=mNowDate.timeInMillis
        picker.show()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        isUserInteracting = true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means Android shows no options menu for this screen.
        return false
    }

    override fun showBackPressConfirmation(): Boolean {
        // Answers true to DrawerActivity's back-press confirmation check for this screen.
        return true
    }

    /**
     * Sums salary, bonus and extra pay and subtracts the paid salary, then rounds the result with
     * roundOff2Digit. For example, 1000, 100, 50 and 300 give 850.
     */
    fun calculateTotal(
        salary: String,
        bonus: String,
        extrapay: String,
        paidSalary: String
    ): String {
        return roundOff2Digit(
            salary.convertToDouble() + bonus.convertToDouble() + extrapay.convertToDouble()
                    - paidSalary.convertToDouble()
        )
    }

    /**
     * Remaining loan is the total minus the paid amount, rounded by roundOff2Digit; 1200 and 300
     * give 900.
     */
    fun calculateRemainingLoan(totalLoan: String, paidloan: String): String {
        return roundOff2Digit(totalLoan.convertToDouble() - paidloan.convertToDouble())
    }

    /**
     * Total loan is the existing loan plus the new advance, rounded by roundOff2Digit; 1000 and
     * 250.5 give 1250.5 before rounding.
     */
    fun calculateTotalLoan(loan: String, advance: String): String {
        return roundOff2Digit(loan.convertToDouble() + advance.convertToDouble())
    }

}
