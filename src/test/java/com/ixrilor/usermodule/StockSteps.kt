package com.ixrilor.usermodule

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.testing.AppTestSupport.follow
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

/** Steps the stock tests share: sign in as the manager, open tiles, answer date pickers, read rows. */
object StockSteps {

    val today: String get() = LocalDate.now().toString()

    fun dashboard(): Dashboard {
        AppTestSupport.resetBackend()
        return AppTestSupport.login("manager@station.test", "manager123") as Dashboard
    }

    fun <T : Activity> open(from: Activity, tile: Int, type: Class<T>): T {
        tap(from.findViewById(tile))
        return follow(from, type)
    }

    /** Taps a view a second after the last tap (the app drops quicker taps) and waits for its call. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        awaitLoaded()
    }

    /** Confirms the open date picker (on today unless a date is given) and waits for what it loads. */
    fun pickDate(date: LocalDate = LocalDate.now()) {
        val picker = ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().last { it.isShowing }
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitLoaded()
    }

    fun awaitLoaded() = await("loading to end") {
        ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing }
    }

    /** The laid-out rows of a list. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun type(row: View, id: Int, text: String) = row.findViewById<EditText>(id).setText(text)

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    fun snackbar(activity: Activity): String {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    /** Posts a form to an endpoint of the backend with the signed-in token, as the app's screens do. */
    fun post(from: Activity, path: String, vararg fields: Pair<String, String>) {
        val form = okhttp3.FormBody.Builder()
            .add("token", from.getSharedPreferences(com.ixrilor.extras.Config.PREF_NAME, 0).getString(com.ixrilor.extras.Config.TOKEN, "")!!)
        fields.forEach { (k, v) -> form.add(k, v) }
        val request = okhttp3.Request.Builder().url(System.getProperty("ixrilor.base_url") + "api/service26/" + path).post(form.build()).build()
        okhttp3.OkHttpClient().newCall(request).execute().use { check(it.body!!.string().contains("\"status\":\"1\"")) }
    }

    /** Stores an oil purchase of the given packages (id to packets) on a date. */
    fun buyOil(from: Activity, date: String, vararg packets: Pair<String, String>) = post(from, "oil_inventory", "date" to date, "invoice_no" to "OIL-1",
        "oil_data" to com.google.gson.Gson().toJson(packets.map { (id, qty) -> mapOf("oil_id" to id, "qty" to qty) }))

    fun id(activity: Activity, name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    /**
     * Fills one fuel's part of a purchase form (fuel "Petrol" or "Diesel"): the litres received in
     * its tank, the invoice and the given seal numbers (each added as a chip).
     */
    fun fillPurchase(screen: Activity, fuel: String, litres: String, invoice: String, vararg seals: String) {
        fun edit(name: String, value: String) = screen.findViewById<EditText>(id(screen, "edt$fuel$name")).setText(value)
        type(rows(screen.findViewById(id(screen, "recyclerView${fuel}Tank"))).single(), com.ixrilor.R.id.edtReading, litres)
        edit("VehicleNo", "GJ05 AB 1234")
        edit("Invoice", invoice)
        edit("IvoiceDens", "745")
        edit("ObserverDens", "744.5")
        edit("PurchaseAmount", "300000")
        edit("VATTax", "60000")
        edit("CESSTax", "4000")
        for (seal in seals) {
            edit("SealNo", seal)
            tap(screen.findViewById(id(screen, "btnAdd$fuel")))
        }
    }

    /** Waits for the density chart that Dashboard loads into the local database, up to its last row (59760 single inserts). */
    fun awaitDensityChart() = await("density chart", 120) {
        com.ixrilor.extras.DatabaseManager(org.robolectric.RuntimeEnvironment.getApplication()).outputDensity("59.75", "947") != ""
    }
}
