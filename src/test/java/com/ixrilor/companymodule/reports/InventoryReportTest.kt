/*
 * Checks the inventory report. After a reset, yesterday gets fuel and oil purchases along with
 * sales readings, and today gets sales only. The list must carry each day's running stock. A day's
 * detail shows its stock, purchases, sales, cash on hand and oil lines, and a dialog shows the
 * petrol purchase total.
 */
package com.ixrilor.companymodule.reports

import android.app.Dialog
import android.view.View
import android.widget.Spinner
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InventoryReportTest {

    @Test
    fun showsEachDaysStockAndADaysPurchasesAndSales() {
        AppTestSupport.resetBackend()
        val day = yesterday.toString()
        // Yesterday a tanker (AddFuelInventory) and an oil purchase (AddOilInventory); sales (Sales) yesterday and today.
        post("add_inventory", "date" to day, "p_invoice_no" to "P-1", "p_paymenttype" to "n", "p_quantity" to "1000", "p_fuelamount" to "90000",
            "pv_taxamount" to "22500", "p_cess_tax" to "1000", "p_new_price" to "113.5", "d_invoice_no" to "D-1", "d_paymenttype" to "n",
            "d_quantity" to "800", "d_fuelamount" to "70000", "dv_taxamount" to "15400", "d_cess_tax" to "800", "d_new_price" to "108.25")
        post("oil_inventory", "date" to day, "invoice_no" to "O-1", "oil_cgst" to "270", "oil_sgst" to "270", "o_stock" to "10",
            "oil_data" to listOf(mapOf("oil_id" to "1", "qty" to "10", "ltr" to "10", "total" to "3000", "name" to "Engine Oil 20W-40", "buyprice" to "300")))
        post("add_details", "date" to day, "p_tank_reading" to "150", "d_tank_reading" to "90", "p_total_selling" to "150",
            "d_total_selling" to "90", "p_testing" to "5", "oil_reading" to "700", "cash_on_hand" to "12000")
        // Today posts only the selling totals, so today's stock must carry on from yesterday's.
        post("add_details", "date" to today.toString(), "p_total_selling" to "100", "d_total_selling" to "60")

        val report = openReport(R.id.btnInventory, InventoryReport::class.java)
        search(report)
        assertTrue(snackbars(report).contains("Select Location First !"))

        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        val shown = rows(report)
        assertEquals(shown.toString(), 2, shown.size)
        // Petrol 1000 bought less 150 sold gives 850, diesel 800 less 90 gives 710, and the oil
        // stock is the 10 units bought.
        for (figure in listOf(dmy(yesterday), "Petrol : 850", "Diesel : 710", "Oil : 10")) assertTrue(shown[0], shown[0].contains(figure))
        // Today continues from yesterday: 850 - 100 = 750 for petrol and 710 - 60 = 650 for
        // diesel.
        for (figure in listOf(dmy(today), "Petrol : 750", "Diesel : 650")) assertTrue(shown[1], shown[1].contains(figure))

        holders(report)[0].itemView.performClick()
        val detail = loaded(AppTestSupport.follow(report, InventoryReportDetails::class.java))
        assertEquals("850.00", shown(detail, R.id.txtPetrolStock))
        assertEquals("1000.00", shown(detail, R.id.txtPetrolPurchase))
        // Purchase and sales figures are shown with two decimals, taken from p_quantity and
        // p_total_selling.
        assertEquals("150.00", shown(detail, R.id.txtPetrolSales))
        assertEquals("12000.00", shown(detail, R.id.txtCashOnHand))
        // The single oil purchase must appear with quantity 10 and a total of ₹ 3000.00.
        assertEquals(listOf("10 | ₹ 3000.00 | Engine Oil"), rows(detail))
        detail.findViewById<View>(R.id.txtPetrolPurchaseDetail).performClick()
        val purchase = ShadowDialog.getLatestDialog() as Dialog
        // The expected total matches 90000 fuel amount + 22500 tax + 1000 cess = 113500, which is
        // also 1000 litres at the new price of 113.5.
        assertEquals("₹ 113500.00", purchase.findViewById<TextView>(R.id.txtTotalAmount).text.toString())
    }
}
