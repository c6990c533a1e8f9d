/*
 * Robolectric tests of the stock screens: daily fuel prices, the day's sales, fuel, XP and oil
 * purchases, densities and tank variation. Each test builds its own dashboard with StockSteps,
 * opens screens by tapping tiles and answers the date picker. It then fills fields and submits,
 * checking first the validation error or snackbar and then the success toast. Saved data is
 * checked in the backend store, and records are then reopened in the matching view screen or in
 * the next screen that builds on them. Earlier days are seeded through StockSteps.post, so
 * carried-over readings, stock and prices can be traced to known numbers.
 */
package com.ixrilor.usermodule

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixrilor.R
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.backend
import com.ixrilor.usermodule.StockSteps.dashboard
import com.ixrilor.usermodule.StockSteps.open
import com.ixrilor.usermodule.StockSteps.pickDate
import com.ixrilor.usermodule.StockSteps.rows
import com.ixrilor.usermodule.StockSteps.snackbar
import com.ixrilor.usermodule.StockSteps.text
import com.ixrilor.usermodule.StockSteps.type
import com.ixrilor.usermodule.StockSteps.tap
import com.ixrilor.usermodule.StockSteps.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * There is no setup method; every test calls dashboard() itself.
 */
@RunWith(RobolectricTestRunner::class)
class StockJobsTest {

    @Test
    fun setTheDaysFuelPrices() {
        val dashboard = dashboard()
        val screen = open(dashboard, R.id.btnDailyPrice, DailyPrice::class.java)
        pickDate()
        // Submitting with every price empty shows the petrol error first.
        tap(screen.findViewById(R.id.btnUpdate))
        assertEquals("Petrol Price Can't be Empty", screen.findViewById<TextInputLayout>(R.id.txtInputPetrol).error)
        screen.findViewById<EditText>(R.id.edtPetrolPrice).setText("101.5")
        screen.findViewById<EditText>(R.id.edtDieselPrice).setText("92.25")
        screen.findViewById<EditText>(R.id.edtXPPetrolPrice).setText("110")
        screen.findViewById<EditText>(R.id.edtXPDieselPrice).setText("99")
        tap(screen.findViewById(R.id.btnUpdate))
        assertEquals("Daily price saved successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // Matches only rows for l_id "1" on today's date; single() fails unless exactly one was
        // saved.
        val row = backend.store().where("daily_prices", "l_id", "1", "date", today).single()
        // Prices are stored with two decimals, so "110" is saved as "110.00".
        assertEquals(listOf("101.50", "92.25", "110.00", "99.00"), listOf("pet_price", "dis_price", "xp_pet_price", "xp_dis_price").map { row[it] })
        // Opening the screen again for the day shows the stored prices.
        val again = open(dashboard, R.id.btnDailyPrice, DailyPrice::class.java)
        pickDate()
        // Picking the date again loads that day's stored prices into the fields.
        assertEquals("101.50", again.findViewById<EditText>(R.id.edtPetrolPrice).text.toString())
        // Cancel on the reopened picker keeps the day picked before, whose prices the fields hold.
        val yesterday = java.time.LocalDate.now().minusDays(1)
        again.findViewById<TextView>(R.id.txtDate).performClick()
        pickDate(yesterday)
        again.findViewById<TextView>(R.id.txtDate).performClick()
        // Dialogs shown earlier stay in the shadow list, so the last DatePickerDialog still
        // showing is the reopened picker.
        org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<android.app.DatePickerDialog>().last { it.isShowing }
            .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(yesterday.format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")), again.findViewById<TextView>(R.id.txtDate).text.toString())
    }

    @Test
    fun recordViewAndCarryOnTheDaysSales() {
        val dashboard = dashboard()
        // Yesterday is seeded with prices and oil stock, so the sales screen has prices to apply
        // and oils to offer.
        val day = java.time.LocalDate.now().minusDays(1)
        StockSteps.post(dashboard, "dailyprice_add", "date" to day.toString(), "pet_price" to "100", "dis_price" to "90", "xp_pet_price" to "110", "xp_dis_price" to "95")
        StockSteps.buyOil(dashboard, day.toString(), "1" to "10", "2" to "10")
        val sales = open(dashboard, R.id.btnSales, Sales::class.java)
        pickDate(day)
        // The list mixes header rows, which carry txtTitle, with pump rows, whose hint is "Enter "
        // plus the pump name.
        val pumps = rows(sales.findViewById(R.id.recyclerViewPumpList))
        assertEquals(listOf("Petrol", "Petrol Pump 1", "Petrol Pump 2", "Diesel", "Diesel Pump 1", "XP Petrol", "XP Petrol Pump", "Xp Diesel", "XP Diesel Pump"),
            pumps.map { it.findViewById<TextView>(R.id.txtTitle)?.text?.toString() ?: it.findViewById<TextInputLayout>(R.id.txtInputItemName).hint.toString().removePrefix("Enter ") })
        // Indexes 1, 2, 4, 6 and 8 are the pump rows; 0, 3, 5 and 7 are headers.
        listOf(1 to "1150", 2 to "1990", 4 to "5200", 6 to "320", 8 to "410").forEach { (i, v) -> type(pumps[i], R.id.edtItemName, v) }
        val tanks = rows(sales.findViewById(R.id.recyclerViewTank))
        // zip stops after three values, so the fourth tank (XP Diesel) keeps no reading, which the
        // second submit reports.
        tanks.zip(listOf("30", "20", "10")).forEach { (row, v) -> type(row, R.id.edtReading, v) }
        for (packets in listOf("2", "3")) {
            // An added oil leaves the spinner, so the next one is again at position 1.
            sales.findViewById<Spinner>(R.id.spnrOilType).setSelection(1)
            sales.findViewById<EditText>(R.id.edtOilSales).setText(packets)
            tap(sales.findViewById(R.id.btnAdd))
        }
        assertEquals("1060.00", sales.findViewById<EditText>(R.id.edtOilSalesAmount).text.toString())
        listOf(R.id.edtPetrolTesting to "5", R.id.edtDieselTesting to "5", R.id.edtXPPetrolTesting to "0", R.id.edtXPDieselTesting to "0", R.id.edtCashOnHand to "25000")
            .forEach { (id, v) -> sales.findViewById<EditText>(id).setText(v) }
        tap(sales.findViewById(R.id.btnSubmit))
        // Pump 2 was given 1990, below its last reading of 2000.
        assertEquals("Reading of Petrol Pump 2 Must Be Greater Than 2000", snackbar(sales))
        type(pumps[2], R.id.edtItemName, "2080.5")
        tap(sales.findViewById(R.id.btnSubmit))
        // Once the pump reading passes, the empty fourth tank is the next error.
        assertEquals("Invalid Deep Reading of XP Diesel Tank !", snackbar(sales))
        type(tanks[3], R.id.edtReading, "10")
        // The third submit passes validation, fills the computed fields and opens a confirm
        // dialog. For example, VAT held in the price is 22550 × 25 / 125 = 4510.00.
        tap(sales.findViewById(R.id.btnSubmit))
        // (150 + 80.5 - 5) litres at 100, with the VAT (25%) that the price holds.
        assertEquals(listOf("225.50", "22550.00", "4510.00"), listOf(R.id.edtPetrolSalesAmount, R.id.edtTotalPetrolSalesAmount, R.id.edtPetrolSellingVAT)
            .map { sales.findViewById<EditText>(it).text.toString() })
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The save happens after the dialog is confirmed, so the toast is read only after loading
        // ends.
        StockSteps.awaitLoaded()
        assertEquals("Sales details added successfully", ShadowToast.getTextOfLatestToast())

        val view = open(open(dashboard, R.id.linViewRecord, ViewRecords::class.java), R.id.btnSales, ViewSalesEntry::class.java)
        pickDate(day)
        // Header rows give their title; the others give fuel type and reading, and oil rows give
        // the oil name and the packets sold (2 and 3).
        assertEquals(listOf("Petrol", "Petrol Pump 1 1150", "Petrol Pump 2 2080.5", "Diesel", "Diesel Pump 1 5200", "Oil", "Engine Oil 20W-40 2", "Brake Fluid 3"),
            rows(view.findViewById(R.id.recyclerView)).map { it.findViewById<TextView>(R.id.txtTitle)?.text?.toString() ?: (text(it, R.id.txtFuelType) + " " + text(it, R.id.txtPetrolReading)) })
        // Tank chart litres for the dips: 30 cm gives 6412.29, 20 cm 3649.61 and 10 cm 1007.79.
        assertEquals(listOf("Petrol Tank: 6412.29", "Diesel Tank: 3649.61", "XP Petrol Tank: 1007.79", "XP Diesel Tank: 1007.79"),
            rows(view.findViewById(R.id.recyclerViewTank)).map { text(it, R.id.txtTitle) })

        // The next day starts from the day's closing readings.
        val next = open(dashboard, R.id.btnSales, Sales::class.java)
        pickDate()
        // Rows with a null id are headers; each pump starts the next day from the reading saved
        // for this one.
        assertEquals(listOf("1150", "2080.5", "5200", "320", "410"), next.pumpList.filter { it.id != null }.map { it.txtBoxValue })
    }

    @Test
    fun recordAndViewAFuelPurchase() {
        val dashboard = dashboard()
        val screen = open(open(dashboard, R.id.btnInventory, InventoryDashboard::class.java), R.id.btnFuelInventory, AddFuelInventory::class.java)
        pickDate()
        // Petrol gets its quantity, invoice and two seal numbers; the payment type is changed to
        // cheque next.
        StockSteps.fillPurchase(screen, "Petrol", "4000", "P-101", "PS-1", "PS-2")
        screen.findViewById<android.view.View>(R.id.rdbPetrolCheque).performClick()
        screen.findViewById<EditText>(R.id.edtPetrolChequeNo).setText("CHQ-9")
        // Diesel is filled without seals, so the first submit is refused.
        StockSteps.fillPurchase(screen, "Diesel", "6000", "D-202")
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Diesel Seal no. Can't be Empty !", snackbar(screen))
        StockSteps.fillPurchase(screen, "Diesel", "6000", "D-202", "DS-1", "DS-2")
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Fuel inventory added successfully", ShadowToast.getTextOfLatestToast())
        val row = backend.store().where("fuel_purchases", "l_id", "1", "date", today).single()
        // xp is "No" for a regular purchase. Quantities are stored as "4000.0", and 364000.00 =
        // 4000 × 91.00. Cheque is saved as "c", the diesel default as "n", and the seals as a JSON
        // array of names.
        assertEquals(listOf("No", "P-101", "c", "4000.0", "364000.00", "91.00", "[{\"name\":\"PS-1\"},{\"name\":\"PS-2\"}]", "D-202", "n", "6000.0"),
            listOf("xp", "p_invoice_no", "p_paymenttype", "p_quantity", "p_total_amount", "p_new_price", "p_sample", "d_invoice_no", "d_paymenttype", "d_quantity").map { row[it] })

        val records = open(open(dashboard, R.id.linViewRecord, ViewRecords::class.java), R.id.btnInventory, InventoryReportDashboard::class.java)
        val view = open(records, R.id.btnFuelInventory, ViewInventoryEntry::class.java)
        pickDate()
        // Stored payment types are shown by name: "c" as Cheque, "n" as Net Banking.
        assertEquals(listOf("P-101", "4000.0", "Cheque", "CHQ-9", "D-202", "6000.0", "Net Banking"),
            listOf(R.id.txtInvoiceNo, R.id.txtPetrolQuantity, R.id.txtPetrolPaymentType, R.id.txtPetrolChequeNo, R.id.txtDieselInvoiceNo, R.id.txtDieselQuantity, R.id.txtDieselPaymentType)
                .map { view.findViewById<TextView>(it).text.toString() })
        // In this adapter the tank name is held in the reading field.
        assertEquals(listOf("Petrol Tank", "Diesel Tank"), (view.findViewById<RecyclerView>(R.id.recyclerView).adapter as ViewInventoryEntry.RecylerAdapterTank).list.map { it.reading })
        // The day picked again shows its tanks once.
        view.findViewById<TextView>(R.id.txtDate).performClick()
        pickDate()
        // Loading the same day again replaces the tank list rather than adding to it.
        assertEquals(listOf("Petrol Tank", "Diesel Tank"), (view.findViewById<RecyclerView>(R.id.recyclerView).adapter as ViewInventoryEntry.RecylerAdapterTank).list.map { it.reading })
        // The day has no oil purchase: the oil view shows its no-data panel.
        val oil = open(records, R.id.btnOilInventory, ViewOilInventory::class.java)
        pickDate()
        assertEquals(android.view.View.VISIBLE, oil.findViewById<android.view.View>(R.id.relNoData).visibility)
    }

    @Test
    fun recordAndViewAnOilPurchase() {
        val dashboard = dashboard()
        val screen = open(open(dashboard, R.id.btnInventory, InventoryDashboard::class.java), R.id.btnOilInventory, AddOilInventory::class.java)
        pickDate()
        // Both rows take spinner position 1, because each added oil leaves the spinner.
        for ((qty, amount) in listOf("12" to "600", "10" to "400")) {
            screen.findViewById<Spinner>(R.id.spnrOilType).setSelection(1)
            screen.findViewById<EditText>(R.id.edtOilQuantity).setText(qty)
            screen.findViewById<EditText>(R.id.edtOilAmount).setText(amount)
            tap(screen.findViewById(R.id.btnAdd))
        }
        assertEquals(2, rows(screen.findViewById(R.id.recyclerView)).size)
        screen.findViewById<EditText>(R.id.edtBenefit).setText("100")
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Invoice No. Can't be Empty !", screen.findViewById<TextInputLayout>(R.id.txtInputInvoiceNo).error)
        screen.findViewById<EditText>(R.id.edtInvoiceNo).setText("OIL-77")
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Oil inventory added successfully", ShadowToast.getTextOfLatestToast())
        val row = backend.store().where("oil_purchases", "l_id", "1", "date", today).single()
        // 900.00 is 600 + 400 less the 100 benefit. The benefit is split by amount, 60 and 40,
        // which gives row totals of 540.00 and 360.00.
        assertEquals(listOf("OIL-77", "900.00", "17.00"), listOf("invoice_no", "oil_amount", "o_quantity").map { row[it] })
        // Each row's gross is its amount less its share of the benefit.
        assertEquals(listOf("540.00", "360.00"), Regex("\"total\":\"([^\"]*)\"").findAll(row["oil_data"].toString()).map { it.groupValues[1] }.toList())

        val records = open(open(dashboard, R.id.linViewRecord, ViewRecords::class.java), R.id.btnInventory, InventoryReportDashboard::class.java)
        val view = open(records, R.id.btnOilInventory, ViewOilInventory::class.java)
        pickDate()
        assertEquals("OIL-77", view.findViewById<TextView>(R.id.txtOilInvoiceNo).text.toString())
        assertEquals(2, rows(view.findViewById(R.id.recyclerViewOil)).size)
    }

    @Test
    fun recordDensities() {
        val dashboard = dashboard()
        // Waited for before any density screen opens.
        StockSteps.awaitDensityChart()
        val inventory = open(dashboard, R.id.btnInventory, InventoryDashboard::class.java)
        val density = open(inventory, R.id.btnDensity, AddDensity::class.java)
        pickDate()
        density.findViewById<EditText>(R.id.edtPetrolDecantingHydroMeter).setText("750")
        tap(density.findViewById(R.id.btnSubmit))
        // A hydrometer reading without its temperature is refused.
        assertEquals("Temperature Can't be Empty !", density.findViewById<TextInputLayout>(R.id.txtInputDecantingTemperature).error)
        density.findViewById<EditText>(R.id.edtPetrolDecantingTemperature).setText("27.6")
        density.findViewById<EditText>(R.id.edtDecantingDieselHydroMeter).setText("830")
        density.findViewById<EditText>(R.id.edtDecantingDieselTemperature).setText("20")
        // The converted density is computed while typing: 750 at 27.6 °C gives 761.2 before
        // anything is submitted.
        assertEquals("761.2", density.findViewById<EditText>(R.id.edtPetrolDecantingConvertedCel).text.toString())
        tap(density.findViewById(R.id.btnSubmit))
        // Waits until the screen hands over to the dashboard after a successful submit.
        AppTestSupport.follow(density, Dashboard::class.java)

        val xp = open(inventory, R.id.btnXPDensity, AddXPDensity::class.java)
        pickDate()
        xp.findViewById<EditText>(R.id.edtPetrolDecantingHydroMeter).setText("735")
        xp.findViewById<EditText>(R.id.edtPetrolDecantingTemperature).setText("25")
        xp.findViewById<EditText>(R.id.edtDecantingDieselHydroMeter).setText("850")
        xp.findViewById<EditText>(R.id.edtDecantingDieselTemperature).setText("30.1")
        tap(xp.findViewById(R.id.btnSubmit))
        AppTestSupport.follow(xp, Dashboard::class.java)
        val again = open(inventory, R.id.btnDensity, AddDensity::class.java)
        pickDate()
        val stored = again.findViewById<EditText>(R.id.edtPetrolDecantingHydroMeter)
        // A day that is already stored shows its values read-only.
        assertEquals("750" to false, stored.text.toString() to stored.isEnabled)
        val row = backend.store().where("densities", "l_id", "1", "date", today).single()
        // One row for the day holds both the regular and XP decant densities. For example, 830 at
        // 20 °C gives 833.6, 735 at 25 °C gives 744.1 and 850 at 30.1 °C gives 860.6.
        assertEquals(listOf("761.2", "833.6", "744.1", "860.6"),
            listOf("p_decant_density", "d_decant_density", "xpp_decant_density", "xpd_decant_density").map { row[it] })

        val morning = open(inventory, R.id.btnMorningDensity, MorningDensity::class.java)
        pickDate()
        val tanks = rows(morning.findViewById(R.id.recyclerPetrolMorning))
        // One morning row per tank, regular and XP, in the chart's order.
        assertEquals(listOf("Petrol Tank", "Diesel Tank", "XP Petrol Tank", "XP Diesel Tank"), tanks.map { text(it, R.id.txtTankName) })
        tanks.zip(listOf("750", "830", "735", "850")).forEach { (row, hydro) ->
            type(row, R.id.edtPetrolMorningHydroMeter, hydro)
            type(row, R.id.edtPetrolMorningTemperature, "20")
        }
        tap(morning.findViewById(R.id.btnSubmit))
        AppTestSupport.follow(morning, Dashboard::class.java)
        val tankData = backend.store().where("tank_densities", "l_id", "1", "date", today).single()["data"].toString()
        // XP Diesel's 850 at 20 °C is stored as density 853.5; the data column holds the tank list
        // as JSON.
        assertTrue(tankData, tankData.contains("\"tankName\":\"XP Diesel Tank\"") && tankData.contains("\"density\":\"853.5\""))
    }

    @Test
    fun recordAndViewATankVariationTest() {
        val dashboard = dashboard()
        val menu = open(dashboard, R.id.btnTankVariation, TankVariationDashboard::class.java)
        val screen = open(menu, R.id.btnInsert, TankVariationActivity::class.java)
        pickDate()
        val before = rows(screen.findViewById(R.id.recyclerViewPumpList))
        val after = rows(screen.findViewById(R.id.recyclerViewPumpListAfter))
        // drop(1) skips the header row; the before-readings are filled with the meters' last
        // readings.
        assertEquals(listOf("1000", "2000"), before.drop(1).map { it.findViewById<EditText>(R.id.edtItemName).text.toString() })
        // A before-reading below the meter's last reading is refused.
        type(before[1], R.id.edtItemName, "900")
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Reading of Petrol Pump 1 Must Be Greater Than 1000", snackbar(screen))
        type(before[1], R.id.edtItemName, "1000")
        type(after[1], R.id.edtItemName, "1005")
        type(after[2], R.id.edtItemName, "2010")
        type(rows(screen.findViewById(R.id.recyclerViewTank)).single(), R.id.edtReading, "20")
        type(rows(screen.findViewById(R.id.recyclerViewTankAfter)).single(), R.id.edtReading, "30")
        // No fuel is bought during the test, so only meter and dip changes count.
        screen.findViewById<EditText>(R.id.edtBuyingLeter).setText("0")
        tap(screen.findViewById(R.id.btnSubmit))
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        StockSteps.awaitLoaded()
        assertEquals("Tank variation added successfully", ShadowToast.getTextOfLatestToast())
        // meterjson is parsed with Gson into maps, and four keys are read from each item.
        val items = com.google.gson.Gson().fromJson(backend.store().where("tank_variations", "l_id", "1").single()["meterjson"].toString(), List::class.java)
            .map { (it as Map<*, *>).let { m -> listOf("type", "afterReading", "sales", "afterDeepReading").map { k -> m[k] } } }
        // Sales are after minus before: 1005 − 1000 = 5.00 and 2010 − 2000 = 10.00. The tank's 30
        // − 20 = 10.00 cm has afterDeepReading 6412.29, the chart litres for 30 cm.
        assertEquals(listOf(listOf("meter", "1005", "5.00", ""), listOf("meter", "2010", "10.00", ""), listOf("tank", "30", "10.00", "6412.29")), items)

        val report = open(menu, R.id.btnReport, TankVariationReport::class.java)
        pickDate()
        assertEquals(1, rows(report.findViewById(R.id.recyclerView)).size)
        // Add stock is the tank's chart litres from 20 to 30 cm, not the dip in cm.
        val summary = (report.findViewById<RecyclerView>(R.id.recyclerView).adapter as TankVariationReport.MainAdapter).list.single().third
        // 2762.68 = 6412.29 (30 cm) − 3649.61 (20 cm); the "data" row holds this in its
        // beforeReading field.
        assertEquals("2762.68", summary.single { it.id == "data" }.beforeReading)

        // The day's sales start from the readings the test left on the meters.
        val sales = open(dashboard, R.id.btnSales, Sales::class.java)
        pickDate()
        // Only petrol pumps with an id are compared, and they carry the after-readings 1005 and
        // 2010.
        assertEquals(listOf("1005", "2010"), sales.pumpList.filter { it.fuelType == "p" && it.id != null }.map { it.txtBoxValue })
    }

    @Test
    fun recordAnXpPurchase() {
        val dashboard = dashboard()
        val inventory = open(dashboard, R.id.btnInventory, InventoryDashboard::class.java)
        // The XP purchase tile is visible on this dashboard.
        assertEquals(android.view.View.VISIBLE, inventory.findViewById<android.view.View>(R.id.btnXPInventory).visibility)
        val screen = open(inventory, R.id.btnXPInventory, AddXPFuelInventory::class.java)
        pickDate()
        // Petrol is filled without seals, and that is the error the first submit reports.
        StockSteps.fillPurchase(screen, "Petrol", "1500", "XP-1")
        StockSteps.fillPurchase(screen, "Diesel", "2500", "XP-2", "XS-1", "XS-2")
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Petrol Seal no. Can't be Empty !", snackbar(screen))
        StockSteps.fillPurchase(screen, "Petrol", "1500", "XP-1", "XS-3", "XS-4")
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Fuel inventory added successfully", ShadowToast.getTextOfLatestToast())
        val row = backend.store().where("fuel_purchases", "l_id", "1", "date", today).single()
        // xp is "Yes"; both payment types were left at their default, stored as "n".
        assertEquals(listOf("Yes", "XP-1", "n", "1500.0", "XP-2", "2500.0"),
            listOf("xp", "p_invoice_no", "p_paymenttype", "p_quantity", "d_invoice_no", "d_quantity").map { row[it] })

        val records = open(open(dashboard, R.id.linViewRecord, ViewRecords::class.java), R.id.btnInventory, InventoryReportDashboard::class.java)
        val view = open(records, R.id.btnFuelInventory, ViewInventoryEntry::class.java)
        pickDate()
        // The XP purchase is shown in the XP fields of the same fuel view.
        assertEquals(listOf("XP-1", "Net Banking", "XP-2"), listOf(R.id.txtXPInvoiceNo, R.id.txtPetrolXPPaymentType, R.id.txtDieselXPInvoiceNo).map { view.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aPurchaseStartsFromWhatEarlierPurchasesAndSalesLeft() {
        val dashboard = dashboard()
        val (twoDaysAgo, yesterday) = listOf(2L, 1L).map { java.time.LocalDate.now().minusDays(it).toString() }
        // Two days ago: a regular purchase and sales of 30.5 petrol and 40 diesel litres.
        StockSteps.post(dashboard, "add_inventory", "date" to twoDaysAgo, "p_quantity" to "4000", "p_new_price" to "91.00", "d_quantity" to "6000", "d_new_price" to "88.50")
        StockSteps.post(dashboard, "add_details", "date" to twoDaysAgo, "p_total_selling" to "30.5", "d_total_selling" to "40")
        // Yesterday: a regular petrol purchase of 1000, an XP purchase of 500 and sales of 12 and
        // 7.
        StockSteps.post(dashboard, "add_inventory", "date" to yesterday, "p_quantity" to "1000", "p_new_price" to "92.10")
        StockSteps.post(dashboard, "xp_add_inventory", "date" to yesterday, "p_quantity" to "500", "p_new_price" to "99.00")
        StockSteps.post(dashboard, "add_details", "date" to yesterday, "p_total_selling" to "12", "d_total_selling" to "7")
        val screen = open(open(dashboard, R.id.btnInventory, InventoryDashboard::class.java), R.id.btnFuelInventory, AddFuelInventory::class.java)
        pickDate()
        // Petrol stock 3969.5 = 4000 − 30.5. The previous quantity and selling (1000, 12) are
        // yesterday's regular purchase and sales, and the price is the latest regular one. The XP
        // 500 enters none of these.
        assertEquals(listOf("3969.5", "1000", "12", "92.10"),
            listOf(screen.p_prev_stock, screen.p_prev_quantity, screen.p_prev_selling, screen.findViewById<EditText>(R.id.edtPetrolPrice).text.toString()))
        // Diesel stock 5960 = 6000 − 40. No diesel was bought yesterday, so the previous quantity
        // is 0 and the price stays 88.50 from two days ago.
        assertEquals(listOf("5960", "0", "7", "88.50"),
            listOf(screen.d_prev_stock, screen.d_prev_quantity, screen.d_prev_selling, screen.findViewById<EditText>(R.id.edtDieselPrice).text.toString()))
    }
}
