/*
 * Records a salary payment for one worker: it loads the workers, fetches the chosen worker's
 * salary and bonus for a picked date, works out pay from hours worked and posts the payment.
 * Startup runs onCreate, then findViews, then opens the date picker at once. Choosing or
 * cancelling a date sets DAYS_OF_MONTH and txtDate, after which getWorkers or
 * workerRemainingSalary runs. Picking a worker calls workerRemainingSalary, which fills edtSalary
 * and edtBonus. Typing hours drives salaryCalculation into edtPaidSalary, whose watcher refreshes
 * edtTotalAmount through calculateTotal, and btnUpdate validates the form before handing the
 * values to addSalary.
 */
package com.ixrilor.usermodule

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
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

import kotlinx.android.synthetic.main.activity_pay_salary.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaySalary : DrawerActivity() {

    /**
     * Index 0 always holds the placeholder with id "0", because findViews and getWorkers both add
     * it first; every id check against "0" relies on that slot meaning no worker is chosen.
     */
    var workerList: MutableList<ModelWorker> = ArrayList<ModelWorker>()
    /**
     * Only snackBarInfinity assigns this; successful worker and salary responses dismiss it if it
     * is still on screen.
     */
    var snackbar: Snackbar? = null
    /**
     * Set true only when the placeholder entry is selected in the spinner.
     */
    var isFlagFirst: Boolean = false
    /**
     * Number of days in the month of the picked date, taken from getActualMaximum. It holds 28 to
     * 31 once a date is chosen or cancelled and 0 before that, which keeps the hours watcher from
     * calling salaryCalculation.
     */
    var DAYS_OF_MONTH: Int = 0
    val TAG = "PaySalary"
    var isUserInteracting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_salary)
        // Wires all listeners and opens the date picker straight away, so the first worker load
        // waits for the date dialog to be answered.
        findViews()
    }

    private fun findViews() {
        // Placeholder so the spinner has a row to show before getWorkers returns.
        workerList.add(ModelWorker("0", "Select Worker"))
        spnrWorker.adapter = ArrayAdapter<ModelWorker>(this, R.layout.support_simple_spinner_dropdown_item, workerList)
        // Opened on start. The dialog cannot be dismissed by tapping outside, so the user must
        // pick a date or press Cancel, and both paths can load workers.
        showDatePicker()
        txtDate.setOnClickListener {
            showDatePicker()
        }

        // Cheque and bank fields only apply to the online option; switching away hides and clears
        // them so old values are not posted by btnUpdate.
        rdbGrpSalary.setOnCheckedChangeListener { radioGroup, i ->

            if (radioGroup.checkedRadioButtonId == R.id.rdButtonOnline) {
                txtInputChequeNo.visibility = View.VISIBLE
                txtInputBankName.visibility = View.VISIBLE

            } else {
                txtInputChequeNo.visibility = View.GONE
                txtInputBankName.visibility = View.GONE
                edtChequeNo.text.clear()
                edtBankName.text.clear()
            }
        }
       
        edtHours.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Recomputes only when hours, a month length and a salary are all present;
                // otherwise the paid amount is cleared, and its own watcher then refreshes the
                // total. Edits to edtSalary do not trigger this watcher.
                if(edtHours.text.trim().isNotEmpty() && DAYS_OF_MONTH != 0 &&  edtSalary.text.trim().isNotEmpty()){
                    salaryCalculation()
                }else{
                    edtPaidSalary.text.clear()
                }
            }

        })

        // Selecting a real worker fetches their figures for the date in txtDate, converted with
        // Config.DMYToYMD; selecting the placeholder hides btnUpdate.
        spnrWorker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (workerList[position].id != "0") {
                    workerRemainingSalary(workerList[position].id, Config.DMYToYMD(txtDate.text.toString()))
                } else {
                    isFlagFirst = true
                    btnUpdate.visibility = View.GONE
                }
                // Runs right after enqueue, before the asynchronous response arrives, so the
                // response's salary and bonus land in freshly cleared fields instead of being
                // wiped.
                resetControls()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        btnUpdate.setOnClickListener {
                if (workerList[spnrWorker.selectedItemPosition].id == "0") // worker not selected
                    showSnackbar(this.window.decorView.rootView, Utils.getSelectWorkerValidation())
                else if (Utils.validateEmpty(txtInputHouors)) { // hours
                    txtInputHouors.error = Utils.getWorkingHoursEmptyValidation()
                } else {
                    var paymentMode: String = ""
                    var isProceed = false
                    paymentMode = if (rdbGrpSalary.checkedRadioButtonId == rdButtonOnline.id) {
                        Config.typeNetBanking
                    } else {
                        Config.typeCash
                    }

                    // True when the online button is checked, because paymentMode is
                    // Config.typeNetBanking only in that case.
                    val paymentModeIsCashOrCredit = (paymentMode == Config.typeNetBanking)
                    if (paymentModeIsCashOrCredit) { // when net banking is selected then cheque no & bank name are mandatory
                        // If both fields are empty, only the cheque field gets an error; the bank
                        // error appears on a later press once a cheque number is entered.
                        if (edtChequeNo.text.trim().length == 0 || edtBankName.text.trim().length == 0) { // cheque no & bank name
                            if (edtChequeNo.text.trim().length == 0) //cheque
                                txtInputChequeNo.error = Utils.getChequeTransEmptyValidation()
                            else
                                txtInputBankName.error = Utils.getBankNameEmptyValidation()
                        } else {
                            isProceed = true //cheque no entered

                        }
                    } else {
                        isProceed = true //cash is selected
                    }

                    if (isProceed) { //success
                        val remark = edtRemark.text.toString()
                        // An empty extra-pay field is sent as an empty string, not as a rounded
                        // zero.
                        val extraPay = if (edtExtraPay.text.length > 0) roundOff2Digit(edtExtraPay.text.toString().toDouble()) else ""
                        val worker_id = workerList[spnrWorker.selectedItemPosition].id
                        // The posted amount comes from the paid-salary field, the hours-based pay,
                        // not from edtTotalAmount.
                        val amount = roundOff2Digit(convertToDouble(edtPaidSalary.text.toString()))
                        val date: String = Config.DMYToYMD(txtDate.text.toString())
                        val bonus_amount: String = edtBonus.text.toString()
                        val chequeNo: String = edtChequeNo.text.toString()
                        val bankName: String = edtBankName.text.toString()
                        addSalary(worker_id, amount, date, remark, extraPay, bonus_amount, paymentMode, chequeNo, bankName, edtHours.text.toString())
                    }
                }
        }

        edtPaidSalary.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Passes the new text s as the paid amount because that field is the one that just
                // changed.
                edtTotalAmount.setText(calculateTotal(edtSalary.text.toString(), edtBonus.text.toString(), edtExtraPay.text.toString(), s.toString()))
            }
        })
        edtExtraPay.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Computes the same total, taking the new extra-pay text from s; bonus and salary
                // edits do not refresh the total through any watcher.
                edtTotalAmount.setText(calculateTotal(edtSalary.text.toString(), edtBonus.text.toString(), s.toString(), edtPaidSalary.text.toString()))
            }
        })
    }

    private fun salaryCalculation() {
        var totalDays = edtSalary.text.toString().toFloat() / DAYS_OF_MONTH
        Log.e(TAG,"salaryPerDay  " + totalDays)
        // salary per hour is based on an 11-hour working day
        var salaryPerHour = totalDays / 11
        Log.e(TAG,"salaryPerHour " + salaryPerHour)
        // Example: salary 30000, DAYS_OF_MONTH 30 and 22 hours give 30000/30 = 1000 per day,
        // 1000/11 ≈ 90.909 per hour and about 2000 paid. toFloat throws on text that is not a
        // number.
        var totalPaySalary = salaryPerHour * edtHours.text.toString().toFloat()
        Log.e(TAG,"totalPaySalary  " + totalPaySalary)
        // Writing here fires the edtPaidSalary watcher, so edtTotalAmount updates as a side
        // effect.
        edtPaidSalary.setText("" + roundOff2Digit(totalPaySalary.toDouble()))
    }

    fun calculateTotal(salary: String, bonus: String, extrapay: String, paidSalary: String): String? {
        // Salary plus bonus plus extra pay, minus the paid amount. For example, 30000 + 500 + 200
        // − 2000 = 28700, which is then passed through roundOff2Digit.
        return roundOff2Digit((convertToDouble(salary) + convertToDouble(bonus) + convertToDouble(extrapay)) - convertToDouble(paidSalary))
    }

    /**
     * The clears fire the hours and paid-salary watchers, which recompute the total from the
     * now-empty fields.
     */
    private fun resetControls() {
        edtSalary.text.clear()
        edtBonus.text.clear()
        edtPaidSalary.text.clear()
        edtExtraPay.text.clear()
        edtTotalAmount.text.clear()
        edtHours.text.clear()
        edtPaidSalary.text.clear()
    }

    private fun addSalary(worker_id: String,
                          amount: String,
                          date: String,
                          remark: String,
                          extra_amount: String,
                          bonas_amount: String,
                          payMentType: String,
                          transactionNo: String,
                          bankName: String,
                          workingHours: String) {
        val progressBarDialog = ProgressDialog(this@PaySalary)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The two empty strings after extra_amount fill arguments of ApiClient.addSalary that this
        // screen never sets. The token comes from preferences, with an empty default.
        val call = apiService.addSalary(
                preferences.getString(Config.TOKEN, ""), worker_id, amount, date, remark, extra_amount, "", "",bonas_amount, payMentType, transactionNo, bankName, workingHours)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // An HTTP error shows the code and message, and unlike the two fetch methods it
                // offers no retry action.
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0) {}
                    return
                }
                // Status "3" calls showLoginDialog with this class name, "1" shows the server
                // message in a toast and closes the screen, and any other status shows the message
                // in a dialog.
                val arrResponse = response.body()!!
                if (arrResponse.status == "3") {
                    showLoginDialog(root1, PaySalary::class.java.canonicalName)
                } else {

                    if (arrResponse.status == "1") {
                        Toast.makeText(this@PaySalary, arrResponse.error_msg, Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        showdialog(arrResponse.error_msg, 0) {}
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0) {}
            }
        })
    }


    /**
     * Fetches the given worker's salary and extra_salary for a date, and makes btnUpdate visible
     * when data comes back.
     */
    @SuppressLint("SetTextI18n")
    internal fun workerRemainingSalary(worker_id: String, date: String) {
        val progressBarDialog = ProgressDialog(this@PaySalary)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.worker_remaning_salsry(
                preferences.getString(Config.TOKEN, ""), worker_id, date)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    // Each retry lambda here re-reads txtDate at tap time, so a date changed in
                    // between is used instead of the original date argument.
                    showdialog(response.code().toString() + ":" + response.message(), 0, true) { workerRemainingSalary(worker_id, Config.DMYToYMD(txtDate.text.toString())) }
                    return
                }
                val arrResponse = response.body()!!
                if (arrResponse.status == "3") {
                    showLoginDialog(root1, PaySalary::class.java.canonicalName)
                } else {
                    // Any status other than "0" and "3" counts as success, and only the first
                    // element of data is read.
                    if (arrResponse.status != "0") {
                        if (arrResponse.data.isNotEmpty()) {
                            snackbar?.let {
                                if (it.isShown) {
                                    it.dismiss()
                                }
                            }
                            // data holds untyped maps; a missing key becomes the text "null"
                            // through toString.
                            val modelWorker = arrResponse.data[0] as Map<*, *>
                            edtSalary.setText(modelWorker["salary"].toString())
                            edtBonus.setText(modelWorker["extra_salary"].toString())
                            btnUpdate.visibility = View.VISIBLE
                        } else {
                            showdialog(arrResponse.error_msg, 0, true) { workerRemainingSalary(worker_id, Config.DMYToYMD(txtDate.text.toString())) }
                        }
                        // Recomputed here because setting salary and bonus text has no watcher of
                        // its own.
                        edtTotalAmount.setText(calculateTotal(edtSalary.text.toString(), edtBonus.text.toString(), edtExtraPay.text.toString(), edtPaidSalary.text.toString()))
                    } else {
                        showdialog(arrResponse.error_msg, 0, true) { workerRemainingSalary(worker_id, Config.DMYToYMD(txtDate.text.toString())) }
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0, true) { workerRemainingSalary(worker_id, Config.DMYToYMD(txtDate.text.toString())) }
            }
        })
    }

    //#Get Worker list
    internal fun getWorkers() {
        // Rebuilds the worker list from the server, with the same progress dialog, status handling
        // and retry pattern as workerRemainingSalary.
        val progressBarDialog = ProgressDialog(this@PaySalary)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.getEmplyWorkerList(
                preferences.getString(Config.TOKEN, ""))

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0, true) { getWorkers() }
                    return
                }
                val arrResponse = response.body()!!
                if (arrResponse.status == "3") {
                    showLoginDialog(root1, PaySalary::class.java.canonicalName)
                } else {
                    if (arrResponse.status != "0") {
                        // The list is cleared and re-seeded with the placeholder even when data
                        // turns out empty, leaving only that row.
                        workerList.clear()
                        workerList.add(ModelWorker("0", "Select Worker"))
                        if (arrResponse.data.isNotEmpty()) {
                            snackbar?.let {
                                if (it.isShown) {
                                    it.dismiss()
                                }
                            }
                            for (worker in arrResponse.data) {
                                // Each worker map is copied field by field into a ModelWorker,
                                // with the last argument left empty.
                                val tempModelWorker = worker as Map<*, *>
                                workerList.add(ModelWorker(
                                        tempModelWorker["id"].toString(),
                                        tempModelWorker["name"].toString(),
                                        tempModelWorker["address"].toString(),
                                        tempModelWorker["shift"].toString(),
                                        tempModelWorker["adhar_no"].toString(),
                                        tempModelWorker["mobile"].toString(),
                                        tempModelWorker["location_id"].toString(),
                                        tempModelWorker["companyId"].toString(),
                                        tempModelWorker["l_name"].toString(),
                                        tempModelWorker["report"].toString(),
                                        tempModelWorker["salary"].toString(),
                                        ""))
                            }
                            // A fresh adapter is installed over the rebuilt list so the spinner
                            // shows the new entries.
                            spnrWorker.adapter = ArrayAdapter<ModelWorker>(this@PaySalary, R.layout.support_simple_spinner_dropdown_item, workerList)

                            btnUpdate.visibility = View.VISIBLE
                        } else {
                            showdialog(arrResponse.error_msg, 0, true) { getWorkers() }
                        }
                    } else {
                        showdialog(arrResponse.error_msg, 0, true) { getWorkers() }
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(Config.serverError, 0, true) { getWorkers() }
            }
        })
    }

    /**
     * Shows an indefinite snackbar whose Try Again action reloads workers when worker_id is blank,
     * and otherwise refetches that worker's figures for the current txtDate.
     */
    fun snackBarInfinity(msg : String,worker_id: String){
        snackbar = Snackbar.make(root1,msg,Snackbar.LENGTH_INDEFINITE).setAction("Try Again") {
            if(worker_id.trim().isEmpty()) {
                getWorkers()
            }else{
                workerRemainingSalary(worker_id, Config.DMYToYMD(txtDate.text.toString()))
            }
        }
        snackbar!!.show()
    }

    //#ShowDatePicker
    fun showDatePicker() {
        // The same calendar sets the dialog's starting date and is overwritten by a pick; it still
        // holds today when Cancel runs.
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(this@PaySalary, R.style.myDialog, DatePickerDialog.OnDateSetListener { datePicker, y, m, d ->
            calendar.set(Calendar.YEAR, y)
            calendar.set(Calendar.MONTH, m)
            calendar.set(Calendar.DAY_OF_MONTH, d)
            // Computed before any fetch, so a later hours entry divides by the picked month's
            // length, for example 29 for February in a leap year.
            DAYS_OF_MONTH =  calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            Log.e(TAG,"CalendarDaysmonth   " +DAYS_OF_MONTH)
            txtDate.setText(Config.CalToDMY(calendar))
            // Reads the spinner's current entry, where the placeholder id "0" means no worker is
            // chosen yet.
            val worker_id = workerList[spnrWorker.selectedItemPosition].id
            if (worker_id != "0") {
                workerRemainingSalary(worker_id, Config.DMYToYMD(txtDate.text.toString()))
            }else if(workerList.isEmpty()){
                showdialog(Utils.getSelectWorkerValidation(), 0, true) { getWorkers() }
            }

            // The worker list is reloaded after a date pick only while no worker is selected.
            if (worker_id == "0") {
                getWorkers()
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.setCancelable(false)
        // Cancel falls back to today's date and month length and still reloads workers, so the
        // screen stays usable without picking a date.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel") { di, which ->
            getWorkers()
            txtDate.setText(Config.CalToDMY(calendar))
            DAYS_OF_MONTH =  calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        // Dates after the current moment cannot be picked.
        dialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false keeps the options menu from showing.
        return false
    }

    /**
     * Any touch, key or trackball event sets isUserInteracting, and nothing in this class sets it
     * back.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        isUserInteracting = true
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }
}
