// Stand-in for the phone's screen, written for this project (not part of the app): lists what a
// person sees on the current activity and its dialogs, finds views by id name, and draws the
// screen into a PNG.
package phone

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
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
        if (!(inGroup && label(v))) describe(v)?.let { out += "$indent$row$it" }
        if (v is ViewGroup && v !is AbsSpinner) for (i in 0 until v.childCount) {
            val list = v is RecyclerView || v is AbsListView
            out += lines(v.getChildAt(i), indent, if (list) "$row[${i + 1}] " else row, !list && (inGroup || group(v)))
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
            val shown = (v.selectedView as? TextView ?: (v.selectedView as? ViewGroup)?.let { firstText(it) })?.text ?: v.selectedItem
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
        if (v is AbsListView || v is RecyclerView) parts += "rows:"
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
