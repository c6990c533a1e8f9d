/*
 * Lets the user build a list of expenses from server-supplied categories and send them together
 * for one date. getExpenseList fills spnrList with categories behind a placeholder with id "0" at
 * index 0. Add moves the selected category object, filled with amount, reason and payment mode,
 * from spnrList into recyclerList, and the RecyclerAdapter's delete moves it back. Submit turns
 * recyclerList into JSON with Gson and sends it through addExpense, which closes the screen when
 * the status is "1". A status of "3" from either request opens the login dialog instead.
 */
package com.ixrilor.usermodule

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.Oil_Expense_Model

import kotlinx.android.synthetic.main.activity_expense.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Expense : DrawerActivity() {
    /**
     * Categories not yet added. After loading, index 0 holds the placeholder. Entries are the same
     * objects that move to and from recyclerList, so the values set on them travel with them.
     */
    var spnrList = mutableListOf<Oil_Expense_Model>()
    /**
     * Expenses added so far. This list backs RecyclerAdapter and is also the submit payload.
     */
    var recyclerList = mutableListOf<Oil_Expense_Model>()
    val TAG = "Expense"
    override fun showBackPressConfirmation(): Boolean {
        return true
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expense)
        findViews()

    }

    private fun findViews() {
        // The request runs asynchronously, so the spinner only gets an adapter once a callback
        // runs.
        getExpenseList()
        showDatePicker(txtDate, "")
        findViewById<TextView>(R.id.txtDate).setOnClickListener {
            showDatePicker(txtDate, "")
        }
        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            // The placeholder's id "0" is how the handler detects that no real category is chosen.
            if (spnrList[spnrExpense.selectedItemPosition].id == "0") {
                showSnackbar(root, Utils.getSelectExpenseValidation())
            } else if (Utils.validateEmpty(txtInputBillAmount)) {
                txtInputBillAmount.error = Utils.getBillNoEmptyValidation()

            } else if (edtBillAmount.text.toString().toDoubleOrNull() == null) {
                txtInputBillAmount.error = Utils.getBillNoEmptyValidation()
            } else if (Utils.validateEmpty(txtInputReason)) {
                txtInputReason.error = Utils.getReasonEmptyValidation()

            } else {
                // Amount, reason and payment mode are written onto the spinner's category object
                // itself, not a copy made here.
                spnrList[spnrExpense.selectedItemPosition].value =roundOff2Digit(edtBillAmount.text.toString().toDouble())
                spnrList[spnrExpense.selectedItemPosition].reason = edtReason.text.toString()
                // Cash maps to "cash" and net banking to "bank". Any other state, including no
                // checked button (id -1), maps to "company".
                spnrList[spnrExpense.selectedItemPosition].expense_type = if (rdbGrpPaidBy.checkedRadioButtonId == rdbCash.id) {
                    "cash"
                } else if (rdbGrpPaidBy.checkedRadioButtonId == rdbNetBanking.id) {
                    "bank"
                } else {
                    "company"
                }
                // The object is added before it is removed because both lines look it up by the
                // same spinner position. For example, picking position 2 in [placeholder, A, B, C]
                // moves B and leaves [placeholder, A, C].
                recyclerList.add(spnrList[spnrExpense.selectedItemPosition])
                spnrList.remove(spnrList[spnrExpense.selectedItemPosition])
                // The spinner gets a fresh adapter so the removed category disappears.
                // setSelection(0) below then returns it to the placeholder.
                spnrExpense.adapter = ArrayAdapter(
                    this,
                    R.layout.support_simple_spinner_dropdown_item, spnrList
                )
                btnSubmit.visibility=View.VISIBLE
                edtBillAmount.requestFocus()
                edtBillAmount.text.clear()
                edtReason.text.clear()
                spnrExpense.setSelection(0)

                // The adapter is created on the first add only. Later adds refresh it and scroll
                // toward the end.
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = RecyclerAdapter()
                    recyclerView.layoutManager = LinearLayoutManager(this)
                } else {
                    recyclerView.adapter!!.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(recyclerView.adapter!!.itemCount)
                }

            }

        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // An empty list is refused with the same message used for an unselected category.
            if (recyclerList.isEmpty()){
                showSnackbar(root,Utils.getSelectExpenseValidation())
            }else{
                Log.e(TAG,Gson().toJson(recyclerList))
                val date = Config.DMYToYMD(txtDate.text.toString())
                // The whole recyclerList is sent as one JSON array string alongside the converted
                // date.
                val data=Gson().toJson(recyclerList)
                addExpense(date,data)
            }
        }
    }

    private fun getExpenseList() {
        // The dialog cannot be cancelled, so the screen stays blocked until a callback dismisses
        // it.
        val progressBarDialog = ProgressDialog(this@Expense)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        var call: Call<GenericClass> = ServiceGenerator.createService(
            ApiClient::class.java
        ).get_expence_list(preferences.getString(Config.TOKEN, ""))
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()
                // The list is cleared first so that reloading does not duplicate categories.
                spnrList.clear()
                if (!response.isSuccessful) {
                    // On an HTTP error, the code and message are shown and a lone placeholder is
                    // installed. The return skips the shared tail below.
                    showdialog(response.code().toString() + ":" + response.message(), 0) {

                    }
                    spnrList.add(0, Oil_Expense_Model("0", "Select Expense", ""))
                    spnrExpense.adapter = ArrayAdapter(
                        this@Expense,
                        R.layout.support_simple_spinner_dropdown_item, spnrList
                    )
                    return
                } else {
                    // For status "3" or an error status, no categories are added. Flow still
                    // reaches the placeholder step, so the spinner shows only "Select Expense".
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(findViewById(R.id.root), Expense::class.java.canonicalName!!)
                    } else {
                        if (response.body()!!.status == "1") {
                            val responseArray =
                                response
                                    .body()!!.data
                            // Each entry's "id" and "exps_name" become a category with an empty
                            // reason field.
                            for (k in responseArray) {
                                spnrList.add(
                                    Oil_Expense_Model(
                                        k["id"].toString(),
                                        k["exps_name"].toString(),
                                            "")
                                )}
                        } else
                            showdialog(response.body()!!.error_msg, 0) {

                            }
                    }
                }
                // The placeholder is inserted at index 0 after the data so that it is the default
                // selection that Add checks for.
                spnrList.add(0, Oil_Expense_Model("0", "Select Expense", ""))
                spnrExpense.adapter = ArrayAdapter(
                    this@Expense,
                    R.layout.support_simple_spinner_dropdown_item, spnrList
                )            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                // Unlike onResponse, this path does not clear spnrList. The placeholder is put in
                // front of whatever the list already holds.
                spnrList.add(0, Oil_Expense_Model("0", "Select Expense", ""))
                spnrExpense.adapter = ArrayAdapter(
                    this@Expense,
                    R.layout.support_simple_spinner_dropdown_item, spnrList
                )
                progressBarDialog.dismiss()
                showdialog(
                    "Internet Not Available! Please Try Again !",
                    0
                ) {

                }

            }
        })
    }

    /**
     * Sends the stored token, the converted date and the JSON payload, then handles the reply the
     * same way as the category load.
     */
    private fun addExpense(date: String,data:String) {
        val progressBarDialog = ProgressDialog(this@Expense)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        var call: Call<GenericClass> = ServiceGenerator.createService(
            ApiClient::class.java
        ).addExpense(preferences.getString(Config.TOKEN, ""),date,data)
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(call: Call<GenericClass?>, response: Response<GenericClass?>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0) {

                    }
                } else {
                    // Status "3" asks for login again. Status "1" shows error_msg as a toast and
                    // finishes the activity. Any other status shows error_msg and keeps the list
                    // so the user can submit again.
                    if (response.body()!!.status.equals("3")) {
                        showLoginDialog(findViewById(R.id.root), Expense::class.java.canonicalName!!)
                    } else {
                        if (response.body()!!.status.equals("1")) {
                            Toast.makeText(this@Expense,response.body()!!.error_msg,Toast.LENGTH_LONG).show()
                            finish()
                        } else
                            showdialog(response.body()!!.error_msg, 0) {

                            }
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressBarDialog.dismiss()
                showdialog(
                    "Internet Not Available! Please Try Again !",
                    0
                ) {

                }
            }
        })
    }


    /**
     * Hides Submit and shows a snackbar that stays until dismissed. Its action reloads the
     * categories through getExpenseList.
     */
    fun snackBarInfinity(msg: String, date: String) {
        btnSubmit.visibility = View.GONE
        val snackbar = Snackbar
            .make(
                root, msg,
                Snackbar.LENGTH_INDEFINITE
            ).setAction("Try Again") {
                getExpenseList()
            }
        snackbar.show()
    }

    /**
     * Reads recyclerList directly, so changes to it appear only after notifyDataSetChanged.
     */
    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.row_add_expense, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return recyclerList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = recyclerList[position]
            Log.e(TAG, Gson().toJson(data))
            holder.txtName.text = data.name
            // The escape is the same currency sign written literally in the delete message.
            holder.txtValue.text = "\u20B9 ${data.value}"
            holder.txtReason.text = data.reason
            // After confirmation, the item goes back to the end of spnrList rather than its former
            // position. It keeps the amount and reason already set on it.
            holder.btnDelete.setOnClickListener {
                AlertDialog.Builder(this@Expense)
                    .setTitle("Confirmation")
                    .setMessage("Do You Want To Delete Expense:\n${data.name} of ₹ ${data.value}")
                    .setPositiveButton("YES", { _, _ ->
                        spnrList.add(data)
                        // The spinner is rebuilt so the restored category can be chosen again.
                        spnrExpense.adapter = ArrayAdapter(
                            this@Expense,
                            R.layout.support_simple_spinner_dropdown_item, spnrList
                        )
                        // The item is removed by object identity or equality, then the whole list
                        // is redrawn.
                        recyclerList.remove(data)
                        notifyDataSetChanged()
                    })
                    .setNegativeButton("NO",{_,_ ->

                    })
                    .create().show()
            }

        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Views are looked up once per holder. The !! makes a missing id in row_add_expense
             * fail when the holder is created.
             */
            var txtName: TextView = itemView.findViewById(R.id.txtName)!!
            var txtValue: TextView = itemView.findViewById(R.id.txtValue)!!
            var txtReason: TextView = itemView.findViewById(R.id.txtReason)!!

            var btnDelete: ImageView = itemView.findViewById(R.id.btnDelete)!!
        }


    }

}
