/*
 * Checks the bank report against data posted straight to the backend after a reset. One day gets a
 * cash deposit with two customer payments, an online payment, card and wallet takings and petty
 * cash, and the next day gets a cash deposit only. The report must refuse to search without a
 * location and then show one total row per date. Tapping a row opens that date's sections, and a
 * section's detail button opens the customer payments. The cheque helper builds one entry of a
 * deposit's data list, with the remark and commission left empty.
 */
package com.ixrilor.companymodule.reports

import android.view.View
import android.widget.Spinner
import com.ixrilor.R
import com.ixrilor.companymodule.reports.ReportSteps.holders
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
class BankReportTest {

    private fun cheque(customer: String, name: String, type: String, amount: String, no: String, bank: String) = mapOf("customerId" to customer,
        "customerName" to name, "paymentType" to type, "amount" to amount, "transactioNo" to no, "bankName" to bank, "remark" to "", "credit_commision" to "")

    @Test
    fun totalsEachDateAndOpensADatesEntriesAndADepositsCheques() {
        AppTestSupport.resetBackend()
        val day = yesterday.toString()
        // Yesterday: a deposit of cash and two customer cheques, a payment to a creditor, card and wallet takings, petty cash in.
        post("bank_deposit_new", "date" to day, "cash_deposit_amount" to "5000", "amount" to "5000",
            "data" to listOf(cheque("701", "Metro Transport", "c", "3000", "CHQ-77", "State Bank"), cheque("702", "City Cabs", "n", "2000", "UTR-5", "City Bank")))
        post("online_transaction", "date" to day, "invoice_no" to "INV-3", "creditors_id" to "601", "amount" to "7000", "paid_by" to "n",
            "cheque_tras_no" to "UTR-9", "bank_name" to "State Bank", "remark" to "")
        post("new_credit_debit", "date" to day, "iocamount" to "500", "iocbatch_no" to "R1", "remark" to "",
            "type" to listOf(mapOf("id" to "903", "batch_no" to "B7", "amount" to "2500", "transaction_type" to "", "transaction_number" to "", "bank_name" to "HDFC")),
            "walletdata" to listOf(mapOf("id" to "901", "name" to "Paytm", "value" to "800")))
        post("petty_cash_transaction", "date" to day, "memberid" to "921", "remark" to "float", "type" to "d", "amount" to "400",
            "paymenttype" to "cs", "chequenumber" to "", "bank_name" to "", "count_status" to "")
        // Today: cash only.
        post("bank_deposit_new", "date" to today.toString(), "cash_deposit_amount" to "1000", "amount" to "0", "data" to "[]")

        val report = openReport(R.id.btnBank, BankReport::class.java)
        search(report)
        // With no location chosen, the search must only raise the location prompt.
        assertTrue(snackbars(report).contains("Select Location First !"))

        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        val shown = rows(report)
        // Yesterday's activity and today's deposit give exactly two date rows, yesterday first.
        assertEquals(shown.toString(), 2, shown.size)
        // Each figure matches one posting: ₹5000 the deposit, ₹7000 the online payment, ₹2500 the
        // card batch, ₹800 the wallet line and ₹400 the petty cash.
        for (figure in listOf("₹5000", "₹7000", "₹2500", "₹800", "₹400")) assertTrue(shown[0], shown[0].contains(figure))
        // Today's row only needs to carry the 1000 cash deposit.
        assertTrue(shown[1], shown[1].contains("₹1000"))

        // A row opens the searched location's entries, whatever the spinner shows since.
        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(2)
        holders(report)[0].itemView.performClick()
        val detail = loaded(AppTestSupport.follow(report, BankDepositReportDetails::class.java))
        val sections = rows(detail)
        // Only the presence of each section is checked, not their order.
        assertTrue(sections.toString(), sections.containsAll(listOf("Bank Deposit", "Card Entries", "Online Transaction", "Wallet Entries", "Petty Cash Entries")))
        // The holder at index 1 is expected to carry a visible view-detail button that leads to
        // the customer payments.
        val viewCheques = holders(detail)[1].itemView.findViewById<View>(R.id.btnViewDetail)
        assertEquals(View.VISIBLE, viewCheques.visibility)
        viewCheques.performClick()
        val cheques = loaded(AppTestSupport.follow(detail, BankReportCustomerDetail::class.java))
        val lines = rows(cheques)
        assertEquals(lines.toString(), 2, lines.size)
        // Payment type "c" must read as a cheque and "n" as net banking, each shown with its
        // amount, and the lines follow the order in which they were posted.
        assertTrue(lines[0], lines[0].contains("Metro Transport") && lines[0].contains("Cheque of ₹3000") && lines[0].contains("CHQ-77"))
        assertTrue(lines[1], lines[1].contains("City Cabs") && lines[1].contains("Net Banking of ₹2000"))
    }
}
