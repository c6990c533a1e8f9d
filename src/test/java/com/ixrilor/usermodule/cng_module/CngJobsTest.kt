/*
 * Robolectric tests of the CNG screens, each run against the backend that AppTestSupport resets
 * before every test. A test seeds or edits rows through backend.store(), signs in as the manager,
 * opens CNGDashboard from the dashboard's CNG tile and then one tile's screen, and confirms the
 * date picker that screen shows; pickDate needs that picker to be the latest dialog, since it
 * casts it. Fields are then filled, Submit is tapped, and the test checks field errors, snackbars,
 * toasts and the rows the backend stored. The private helpers run the main looper: tap waits a
 * second before each click, and tap and pickDate both wait until no progress dialog is showing.
 */
package com.ixrilor.usermodule.cng_module

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixrilor.R
import com.ixrilor.extras.Utils
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.testing.AppTestSupport.backend
import com.ixrilor.testing.AppTestSupport.follow
import com.ixrilor.usermodule.Dashboard
import com.ixrilor.usermodule.cng_module.activities.CNGAddInventory
import com.ixrilor.usermodule.cng_module.activities.CNGDailyPrice
import com.ixrilor.usermodule.cng_module.activities.CNGDashboard
import com.ixrilor.usermodule.cng_module.activities.CNGSales
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CngJobsTest {

    /**
     * ISO form (year-month-day), the same form the backend rows keep in their date column, so
     * stored dates compare equal as strings.
     */
    private val today = LocalDate.now().toString()

    @Before
    fun fresh() = AppTestSupport.resetBackend()

    @Test
    fun cngTileShowsTheInformationDialogWhenTheStationHasNoCng() {
        // The flag is changed before signing in, so the settings the app receives after login
        // already say the station has no CNG.
        backend.store().where("config", "company_id", "1")[0]["cng"] = "no"
        val dashboard = AppTestSupport.login("manager@station.test", "manager123") as Dashboard
        dashboard.findViewById<View>(R.id.btnCNG).performClick()
        // No screen is started: the tile shows the information dialog instead.
        assertNull(shadowOf(dashboard).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("CNG is not enabled for your station.", dialog.findViewById<TextView>(R.id.txtMessage).text.toString())
    }

    @Test
    fun setsTheCngSellingPrice() {
        val cng = cngDashboard()
        val price = open(cng, R.id.btnCNGSalesPrice, CNGDailyPrice::class.java)
        pickDate()
        tap(price.findViewById(R.id.btnSubmit))
        // An empty price only sets the error on the layout and keeps the screen open, so no row is
        // written.
        assertEquals(Utils.getSellingPriceEmptyValidation(), price.findViewById<TextInputLayout>(R.id.txtInputSalesPrice).error)

        price.findViewById<EditText>(R.id.edtSalesPrice).setText("92.50")
        tap(price.findViewById(R.id.btnSubmit))
        // The screen finishing is the sign that the save reply came back.
        await("price saved") { price.isFinishing }
        assertEquals("CNG price added successfully", ShadowToast.getTextOfLatestToast())
        // single() fails on zero or on several rows, so this checks that exactly one price exists
        // for location 1 today.
        val row = backend.store().where("cng_prices", "l_id", "1", "date", today).single()
        assertEquals("92.50", row["cng_price"])

        // Opening the screen again for the day shows the stored price; a new one replaces it.
        val again = open(cng, R.id.btnCNGSalesPrice, CNGDailyPrice::class.java)
        // The day's stored price only shows after a date is chosen, because the picker's
        // confirmation triggers the load.
        pickDate()
        assertEquals("92.50", again.findViewById<EditText>(R.id.edtSalesPrice).text.toString())
        again.findViewById<EditText>(R.id.edtSalesPrice).setText("95")
        tap(again.findViewById(R.id.btnSubmit))
        await("price replaced") { again.isFinishing }
        assertEquals("CNG price updated successfully", ShadowToast.getTextOfLatestToast())
        // The whole column is compared, so an added second row would fail: the new price replaces
        // the old one.
        assertEquals(listOf("95"), backend.store().where("cng_prices", "l_id", "1", "date", today).map { it["cng_price"] })
    }

    @Test
    fun recordsACngPurchase() {
        val cng = cngDashboard()
        val purchase = open(cng, R.id.btnCNGInventory, CNGAddInventory::class.java)
        pickDate()
        assertEquals("Payable VAT (5%)", purchase.findViewById<TextInputLayout>(R.id.txtInputVat).hint.toString())
        tap(purchase.findViewById(R.id.btnSubmit))
        // With nothing filled in, the start date is the first field reported.
        assertEquals(Utils.getStartDateValidation(), purchase.findViewById<TextInputLayout>(R.id.txtStartDate).error)

        // Each date field opens its own picker; the start is set ten days back and the end to
        // today.
        purchase.findViewById<View>(R.id.edStartDate).performClick()
        pickDate(LocalDate.now().minusDays(10))
        purchase.findViewById<View>(R.id.edtEndDate).performClick()
        pickDate()
        purchase.findViewById<EditText>(R.id.edtInvoiceNo).setText("INV-7")
        purchase.findViewById<EditText>(R.id.edtAssignment).setText("AS-3")
        purchase.findViewById<EditText>(R.id.edtQuantity).setText("250")
        tap(purchase.findViewById(R.id.btnSubmit))
        assertEquals(Utils.getAmountEmptyValidation(), purchase.findViewById<TextInputLayout>(R.id.txtInputAmount).error)
        purchase.findViewById<EditText>(R.id.edtAmount).setText("1000")
        // VAT 5% of 1000, TCS 2% of 1050, nett 1071 (config of company 1).
        assertEquals("4000.00", purchase.findViewById<EditText>(R.id.edtPricePer1000).text.toString())
        assertEquals("1071.00", purchase.findViewById<EditText>(R.id.edtNettTotal).text.toString())
        // A quantity of zero is refused: it leaves no price per kg.
        purchase.findViewById<EditText>(R.id.edtQuantity).setText("0")
        tap(purchase.findViewById(R.id.btnSubmit))
        assertEquals(Utils.getQuantityEmptyValidation(), purchase.findViewById<TextInputLayout>(R.id.txtInputQuantity).error)
        // The table is still empty, so the refusal happened on the screen before anything reached
        // the backend.
        assertEquals(0, backend.store().table("cng_purchases").size)
        purchase.findViewById<EditText>(R.id.edtQuantity).setText("250")
        tap(purchase.findViewById(R.id.btnSubmit))
        await("purchase saved") { purchase.isFinishing }
        assertEquals("CNG purchase added successfully", ShadowToast.getTextOfLatestToast())
        val row = backend.store().table("cng_purchases").single()
        // The 4.28 price per kg matches the nett total over the quantity: 1071 / 250 = 4.284, kept
        // to two places.
        assertEquals(listOf(today, "INV-7", "AS-3", "250", "1000", "50.00", "21.00", "1071.00", "4.28", LocalDate.now().minusDays(10).toString(), today),
            listOf("date", "invoice_no", "assignment_no", "quantity", "amount", "vat", "tcs_tax", "nett_total", "price_per_kg", "from_date", "to_date").map { row[it] })
    }

    @Test
    fun recordsCngSalesFromNozzleReadings() {
        // Today's price is stored before the screen opens, so the sale is priced at 92.5.
        backend.store().insert("cng_prices", mapOf("l_id" to "1", "company_id" to "1", "date" to today, "cng_price" to "92.5"))
        val cng = cngDashboard()
        val sales = open(cng, R.id.btnCNGSales, CNGSales::class.java)
        pickDate()
        val rows = nozzleRows(sales)
        // Each nozzle row starts with the last reading the backend holds for that nozzle.
        assertEquals(listOf("1000.0", "2500.0"), rows.map { it.text.toString() })
        assertEquals("Enter Reading of CNG Nozzle 2", rows[1].hint.toString())

        rows[0].setText("990")
        tap(sales.findViewById(R.id.btnSubmit))
        // A reading below the previous one is refused with a snackbar that names the nozzle and
        // its last reading.
        assertEquals("Reading of CNG Nozzle 1 Must Be Greater Than 1000.0", snackbar(sales))

        rows[0].setText("1012.5")
        rows[1].setText("2520")
        tap(sales.findViewById(R.id.btnSubmit))
        assertEquals(Utils.getCngCashOnHandEmptyValidation(), sales.findViewById<TextInputLayout>(R.id.txtInputCashOnHand).error)

        sales.findViewById<EditText>(R.id.edtCashOnHand).setText("3000")
        tap(sales.findViewById(R.id.btnSubmit))
        await("sales saved") { sales.isFinishing }
        assertEquals("CNG sales added successfully", ShadowToast.getTextOfLatestToast())
        val row = backend.store().table("cng_sales").single()
        // Total selling is the sum of the two nozzle differences: (1012.5 - 1000) + (2520 - 2500)
        // = 12.5 + 20 = 32.5.
        assertEquals(listOf(today, "32.5", "92.5", "3000"), listOf("date", "total_selling", "selling_price", "cash_on_hand").map { row[it] })
        assertEquals(listOf("12.5", "20"), (row["meter_rading"] as List<*>).map { (it as Map<*, *>)["qty"] })

        // Reopening the day shows the readings before it; the next day starts from those just recorded.
        val again = open(cng, R.id.btnCNGSales, CNGSales::class.java)
        pickDate()
        // Reopening the same day shows the readings from before that day, not the ones just saved.
        assertEquals(listOf("1000.0", "2500.0"), nozzleRows(again).map { it.text.toString() })
        // Dating the saved sale yesterday makes its readings the latest ones before today; 2520
        // then shows as 2520.0, because the screen shows readings as decimals.
        row["date"] = LocalDate.now().minusDays(1).toString()
        val next = open(cng, R.id.btnCNGSales, CNGSales::class.java)
        pickDate()
        assertEquals(listOf("1012.5", "2520.0"), nozzleRows(next).map { it.text.toString() })
    }

    @Test
    fun salesScreenSaysSoWhenTheLocationHasNoCngNozzle() {
        // Every pump of type cng is removed before signing in, so the location has no CNG nozzle
        // at all.
        backend.store().table("pumps").removeIf { it["type"] == "cng" }
        val sales = open(cngDashboard(), R.id.btnCNGSales, CNGSales::class.java)
        pickDate()
        assertEquals(0, nozzleRows(sales).size)
        assertEquals("No CNG nozzle is set up for this location", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text.toString())
    }

    private fun cngDashboard(): CNGDashboard {
        val dashboard = AppTestSupport.login("manager@station.test", "manager123")
        // performClick is used here, not tap, so there is neither the one-second wait nor the wait
        // for loading.
        dashboard.findViewById<View>(R.id.btnCNG).performClick()
        return follow(dashboard, CNGDashboard::class.java)
    }

    private fun <T : Activity> open(from: Activity, tile: Int, type: Class<T>): T {
        // Tapping the tile goes through tap, then follow gives back the screen of the requested
        // type.
        tap(from.findViewById(tile))
        return follow(from, type)
    }

    /** Taps a view a second after the last tap (the app drops taps that come quicker). */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        // Waiting here lets the caller read whatever the click loaded.
        awaitLoaded()
    }

    /** Confirms the open date picker (today unless a date is given) and waits for what it loads. */
    private fun pickDate(date: LocalDate = LocalDate.now()) {
        // Only the latest dialog is used, so if another dialog was shown after the picker the cast
        // fails.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so March (3) is passed as 2.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitLoaded()
    }

    /**
     * Loading counts as finished when the latest dialog is not a ProgressDialog or is no longer
     * showing; older dialogs are not looked at.
     */
    private fun awaitLoaded() = await("loading to end") { (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing != true }

    private fun nozzleRows(sales: CNGSales): List<EditText> {
        val list = sales.findViewById<RecyclerView>(R.id.recyclerView)
        // Letting 100 ms pass runs the list's pending layout, so its rows exist before the
        // children are read; edtItemName in each row holds that nozzle's reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<EditText>(R.id.edtItemName) }
    }

    private fun snackbar(activity: Activity): String {
        // Running the pending main-looper work puts the snackbar into the view tree before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }
}
