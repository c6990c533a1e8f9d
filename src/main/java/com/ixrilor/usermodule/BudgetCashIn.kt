/*
 * Records a cash-in entry with a date, amount, remark and payment mode, and sends it to the
 * server. The date field starts at today and opens a picker when tapped. On submit, the radio
 * group's selection gives the payment mode, then the inputs are checked in a fixed order before
 * submitCall runs. A separate radio listener hides the cheque and bank inputs whenever cash is
 * chosen. A success status shows the server's message and closes the screen, and every failure
 * path keeps it open with a dialog.
 */
package com.ixrilor.usermodule

import android.os.Bundle
import android.view.Menu
import android.view.View
import com.app.extras.CallBack
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_budget_cash_in.*

class BudgetCashIn : DrawerActivity() {


    var snackbar : Snackbar?=null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_budget_cash_in)

        findViews()
    }

    private fun findViews() {


       // The field holds the date in day-month-year form, and submit converts it with
       // Config.DMYToYMD, so both helpers must agree on the format.
       txtDate.text = Config.CalToDMY(Calendar.getInstance())

        txtDate.setOnClickListener { view ->
            showDatePicker(txtDate,"")
        }

        btnSubmit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                var typeCash = "";

                // Any id other than cash or cheque falls to net banking, including -1 when no
                // radio button is checked.
                when
                {
                    rdbGrpPaidBy.checkedRadioButtonId== rdbCash.id->{
                        typeCash = Config.typeCash
                    }
                    rdbGrpPaidBy.checkedRadioButtonId== rdbCheque.id->{
                        typeCash = Config.typeCheque
                    }
                    else->{
                        typeCash = Config.typeNetBanking
                    }
                }


                when
                {
                    // Only the first matching branch runs, so each tap marks at most one field
                    // with an error and sends nothing until all checks pass.
                    Utils.validateEmpty(txtInputCashIn) ->{
                        txtInputCashIn.error= Utils.getBudgetCashInEmptyValidation()
                    }

                    edtCashIn.text.toString().toDoubleOrNull() == null ->{
                        txtInputCashIn.error= Utils.getBudgetCashInEmptyValidation()
                    }

                    (typeCash != Config.typeCash) &&Utils.validateEmpty(txtInputChequeNo)->{
                        txtInputChequeNo.error= Utils.getChequeTransEmptyValidation()
                    }

                    (typeCash != Config.typeCash) &&Utils.validateEmpty(txtInputBankName)->{
                        txtInputBankName.error= Utils.getBankNameEmptyValidation()
                    }

                    else->{
                        // For cash, the hidden cheque and bank inputs may still hold earlier text,
                        // so empty strings are sent in their place.
                        submitCall(roundOff2Digit(edtCashIn.text.toString().toDouble()),edtRemark.text.toString(),Config.DMYToYMD(txtDate.text.toString()),typeCash, if (typeCash == Config.typeCash) "" else edtChequeNo.text.toString(),if (typeCash == Config.typeCash) "" else edtBankName.text.toString())

                    }

                }

            }
        })

        // This listener runs only when the selection changes, so the layout decides which inputs
        // are visible before the first change.
        rdbGrpPaidBy.setOnCheckedChangeListener { group, checkedId ->

            when

            {
                checkedId== rdbCash.id ->{
                    txtInputBankName.visibility = View.GONE
                    txtInputChequeNo.visibility = View.GONE

                }

                else ->{
                    txtInputBankName.visibility = View.VISIBLE
                    txtInputChequeNo.visibility = View.VISIBLE

                }
            }
        }





    }



    private fun submitCall(
        amount: String,
        remarks: String,
        date: String,
        typeCash: String,
        edtChequeNo: String,
        edtBankName: String
    ) {

        // The token comes from preferences with an empty default, and every cash-in is sent with
        // Config.typeDebit as its transaction kind.
        ServiceGenerator.createService(ApiClient::class.java) .budgetCashInSubmitCall(getPreferences().getString(Config.TOKEN, ""),date,remarks,Config.typeDebit,amount,typeCash,edtChequeNo,edtBankName,"").enqueue(object : CallBack(this, true) {

            override fun onTokenExpired(errorMessage: String) {
                // The login dialog is given this class's canonical name along with the root view.
                showLoginDialog(relParent,this@BudgetCashIn.javaClass.canonicalName)
            }

            override fun onServerFailure(errorMessage: String) {
                this@BudgetCashIn.showdialog(errorMessage, 0) {  }
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                // Network errors show the generic serverError text rather than the throwable's
                // message.
                this@BudgetCashIn.showdialog(serverError, 0) {  }
            }

            override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                Utils.showToast(this@BudgetCashIn,errorMessage)
                // The screen closes only here, so after any failure the user can fix the entry and
                // send it again.
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                this@BudgetCashIn.showdialog(errorMessage, 0) {  }
            }


        })
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown for this screen.
        return false
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }


}
