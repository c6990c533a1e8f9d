/*
 * Checks the expense report. After a reset, two expense lines are posted for yesterday and one for
 * today. A search from yesterday must total each date, and tapping a date opens its lines with
 * their amounts and reasons.
 */
package com.ixrilor.companymodule.reports

import android.widget.Spinner
import com.ixrilor.R
import com.ixrilor.companymodule.reports.ReportSteps.dmy
import com.ixrilor.companymodule.reports.ReportSteps.holders
import com.ixrilor.companymodule.reports.ReportSteps.loaded
import com.ixrilor.companymodule.reports.ReportSteps.openReport
import com.ixrilor.companymodule.reports.ReportSteps.pickDate
import com.ixrilor.companymodule.reports.ReportSteps.post
import com.ixrilor.companymodule.reports.ReportSteps.rows
import com.ixrilor.companymodule.reports.ReportSteps.search
import com.ixrilor.companymodule.reports.ReportSteps.shown
import com.ixrilor.companymodule.reports.ReportSteps.snackbars
import com.ixrilor.companymodule.reports.ReportSteps.today
import com.ixrilor.companymodule.reports.ReportSteps.yesterday
import com.ixrilor.testing.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpenseReportTest {

    /**
     * Each line is a cash expense with an empty status.
     */
    private fun line(id: String, name: String, value: String, reason: String) =
        mapOf("id" to id, "name" to name, "status" to "", "value" to value, "reason" to reason, "expense_type" to "cash")

    @Test
    fun totalsEachDateAndListsADatesExpenses() {
        AppTestSupport.resetBackend()
        // The day's expenses (Expense screen) on two dates.
        post("master_add_expense", "date" to yesterday.toString(),
            "data" to listOf(line("801", "Electricity", "1200.00", "Meter bill"), line("802", "Tea and Snacks", "150.50", "Staff tea")))
        post("master_add_expense", "date" to today.toString(), "data" to listOf(line("801", "Electricity", "300.00", "Generator")))

        val report = openReport(R.id.btnExpense, ExpenseReport::class.java)
        search(report)
        assertTrue(snackbars(report).contains("Select Location First !"))

        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        // Yesterday sums to 1200.00 + 150.50 = 1350.5, shown with the trailing zero dropped, while
        // today's 300.00 shows as ₹300.
        assertEquals(listOf("${dmy(yesterday)} | ₹1350.5", "${dmy(today)} | ₹300"), rows(report))

        holders(report)[0].itemView.performClick()
        val detail = loaded(AppTestSupport.follow(report, ExpenseReportDetails::class.java))
        // The detail shows the same total with two decimals, and each line keeps its amount text
        // as posted.
        assertEquals("₹1350.50", shown(detail, R.id.txtTotal))
        assertEquals(listOf("Electricity | ₹1200.00 | Meter bill", "Tea and Snacks | ₹150.50 | Staff tea"), rows(detail))
    }
}
