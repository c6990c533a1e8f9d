/*
 * Shows a month-end entry screen. On creation it puts today's date in txtDate, asks the server for
 * last-month totals to prefill the summary fields, and shows the form only on day 1. When the
 * update button passes validation, the typed amounts are posted with the stored token, and the
 * activity closes on success. Both network calls handle responses the same way: status "3" opens
 * the login dialog, "1" counts as success, any other status shows the server's error_msg, and HTTP
 * or transport failures show a dialog.
 */
package com.ixrilor.usermodule

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_master_entry.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MasterEntry : DrawerActivity() {

    /**
     * Log tag, used when logging the date that is sent with an entry.
     */
    val TAG = "MasterEntry"
    /**
     * Returning false means no options menu is shown on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun showBackPressConfirmation(): Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master_entry)
        // This must run after setContentView, because the synthetic view references resolve
        // against the inflated layout.
        findViews()
    }

    private fun findViews() {

        val cal = Calendar.getInstance()

        // txtDate is the only source of the entry date: the update button reads this same text
        // back later.
        txtDate.text = Config.CalToDMY(cal)

        // The displayed day-month-year text is converted to year-month-day for the fetch request.
        val date = Config.DMYToYMD(txtDate.text.toString())

        // The fetch is asynchronous, so the fields are filled only when the response arrives,
        // which can be after the visibility switch below.
        getData(date)

        // The entry form is only available on the first day of the month
        if(Calendar.getInstance().get(Calendar.DATE)==1) {
            btnUpdate.visibility=View.VISIBLE
            main_scroll.visibility=View.VISIBLE
            relNoData.visibility=View.GONE
        }else{
            btnUpdate.visibility=View.GONE
            main_scroll.visibility=View.GONE
            relNoData.visibility=View.VISIBLE
        }

        btnUpdate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                // Only credit and cash on hand are checked, and the first failing check stops the
                // chain, so one error appears per tap. Cash must parse as a double: "12.5" passes,
                // but "abc" shows the cash error.
                if(TextUtils.isEmpty(edtPersonalCredit.text)){
                    txtInputPersonalCredit.error = "Credit Can\'t Be Empty !"
                }else if(TextUtils.isEmpty(edtCashOnHand.text) || edtCashOnHand.text.toString().toDoubleOrNull() == null){
                    txtInputCashOnHand.error = "Cash On Hand Amount Can\'t Be Empty !"
                }else{

                    // The entry is recorded for the day before the shown date
                    val date = Config.DMYToCal(txtDate.text.toString())
                    // With a lenient Calendar, a shown date on day 1 becomes day 0, which resolves
                    // to the last day of the previous month.
                    date.set(Calendar.DATE,date.get(Calendar.DATE)-1)
                    Log.e(TAG,Config.CalToYMD(date))
                    // Arguments are matched by position, so edtRewardAmount fills the ioc_amount
                    // parameter.
                    addLastDateEntry(Config.CalToYMD(date),
                        edtCashOnHand.text.toString().toDouble().roundOff2Digit(),
                        edtPersonalCredit.text.toString(), edtPersonalDebit.text.toString(),
                        edtRewardAmount.text.toString(), edtBudget.text.toString(),
                        edtSalary.text.toString().convertToDouble().roundOff2Digit(),
                        edtCompanyDiscount.text.toString(), edtCompanyCharge.text.toString())

                }

            }

        })

    }

    private fun addLastDateEntry(date: String, cashonhand: String, credit: String, debit: String, ioc_amount: String,budget:String,salary:String,discount:String,charge:String) {

        // The dialog can be cancelled, but the call keeps running. Both callbacks dismiss it.
        val progressBarDialog = ProgressDialog(this@MasterEntry)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(true)
        progressBarDialog.show()

        var service = ServiceGenerator.createService(ApiClient::class.java)

        // The token comes from preferences and is an empty string if none is stored.
        val call: Call<GenericClass> = service.add_last_mnth_data(getPreferences().getString(Config.TOKEN,""),date,cashonhand,credit,debit,ioc_amount,budget,salary,discount,charge)

        call.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()

                showdialog(Config.serverError, 0) {}
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                if (response.isSuccessful) {
                    // Status "3" opens the login dialog and passes this screen's class name.
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root,MasterEntry::class.java.canonicalName)
                    }else if (response.body()!!.status == "1") {

                        Toast.makeText(this@MasterEntry,response.body()!!.error_msg,Toast.LENGTH_LONG).show()

                        // The screen closes only after a successful save. Any other outcome leaves
                        // the typed values in place.
                        finish()
                    } else {

                        showdialog(response.body()!!.error_msg, 0) {}
                    }
                }else{

                    // A non-2xx reply shows the code and message, for example "500:Internal Server
                    // Error".
                    showdialog(response.code().toString()+":"+response.message(), 0) {}

                }
            }
        })
    }

    private fun getData(date: String) {
        val progressBarDialog = ProgressDialog(this@MasterEntry)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(true)
        progressBarDialog.show()

        var service = ServiceGenerator.createService(ApiClient::class.java)

        val call: Call<GenericClass> = service.detail_for_last_mnth(getPreferences().getString(Config.TOKEN,""),date)

        call.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()

                showdialog(Config.serverError, 0) {}
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()

                if (response.isSuccessful) {
                    if (response.body()!!.status == "3") {
                        showLoginDialog(root,MasterEntry::class.java.canonicalName)
                    } else if (response.body()!!.status == "1") {

                        // Only the first element of data is read, as a string-keyed map. A missing
                        // key's value prints as "null".
                        val dataset = response.body()!!.data[0] as Map<String, Any>

                        edtDebit.setText(dataset["totaldebit"].toString().trim())
                        edtSalaryWithDraw.setText(dataset["totalsalary"].toString().trim())

                        var total = 0.0
                        try {

                            // A blank value counts as 0.0, while a non-numeric value throws into
                            // the catch, leaving total at 0.0 and the budget unset. Example:
                            // deposit "1500.5" minus online "200" gives 1300.5.
                            val credit = if (dataset["total_bankdeposit"].toString().trim().length > 0) {
                                (dataset["total_bankdeposit"].toString().toDouble())
                            } else {
                                0.0
                            }

                            val debit = if (dataset["total_onlinetransaction"].toString().trim().length > 0) {
                                (dataset["total_onlinetransaction"].toString().toDouble())
                            } else {
                                0.0
                            }

                            total = (credit) - (debit)


                            // Fall back to last month's salary when the current one is missing
                            val isexists = dataset["current_salary"].toString().trim().length==0

                            val budget = if(isexists) dataset["last_m_salary"] else dataset["current_salary"]

                            edtBudget.setText(budget.toString())

                        } catch (e: Exception) {

                            e.printStackTrace()
                        }

                        // This sits outside the try, so the IOC balance shows the raw deposit text
                        // even when parsing failed.
                        edtIOCBalance.setText(dataset["total_bankdeposit"].toString())
                        // The bank balance shows the computed total, or 0.0 if parsing failed.
                        edtBankBalance.setText(total.roundOff2Digit())



                    } else {

                        showdialog(response.body()!!.error_msg, 0) {}
                    }
                } else {
                    showdialog(response.code().toString()+":"+response.message(), 0) {}
                }
            }
        })
    }


}
