/*
 * Robolectric tests that post entries through the ApiClient to the test backend and then check how
 * the money view screens show them. Every test starts from start(), which resets the backend,
 * builds the dashboard and creates the API service. Entries are posted directly with the token
 * that the dashboard's preferences hold, and post() fails the test unless the backend answers with
 * status "1". view() reaches a report through the ViewRecords screen and then picks today in the
 * date picker, so the entries posted for today are the ones that load. The month-start test sets
 * the default time zone so that the device's date falls on a chosen day.
 */
package com.ixrilor.usermodule

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixrilor.R
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.usermodule.MoneyTestSteps.open
import com.ixrilor.usermodule.MoneyTestSteps.pickToday
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The money views and the month-start entry: what the entry endpoints stored, as a person sees it. */
@RunWith(RobolectricTestRunner::class)
class MoneyViewsTest {

    /**
     * ISO date (yyyy-MM-dd), read once when the test instance is built and sent as the entry date,
     * so it matches the day that pickToday selects.
     */
    private val today = LocalDate.now().toString()
    private lateinit var dashboard: Dashboard
    private lateinit var api: ApiClient
    /**
     * A getter rather than a stored value, so it reads the dashboard's preferences each time; it
     * gives "" when no token is saved.
     */
    private val token get() = dashboard.preferences.getString(Config.TOKEN, "")

    @Before
    fun start() {
        // Resetting before the dashboard is built means the screens only find what this test posts
        // on top of the backend's starting data.
        AppTestSupport.resetBackend()
        dashboard = MoneyTestSteps.dashboard()
        api = ServiceGenerator.createService(ApiClient::class.java)
    }

    @Test
    fun expensesOfADay() {
        post(api.addExpense(token, today, """[{"id":"801","name":"Electricity","status":"","value":"450.00","reason":"June bill","expense_type":"bank"},
            {"id":"802","name":"Tea and Snacks","status":"","value":"120.50","reason":"Staff tea","expense_type":"cash"}]"""))
        val list = view(R.id.btnExpense, ViewExpenseEntry::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills only after the screen's request returns, so the rows are read only once
        // both are laid out.
        await("expenses") { list.childCount == 2 }
        // Each row's three TextViews are joined with spaces; the amount view already carries the
        // "₹ " prefix.
        assertEquals(listOf("Electricity ₹ 450.00 June bill", "Tea and Snacks ₹ 120.50 Staff tea"), texts(list, R.id.txtExpenseName, R.id.txtAmount, R.id.txtReason))
    }

    @Test
    fun creditDebitAndCardsOfADay() {
        post(api.addCustomerCredit(token, today, "c", """[{"customerId":"701","customeName":"Metro Transport","fuelType":"d","billNo":"B-11","vehicleNo":"GJ05AB1234","qty":"10","amount":"900.00","remarks":"","varification_code":""},
            {"customerId":"702","customeName":"City Cabs","fuelType":"p","billNo":"B-12","vehicleNo":"GJ05CD5678","qty":"5","amount":"500.00","remarks":"","varification_code":""}]"""))
        post(api.addCardEntry(token, today, "300.00", "R-7", "", """[{"id":"901","name":"Paytm","value":"200"}]""",
            """[{"id":"911","batch_no":"C-0","amount":"1000","bank_name":"HDFC Card"}]"""))
        val screen = view(R.id.btnCreditDebit, ViewCreditDebitReport::class.java)
        // Seven rows are two headers, the two customer credits and three card rows (reward, card
        // batch, wallet); headers are compared by name only.
        await("entries") { screen.recyclerList.size == 7 }
        // The wallet row has no bill number, so its joined text ends in a space.
        assertEquals(listOf("Customer Entry", "Metro Transport 900.00 B-11", "City Cabs 500.00 B-12", "Card Entry",
            "Reward Card 300.00 R-7", "Credit/Debit Card 1000 C-0", "Wallet Entry 200 "),
            screen.recyclerList.map { if (it.viewType == screen.typeHeader) it.name else "${it.name} ${it.amount} ${it.billNo}" })
    }

    @Test
    fun bankDepositLinesOfADay() {
        post(api.addBankDeposit(token, today, "3000.00", """[{"customerId":"701","customerName":"Metro Transport","paymentType":"c","amount":"5000.00","transactioNo":"445566","bankName":"State Bank","remark":"","credit_commision":""},
            {"customerId":"702","customerName":"City Cabs","paymentType":"cs","amount":"1200.00","transactioNo":"","bankName":"","remark":"","credit_commision":""}]""", "6200.00"))
        val list = view(R.id.btnBankDeposit, ViewBankDepositReport::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        await("deposit lines") { list.childCount == 2 }
        // Payment type "c" is shown as Cheque and "cs" as Cash.
        assertEquals(listOf("Metro Transport Cheque of ₹5000.00", "City Cabs Cash of ₹1200.00"), texts(list, R.id.txtName, R.id.txtPaymentType))
        assertEquals("445566 - State Bank", list.getChildAt(0).findViewById<TextView>(R.id.txtTransaction).text.toString())
    }

    @Test
    fun onlineTransactionsOfADayAndADayWithNone() {
        // The screen opens before anything is posted, so today's date first shows the no-data
        // panel.
        val screen = view(R.id.btnOnlineTransaction, ViewOnlineTransactionReport::class.java)
        await("no data") { screen.findViewById<View>(R.id.relNoData).visibility == View.VISIBLE }
        post(api.addOnlineTransaction(token, today, "INV-9", "602", "2500.00", "c", "778899", "City Bank", ""))
        post(api.addOnlineTransaction(token, today, "INV-10", "601", "800.00", "n", "UTR123", "", ""))
        // Choosing the date again reloads the list, and the reload now finds the two transactions
        // posted after the screen opened.
        screen.findViewById<View>(R.id.txtDate).performClick()
        pickToday()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        await("transactions") { list.childCount == 2 }
        // The names come from the backend's records for ids 602 and 601; they are not part of the
        // posted data.
        assertEquals(listOf("Power Electricals INV-9 Cheque of ₹2500.00", "Lube Supplies Ltd INV-10 Net Banking of ₹800.00"),
            texts(list, R.id.txtName, R.id.txtInvoice, R.id.txtPaymentType))
    }

    @Test
    fun monthStartBalancesOnlyOnTheFirst() {
        val utc = LocalDate.now(ZoneOffset.UTC)
        // Picks the month start that is nearest in time, about 16 days away at most. That keeps
        // the time-zone offset that onDay computes well within Int milliseconds, which reach about
        // 24.8 days.
        val first = if (utc.dayOfMonth <= 16) utc.withDayOfMonth(1) else utc.plusMonths(1).withDayOfMonth(1)
        val lastMonth = first.minusMonths(1)
        post(api.addSalary(token, "501", "5000.00", "$lastMonth", "", "", "", "", "", "cs", "", "", "110"))
        // Last month's entries fall on its first eight days and are summed on the following first.
        post(api.addBankDeposit(token, "${lastMonth.plusDays(4)}", "3000.00", "[]", "0.00"))
        post(api.addOnlineTransaction(token, "${lastMonth.plusDays(5)}", "INV-1", "601", "2500.00", "n", "UTR1", "", ""))
        post(api.addCompanyDebit(token, "${lastMonth.plusDays(6)}", """[{"amount":"80.00","transactioNo":"K-1","remark":""}]""", "d"))
        post(api.budgetCashInSubmitCall(token, "${lastMonth.plusDays(7)}", "", "d", "20000.00", "cs", "", "", ""))
        // One day after the first, the entry is closed: the no-data panel shows and Update is
        // hidden.
        onDay(first.plusDays(1)) {
            val closed = open(dashboard, R.id.btnEditProfile, MasterEntry::class.java)
            assertEquals(View.VISIBLE, closed.findViewById<View>(R.id.relNoData).visibility)
            assertEquals(View.GONE, closed.findViewById<View>(R.id.btnUpdate).visibility)
        }
        onDay(first) {
            val screen = open(dashboard, R.id.btnEditProfile, MasterEntry::class.java)
            await("last month's totals") { text(screen, R.id.edtSalaryWithDraw).isNotEmpty() }
            assertEquals(listOf("80.00", "5000.00", "500.00", "20000.00"),
                listOf(R.id.edtDebit, R.id.edtSalaryWithDraw, R.id.edtBankBalance, R.id.edtBudget).map { text(screen, it) })
            screen.findViewById<EditText>(R.id.edtCashOnHand).setText("15000")
            screen.findViewById<View>(R.id.btnUpdate).performClick()
            // Cash on hand alone does not pass validation; an empty credit is caught first.
            assertEquals("Credit Can't Be Empty !", screen.findViewById<TextInputLayout>(R.id.txtInputPersonalCredit).error)
            screen.findViewById<EditText>(R.id.edtPersonalCredit).setText("4000")
            // The salary is left empty: it is sent as 0.00.
            screen.findViewById<View>(R.id.btnUpdate).performClick()
            // A successful save finishes the activity.
            await("save") { screen.isFinishing }
            assertEquals("Last month's balances saved", ShadowToast.getTextOfLatestToast())
        }
        val row = AppTestSupport.backend.store().table("month_balances").single()
        // The stored date is the last day of the previous month. Cash on hand is formatted to two
        // decimals, while credit is kept as it was typed.
        assertEquals(listOf("${first.minusDays(1)}", "15000.00", "4000", "0.00"), listOf(row["date"], row["cash_on_hand"], row["credit"], row["l_salary"]))
    }

    // ---- shared steps ----

    private fun <T : Activity> view(tile: Int, type: Class<T>): T {
        // Opens the records menu, then the given tile, then answers that screen's date picker with
        // today.
        val screen = open(open(dashboard, R.id.linViewRecord, ViewRecords::class.java), tile, type)
        pickToday()
        return screen
    }

    /**
     * execute() runs the call synchronously; a null body fails with a NullPointerException before
     * the status is compared.
     */
    private fun post(call: Call<GenericClass>) = assertEquals("1", call.execute().body()!!.status)

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Reads only the children that are laid out, so it assumes the list is short enough to show
     * every row.
     */
    private fun texts(list: RecyclerView, vararg ids: Int) =
        (0 until list.childCount).map { i -> ids.joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text.toString() } }

    /** Runs the block with the phone's clock on the given day (its time zone shifted so that today's date is that day). */
    private fun onDay(day: LocalDate, block: () -> Unit) {
        val real = TimeZone.getDefault()
        // For example, at 10:00 UTC with day twelve days ahead, the offset is twelve days and two
        // hours, so the local clock reads noon on that day.
        val noon = day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()
        TimeZone.setDefault(SimpleTimeZone((noon - System.currentTimeMillis()).toInt(), "Day$day"))
        try {
            block()
        } finally {
            // Restored even if the block fails, so later tests see the real zone.
            TimeZone.setDefault(real)
        }
    }
}
