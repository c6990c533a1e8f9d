/*
 * Checks the company's petty cash report end to end. Entries are posted through the backend as the
 * manager's entry screens store them, then the owner opens the report and searches. The test first
 * searches without a member to get the refusal, then picks a member and a from-date. It then reads
 * the bound rows and checks that only that member's two entries appear, oldest first, each with
 * its direction and payment mode.
 */
package com.ixrilor.companymodule.reports

import android.widget.Spinner
import com.ixrilor.R
import com.ixrilor.companymodule.reports.ReportSteps.dmy
import com.ixrilor.companymodule.reports.ReportSteps.loaded
import com.ixrilor.companymodule.reports.ReportSteps.openReport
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
class PettyCashReportTest {

    /**
     * Posts one petty cash row as the manager. count_status is "1" only for type "c" (cash out)
     * and empty otherwise, and bank_name is always empty.
     */
    private fun petty(date: String, member: String, type: String, amount: String, paidBy: String, no: String, remark: String) =
        post("petty_cash_transaction", "date" to date, "memberid" to member, "remark" to remark, "type" to type, "amount" to amount,
            "paymenttype" to paidBy, "chequenumber" to no, "bank_name" to "", "count_status" to if (type == "c") "1" else "")

    @Test
    fun listsAMembersCashInAndOut() {
        // Reset first, so only the three entries below exist in the backend.
        AppTestSupport.resetBackend()
        // Petty cash in and out (PettyCashIn / PettyCashOut) of one account, and one of another account.
        petty(yesterday.toString(), "921", "d", "2000", "c", "CH-9", "Opening float")
        petty(today.toString(), "921", "c", "500", "cs", "", "Stationery")
        // Member 922's entry must stay out of the report once member 921 is chosen, so the row
        // count of 2 also checks the member filter.
        petty(today.toString(), "922", "d", "100", "cs", "", "Other account")

        val report = openReport(R.id.btnPettyCash, PettyCashReport::class.java)
        report.onUserInteraction()
        // Choosing a location can start a load, so loaded waits for the progress dialog to close
        // before Search is tapped.
        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        loaded(report)
        search(report)
        assertTrue(snackbars(report).contains("Select Member First !"))

        // The rows expected below are 921's, so this position must be that account.
        report.findViewById<Spinner>(R.id.spnrMember).setSelection(1)
        // A from-date of yesterday brings the opening float into range next to today's entry.
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        val shown = rows(report)
        // The row texts are the failure message, so a wrong count shows what was listed.
        assertEquals(shown.toString(), 2, shown.size)
        // Cash in (type d) is a debit whatever it was paid by, cash out (type c) a credit.
        for (text in listOf(dmy(yesterday), "Office Cash Box", "₹ 2000", "Debit", "Cheque", "CH-9", "Opening float")) assertTrue(shown[0], shown[0].contains(text))
        for (text in listOf(dmy(today), "₹ 500", "Credit", "Cash", "Stationery")) assertTrue(shown[1], shown[1].contains(text))
    }
}
