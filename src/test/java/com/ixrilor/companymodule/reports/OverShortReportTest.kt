/*
 * Checks the over/short report, which is opened from the company dashboard. After a reset,
 * yesterday gets prices, sales, cash, card, wallet and reward takings, a credit sale and an
 * expense, and today gets prices and sales only. Each date's row must show its sale value, its
 * collection and the difference between the two.
 */
package com.ixrilor.companymodule.reports

import android.view.View
import android.widget.Spinner
import com.ixrilor.R
import com.ixrilor.companymodule.reports.ReportSteps.companyDashboard
import com.ixrilor.companymodule.reports.ReportSteps.dmy
import com.ixrilor.companymodule.reports.ReportSteps.loaded
import com.ixrilor.companymodule.reports.ReportSteps.pickDate
import com.ixrilor.companymodule.reports.ReportSteps.post
import com.ixrilor.companymodule.reports.ReportSteps.rows
import com.ixrilor.companymodule.reports.ReportSteps.search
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
class OverShortReportTest {

    @Test
    fun comparesEachDaysSalesWithItsCollections() {
        AppTestSupport.resetBackend()
        val day = yesterday.toString()
        // Yesterday: prices, sales and cash, card/wallet/reward takings, a credit sale and an expense.
        post("dailyprice_add", "date" to day, "pet_price" to "100", "dis_price" to "90", "xp_pet_price" to "", "xp_dis_price" to "")
        post("add_details", "date" to day, "p_total_selling" to "100", "d_total_selling" to "50", "oil_reading" to "700", "cash_on_hand" to "10000")
        post("new_credit_debit", "date" to day, "iocamount" to "500", "iocbatch_no" to "R1", "remark" to "",
            "type" to listOf(mapOf("id" to "903", "batch_no" to "B7", "amount" to "2500", "transaction_type" to "", "transaction_number" to "", "bank_name" to "HDFC")),
            "walletdata" to listOf(mapOf("id" to "901", "name" to "Paytm", "value" to "800")))
        post("master_credit_debit", "date" to day, "payment_type" to "c", "data" to listOf(mapOf("customerId" to "701", "customeName" to "Metro Transport",
            "fuelType" to "d", "billNo" to "B-1", "vehicleNo" to "GJ01", "qty" to "10", "amount" to "1200", "remarks" to "", "varification_code" to "")))
        post("master_add_expense", "date" to day, "data" to listOf(mapOf("id" to "802", "name" to "Tea and Snacks", "status" to "", "value" to "150",
            "reason" to "Staff tea", "expense_type" to "cash")))
        // Today: prices and sales only.
        post("dailyprice_add", "date" to today.toString(), "pet_price" to "101", "dis_price" to "91", "xp_pet_price" to "", "xp_dis_price" to "")
        // With a zero oil reading and 1000 cash on hand, today's collection is the cash alone.
        post("add_details", "date" to today.toString(), "p_total_selling" to "10", "d_total_selling" to "0", "oil_reading" to "0", "cash_on_hand" to "1000")

        val dashboard = companyDashboard()
        dashboard.findViewById<View>(R.id.btnOverShortReports).performClick()
        // This report is reached through a dashboard button, so the test clicks that button and
        // follows it to the activity.
        val report = loaded(AppTestSupport.follow(dashboard, OverShortReport::class.java))
        search(report)
        assertTrue(snackbars(report).contains("Select Location First !"))

        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        val shown = rows(report)
        // Both days in range must be listed, yesterday first.
        assertEquals(shown.toString(), 2, shown.size)
        // Sale 100 x 100 + 50 x 90 + 700 = 15200; collection 10000 + 500 + 2500 + 1200 + 800 + 150 = 15150.
        for (text in listOf(dmy(yesterday), "₹ 15200.00", "₹ 15150.00", "₹ -50.00")) assertTrue(shown[0], shown[0].contains(text))
        // Today sells 10 x 101 + 0 x 91 + 0 = 1010 against 1000 cash on hand, which gives -10.
        for (text in listOf(dmy(today), "₹ 1010.00", "₹ 1000.00", "₹ -10.00")) assertTrue(shown[1], shown[1].contains(text))
    }
}
