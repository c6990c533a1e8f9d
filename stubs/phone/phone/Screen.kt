// Stand-in for the phone's screen, written for this project (not part of the app): lists what a
// person sees on the current activity and its dialogs, finds views by id name, and draws the
// screen into a PNG. Views that lie outside the screen (below a scroll view's fold, or list rows
// scrolled away) are marked "(off screen)"; scrollTo brings a view or a list's row onto the screen.
package phone

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AbsSpinner
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

object Screen {

    /** The dialogs shown over the activity, topmost last. */
    fun dialogs(activity: Activity): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && owner(it) === activity }

    private fun owner(d: Dialog): Activity? {
        var c = d.context
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        return c as? Activity
    }

    /** The id name of a view: "edtEmail", "android:button1", or null. */
    fun name(v: View): String? = name(v.resources, v.id)

    fun name(res: Resources, id: Int): String? = if (id == View.NO_ID) null else try {
        val n = res.getResourceEntryName(id)
        if (res.getResourcePackageName(id) == "android") "android:$n" else n
    } catch (e: Exception) { null }

    /** What a finger can reach: the topmost dialog, or the activity when none is shown. */
    fun reachable(activity: Activity): View = dialogs(activity).lastOrNull()?.window?.decorView ?: activity.window.decorView

    /** The n-th (1-based) shown view with that id name ("id" or "id#n") under root. */
    fun find(root: View, ref: String): View? {
        val id = ref.substringBefore('#')
        val n = ref.substringAfter('#', "1").toIntOrNull() ?: 1
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (name(v) == id || name(v) == "android:$id") found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found.getOrNull(n - 1)
    }

    /** Whether any part of the view is inside its window and its scrolling parents (empty views count as shown). */
    fun onScreen(v: View): Boolean = v.width == 0 || v.height == 0 || v.getGlobalVisibleRect(Rect())

    /** The list's row (1-based position in its adapter) as it is laid out now, or null. */
    fun row(list: View, row: Int): View? = when (list) {
        is RecyclerView -> list.layoutManager?.findViewByPosition(row - 1)
        is AbsListView -> list.getChildAt(row - 1 - list.firstVisiblePosition)
        else -> null
    }

    /** The 1-based adapter position of a list's child. */
    private fun position(list: View, child: View, index: Int): Int = when (list) {
        is RecyclerView -> list.getChildAdapterPosition(child).let { if (it >= 0) it + 1 else index + 1 }
        is AbsListView -> list.firstVisiblePosition + index + 1
        else -> index + 1
    }

    fun rows(list: View): Int = when (list) {
        is RecyclerView -> list.adapter?.itemCount ?: 0
        is AbsListView -> list.count
        else -> 0
    }

    /** Scrolls the list to the row (when given) and every scrolling parent until the view or row is on screen, as a finger would. */
    fun scrollTo(v: View, row: Int? = null, layout: () -> Unit): View {
        var target = v
        if (row != null) {
            if (row < 1 || row > rows(v)) throw IllegalArgumentException("'${name(v)}' has ${rows(v)} rows")
            if (row(v, row)?.let(::onScreen) != true) {
                if (v is RecyclerView) v.scrollToPosition(row - 1) else (v as AbsListView).setSelection(row - 1)
                layout()
            }
            target = row(v, row) ?: throw IllegalArgumentException("row $row of '${name(v)}' can't be shown")
        }
        if (!onScreen(target) || Rect().also { target.getGlobalVisibleRect(it) }.height() < target.height) {
            target.requestRectangleOnScreen(Rect(0, 0, target.width, target.height), true)
            layout()
        }
        return target
    }

    fun print(activity: Activity, stack: List<Activity>, menu: List<String>) {
        println("== ${activity.javaClass.simpleName} (${activity.javaClass.name}) title \"${activity.title}\"" +
            (if (stack.size > 1) "   back stack: " + stack.joinToString(" > ") { it.javaClass.simpleName } else ""))
        lines(activity.window.decorView, "  ", "").forEach(::println)
        if (menu.isNotEmpty()) println("  menu: " + menu.joinToString(", "))
        for (d in dialogs(activity)) {
            println("  -- dialog ${d.javaClass.simpleName}" + (shadowOf(d).title?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""))
            lines(d.window!!.decorView, "     ", "").forEach(::println)
        }
    }

    /** The shown views, one a line; rows of lists are numbered, labels of tappable groups join the group. */
    private fun lines(v: View, indent: String, row: String, inGroup: Boolean = false): List<String> {
        if (!v.isShown || name(v) == "action_bar_container") return emptyList()
        val out = ArrayList<String>()
        if (!(inGroup && label(v))) describe(v)?.let { out += "$indent$row$it" + if (onScreen(v)) "" else " (off screen)" }
        if (v is ViewGroup && v !is AbsSpinner) for (i in 0 until v.childCount) {
            val list = v is RecyclerView || v is AbsListView
            out += lines(v.getChildAt(i), indent, if (list) "$row[${position(v, v.getChildAt(i), i)}] " else row, !list && (inGroup || group(v)))
        }
        return out
    }

    private fun group(v: View) = v is ViewGroup && v.isClickable && v.id != View.NO_ID && v !is AbsListView && v !is RecyclerView

    private fun label(v: View) = v.id == View.NO_ID && v is TextView && !v.isClickable

    private fun labels(v: View): List<CharSequence> = when {
        label(v) -> listOf((v as TextView).text).filter { it.isNotEmpty() && v.isShown }
        v is ViewGroup -> (0 until v.childCount).flatMap { labels(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun describe(v: View): String? {
        val id = name(v)
        val parts = ArrayList<String>()
        if (v is TextView) {
            if (v.text.isNotEmpty()) parts += q(v.text)
            val hint = v.hint ?: generateSequence(v.parent) { it.parent }.filterIsInstance<TextInputLayout>().firstOrNull()?.hint
            if (!hint.isNullOrEmpty()) parts += "hint " + q(hint)
            if (!v.error.isNullOrEmpty()) parts += "error " + q(v.error)
        }
        if (group(v)) labels(v).forEach { parts += q(it) }
        if (v is CompoundButton) parts += if (v.isChecked) "[x] checked" else "[ ] not checked"
        if (v is AbsSpinner) {
            val shown = (v.selectedView as? TextView ?: (v.selectedView as? ViewGroup)?.let { firstText(it) })?.text ?: v.selectedItemPosition.takeIf { it in 0 until v.count }?.let { v.selectedItem }
            parts += "item ${v.selectedItemPosition} of ${v.count}: \"${shown ?: ""}\""
            parts += "options: " + (0 until minOf(v.count, 30)).joinToString(" | ") { i ->
                val item = v.adapter.getDropDownView(i, null, v)
                "$i \"${(item as? TextView ?: (item as? ViewGroup)?.let { firstText(it) })?.text ?: v.adapter.getItem(i)}\""
            }
        }
        val useful = id != null && !id.startsWith("android:") &&
            (v.isClickable || v is EditText || v is ImageView || v is ProgressBar || v is AbsListView || v is RecyclerView || v is AbsSpinner)
        if (parts.isEmpty() && !useful) return null
        if (!v.isEnabled) parts += "(disabled)"
        if (v is AbsListView || v is RecyclerView) parts += if ((v as ViewGroup).childCount < rows(v)) "rows (${rows(v)}, ${v.childCount} laid out; scroll ${id ?: "-"} <row>):" else "rows:"
        return listOfNotNull(id ?: "-", v.javaClass.simpleName).joinToString(" ") + (if (parts.isEmpty()) "" else " " + parts.joinToString(" "))
    }

    private fun q(text: CharSequence) = "\"" + text.toString().replace("\n", "\\n") + "\""

    private fun firstText(g: ViewGroup): TextView? {
        for (i in 0 until g.childCount) {
            val c = g.getChildAt(i)
            (c as? TextView ?: (c as? ViewGroup)?.let { firstText(it) })?.let { return it }
        }
        return null
    }

    /** Draws the activity and, dimmed behind them, its dialogs into a PNG. */
    fun shot(activity: Activity, file: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        for (d in dialogs(activity)) {
            val v = d.window!!.decorView
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((decor.width - v.width) / 2f, (decor.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${decor.width}x${decor.height} saved to $file")
    }
}
