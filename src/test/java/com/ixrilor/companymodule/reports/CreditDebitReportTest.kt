/*
 * Checks the credit/debit report for one customer. After a reset, credit sales are posted on two
 * days, one of them for another customer, along with a cheque payment inside a bank deposit. The
 * report must ask for a customer before searching. It must then list that customer's credits and
 * payments over the range, and tapping the payment opens its detail screen. The credit helper
 * builds one credit line with a fixed diesel fuel type and vehicle number.
 */
package com.ixrilor.companymodule.reports

import android.widget.Spinner
import com.ixrilor.R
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
class CreditDebitReportTest {

    private fun credit(customer: String, name: String, bill: String, qty: String, amount: String) = mapOf("customerId" to customer,
        "customeName" to name, "fuelType" to "d", "billNo" to bill, "vehicleNo" to "GJ05AB1234", "qty" to qty, "amount" to amount,
        "remarks" to "", "varification_code" to "")

    @Test
    fun showsACustomersCreditsAndPaymentsAndAnEntrysDetail() {
        AppTestSupport.resetBackend()
        // Credit sales (CustomerEntry) on two days, one of another customer, and a cheque from the customer (BankDeposit).
        post("master_credit_debit", "date" to yesterday.toString(), "payment_type" to "c",
            "data" to listOf(credit("701", "Metro Transport", "B-11", "50", "4500"), credit("702", "City Cabs", "B-90", "5", "450")))
        post("master_credit_debit", "date" to today.toString(), "payment_type" to "c", "data" to listOf(credit("701", "Metro Transport", "B-12", "20", "1800")))
        post("bank_deposit_new", "date" to today.toString(), "cash_deposit_amount" to "1000", "amount" to "3000",
            "data" to listOf(mapOf("customerId" to "701", "customerName" to "Metro Transport", "paymentType" to "c", "amount" to "3000",
                "transactioNo" to "CHQ-77", "bankName" to "State Bank", "remark" to "part payment", "credit_commision" to "")))

        val report = openReport(R.id.btnCreditDebit, CreditDebitReport::class.java)
        // setSelection is a programmatic change that does not pass through onUserInteraction, so
        // the test calls it directly before choosing the location.
        report.onUserInteraction()
        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        loaded(report)
        search(report)
        // A location is set but no customer yet, so the search must stop at the customer prompt.
        assertTrue(snackbars(report).contains("Select Customer First !"))

        report.findViewById<Spinner>(R.id.spnrCustomer).setSelection(1)
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        val shown = rows(report)
        // Metro Transport has three entries in range: B-11 yesterday, B-12 today and the CHQ-77
        // payment. The City Cabs sale B-90 is left out, and the credits come before the debit.
        assertEquals(shown.toString(), 3, shown.size)
        assertTrue(shown[0], shown[0].contains("Credit") && shown[0].contains("B-11") && shown[0].contains("₹4500"))
        assertTrue(shown[1], shown[1].contains("Credit") && shown[1].contains("B-12") && shown[1].contains("₹1800"))
        assertTrue(shown[2], shown[2].contains("Debit") && shown[2].contains("CHQ-77") && shown[2].contains("₹3000"))

        // Index 2 is the debit row, which is the cheque from the bank deposit.
        holders(report)[2].itemView.performClick()
        val detail = AppTestSupport.follow(report, CreditDebitReportDetails::class.java)
        assertEquals("Metro Transport", shown(detail, R.id.txtCustomerName))
        assertEquals("₹3000", shown(detail, R.id.txtAmount))
        // Payment type "c" from the posted deposit is expected to read "Cheque", with the
        // transaction number shown exactly as posted.
        assertEquals("Cheque", shown(detail, R.id.txtTransactionType))
        assertEquals("CHQ-77", shown(detail, R.id.txtTransaction))
    }
}
