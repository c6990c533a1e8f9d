/*
 * Checks the daily price report. Prices are posted for yesterday, today and four days back, and a
 * search from yesterday must list only the two days in range, oldest first, each with its petrol
 * and diesel price. It also checks that the To date picker cannot go before the chosen From date.
 * Finally, the second location, which has no prices posted, must show its empty state.
 */
package com.ixrilor.companymodule.reports

import android.app.DatePickerDialog
import android.view.View
import android.widget.Spinner
import com.ixrilor.R
import com.ixrilor.companymodule.reports.ReportSteps.dmy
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
import org.robolectric.shadows.ShadowDialog
import java.time.Instant
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class DailyPriceReportTest {

    @Test
    fun listsThePricesOfEachDayOfTheRange() {
        AppTestSupport.resetBackend()
        // The day's prices (DailyPrice) on two days, and an older day outside the range.
        post("dailyprice_add", "date" to yesterday.toString(), "pet_price" to "96.5", "dis_price" to "89.2", "xp_pet_price" to "", "xp_dis_price" to "")
        post("dailyprice_add", "date" to today.toString(), "pet_price" to "97", "dis_price" to "90.1", "xp_pet_price" to "", "xp_dis_price" to "")
        // Four days back lies before the From date picked below, so this day must not be listed.
        post("dailyprice_add", "date" to today.minusDays(4).toString(), "pet_price" to "95", "dis_price" to "88", "xp_pet_price" to "", "xp_dis_price" to "")

        val report = openReport(R.id.btnDailyPrice, DailyPriceReport::class.java)
        search(report)
        assertTrue(snackbars(report).contains("Select Location First !"))

        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(1)
        pickDate(report, R.id.txtFromDate, yesterday)
        search(report)
        val shown = rows(report)
        assertEquals(shown.toString(), 2, shown.size)
        // Prices appear as posted, so 96.5 stays "₹96.5" and 97 stays "₹97".
        for (text in listOf(dmy(yesterday), "Petrol : ₹96.5", "Diesel : ₹89.2")) assertTrue(shown[0], shown[0].contains(text))
        for (text in listOf(dmy(today), "Petrol : ₹97", "Diesel : ₹90.1")) assertTrue(shown[1], shown[1].contains(text))

        // The To picker's lowest date is the From date.
        report.findViewById<View>(R.id.txtToDate).performClick()
        val toPicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // minDate is in epoch milliseconds, so it is turned back into a local date in the device
        // zone before the comparison.
        val lowest = Instant.ofEpochMilli(toPicker.datePicker.minDate).atZone(ZoneId.systemDefault()).toLocalDate()
        // Dismissing the picker leaves no open dialog behind for the later steps.
        toPicker.dismiss()
        assertEquals(yesterday, lowest)

        // The other location has no prices of its own.
        report.findViewById<Spinner>(R.id.spnrLocation).setSelection(2)
        search(report)
        // Location 2 has no postings, so the no-data view must show and no rows remain.
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.relNoData).visibility)
        assertEquals(emptyList<String>(), rows(report))
    }
}
