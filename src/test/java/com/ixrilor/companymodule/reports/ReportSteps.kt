package com.ixrilor.companymodule.reports

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.companymodule.dashboard.CompanyDashboard
import com.ixrilor.companymodule.dashboard.ReportDashboard
import com.ixrilor.testing.AppTestSupport
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

/** What the report tests share: entries stored as the employee screens post them, and the company side. */
object ReportSteps {

    val today: LocalDate get() = LocalDate.now()
    val yesterday: LocalDate get() = today.minusDays(1)

    private val http = OkHttpClient()
    private val api get() = System.getProperty("ixrilor.base_url") + "api/service26/"
    private var employeeToken = ""

    /** Posts an entry as the manager's entry screen does (login as manager@station.test first). */
    fun post(path: String, vararg fields: Pair<String, Any>) {
        if (employeeToken.isEmpty() || AppTestSupport.backend.userOf(employeeToken) == null) {
            val login = Request.Builder().url(api + "login")
                .post(FormBody.Builder().add("email", "manager@station.test").add("password", "manager123").build()).build()
            employeeToken = (((body(login)["data"] as List<*>)[0] as Map<*, *>)["token"]).toString()
        }
        val form = FormBody.Builder().add("token", employeeToken)
        for ((k, v) in fields) form.add(k, if (v is String) v else Gson().toJson(v))
        val reply = body(Request.Builder().url(api + path).post(form.build()).build())
        if (reply["status"] != "1") throw AssertionError("$path: ${reply["error_msg"]}")
    }

    private fun body(request: Request): Map<*, *> =
        http.newCall(request).execute().use { Gson().fromJson(it.body!!.string(), Map::class.java) }

    /** Logs in as the company owner, taps Daily Reports and then the report's tile. */
    fun <T : Activity> openReport(tile: Int, type: Class<T>): T {
        val dashboard = companyDashboard()
        dashboard.findViewById<View>(R.id.btnDailyReports).performClick()
        val reports = AppTestSupport.follow(dashboard, ReportDashboard::class.java)
        reports.findViewById<View>(tile).performClick()
        return loaded(AppTestSupport.follow(reports, type))
    }

    /** Logs in as the company owner through the app's start and login screens. */
    fun companyDashboard() = AppTestSupport.login("owner@station.test", "owner123") as CompanyDashboard

    /** Waits until the screen's "Please Wait" dialog is gone. */
    fun <T : Activity> loaded(screen: T): T {
        // Twice, with the layout of what arrived run in between (a new spinner adapter reports its
        // selection there and may load more), as a person looks before tapping on.
        repeat(2) {
            AppTestSupport.await("${screen.javaClass.simpleName} to load") {
                ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return screen
    }

    /** Picks a date in the picker that tapping the date field opens. */
    fun pickDate(screen: Activity, field: Int, date: LocalDate) {
        screen.findViewById<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps Search and waits for the report. */
    fun search(screen: Activity) {
        screen.findViewById<View>(R.id.btnSearch).performClick()
        loaded(screen)
    }

    /** Each row the list shows, as its visible texts joined by " | ". */
    fun rows(screen: Activity, list: Int = R.id.recyclerView): List<String> = holders(screen, list).map { text(it.itemView) }

    /** Binds every row of the list as the screen shows it (to read or tap it). */
    fun holders(screen: Activity, list: Int = R.id.recyclerView): List<RecyclerView.ViewHolder> {
        val view = screen.findViewById<RecyclerView>(list)
        if (view.visibility != View.VISIBLE) return emptyList()
        @Suppress("UNCHECKED_CAST")
        val adapter = view.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(view, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
        }
    }

    fun text(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString()
        view is ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.filter { it.isNotBlank() }.joinToString(" | ")
        else -> ""
    }

    fun shown(screen: Activity, id: Int): String = screen.findViewById<TextView>(id).text.toString()

    /** The texts of the snackbars on the screen. */
    fun snackbars(screen: Activity): List<String> {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found.add((v as TextView).text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screen.window.decorView)
        return found
    }

    fun dmy(date: LocalDate): String = "%02d-%02d-%04d".format(date.dayOfMonth, date.monthValue, date.year)
}
