/*
 * Records a budget cash-out entry from a form with date, amount, payment mode, cheque and bank
 * fields, remarks and a count option. findViews sets up the date picker, the payment-mode toggle
 * and the submit button, which validates the input before calling submitCall. submitCall sends the
 * request with the stored token and Config.typeCredit, then reacts to each callback outcome. On
 * success it shows the server's message and closes the screen.
 */
package com.ixrilor.usermodule

import android.os.Bundle
import android.view.Menu
import android.view.View
import com.app.extras.CallBack
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_budget_cash_out.*

class BudgetCashOut: DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_budget_cash_out)

        findViews()


    }

    private fun findViews(){

        // The date starts as today in day-month-year form and is converted to year-month-day only
        // at submit.
        txtDate.text = Config.CalToDMY(Calendar.getInstance())
        txtDate.setOnClickListener {
            showDatePicker(txtDate,"")
        }



        btnSubmit.setOnClickListener {
            // Any checked id other than cash or cheque, including no selection, falls through to
            // net banking.
            val typePaymentByClick = if(rdbGrpPaidBy.checkedRadioButtonId == rdbCash.id){
                Config.typeCash
            }else if(rdbGrpPaidBy.checkedRadioButtonId == rdbCheque.id) {
                Config.typeCheque
            }
            else{
                Config.typeNetBanking
            }

            val cashInAmount = edtCashIn.text.toString().toDoubleOrNull()
            // Text that is not a number, such as "12a", parses to null and gets the same error as
            // an empty field.
            if(Utils.validateEmpty(txtInputCashIn) || cashInAmount == null){
                txtInputCashIn.error = Utils.getBudgetCashOutEmptyValidation()

            }
            else{

                // Cheque number and bank name are required only for non-cash modes, and only one
                // error shows at a time, cheque number first.
                if(typePaymentByClick != Config.typeCash && Utils.validateEmpty(txtInputChequeNo)){
                    txtInputChequeNo.error = Utils.getChequeTransEmptyValidation()
                }else if(typePaymentByClick != Config.typeCash && Utils.validateEmpty(txtInputBankName)){
                    txtInputBankName.error = Utils.getBankNameEmptyValidation()
                } else {

                    submitCall(roundOff2Digit(cashInAmount), edtRemark.text.toString(),
                            Config.DMYToYMD(txtDate.text.toString()), typePaymentByClick,if (typePaymentByClick == Config.typeCash) "" else edtChequeNo.text.toString(),if (typePaymentByClick == Config.typeCash) "" else edtBankName.text.toString())
                }
            }

        }

        // Hidden fields keep their text, but the submit sends empty strings in their place for
        // cash.
        rdbGrpPaidBy.setOnCheckedChangeListener { _, optionId ->
            when(optionId){
                rdbCash.id ->{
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

    private fun submitCall(amount:String,remarks:String,date:String,paymentType:String,chequeNo:String,bankName:String){

        // The count flag is "1" or "0", or an empty string when neither radio button is checked.
        val getCountStatus = if(rdbCount.isChecked){
            "1"
        }
        else if(rdbNoCount.isChecked){
            "0"
        }
        else
            ""

        // The token is read from preferences and falls back to an empty string if none is saved.
        ServiceGenerator.createService(ApiClient::class.java)
                .budgetCashInSubmitCall(preferences.getString(Config.TOKEN,""),date,remarks,Config.typeCredit,amount,paymentType,chequeNo,bankName,getCountStatus)
                .enqueue(object : CallBack(this,true){
                    override fun onTokenExpired(errorMessage: String) {
                        // The login dialog gets this activity's canonical class name.
                        showLoginDialog(relParent, this@BudgetCashOut::class.java.canonicalName)
                    }

                    override fun onServerFailure(errorMessage: String) {
                        showdialog(errorMessage,0){ }
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        // A network failure logs the throwable but shows the generic serverError
                        // text, not the exception's message.
                        showdialog(serverError,0){ }
                    }

                    override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                        Utils.showToast(this@BudgetCashOut,errorMessage)
                        // Only a successful status closes the activity, and failure cases leave
                        // the form filled in.
                        finish()
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        showdialog(errorMessage,0){ }
                    }

                })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false keeps the options menu from being shown on this screen.
        return false
    }

    override fun showBackPressConfirmation(): Boolean{
        return true
    }

}
