/*
 * Records cash coming into petty cash against a chosen account. On creation it fills the date with
 * today, puts a placeholder entry in the account spinner and fetches the real account list, then
 * rebuilds the spinner when the list arrives. The submit button reads the payment type from the
 * radio group, checks the fields in a fixed order and sends the entry through submitCall. The
 * screen closes once the server confirms. Both network calls read the token from preferences and
 * send an expired token to a login dialog.
 */
package com.ixrilor.usermodule

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.app.extras.CallBack
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.Oil_Expense_Model

import java.util.Calendar

class PettyCashIn : DrawerActivity() {

    /**
     * Entries for the account spinner. Index 0 is always the placeholder with id "0", which submit
     * treats as no selection. The spinner's selected position indexes this list directly, so the
     * list must stay in the same order as the adapter.
     */
    var spnrList = mutableListOf<Oil_Expense_Model>()
    var snackbar: Snackbar? = null
    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_petty_cash_in)

        findViews()
    }

    private fun findViews() {
        findViewById<TextView>(R.id.txtDate).text = Config.CalToDMY(Calendar.getInstance())
        findViewById<TextView>(R.id.txtDate).setOnClickListener {
            showDatePicker(findViewById<TextView>(R.id.txtDate), "")
        }

        // The placeholder is added before the fetch, so the spinner already has a position 0 for
        // submit to check while the request is pending.
        spnrList.add(Oil_Expense_Model("0", Utils.getSelectAccountName(), ""))
        findViewById<Spinner>(R.id.spnrAccountName).adapter =
            ArrayAdapter(
                this,
                R.layout.support_simple_spinner_dropdown_item, spnrList
            )
        getAccountList()


        // The amount is parsed again here and passed through roundOff2Digit, whose String result
        // becomes the amount. For cash, the cheque number and bank name are sent as empty strings,
        // whatever the hidden fields still hold.
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Cash and cheque are matched explicitly. Any other state, including no checked button
            // (-1), falls through to net banking.
            val typeCash: String = if (findViewById<RadioGroup>(R.id.rdbGrpPaidBy).checkedRadioButtonId == findViewById<RadioButton>(R.id.rdbCash).id) Config.typeCash
            else if (findViewById<RadioGroup>(R.id.rdbGrpPaidBy).checkedRadioButtonId == findViewById<RadioButton>(R.id.rdbCheque).id) Config.typeCheque
            else Config.typeNetBanking

            // Checks run as account, amount, cheque number, bank name. Only the first failure
            // shows an error, so fixing one field can reveal the next.
            if (spnrList[findViewById<Spinner>(R.id.spnrAccountName).selectedItemPosition].id == "0")
                showSnackbar(findViewById<RelativeLayout>(R.id.relParent), Utils.getSelectAccountNameValidation())
            else if (Utils.validateEmpty(findViewById<TextInputLayout>(R.id.txtInputCashIn)) || findViewById<EditText>(R.id.edtCashIn).text.toString().toDoubleOrNull() == null)
                findViewById<TextInputLayout>(R.id.txtInputCashIn).error = Utils.getCashInEmptyValidation()
            else if (typeCash != Config.typeCash && Utils.validateEmpty(findViewById<TextInputLayout>(R.id.txtInputChequeNo)))
                findViewById<TextInputLayout>(R.id.txtInputChequeNo).error = Utils.getChequeTransEmptyValidation()
            else if (typeCash != Config.typeCash && Utils.validateEmpty(findViewById<TextInputLayout>(R.id.txtInputBankName)))
                findViewById<TextInputLayout>(R.id.txtInputBankName).error = Utils.getBankNameEmptyValidation()
            else
                submitCall(
                    spnrList[findViewById<Spinner>(R.id.spnrAccountName).selectedItemPosition].id,
                    roundOff2Digit(findViewById<EditText>(R.id.edtCashIn).text.toString().toDouble()),
                    findViewById<EditText>(R.id.edtRemark).text.toString(),
                    Config.DMYToYMD(findViewById<TextView>(R.id.txtDate).text.toString()),
                    typeCash,
                    if (typeCash == Config.typeCash) "" else findViewById<EditText>(R.id.edtChequeNo).text.toString(),
                    if (typeCash == Config.typeCash) "" else findViewById<EditText>(R.id.edtBankName).text.toString()
                )
        }
        // Hides the cheque and bank fields for cash and shows them for every other choice. Hiding
        // them does not clear their text.
        findViewById<RadioGroup>(R.id.rdbGrpPaidBy).setOnCheckedChangeListener { radioGroup, i ->
            if (i == findViewById<RadioButton>(R.id.rdbCash).id) {
                findViewById<TextInputLayout>(R.id.txtInputBankName).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.txtInputChequeNo).visibility = View.GONE
            } else {
                findViewById<TextInputLayout>(R.id.txtInputBankName).visibility = View.VISIBLE
                findViewById<TextInputLayout>(R.id.txtInputChequeNo).visibility = View.VISIBLE
            }
        }
    }


    fun getAccountList() {
        // Dismisses the indefinite snackbar from snackBarInfinity before a new fetch starts.
        if (snackbar != null && snackbar!!.isShown) {
            snackbar!!.dismiss()
        }
        val call = ServiceGenerator.createService(ApiClient::class.java).getPettyCashMemberList(
            getPreferences().getString(Config.TOKEN, ""))

        call.enqueue(object : CallBack(this, true) {

            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(
                    findViewById<RelativeLayout>(R.id.relParent), this@PettyCashIn::class.java.canonicalName
                )
            }

            override fun onServerFailure(errorMessage: String) {
                // Each retry action calls getAccountList again, so every failure offers another
                // fetch.
                showdialog(errorMessage, 0, true) {
                    getAccountList()
                }
            }

            override fun onCallFailure(t: Throwable) {
                showdialog(serverError, 0, true) {
                    getAccountList()
                }
            }

            override fun onStatusSuccess(data: List<Map<String, Any?>>, errorMessage: String) {
                // Rebuilds the list from scratch and re-adds the placeholder, so index 0 keeps id
                // "0". Each item uses toString on "id" and "name", so a missing key becomes the
                // text "null".
                spnrList.clear()
                spnrList.add(Oil_Expense_Model("0", Utils.getSelectAccountName(), ""))
                data.forEach {
                    spnrList.add(Oil_Expense_Model(it["id"].toString(), it["name"].toString(), ""))
                }
                // A new adapter replaces the earlier one, which puts the selection back at
                // position 0.
                findViewById<Spinner>(R.id.spnrAccountName).adapter = ArrayAdapter(
                    this@PettyCashIn,
                    android.R.layout.simple_dropdown_item_1line, spnrList
                )
                // The date picker opens by itself once the account list has loaded.
                showDatePicker(findViewById<TextView>(R.id.txtDate), "")
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showdialog(errorMessage, 0, true) {
                    getAccountList()
                }
            }
        })
    }


    private fun submitCall(
        memberid: String,
        amount: String,
        remarks: String,
        date: String,
        paymentType: String,
        chequeNo: String,
        bankName: String
    ) {
        // The transaction type is always Config.typeDebit, and the last argument is sent as an
        // empty string.
        val call = ServiceGenerator.createService(ApiClient::class.java).cashInSubmitCall(
            getPreferences().getString(Config.TOKEN, ""),
            date,
            memberid,
            remarks,
            Config.typeDebit,
            amount,
            paymentType,
            chequeNo,
            bankName,
            ""
        )

        call.enqueue(object : CallBack(this, true) {

            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(
                    findViewById<RelativeLayout>(R.id.relParent), this@PettyCashIn::class.java.canonicalName
                )
            }

            override fun onServerFailure(errorMessage: String) {
                // Submit failures show a dialog with an empty action and no retry, so the user
                // must press submit again.
                showdialog(errorMessage, 0) {}
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showdialog(serverError, 0) {}
            }

            override fun onStatusSuccess(data: List<Map<String, Any?>>, errorMessage: String) {
                // The server's message is shown as a toast, and the screen closes only after this
                // success response.
                Utils.showToast(this@PettyCashIn, errorMessage)
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showdialog(errorMessage, 0) {}
            }
        })
    }


    /**
     * The snackbar is stored in the field so getAccountList can dismiss it later. Its "Try Again"
     * action fetches the list again.
     */
    fun snackBarInfinity(msg: String) {
        snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.relParent), msg, Snackbar.LENGTH_INDEFINITE)
            .setAction("Try Again", View.OnClickListener {
                getAccountList()
            })
        snackbar!!.show()
    }

}
