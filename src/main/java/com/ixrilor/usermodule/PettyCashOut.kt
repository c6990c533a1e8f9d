/*
 * Screen for entering a payment against a chosen account and posting it to the server. Startup
 * puts today's date in the date field, seeds the account spinner with a placeholder of id "0",
 * then fetches the account list, whose success handler rebuilds spnrList and the spinner adapter.
 * The submit button reads the paid-by radio group, validates the form, and passes trimmed-down
 * values to submitCall, which closes the screen on success. Load failures offer a retry through
 * getAccountList, while submit failures only show a dialog.
 */
package com.ixrilor.usermodule

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter

import com.app.extras.CallBack
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.Oil_Expense_Model

import kotlinx.android.synthetic.main.activity_petty_cash_out.*

import java.util.Calendar

class PettyCashOut : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_petty_cash_out)
        findViews()
    }

    /**
     * Backs the account spinner, so the selected position indexes this list directly; index 0
     * always holds the placeholder with id "0".
     */
    var spnrList: MutableList<Oil_Expense_Model> = ArrayList()

    private fun findViews() {
        txtDate.setText(Config.CalToDMY(Calendar.getInstance()))
        txtDate.setOnClickListener {
            showDatePicker(txtDate, "")
        }

        // Shown until the server list arrives; submit rejects it because its id is "0".
        spnrList.add(Oil_Expense_Model("0", Utils.getSelectAccountName(), ""))
        spnrAccountName.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, spnrList!!)
        getAccountList()

        btnSubmit.setOnClickListener {
            var paymentType: String
            // Cash or cheque follow their radio buttons; any other state, including no selection,
            // falls through to net banking.
            if (rdbGrpPaidBy.checkedRadioButtonId == rdbCash.id)
            {
                paymentType = Config.typeCash
            } else if(rdbGrpPaidBy.checkedRadioButtonId == rdbCheque.id)
            {
                paymentType = Config.typeCheque
            } else
            {
                paymentType = Config.typeNetBanking
            }

            // Checks run in order and only the first failing one is reported, so a later field's
            // error appears only after earlier ones pass.
            if (spnrList.get(spnrAccountName.selectedItemPosition).id.equals("0")) {
                showSnackbar(relParent, Utils.getSelectAccountNameValidation())
            } else if (Utils.validateEmpty(txtInputCashIn) || edtCashIn.text.toString().toDoubleOrNull() == null) {
                txtInputCashIn.error = Utils.getCashOutEmptyValidation()
            } else if (!paymentType.equals(Config.typeCash) && Utils.validateEmpty(txtInputChequeNo))
            {
                txtInputChequeNo.error = Utils.getChequeTransEmptyValidation()
            }
            else if (!paymentType.equals(Config.typeCash) && Utils.validateEmpty(txtInputBankName))
            {
                txtInputBankName.error = Utils.getBankNameEmptyValidation()
            }
            else {
                // For cash, cheque number and bank name are sent as empty strings, so text left in
                // the hidden fields is not submitted.
                submitCall(spnrList.get(spnrAccountName.selectedItemPosition).id!!,
                        roundOff2Digit(edtCashIn.text.toString().toDouble()),
                        edtRemark.text.toString(),
                        Config.DMYToYMD(txtDate.text.toString()),
                        paymentType, if (paymentType == Config.typeCash) "" else edtChequeNo.text.toString(), if (paymentType == Config.typeCash) "" else edtBankName.text.toString())
            }

        }

        // Shows the cheque and bank fields for every non-cash choice, matching the validation that
        // requires them only when payment is not cash.
        rdbGrpPaidBy.setOnCheckedChangeListener { radioGroup, selectedId ->
            if(selectedId != rdbCash.id)
            {
                txtInputBankName.visibility = View.VISIBLE
                txtInputChequeNo.visibility = View.VISIBLE
            }else
            {
                txtInputBankName.visibility = View.GONE
                txtInputChequeNo.visibility = View.GONE
            }
        }
    }

    var snackbar: Snackbar? = null
    fun getAccountList() {
        // Hides a showing retry snackbar from snackBarInfinity before fetching again.
        if (snackbar != null) {
            if (snackbar!!.isShown) {
                snackbar!!.dismiss()
            }
        }

        // The token is read from preferences, falling back to an empty string when none is stored.
        ServiceGenerator.createService(ApiClient::class.java).getPettyCashMemberList(preferences.getString(Config.TOKEN, "")).
                enqueue(object : CallBack(this, true) {
                    override fun onTokenExpired(errorMessage: String) {
                        showLoginDialog(relParent, this@PettyCashOut.javaClass.canonicalName)
                    }

                    override fun onServerFailure(errorMessage: String) {
                        // Each failure handler here shows a dialog whose action calls
                        // getAccountList again, so the user can retry indefinitely.
                        showdialog(errorMessage, 0, true) {
                            getAccountList()
                        }
                    }

                    override fun onCallFailure(t: Throwable) {
                        this@PettyCashOut.showdialog(serverError, 0, true) {
                            getAccountList()
                        }                 }

                    override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                        // Clearing and re-adding the placeholder keeps index 0 reserved; values go
                        // through toString, so a missing "id" or "name" key becomes the text
                        // "null".
                        spnrList.clear()
                        spnrList.add(Oil_Expense_Model("0", Utils.getSelectAccountName(), ""))

                        for (map in data) {
                            spnrList.add(Oil_Expense_Model(map["id"].toString(), map["name"].toString(), ""))
                        }

                        val oilSpinnerAdapter = ArrayAdapter(this@PettyCashOut, android.R.layout.simple_dropdown_item_1line, spnrList)
                        spnrAccountName.adapter = oilSpinnerAdapter

                        // The date picker opens once the list has loaded.
                        showDatePicker(txtDate, "")
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        this@PettyCashOut.showdialog(errorMessage, 0, true) {
                            getAccountList()
                        }
                    }
                })
    }

    private fun submitCall(memberid: String, amount: String, remarks: String, date: String, paymentType: String, chequeNo: String, bankName: String) {
        var isMessageChecked: String = ""
        // Sends "1" or "0" from the two radio buttons and stays an empty string if neither is
        // checked.
        if (rdbCount.isChecked) {
            isMessageChecked = "1"
        } else if (rdbNoCount.isChecked) {
            isMessageChecked = "0"
        }

        ServiceGenerator.createService(ApiClient::class.java).cashInSubmitCall(preferences.getString(Config.TOKEN, ""),
                date, memberid, remarks, Config.typeCredit, amount, paymentType, chequeNo, bankName, isMessageChecked)
                .enqueue(object : CallBack(this, true) {

                    override fun onTokenExpired(errorMessage: String) {
                        showLoginDialog(relParent, this@PettyCashOut.javaClass.canonicalName)
                    }

                    override fun onServerFailure(errorMessage: String) {
                        // Submit failures show a dialog with an empty action, leaving the user on
                        // the form with inputs intact to resubmit manually.
                        this@PettyCashOut.showdialog(errorMessage, 0) {

                        }
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        this@PettyCashOut.showdialog(serverError, 0) {

                        }
                    }

                    override fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String) {
                        Utils.showToast(this@PettyCashOut, errorMessage)
                        // Closes the screen only after the server reports success.
                        finish()
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        this@PettyCashOut.showdialog(errorMessage, 0) {

                        }
                    }
                })

    }

    /**
     * Kept in the field so getAccountList can dismiss it; its action retries the account fetch.
     */
    fun snackBarInfinity(msg: String) {
        snackbar = Snackbar.make(relParent, msg, Snackbar.LENGTH_INDEFINITE).setAction("Try Again") {
            getAccountList()
        }
        snackbar!!.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown.
        return false
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }
}
