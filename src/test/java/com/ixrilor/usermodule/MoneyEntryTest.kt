/*
 * Exercises each of the employee's money entry screens, reached from the dashboard tiles as a
 * person taps them. Every test resets the backend, logs in as the manager, opens a screen, answers
 * the date picker where the screen shows one, and waits for lists loaded from the backend. It then
 * triggers a validation error, fills the form, saves, and reads the rows the backend stored. Small
 * extension helpers type, tap and select, each running the main looper after the action, and saved
 * waits for the screen to close and checks its toast.
 */
package com.ixrilor.usermodule

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixrilor.R
import com.ixrilor.extras.Utils
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.testing.AppTestSupport.follow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The employee's money entries, each from the dashboard tile a person taps. */
@RunWith(RobolectricTestRunner::class)
class MoneyEntryTest {

    /**
     * Matches the backend's stored date format. Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Runs before each test, so tables start from the backend's seed data.
     */
    @Before
    fun start() = AppTestSupport.resetBackend()

    @Test
    fun expensesOfTheDay() {
        val screen = open(dashboard(), R.id.btnExpense, Expense::class.java)
        pickToday()
        // The expense types come from the backend; 4 entries means the spinner has loaded.
        await("expense types") { screen.spnrList.size == 4 }
        select(screen, R.id.spnrExpense, 1)
        screen.tap(R.id.btnAdd)
        // Adding with no bill amount sets the field's error to the app's own message.
        assertEquals(Utils.getBillNoEmptyValidation(), error(screen, R.id.txtInputBillAmount))
        // Net banking is stored as "bank" and cash as "cash", as the expected rows show.
        screen.type(R.id.edtBillAmount, "450").type(R.id.edtReason, "June bill").tap(R.id.rdbNetBanking).tap(R.id.btnAdd)
        // Position 1 again gives a different type in the stored rows (Tea and Snacks), so the
        // spinner's list changes after an add.
        select(screen, R.id.spnrExpense, 1)
        screen.type(R.id.edtBillAmount, "120.5").type(R.id.edtReason, "Staff tea").tap(R.id.rdbCash).tap(R.id.btnAdd)
        // Both lines are held on screen until Submit sends them together.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        saved(screen.tap(R.id.btnSubmit), "2 expense(s) saved")
        // Amounts are stored with two decimals: 450 becomes 450.00 and 120.5 becomes 120.50.
        assertEquals(listOf("Electricity 450.00 June bill bank", "Tea and Snacks 120.50 Staff tea cash"),
            rows("expenses").map { "${it["exps_name"]} ${it["amount"]} ${it["reson"]} ${it["expense_type"]}" })
    }

    @Test
    fun salaryIsPaidFromTheMonthsRemainder() {
        val screen = open(open(dashboard(), R.id.btnPaySalary, PaySalaryDashBoard::class.java), R.id.btnPaySalary, PaySalary::class.java)
        pickToday()
        await("workers") { screen.workerList.size == 3 }
        select(screen, R.id.spnrWorker, 1)
        // Picking a worker fills the month's remaining salary and bonus from the backend.
        await("remaining salary") { text(screen, R.id.edtSalary) == "15000.00" }
        assertEquals("1000.00", text(screen, R.id.edtBonus))
        screen.tap(R.id.btnUpdate)
        assertEquals(Utils.getWorkingHoursEmptyValidation(), error(screen, R.id.txtInputHouors))
        screen.type(R.id.edtHours, "22").type(R.id.edtRemark, "first half")
        // The paid amount is worked out by the screen, so it is read back and must equal the
        // stored amount.
        val paid = text(screen, R.id.edtPaidSalary)
        saved(screen.tap(R.id.btnUpdate), "Salary of Ravi Kumar saved")
        val row = rows("salaries").single()
        // Worker 501 with payment type cs (cash) and today's date.
        assertEquals(listOf("501", paid, "22", "cs", today), listOf(row["worker_id"], row["amount"], row["hours"], row["paymentType"], row["date"]))
    }

    @Test
    fun advanceAddsToTheWorkersLoan() {
        val menu = open(dashboard(), R.id.btnPaySalary, PaySalaryDashBoard::class.java)
        // Two advances to the same worker, each through a freshly opened AddLoan screen.
        for (advance in listOf("2000", "500")) {
            val screen = open(menu, R.id.btnAddLoan, AddLoan::class.java)
            await("workers") { screen.workerList.size == 3 }
            pickToday()
            select(screen, R.id.spnrWorker, 2)
            await("loan") { text(screen, R.id.edtLoan).isNotEmpty() }
            if (advance == "500") {
                // On the second pass the loan shows the first advance of 2000.
                assertEquals("2000.00", text(screen, R.id.edtLoan))
                screen.tap(R.id.btnUpdate)
                assertEquals(Utils.getAdvanceSalaryEmptyValidation(), error(screen, R.id.txtInputAdvance))
                // The second pass also repays 300 from the loan, stored as cutfromtheloan.
                screen.type(R.id.edtPaidLoan, "300")
            }
            screen.type(R.id.edtAdvance, advance)
            saved(screen.tap(R.id.btnUpdate), "Advance / loan of Suresh Patel saved")
        }
        // The first advance repays nothing (0.00); the second repays 300.00.
        assertEquals(listOf("2000:0.00", "500:300.00"), rows("salaries").map { "${it["add_advance"]}:${it["cutfromtheloan"]}" })
        // What was advanced this month comes off the salary still to pay (12000 - 2500).
        val pay = open(menu, R.id.btnPaySalary, PaySalary::class.java)
        pickToday()
        await("workers") { pay.workerList.size == 3 }
        select(pay, R.id.spnrWorker, 2)
        // 12000 less this month's advances of 2000 + 500 gives 9500.00.
        await("remaining salary") { text(pay, R.id.edtSalary) == "9500.00" }
    }

    @Test
    fun creditSalesToCustomers() {
        // Today's prices for company 1, location 1: petrol 100 and diesel 90. The amounts below
        // are worked from them.
        AppTestSupport.backend.store().insert("daily_prices", mapOf("company_id" to "1", "l_id" to "1", "date" to today, "pet_price" to "100", "dis_price" to "90"))
        val menu = open(dashboard(), R.id.btnCreditDebit, CreditDebitDashboard::class.java)
        val screen = open(menu, R.id.btnCustomerEntry, CustomerEntry::class.java)
        await("customers") { screen.customerList.size == 3 }
        pickToday()
        // The prices load only after the date is chosen; the diesel price shows when they have
        // arrived.
        await("prices") { screen.dieselPrice == "90" }
        select(screen, R.id.spnrCompanyName, 1)
        screen.type(R.id.edtBillNo, "B-11").type(R.id.edtQuantity, "10").tap(R.id.btnAdd)
        assertEquals(Utils.getVehicleNoEmptyValidation(), error(screen, R.id.txtInputVehicleNo))
        // With the fuel type left as it is, the line is diesel: 10 × 90 = 900.00.
        screen.type(R.id.edtVehicleNo, "GJ05AB1234").tap(R.id.btnAdd)
        select(screen, R.id.spnrCompanyName, 2)
        // Fuel position 1 is petrol, so 5 × 100 = 500.00.
        select(screen, R.id.spnrFuelType, 1)
        screen.type(R.id.edtBillNo, "B-12").type(R.id.edtVehicleNo, "GJ05CD5678").type(R.id.edtQuantity, "5").tap(R.id.btnAdd)
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        saved(screen.tap(R.id.btnUpdate), "2 customer entries saved")
        assertEquals(listOf("Metro Transport d 10 900.00", "City Cabs p 5 500.00"),
            rows("credit_sales").map { "${it["customer_name"]} ${it["fuel_type"]} ${it["quantity"]} ${it["amount"]}" })
    }

    @Test
    fun cardWalletAndRewardTakings() {
        val screen = open(open(dashboard(), R.id.btnCreditDebit, CreditDebitDashboard::class.java), R.id.btnCardEntry, CardEntry::class.java)
        pickToday()
        val cards = screen.findViewById<RecyclerView>(R.id.recyclerViewCard)
        val wallets = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Both lists load from the backend with two items each: two cards and two wallets.
        await("cards and wallets") { cards.adapter?.itemCount == 2 && wallets.adapter?.itemCount == 2 }
        screen.tap(R.id.btnUpdate)
        // The reward batch number is checked first, before any card or wallet row.
        assertEquals(Utils.getBatchNoEmptyValidation(), error(screen, R.id.txtInputRewardBatchNo))
        screen.type(R.id.edtRewardBatchNo, "R-7").type(R.id.edtRewardAmount, "300")
        // Card rows get batches C-0 and C-1 and amounts 1000 and 1001.
        for (i in 0..1) {
            row(cards, i).findViewById<EditText>(R.id.edtBatchNo).setText("C-$i")
            row(cards, i).findViewById<EditText>(R.id.edtAmount).setText("${1000 + i}")
        }
        // Both wallet rows on screen, the second left empty: that row is the one flagged.
        val walletRows = StockSteps.rows(wallets)
        walletRows[0].findViewById<EditText>(R.id.edtItemName).setText("200")
        screen.tap(R.id.btnUpdate)
        // The error sits on the empty wallet row's own field, not on the screen.
        assertEquals("Enter Amount of PhonePe First !", walletRows[1].findViewById<TextInputLayout>(R.id.txtInputItemName).error)
        // A refused update stores nothing.
        assertEquals(0, rows("card_entries").size)
        walletRows[1].findViewById<EditText>(R.id.edtItemName).setText("201")
        // A card amount typed and cleared again is empty, not zero.
        row(cards, 1).findViewById<EditText>(R.id.edtAmount).setText("")
        screen.tap(R.id.btnUpdate)
        // The ICICI card row, cleared above, now has the error.
        assertEquals("Enter Amount of ICICI Card First !", row(cards, 1).findViewById<TextInputLayout>(R.id.txtInputAmount).error)
        assertEquals(0, rows("card_entries").size)
        row(cards, 1).findViewById<EditText>(R.id.edtAmount).setText("1001")
        saved(screen.tap(R.id.btnUpdate), "Card entry saved")
        // The reward row is type ioc with its amount formatted to 300.00. Card rows (d) keep the
        // amounts as typed. Wallet rows (w) have an empty batch, which gives the double space.
        assertEquals(listOf("ioc Reward Card R-7 300.00", "d HDFC Card C-0 1000", "d ICICI Card C-1 1001", "w Paytm  200", "w PhonePe  201"),
            rows("card_entries").map { "${it["payment_type"]} ${it["name"]} ${it["batch_no"]} ${it["amount"]}" })
    }

    @Test
    fun bankDepositOfCashAndCheques() {
        val screen = open(open(dashboard(), R.id.btnBank, BankMenu::class.java), R.id.btnBankDeposit, BankDeposit::class.java)
        pickToday()
        await("customers") { screen.customerList.size == 3 }
        select(screen, R.id.spnrCompanyName, 1)
        screen.tap(R.id.rdbCheque).type(R.id.edtChequeDeposit, "5000").tap(R.id.btnAdd)
        // A cheque line needs a cheque number before it can be added.
        assertEquals(Utils.getChequeTransEmptyValidation(), error(screen, R.id.txtInputChequeNo))
        screen.type(R.id.edtChequeNo, "445566").type(R.id.edtBankName, "State Bank").tap(R.id.btnAdd)
        select(screen, R.id.spnrCompanyName, 2)
        screen.tap(R.id.rdbCash).type(R.id.edtChequeDeposit, "1200").type(R.id.edtRemark, "paid at counter").tap(R.id.btnAdd)
        // The running total of the lines: 5000 + 1200 = 6200.00.
        assertEquals("6200.00", text(screen, R.id.edtTotalCheque))
        // A third line, deleted again: the total drops back.
        select(screen, R.id.spnrCompanyName, 1)
        screen.tap(R.id.rdbCash).type(R.id.edtChequeDeposit, "300").tap(R.id.btnAdd)
        assertEquals("6500.00", text(screen, R.id.edtTotalCheque))
        // Deleting the third line (position 2) asks for confirmation first.
        row(screen.findViewById(R.id.recyclerView), 2).findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // One looper pass lets the deletion and the new total take effect.
        await { true }
        assertEquals("6200.00", text(screen, R.id.edtTotalCheque))
        saved(screen.type(R.id.edtDepositCash, "3000").tap(R.id.btnSubmit), "Bank deposit saved")
        val deposit = rows("bank_deposits").single()
        // deposit_amount is the cash typed (3000.00); depositamonut is the lines' total (6200.00).
        assertEquals(listOf("3000.00", "6200.00"), listOf(deposit["deposit_amount"], deposit["depositamonut"]))
        // The cheque line is stored as c with its number; the cash line as cs with an empty
        // number.
        assertEquals(listOf("Metro Transport c 445566 5000.00", "City Cabs cs  1200.00"),
            rows("bank_deposit_lines").map { "${it["customer_name"]} ${it["transaction_type"]} ${it["transaction_number"]} ${it["amount"]}" })
    }

    @Test
    fun onlinePaymentToACreditor() {
        val screen = open(open(dashboard(), R.id.btnBank, BankMenu::class.java), R.id.btnOnlineTransaction, OnlineTransaction::class.java)
        pickToday()
        await("creditors") { screen.modelList.size == 3 }
        screen.tap(R.id.btnUpdate)
        // The invoice number is checked first, before a creditor is chosen.
        assertEquals("Invoice No. Can't Be Empty !", error(screen, R.id.txtInputInvoiceNo))
        select(screen, R.id.spnrCreditor, 2)
        // Cash and then cheque again shows the cheque number field once more.
        screen.type(R.id.edtInvoiceNo, "INV-9").type(R.id.edtPaidSalary, "2500").tap(R.id.rdbCash).tap(R.id.rdbChecque)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txtInputChequeNo).visibility)
        screen
            .type(R.id.edtChequeNo, "778899").type(R.id.edtBankName, "City Bank")
        saved(screen.tap(R.id.btnUpdate), "Payment to Power Electricals saved")
        val row = rows("online_transactions").single()
        // Creditor 602 is spinner position 2; paid_by c is the cheque chosen last.
        assertEquals(listOf("602", "INV-9", "2500.00", "c", "778899", "City Bank"),
            listOf(row["creditors_id"], row["invoice_no"], row["amount"], row["paid_by"], row["cheque_tras_no"], row["bank_name"]))
    }

    @Test
    fun companyCreditAndCommission() {
        val screen = open(open(dashboard(), R.id.btnBank, BankMenu::class.java), R.id.btnCompanyCredit, CompanyCredit::class.java)
        pickToday()
        screen.type(R.id.edtAmount, "700").tap(R.id.btnAdd)
        // Adding without a document number is refused with the app's document-number message.
        assertEquals(Utils.getDocumentNumberValidation(), error(screen, R.id.txtInputInvoiceNo))
        // With no type chosen, the line is stored as credit.
        screen.type(R.id.edtInvoiceNo, "D-1").tap(R.id.btnAdd)
        screen.type(R.id.edtInvoiceNo, "D-2").type(R.id.edtAmount, "55").tap(R.id.rdbCommission).tap(R.id.btnAdd)
        // Lines are listed in the order they were added.
        assertEquals("D-2", row(screen.findViewById(R.id.recyclerView), 1).findViewById<android.widget.TextView>(R.id.txtDocumentNo).text.toString())
        saved(screen.tap(R.id.btnSubmit), "Company credit saved")
        // Both lines have type c; credit_commision tells credit from commission.
        assertEquals(listOf("c D-1 700.00 credit", "c D-2 55.00 commission"),
            rows("company_credit_debit").map { "${it["type"]} ${it["transaction_no"]} ${it["amount"]} ${it["credit_commision"]}" })
    }

    @Test
    fun companyDebit() {
        val screen = open(open(dashboard(), R.id.btnBank, BankMenu::class.java), R.id.btnCompanyDebit, CompanyDebit::class.java)
        pickToday()
        screen.type(R.id.edtInvoiceNo, "K-1").tap(R.id.btnAdd)
        // An invoice number alone is not enough: the amount is required.
        assertEquals(Utils.getDepositAmountEmptyValidation(), error(screen, R.id.txtInputAmount))
        screen.type(R.id.edtAmount, "80").type(R.id.edtRemark, "short supply").tap(R.id.btnAdd)
        screen.type(R.id.edtInvoiceNo, "K-2").type(R.id.edtAmount, "20").tap(R.id.btnAdd)
        assertEquals("K-2", row(screen.findViewById(R.id.recyclerView), 1).findViewById<android.widget.TextView>(R.id.txtDocumentNo).text.toString())
        saved(screen.tap(R.id.btnSubmit), "Company debit saved")
        // K-2 is stored with an empty remark, so the first line's remark is not carried into the
        // next line.
        assertEquals(listOf("d K-1 80.00 short supply", "d K-2 20.00 "),
            rows("company_credit_debit").map { "${it["type"]} ${it["transaction_no"]} ${it["amount"]} ${it["remark"]}" })
    }

    @Test
    fun pettyCashInAndOut() {
        val menu = open(dashboard(), R.id.linPettyCash, PettyCashDashboard::class.java)
        val cashIn = open(menu, R.id.btnCashIn, PettyCashIn::class.java)
        pickToday()
        select(cashIn, R.id.spnrAccountName, 1)
        cashIn.tap(R.id.btnSubmit)
        // Submitting with no amount is refused before anything is sent.
        assertEquals(Utils.getCashInEmptyValidation(), error(cashIn, R.id.txtInputCashIn))
        saved(cashIn.type(R.id.edtCashIn, "5000").tap(R.id.rdbCheque).type(R.id.edtChequeNo, "1201").type(R.id.edtBankName, "State Bank")
            .tap(R.id.btnSubmit), "Petty cash in saved")
        // Cash out uses the same amount field id as cash in.
        val cashOut = open(menu, R.id.btnCashOut, PettyCashOut::class.java)
        pickToday()
        select(cashOut, R.id.spnrAccountName, 2)
        saved(cashOut.type(R.id.edtCashIn, "750").type(R.id.edtRemark, "diesel for generator").tap(R.id.rdbCash).tap(R.id.rdbCount)
            .tap(R.id.btnSubmit), "Petty cash out saved")
        // Cash in (d) keeps its cheque number 1201 as transaction_no; cash out (c) stores
        // count_status 1 from the Count option.
        assertEquals(listOf("Office Cash Box d 5000.00 c 1201", "Manager Float c 750.00 cs 1"),
            rows("petty_cash").map { "${it["name"]} ${it["type"]} ${it["amount"]} ${it["transaction_type"]} ${if (it["type"] == "d") it["transaction_no"] else it["count_status"]}" })
    }

    @Test
    fun budgetCashInAndOut() {
        val menu = open(dashboard(), R.id.linPettyCash, PettyCashDashboard::class.java)
        val cashIn = open(menu, R.id.btnCashInBudget, BudgetCashIn::class.java)
        // These budget screens are used here without answering a date picker.
        cashIn.tap(R.id.btnSubmit)
        assertEquals(Utils.getBudgetCashInEmptyValidation(), error(cashIn, R.id.txtInputCashIn))
        // An amount that is no number is refused the same way.
        cashIn.type(R.id.edtCashIn, ".").tap(R.id.btnSubmit)
        // "." is refused with the same empty-amount message.
        assertEquals(Utils.getBudgetCashInEmptyValidation(), error(cashIn, R.id.txtInputCashIn))
        assertEquals(0, rows("budget_cash").size)
        saved(cashIn.type(R.id.edtCashIn, "20000").tap(R.id.rdbCash).tap(R.id.btnSubmit), "Budget cash in saved")
        val cashOut = open(menu, R.id.btnCashOutBudget, BudgetCashOut::class.java)
        saved(cashOut.type(R.id.edtCashIn, "4500").tap(R.id.rdbCash).tap(R.id.rdbNoCount).tap(R.id.btnSubmit), "Budget cash out saved")
        // Cash in stores an empty count_status, while cash out with No Count stores 0; both rows
        // carry today's date.
        assertEquals(listOf("d 20000.00  $today", "c 4500.00 0 $today"),
            rows("budget_cash").map { "${it["type"]} ${it["amount"]} ${it["count_status"]} ${it["date"]}" })
    }

    @Test
    fun savingMemberDeposit() {
        val screen = open(dashboard(), R.id.linSavingMember, SavingMemberEntry::class.java)
        pickToday()
        // With no member chosen, Submit stores nothing.
        screen.type(R.id.edtAmount, "250").tap(R.id.btnSubmit)
        assertEquals(0, rows("saving_transactions").size)
        select(screen, R.id.spnrMember, 2)
        saved(screen.type(R.id.edtRemark, "monthly").tap(R.id.btnSubmit), "Saving of Suresh Patel saved")
        // Member 932 is spinner position 2.
        assertEquals(listOf("932", "250.00", "monthly"), rows("saving_transactions").single().let { listOf(it["member_id"], it["amount"], it["remark"]) })
    }

    @Test
    fun dailyMaintenanceChecklist() {
        val screen = open(dashboard(), R.id.linDailyMaintenance, DailyMaintenanceEntry::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerMaintenance)
        await("checklist") { list.adapter?.itemCount == 3 }
        screen.tap(R.id.btnSubmit)
        // Each item starts at No, and a No needs a remark, so the first item is flagged.
        assertEquals("Enter Reason for Fire extinguishers checked", row(list, 0).findViewById<EditText>(R.id.edtRemarks).error)
        assertEquals(R.id.rdbNo, row(list, 0).findViewById<RadioGroup>(R.id.rdbGrpStatus).checkedRadioButtonId)
        // Items 0 and 1 set to Yes need no remark; item 2 stays No and gets one.
        for (i in 0..1) row(list, i).findViewById<View>(R.id.rdbYes).performClick()
        row(list, 2).findViewById<EditText>(R.id.edtRemarks).setText("compressor broken")
        saved(screen.tap(R.id.btnSubmit), "Daily maintenance saved")
        assertEquals(listOf("Fire extinguishers checked Yes ", "Air pump working Yes ", "Toilets cleaned No compressor broken"),
            rows("maintenance_reports").map { "${it["name"]} ${it["report"]} ${it["remark"]}" })
    }

    // ---- shared steps ----

    private fun dashboard(): Dashboard = MoneyTestSteps.dashboard()

    private fun <T : Activity> open(from: Activity, tile: Int, type: Class<T>): T = MoneyTestSteps.open(from, tile, type)

    private fun pickToday() = MoneyTestSteps.pickToday()

    /**
     * Reads the backend's stored table directly, not through the app.
     */
    private fun rows(table: String) = AppTestSupport.backend.store().table(table)

    /**
     * Returns the screen, so type and tap calls chain.
     */
    private fun <T : Activity> T.type(id: Int, text: String): T = apply { findViewById<EditText>(id).setText(text) }

    /**
     * After the click, one main-looper pass runs the work the click posted.
     */
    private fun <T : Activity> T.tap(id: Int): T = apply { findViewById<View>(id).performClick(); await { true } }

    /** A row of a list, scrolled into view as a person would. */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        // The row's view exists only once the layout has placed it, so the test waits for that.
        await("row $position") { list.layoutManager!!.findViewByPosition(position) != null }
        return list.layoutManager!!.findViewByPosition(position)!!
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<EditText>(id).text.toString()

    /**
     * Null when the field shows no error.
     */
    private fun error(screen: Activity, id: Int) = screen.findViewById<TextInputLayout>(id).error?.toString()

    private fun select(screen: Activity, id: Int, position: Int) {
        screen.findViewById<Spinner>(id).setSelection(position)
        await { true }
    }

    /** The screen closes after the save and shows the backend's message. */
    private fun saved(screen: Activity, message: String) {
        // The screen closes only after the backend accepts the save, which arrives on another
        // thread.
        await("save") { screen.isFinishing }
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }
}

/** Steps the money tests share: sign in, open a tile, answer the date picker. */
object MoneyTestSteps {

    fun dashboard(): Dashboard = AppTestSupport.login("manager@station.test", "manager123") as Dashboard

    /**
     * follow throws if the tile started nothing or a different screen.
     */
    fun <T : Activity> open(from: Activity, tile: Int, type: Class<T>): T {
        from.findViewById<View>(tile).performClick()
        return follow(from, type)
    }

    /** Answers the date picker the screen shows (it opens on today). */
    fun pickToday() {
        var picker: DatePickerDialog? = null
        await("date picker") {
            // Takes the most recent date picker still showing, so pickers closed earlier are
            // skipped.
            picker = ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().lastOrNull { it.isShowing }
            picker != null
        }
        // OK keeps the date the picker opened on, today.
        picker!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { true }
    }
}
