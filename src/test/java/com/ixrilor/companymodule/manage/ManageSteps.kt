package com.ixrilor.companymodule.manage

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixrilor.R
import com.ixrilor.testing.AppTestSupport
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What the company master-data tests share: taps, typing, the list rows and messages a person sees. */
object ManageSteps {

    /** Logs in as the company owner and opens a screen through the dashboard tile and the menu tile. */
    fun <T : Activity> open(dashboardTile: Int, menu: Class<out Activity>, tile: Int, type: Class<T>): T {
        AppTestSupport.resetBackend()
        controllers.clear()
        val dashboard = AppTestSupport.login("owner@station.test", "owner123")
        return tap(tap(dashboard, dashboardTile, menu), tile, type)
    }

    /** Taps a view and follows to the screen it starts, once that screen has loaded. */
    fun <T : Activity> tap(from: Activity, view: Int, type: Class<T>): T {
        from.findViewById<View>(view).performClick()
        return follow(from, type)
    }

    /** Starts the screen the given one asked for, as AppTestSupport.follow does, and waits until it has loaded. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers[controller.get()] = controller
        return loaded(controller.get())
    }

    private val controllers = mutableMapOf<Activity, ActivityController<*>>()

    /** Comes back to a screen (opened with tap or follow) once the screen above it has finished. */
    fun <T : Activity> back(from: Activity, to: T): T {
        if (!from.isFinishing) throw AssertionError("${from.javaClass.simpleName} did not finish")
        controllers.getValue(to).pause().resume()
        return loaded(to)
    }

    fun <T : Activity> loaded(screen: T): T {
        AppTestSupport.await("${screen.javaClass.simpleName} to load") {
            (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing != true
        }
        return screen
    }

    fun type(screen: Activity, vararg fields: Pair<Int, String>) {
        for ((id, text) in fields) screen.findViewById<EditText>(id).setText(text)
    }

    fun choose(screen: Activity, spinner: Int, label: String) {
        val view = screen.findViewById<Spinner>(spinner)
        val position = (0 until view.count).firstOrNull { view.getItemAtPosition(it).toString() == label }
            ?: throw AssertionError("no '$label' in ${(0 until view.count).map { view.getItemAtPosition(it) }}")
        view.setSelection(position)
        loaded(screen)
    }

    /** Taps the submit button and waits for the answer. */
    fun submit(screen: Activity, button: Int = R.id.btnUpdate) {
        ShadowToast.reset()
        screen.findViewById<View>(button).performClick()
        loaded(screen)
    }

    /** The rows the list shows, each as its visible texts joined by " | ". */
    fun rows(screen: Activity): List<String> = holders(screen).map { text(it) }

    /** Waits until the list shows a row with the given text. */
    fun awaitRow(screen: Activity, text: String) =
        AppTestSupport.await("a row '$text' in ${screen.javaClass.simpleName}") { rows(screen).any { it.contains(text) } }

    /** Taps the row showing the text (its edit screen opens). */
    fun <T : Activity> openRow(screen: Activity, text: String, type: Class<T>): T {
        row(screen, text).performClick()
        return follow(screen, type)
    }

    /** Taps the row's delete icon and answers YES. */
    fun deleteRow(screen: Activity, text: String) {
        row(screen, text).findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        loaded(screen)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The text of the snackbar the screen shows last. */
    fun snackbar(screen: Activity): String? {
        AppTestSupport.await("a snackbar") { texts(screen.window.decorView, com.google.android.material.R.id.snackbar_text).isNotEmpty() }
        return texts(screen.window.decorView, com.google.android.material.R.id.snackbar_text).last()
    }

    fun noData(screen: Activity) = screen.findViewById<View>(R.id.relNoData).visibility == View.VISIBLE

    private fun row(screen: Activity, text: String): View =
        holders(screen).firstOrNull { text(it).contains(text) } ?: throw AssertionError("no row '$text' in ${rows(screen)}")

    private fun holders(screen: Activity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        if (list.visibility != View.VISIBLE) return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 6000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(view: View): String = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) view.text.toString() else ""
        is ViewGroup -> (0 until view.childCount).map { text(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" | ")
        else -> ""
    }

    private fun texts(view: View, id: Int): List<String> = when {
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }
}
