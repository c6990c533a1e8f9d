/*
 * Checks the company sales report and its per-day detail. The @Before method posts three days of
 * the manager's sales form: yesterday with pump and oil lines, today with totals only, and five
 * days ago. The test searches without a location for the refusal, then picks a location and a
 * from-date of yesterday, and expects two day rows. It then taps yesterday's row and reads the
 * detail screen's grouped pump and oil lines.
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
import com.ixrilor.companymodule.reports.ReportSteps.snackbars
import com.ixrilor.companymodule.reports.ReportSteps.today
import com.ixrilor.companymodule.reports.ReportSteps.yesterday
import com.ixrilor.testing.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalesReportTest {

    /**
     * Runs before each test: the backend is reset, so the three posts are the only sales days.
     */
    @Before
    fun entries() {
        AppTestSupport.resetBackend()
        // Two days of the manager's sales form (add_details), with the pump and oil lines, and one older day.
        post("add_details", "date" to yesterday.toString(), "p_total_selling" to "150", "d_total_selling" to "90",
            "p_tank_reading" to "150", "d_tank_reading" to "90", "oil_reading" to "700", "cash_on_hand" to "15000",
            "data" to listOf(
                mapOf("id" to "101", "name" to "Petrol Pump 1", "fuelType" to "p", "Reading" to "1100", "value" to "1000", "qty" to "100"),
                mapOf("id" to "102", "name" to "Petrol Pump 2", "fuelType" to "p", "Reading" to "2050", "value" to "2000", "qty" to "50"),
                mapOf("id" to "103", "name" to "Diesel Pump 1", "fuelType" to "d", "Reading" to "5090", "value" to "5000", "qty" to "90"),
                mapOf("id" to "1", "name" to "Engine Oil 20W-40", "fuelType" to "o", "value" to "2", "qty" to "2")))
        // Today has no pump lines and zero oil, so its row is checked only for the petrol total
        // and cash on hand.
        post("add_details", "date" to today.toString(), "p_total_selling" to "80", "d_total_selling" to "60",
            "oil_reading" to "0", "cash_on_hand" to "9000")
        // Five days back lies outside a range starting yesterday, so it must not add a third row.
        post("add_details", "date" to today.minusDays(5).toString(), "p_total_selling" to "10", "cash_on_hand" to "1")
    }

    @Test
    fun showsTheDaysOfTheRangeAndADaysPumps() {
        val report = openReport(R.id.btnSales, SalesReport::class.java)
        // Searching with no location chosen must be refused with a snackbar.
        search(report)
        assertTrue(snackbars(report).contains("Select Location First !"))

        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        val shown = rows(report)
        assertEquals(shown.toString(), 2, shown.size)
        // Yesterday's row shows p_total_selling, d_total_selling, oil_reading and cash_on_hand:
        // 150, 90, 700 and ₹15000.
        assertTrue(shown[0], shown[0].contains("Petrol : 150") && shown[0].contains("Diesel : 90") && shown[0].contains("Oil : 700") && shown[0].contains("COH - ₹15000"))
        assertTrue(shown[1], shown[1].contains("Petrol : 80") && shown[1].contains("COH - ₹9000"))

        // holders binds each row off screen; clicking the first bound item view starts the detail
        // screen for yesterday.
        holders(report)[0].itemView.performClick()
        val detail = loaded(AppTestSupport.follow(report, SalesReportDetail::class.java))
        // Lines are grouped under Petrol, Diesel and Oil headers. A pump row is Reading | qty |
        // name, for example 1100 | 100 | Petrol Pump 1, and the posted value 1000 is not shown.
        // The oil row carries ₹700.0, which matches the day's oil_reading.
        assertEquals(listOf("Petrol", "1100 | 100 | Petrol Pump 1", "2050 | 50 | Petrol Pump 2", "Diesel", "5090 | 90 | Diesel Pump 1", "Oil", "2 | ₹700.0 | Engine Oil"), rows(detail))
    }
}
