/*
 * Runs a screen for recording a dated card entry: a reward batch number and amount, a remark, one
 * amount per wallet, and a batch number and amount per card. Opening the screen shows a date
 * picker, and choosing a date fetches the wallet and card lists from the server, fills walletList
 * and cardList and builds the two RecyclerView adapters over them. The row TextWatchers write
 * typed text back into those shared lists, so the Update handler validates and serializes the
 * models rather than reading the rows. Update then posts everything, with both lists as Gson JSON,
 * and finishes the activity when the server returns status "1".
 */
package com.ixrilor.usermodule

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.models.FuelModel

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both server calls send the token stored in preferences under Config.TOKEN, and a reply with
 * status "3" from either one shows the login dialog with this class's canonical name.
 */
class CardEntry : DrawerActivity() {
    val TAG = "CardEntry"
    /**
     * Holds one FuelModel per wallet from the last successful load, with value starting as "". The
     * wallet adapter reads this list directly, and its row watchers overwrite value as the user
     * types.
     */
    var walletList = mutableListOf<FuelModel>()
    /**
     * Holds one ModelCard per card from the last load. RecylerAdapterCard is given this same list
     * object, so its watchers update the very models that Update validates and serializes.
     */
    var cardList = mutableListOf<ModelCard>()
    /**
     * Kept so that a later successful load can dismiss an indefinite retry snackbar made by
     * snackBarInfinity.
     */
    var snackbar: Snackbar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_entry)
        findViews()
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu) = false

    /**
     * Wires the date field and the Update button, and opens the date picker at once, so the lists
     * load only after a date is chosen.
     */
    private fun findViews() {
        // The empty string makes the picker open on today's date.
        showDatePicker("")
        findViewById<TextView>(R.id.txtDate).setOnClickListener {
            showDatePicker("")
        }
        findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            // Checks run in a fixed order and stop at the first failure: reward batch number,
            // reward amount, each card in list order, then each wallet, so only one error is shown
            // per tap.
            if (Utils.validateEmpty(findViewById<TextInputLayout>(R.id.txtInputRewardBatchNo))) {
                findViewById<TextInputLayout>(R.id.txtInputRewardBatchNo).error = Utils.getBatchNoEmptyValidation()
            }
            else if (Utils.validateEmpty(findViewById<TextInputLayout>(R.id.txtInputRewardAmount)) || findViewById<EditText>(R.id.edtRewardAmount).text.toString().toDoubleOrNull() == null) {
                findViewById<TextInputLayout>(R.id.txtInputRewardAmount).error = Utils.getAmountEmptyValidation()
            }
            else {
                // A card with an empty batch number or amount stops the submit even when its row
                // is off screen and no error can be set; the list is scrolled to that card
                // instead.
                cardList.forEach {
                    // Each card's row view is looked up by its list index; a row that is not laid
                    // out has no view, so no error is set on it.
                    val view = findViewById<RecyclerView>(R.id.recyclerViewCard).layoutManager!!.findViewByPosition(cardList.indexOf(it))
                    val txtInputBatchNo = view?.findViewById<TextInputLayout>(R.id.txtInputBatchNo)
                    val txtInputAmount = view?.findViewById<TextInputLayout>(R.id.txtInputAmount)
                    if (it.batch_no.trim().isEmpty()) {
                        if (txtInputBatchNo != null && Utils.validateEmpty(txtInputBatchNo)) {
                            txtInputBatchNo.error = "Enter Batch No. of ${it.bank_name} First !"
                        }
                        findViewById<RecyclerView>(R.id.recyclerViewCard).scrollToPosition(cardList.indexOf(it))
                        return@setOnClickListener
                    }
                    else if (it.amount.trim().isEmpty()) {
                        if (txtInputAmount != null && Utils.validateEmpty(txtInputAmount)) {
                            txtInputAmount.error = "Enter Amount of ${it.bank_name} First !"
                        }
                        findViewById<RecyclerView>(R.id.recyclerViewCard).scrollToPosition(cardList.indexOf(it))
                        return@setOnClickListener
                    }
                }
                walletList.forEach {
                    // Wallet values are stored untrimmed by the row watcher, so a value of only
                    // spaces is caught here by trim.
                    if (it.value == null || it.value.trim().isEmpty()) {
                        val view = findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager?.findViewByPosition(walletList.indexOf(it))
                        val txtInputAmount = view?.findViewById<TextInputLayout>(R.id.txtInputItemName)
                        // Unlike the card loop, a blank wallet value stops the submit only when
                        // its row is not laid out or Utils.validateEmpty finds its field empty. If
                        // the visible field holds text, the loop goes on to the next wallet.
                        if (txtInputAmount == null || Utils.validateEmpty(txtInputAmount)) {
                            txtInputAmount?.error = "Enter Amount of ${it.name} First !"
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(walletList.indexOf(it))
                            return@setOnClickListener
                        }
                    }
                }
                Log.e(TAG, Gson().toJson(walletList))
                Log.e(TAG, Gson().toJson(cardList))
                // The date text is in day-month-year form and is converted by Config.DMYToYMD. The
                // reward amount, already known to parse, goes through roundOff2Digit, and both
                // lists are sent as JSON strings.
                addCardEntry(
                    Config.DMYToYMD(findViewById<TextView>(R.id.txtDate).text.toString()),
                    roundOff2Digit(findViewById<EditText>(R.id.edtRewardAmount).text.toString().toDouble()),
                    findViewById<EditText>(R.id.edtRewardBatchNo).text.toString(),
                    findViewById<EditText>(R.id.edtRemark).text.toString(),
                    Gson().toJson(walletList),
                    Gson().toJson(cardList)
                )
            }
        }


    }
    /**
     * Posts the entry behind a modal progress dialog. Every reply closes the dialog first. A
     * non-2xx reply shows its code and message, status "3" shows the login dialog, "1" toasts the
     * server message and finishes the activity, and any other status shows error_msg.
     */
    private fun addCardEntry(
        date: String,
        iocamount: String,
        iocbatch_no: String,
        remark: String,
        walletdata: String,
        swipeCardData: String
    ) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        // Back and outside taps cannot close the dialog, so it stays up until one of the callbacks
        // dismisses it.
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        ServiceGenerator.createService(ApiClient::class.java).addCardEntry(
            preferences.getString(Config.TOKEN, ""),
            date,
            iocamount,
            iocbatch_no,
            remark,
            walletdata,
            swipeCardData
        ).enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                // The callback passed here is empty and no third argument is given, whereas
                // getWalletList_2 passes a callback that reloads.
                showdialog("Internet Not Available! Please Try Again !", 0) {}
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0) {}
                    return
                }
                if (response.body()!!.status == "3") {
                    showLoginDialog(findViewById(R.id.linParent), CardEntry::class.java.canonicalName)
                }
                else {
                    if (response.body()!!.status == "1") {
                        Toast.makeText(this@CardEntry, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                        finish()
                    }
                    else {
                        showdialog(response.body()!!.error_msg, 0) {}
                    }

                }
            }
        })
    }
    /**
     * Loads the wallet and card lists for the screen. On every failure path (network error,
     * non-2xx reply, or a status other than "1" and "3") it calls showdialog with true and a
     * callback that calls this method again.
     */
    fun getWalletList_2() {
        val dialog = ProgressDialog(this)
        dialog.setMessage("Please Wait")
        dialog.setCancelable(false)
        dialog.show()
        ServiceGenerator.createService(ApiClient::class.java).getWalletList(preferences.getString(Config.TOKEN, "")).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                dialog.dismiss()
                if (!response.isSuccessful) {
                    showdialog(response.code().toString() + ":" + response.message(), 0, true) {
                        getWalletList_2()
                    }
                    return
                }
                if (response.body()!!.status == "3") {
                    showLoginDialog(findViewById(R.id.linParent), CardEntry::class.java.canonicalName)
                } else {
                    if (response.body()!!.status == "1") {
                        // Both lists are cleared before refilling, so choosing another date
                        // replaces the rows instead of appending, and any amounts typed for the
                        // old rows are dropped.
                        walletList.clear()
                        cardList.clear()
                        // A retry snackbar left from an earlier failure is removed once a load
                        // succeeds.
                        snackbar?.let{
                            if (it.isShown) {
                                it.dismiss()
                            }
                        }
                        (response.body()!!.data[0]).let {
                            // Only the first element of data is read. Its wallet_list and
                            // card_list values are cast to lists of maps, so a null or missing
                            // list makes the cast throw, and a missing id or name becomes the text
                            // "null" through toString.
                            val wallet = it["wallet_list"] as List<Map<String, *>>
                            wallet.forEach {
                                walletList.add(
                                    FuelModel(
                                        it["id"].toString(),
                                        it["name"].toString(),
                                        ""
                                    )
                                )
                            }
                            val card = it["card_list"] as List<Map<String, *>>
                            card.forEach {
                                cardList.add(
                                    ModelCard(
                                        it["id"].toString(),
                                        bank_name = it["name"].toString()
                                    )
                                )
                            }
                        }
                        // New adapters are created on every load. The card adapter is handed
                        // cardList itself, while the wallet adapter reads walletList from the
                        // activity.
                        findViewById<RecyclerView>(R.id.recyclerViewCard).adapter = RecylerAdapterCard(cardList)
                        findViewById<RecyclerView>(R.id.recyclerViewCard).layoutManager = LinearLayoutManager(this@CardEntry)
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerAdapter()
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@CardEntry)
                    } else {
                        showdialog(response.body()!!.error_msg, 0, true) {
                            getWalletList_2()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                dialog.dismiss()
                showdialog("Internet Not Available! Please Try Again !", 0, true) {
                    getWalletList_2()
                }
            }
        })
    }
    /**
     * Shows an indefinite snackbar whose Try Again action reloads the lists. The reference is kept
     * in snackbar so a successful load can dismiss it.
     */
    fun  snackBarInfinity(msg: String) {
        snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.linParent), msg, Snackbar.LENGTH_INDEFINITE)
        .setAction("Try Again") {
            getWalletList_2()
        }
        snackbar!!.show()
    }
    /**
     * One card row's state. id and bank_name come from the server and batch_no and amount are
     * filled by the row watchers. transaction_type and transaction_number keep their "" defaults
     * in this file but are still part of the JSON sent on Update.
     */
    inner class ModelCard(var id: String = "", var batch_no: String = "", var amount: String = "", var transaction_type: String = "", var transaction_number: String = "", var bank_name: String)
    /**
     * Shows one row per card. Its holders are recyclable, so each watcher looks up its model at
     * the moment of the edit instead of holding one.
     */
    inner class RecylerAdapterCard(var list: List<ModelCard>) : RecyclerView.Adapter<RecylerAdapterCard.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(this@CardEntry).inflate(R.layout.row_card_entry, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.txtInputBatchNo.hint = "Batch No. for ${model.bank_name}"
            holder.txtInputAmount.hint = "Amount for ${model.bank_name}"
            // The batch number and amount are put back into the row; setText also fires the
            // row's TextWatchers, which write the same text back to the model.
            holder.edtBatchNo.setText(model.batch_no)
            holder.edtAmount.setText(model.amount)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtInputBatchNo = itemView.findViewById<TextInputLayout>(R.id.txtInputBatchNo)!!
            var edtBatchNo = itemView.findViewById<EditText>(R.id.edtBatchNo)!!.apply {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // layoutPosition is read on each keystroke, so the edit goes to whichever
                        // card this reused holder currently shows.
                        val model = list[layoutPosition]
                        model.batch_no = if (s.toString().trim().isNotEmpty()) s.toString() else ""
                    }
                })
                // On the Next key, this only steps in when a forward view exists but refuses
                // focus. It then calls Utils.cursorAtEnd on this row's amount field and consumes
                // the action; otherwise returning false lets the default handling run. edtAmount
                // is declared below, but it is read only when the action fires, after the holder
                // is built.
                setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            if (v!!.focusSearch(View.FOCUS_FORWARD) != null) {
                                if (v.focusSearch(View.FOCUS_FORWARD)?.requestFocus(View.FOCUS_FORWARD) == false) {
                                    Utils.cursorAtEnd(edtAmount)
                                    return true
                                }
                            }
                        }
                        return false
                    }
                })
            }
            var txtInputAmount = itemView.findViewById<TextInputLayout>(R.id.txtInputAmount)!!
            var edtAmount = itemView.findViewById<EditText>(R.id.edtAmount)!!.apply {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        val model = list[layoutPosition]
                        // A blank or whitespace-only amount is stored as "", so once a card's
                        // amount has been typed and cleared it still fails the empty check in
                        // the Update handler. For example, typing "5" then deleting it leaves
                        // amount = "".
                        model.amount = if (s.toString().trim().isNotEmpty()) s.toString() else ""
                    }
                })
            }
        }
    }
    /**
     * Shows one row per wallet straight from walletList, labelling each field with the wallet's
     * name.
     */
    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(this@CardEntry).inflate(R.layout.row_meter_reading, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return walletList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = walletList[position]
            holder.txtInputItemName!!.hint = "Enter ${model.name}"
            holder.edtItemName!!.setText(walletList[position].value)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // listeners are only attached when the row layout contains the field
            var edtItemName: EditText? = itemView.findViewById<EditText>(R.id.edtItemName)?.apply{
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // adapterPosition stays tied to one wallet because these holders are never
                        // reused (see init). The raw text is stored untrimmed, including
                        // whitespace-only text, which the Update check trims.
                        val model = walletList[adapterPosition]
                        model.value = s!!.toString()
                    }
                })
                setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                        // Same Next-key handling as the card rows, except that the cursor is moved
                        // to the end of this field itself.
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            if (v!!.focusSearch(View.FOCUS_FORWARD) != null) {
                                if (v.focusSearch(View.FOCUS_FORWARD)?.requestFocus(View.FOCUS_FORWARD) == false) {
                                    setSelection(length())
                                    return true
                                }
                            }
                        }
                        return false
                    }
                })
            }
            var txtInputItemName: TextInputLayout? = itemView.findViewById<TextInputLayout>(R.id.txtInputItemName)

            init {
                // Keeps RecyclerView from reusing this holder for another position, so each wallet
                // row keeps its own field and watcher.
                setIsRecyclable(false)
            }
        }
    }
    override fun showBackPressConfirmation() = true
    /**
     * Builds a date picker that starts at the given day-month-year date, or today when the string
     * is empty. Its upper limit is the current moment, so no future date can be chosen.
     */
    private fun showDatePicker(date: String) {
        val newCalendar = Calendar.getInstance()
        if (date.isNotEmpty()) {
            val cal = Config.DMYToCal(date)
            newCalendar.time = cal.time
        }
        var datePickerDialog = DatePickerDialog(this, R.style.myDialog, object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(p0: DatePicker?, year: Int, month: Int, day: Int) {
                newCalendar.set(Calendar.YEAR, year)
                newCalendar.set(Calendar.MONTH, month)
                newCalendar.set(Calendar.DAY_OF_MONTH, day)
                findViewById<TextView>(R.id.txtDate).text = Config.CalToDMY(newCalendar)
                // Only a confirmed date triggers the list load, and it runs again each time the
                // user picks a date from txtDate.
                getWalletList_2()
            }
        }
        , newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH))
        // Back and outside taps cannot close the picker, so the user must either pick a date or
        // press Cancel.
        datePickerDialog.setCancelable(false)
        // Cancel writes the picker's starting date into txtDate but does not load the lists, so
        // the card and wallet rows stay as they were. That date is always today here, since every
        // call passes "".
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", object: DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                findViewById<TextView>(R.id.txtDate).text = Config.CalToDMY(newCalendar)
            }
        })
        val datePicker = datePickerDialog.getDatePicker()
        val calendar = Calendar.getInstance();
        // maxDate is taken from a fresh Calendar when the dialog is built, so the limit is the
        // current moment at that point.
        datePicker.maxDate=calendar.timeInMillis
        datePickerDialog.show()
    }
}
