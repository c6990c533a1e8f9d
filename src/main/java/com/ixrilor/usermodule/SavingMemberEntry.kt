/*
 * Provides a form for recording a member transaction. findViews sets today's date, puts a
 * placeholder entry with id "0" into the spinner and starts the member list request. When the list
 * loads, spnrList and the spinner adapter are rebuilt with the placeholder still at index 0. Then
 * the date picker opens. Submit checks that a real member and a numeric amount are given. It then
 * sends the member id, amount, remarks and date to submitMemberTransaction and closes the screen
 * on success.
 */
package com.ixrilor.usermodule

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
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
import java.util.ArrayList
import java.util.Calendar

class SavingMemberEntry : DrawerActivity() {
    /**
     * Set by snackBarInfinity. getSavingMemberList dismisses it before each new request.
     */
    var snackbar: Snackbar? = null
    /**
     * Spinner positions index straight into this list, so it must stay in the same order as the
     * adapter. Index 0 is always the placeholder with id "0".
     */
    var spnrList: MutableList<Oil_Expense_Model> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saving_member_entry)
        findViews()
    }

    private fun findViews() {
        // The date is shown as DMY and converted with DMYToYMD at submit, so the picker must write
        // text in the format that DMYToYMD reads.
        findViewById<TextView>(R.id.txtDate).text = Config.CalToDMY(Calendar.getInstance())
        findViewById<TextView>(R.id.txtDate).setOnClickListener {
            showDatePicker(findViewById<TextView>(R.id.txtDate), "");
        }
        spnrList.add(Oil_Expense_Model("0", Utils.getSelectAccountName(), ""))
        val adapter = ArrayAdapter<Oil_Expense_Model>(this, R.layout.support_simple_spinner_dropdown_item, spnrList)
        findViewById<Spinner>(R.id.spnrMember).adapter = adapter
        getSavingMemberList()
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Position 0 resolves to id "0", which means no member is chosen, so a snackbar prompt
            // is shown instead of submitting.
            if (spnrList[findViewById<Spinner>(R.id.spnrMember).selectedItemPosition].id == "0") {
                showSnackbar(findViewById<RelativeLayout>(R.id.relParent), Utils.getSelectAccountNameValidation())
            } else if (Utils.validateEmpty(findViewById<TextInputLayout>(R.id.txtInputAmount)) || findViewById<EditText>(R.id.edtAmount).text.toString().toDoubleOrNull() == null) {
                findViewById<TextInputLayout>(R.id.txtInputAmount).error = Utils.getAmountEmptyValidation()
            } else {
                // The amount is parsed to a Double, and roundOff2Digit turns it into the String
                // the API takes.
                submitCall(spnrList[findViewById<Spinner>(R.id.spnrMember).selectedItemPosition].id, roundOff2Digit(findViewById<EditText>(R.id.edtAmount).text.toString().toDouble()), findViewById<EditText>(R.id.edtRemark).text.toString(), Config.DMYToYMD(findViewById<TextView>(R.id.txtDate).text.toString()))

            }
        }
    }

    fun getSavingMemberList() {
        if (snackbar != null && snackbar!!.isShown()) {
            snackbar!!.dismiss();
        }
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.getSavingMemberList(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : CallBack(this, true) {
            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(findViewById<RelativeLayout>(R.id.relParent), this@SavingMemberEntry::class.java.canonicalName)
            }

            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0, true, {
                    // Each failure dialog on the list request retries the whole load through its
                    // action.
                    getSavingMemberList()
                })
            }

            override fun onCallFailure(t: Throwable) {
                showdialog(serverError, 0, true, {
                    getSavingMemberList()
                })
            }

            override fun onStatusSuccess(data: List<Map<String, Any?>>, errorMessage: String) {
                // Clearing first and re-adding the placeholder keeps index 0 as id "0" and stops
                // repeated loads from piling up entries.
                spnrList.clear()
                spnrList.add(Oil_Expense_Model("0", Utils.getSelectAccountName(), ""))
                data.forEach {
                    // A missing "id" or "name" becomes the text "null" through toString.
                    spnrList.add(Oil_Expense_Model(it["id"].toString(), it["name"].toString(), ""))
                }
                val adapter = ArrayAdapter<Oil_Expense_Model>(this@SavingMemberEntry, android.R.layout.simple_dropdown_item_1line, spnrList)
                findViewById<Spinner>(R.id.spnrMember).adapter = adapter
                showDatePicker(findViewById<TextView>(R.id.txtDate), "");
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showdialog(errorMessage, 0, true, {
                    getSavingMemberList()
                })
            }
        })
    }

    private fun submitCall(memberid: String, amount: String, remarks: String, date: String) {
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.submitMemberTransaction(preferences.getString(Config.TOKEN, ""), date, memberid, remarks, amount)
        // Submit failures show a dialog with an empty action, so the form stays filled and the
        // user can submit again.
        call.enqueue(object : CallBack(this, true) {
            override fun onTokenExpired(errorMessage: String) {
                showLoginDialog(findViewById<RelativeLayout>(R.id.relParent), this@SavingMemberEntry::class.java.canonicalName)
            }

            override fun onServerFailure(errorMessage: String) {
                showdialog(errorMessage, 0) {
                }
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showdialog(serverError, 0) {

                }
            }

            override fun onStatusSuccess(data: List<Map<String, Any?>>, errorMessage: String) {
                // On success, the server's message comes in the errorMessage parameter and is
                // shown as a toast before the screen closes.
                Utils.showToast(this@SavingMemberEntry, errorMessage)
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showdialog(errorMessage, 0) {

                }
            }
        })
    }

    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    /**
     * The indefinite snackbar stays until its retry action runs or getSavingMemberList dismisses
     * it through the stored field.
     */
    fun snackBarInfinity(msg: String) {
        snackbar = Snackbar.make(findViewById<RelativeLayout>(R.id.relParent), msg,
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Try Again") {
                    getSavingMemberList()
                }
        snackbar!!.show()
    }

    /**
     * Returning false stops Android from showing an options menu for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
