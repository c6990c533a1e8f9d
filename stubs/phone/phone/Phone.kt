// Stand-in for the phone's screen and finger, written for this project (not part of the app): with
// Robolectric as the Android host it starts the backend stand-in, boots the app's launcher activity,
// follows every activity the app starts, shows the system's permission dialog, and runs the
// commands read from standard input (see README.md, "Running the app"). Started by
// stubs/phone/run; its name keeps it out of `mvn test`.
package phone

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.firebase.messaging.RemoteMessage
import com.ixrilor.extras.MyFirebaseMessagingService
import com.ixrilor.extras.ServiceGenerator
import okhttp3.OkHttpClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [Phone.AffinityShadow::class])
class Phone {

    /** Records finishAffinity(), which on a phone also finishes the activities below. */
    @Implements(Activity::class)
    class AffinityShadow : ShadowActivity() {
        @Implementation
        override fun finishAffinity() {
            super.finishAffinity()
            affinityFinished += realActivity
        }
    }

    companion object {
        val affinityFinished = HashSet<Activity>()
    }

    private class Entry(val controller: ActivityController<out Activity>, var stopped: Boolean = false) {
        val activity: Activity get() = controller.get()
    }

    private val stack = ArrayList<Entry>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val top get() = stack.last().activity
    private var toasts = 0
    private val notified = ArrayList<Notification>()
    private lateinit var backend: Backend
    private val tasks = AtomicInteger()

    @Test
    fun run() {
        backend = Backend.start(Integer.getInteger("phone.port", 0))
        System.setProperty("ixrilor.base_url", "http://127.0.0.1:${backend.port()}/")
        println("backend stand-in on http://127.0.0.1:${backend.port()}/ ; type `help` for the commands")
        // The app's AsyncTasks run one after another, as AsyncTask.execute does, and are counted until they end.
        ShadowPausedAsyncTask.overrideExecutor { task -> tasks.incrementAndGet(); AsyncTask.SERIAL_EXECUTOR.execute { try { task.run() } finally { tasks.decrementAndGet() } } }
        step {
            // As Android does when it installs the app: the manifest's normal permissions are granted
            // (named here: Robolectric knows no protection levels; the others are asked for); then
            // when it starts the app's process: the manifest's content providers
            // (FirebaseInitProvider), then the launcher activity.
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
            launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        }
        val input = System.`in`.bufferedReader()
        val echo = System.console() == null
        while (stack.isNotEmpty()) {
            print("> ")
            val line = input.readLine()
            if (line == null) { println(); break }
            if (echo) println(line) else System.out.flush()
            val words = Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groups[1]?.value ?: it.value }.toList()
            if (words.isEmpty() || words[0].startsWith("#")) continue
            if (words[0] == "quit") break
            step { command(words[0], words.drop(1)) }
        }
        if (stack.isEmpty()) println("the app has closed")
        backend.stop()
    }

    /** Runs one action as the phone would, lets the app's calls answer, then shows the screen. */
    private fun step(action: () -> Unit) {
        try {
            action()
            settle()
        } catch (e: Throwable) {
            val app = generateSequence(e) { it.cause }.flatMap { it.stackTrace.asSequence() }.filter { it.className.startsWith("com.ixrilor") }.take(6).toList()
            if (e is Usage || app.isEmpty()) println("error: ${e.message ?: e}") else println("the app crashed: $e")
            app.forEach { println("    at $it") }
        }
        if (stack.isEmpty()) return
        if (ShadowToast.shownToastCount() > toasts) println("toast: \"${ShadowToast.getTextOfLatestToast()}\"")
        toasts = ShadowToast.shownToastCount()
        Screen.print(top, stack.map { it.activity }, menu(top).map { "${Screen.name(app.resources, it.itemId)} \"${it.title}\"" })
    }

    private fun command(cmd: String, args: List<String>) {
        /** The view a finger reaches: found among the shown views and scrolled onto the screen first. */
        fun view(): View {
            val ref = args.getOrNull(0) ?: throw Usage()
            val v = Screen.find(Screen.reachable(top), ref)
                ?: throw Usage(if (Screen.find(top.window.decorView, ref) != null) "'$ref' is behind the dialog" else "no view '$ref' on screen")
            touch(v)
            return if (Screen.onScreen(v)) v else Screen.scrollTo(v, layout = ::layout)
        }
        fun number(i: Int, what: String) = args.getOrNull(i)?.toIntOrNull() ?: throw Usage("missing or wrong $what (a number)")
        when (cmd) {
            "click" -> view().performClick()
            "type" -> (view() as TextView).apply { requestFocus(); setText(args.drop(1).joinToString(" ")) }
            "enter" -> (view() as TextView).onEditorAction(if (args.getOrNull(1) == "done") EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT)
            "select" -> {
                val spinner = view() as AbsSpinner
                val at = number(1, "position")
                if (at !in 0 until spinner.count) throw Usage("'${args[0]}' has positions 0 to ${spinner.count - 1}")
                spinner.setSelection(at)
            }
            "check" -> (view() as CompoundButton).performClick()
            "item" -> {
                val list = view()
                val row = Screen.scrollTo(list, number(1, "row"), ::layout)
                if (list is AdapterView<*>) list.performItemClick(row, list.getPositionForView(row), 0) else row.performClick()
            }
            "scroll" -> Screen.scrollTo(view(), args.getOrNull(1)?.let { number(1, "row") }, ::layout)
            "menu" -> top.also { it.onUserInteraction() }.onOptionsItemSelected(menu(top).firstOrNull { Screen.name(app.resources, it.itemId) == args[0] } ?: throw Usage("no menu item '${args[0]}'"))
            "dialog" -> {
                val text = args.joinToString(" ")
                val dialog = Screen.dialogs(top).lastOrNull() ?: throw Usage("no dialog is shown")
                val button = buttons(dialog.window!!.decorView).firstOrNull { it.text.toString().equals(text, true) } ?: throw Usage("the dialog has no button '$text'")
                touch(button)
                button.performClick()
            }
            "date" -> {
                val picker = Screen.dialogs(top).lastOrNull() as? DatePickerDialog ?: throw Usage("no date picker is shown")
                val day = runCatching { LocalDate.parse(args[0]) }.getOrElse { throw Usage("missing or wrong date (yyyy-mm-dd)") }
                fun dayOf(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()
                val (min, max) = dayOf(picker.datePicker.minDate) to dayOf(picker.datePicker.maxDate)
                // A finger can't tap a day outside the picker's range, so neither can this.
                if (day < min || day > max) throw Usage("the date picker takes $min to $max")
                picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            }
            "back" -> Screen.dialogs(top).lastOrNull()?.let { if (shadowOf(it).isCancelable) it.cancel() } ?: top.also { it.onUserInteraction() }.onBackPressed()
            "push" -> push(args.getOrNull(0) ?: "", args.drop(1).joinToString(" "))
            "open-notification" -> (notifications().lastOrNull() ?: throw Usage("no notification")).contentIntent.send()
            "expire" -> backend.endAllSessions().also { println("(the backend stand-in ended every session: the app's next call answers status \"3\")") }
            "image" -> picture(args.getOrNull(0))
            "shot" -> Screen.shot(top, File(args[0]).let { if (it.isAbsolute) it else File(System.getProperty("phone.dir", "."), args[0]) })
            "show" -> {}
            "help" -> println("commands: click <id>, type <id> <text>, enter <id> [done], select <id> <position>, check <id>, " +
                "item <list id> <row>, scroll <id> [<row>], menu <item id>, dialog <button text>, date <yyyy-mm-dd>, back, " +
                "push <title> <message>, open-notification, expire, image [<file>], shot <file.png>, show, quit  " +
                "(<id> may be id#2 for the second view with that id)")
            else -> throw Usage("unknown command '$cmd' (help lists them)")
        }
    }

    private class Usage(message: String = "missing arguments") : Exception(message)

    /** A finger's touch on the activity's window reaches Activity.onUserInteraction, as dispatchTouchEvent does; a dialog's window does not. */
    private fun touch(v: View) {
        if (v.rootView === top.window.decorView) top.onUserInteraction()
    }

    /** Lets the views measure and lay out again, as the next frame does. */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Puts an image into the device's Pictures folder (where the image picker looks): a copy of a host file, or the screen's shot. */
    private fun picture(path: String?) {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        if (path == null) return Screen.shot(top, File(folder, "screen-${folder.list().orEmpty().size + 1}.png"))
        val source = File(path).let { if (it.isAbsolute) it else File(System.getProperty("phone.dir", "."), path) }
        if (!source.isFile) throw Usage("no file $source")
        source.copyTo(File(folder, source.name), overwrite = true)
        println("(${source.name} is now in the phone's Pictures folder)")
    }

    /** Shows the system's permission dialog for a request the app made; its answer goes back to the activity. */
    private fun askPermissions(intent: Intent) {
        val entry = stack.last()
        val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).orEmpty()
        val code = shadowOf(entry.activity).lastRequestedPermission.requestCode
        entry.controller.pause()
        fun answer(allow: Boolean) {
            val results = names.map { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray()
            if (allow) shadowOf(app).grantPermissions(*names)
            names.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, !allow) }
            val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
            shadowOf(entry.activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, data)
            entry.controller.resume()
        }
        AlertDialog.Builder(entry.activity)
            .setTitle("Allow ${app.applicationInfo.loadLabel(app.packageManager)} to: " + names.joinToString(", ") { it.substringAfterLast('.') } + "?")
            .setPositiveButton("Allow") { _, _ -> answer(true) }
            .setNegativeButton("Deny") { _, _ -> answer(false) }
            .setOnCancelListener { answer(false) }
            .show()
    }

    private fun buttons(v: View): List<TextView> =
        if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else listOfNotNull((v as? android.widget.Button)?.takeIf { it.isShown })

    /** The options menu the activity makes, as the action bar's overflow would hold it. */
    private fun menu(activity: Activity): List<android.view.MenuItem> {
        val menu = PopupMenu(activity, activity.window.decorView).menu
        if (!activity.onCreateOptionsMenu(menu) || !activity.onPrepareOptionsMenu(menu)) return emptyList()
        return (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
    }

    /** Delivers a message to the app's FirebaseMessagingService as Firebase would. */
    private fun push(title: String, message: String) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("phone@fcm.googleapis.com").addData("title", title).addData("message", message).build())
    }

    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Starts an activity the app asked for, as Android would. */
    private fun launch(intent: Intent) {
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return askPermissions(intent)
        val cls = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
            println("(the app asked Android for $intent: no screen of the app; ignored)")
            return
        }
        val flags = intent.flags
        if (flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) while (stack.isNotEmpty()) close(stack.last())
        else if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val at = stack.indexOfLast { it.activity.javaClass == cls }
            if (at >= 0) while (stack.size > at) close(stack.last())
        }
        val below = stack.lastOrNull()?.takeIf { !it.stopped }
        below?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        stack += Entry(Robolectric.buildActivity(cls as Class<Activity>, intent).setup())
        below?.let { it.controller.stop(); it.stopped = true }
    }

    private fun close(entry: Entry) {
        if (!entry.stopped) entry.controller.pause().stop()
        entry.controller.destroy()
        stack.remove(entry)
    }

    /** Lets the app's calls answer and follows the activities it starts and finishes. */
    private fun settle() {
        while (true) {
            idle()
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null) { launch(intent); continue }
            val gone = stack.indexOfLast { it.activity in affinityFinished }
            stack.filterIndexed { i, e -> i <= gone || e.activity.isFinishing }.forEach(::close).also { affinityFinished.clear() }
            if (stack.isEmpty()) return
            val topEntry = stack.last()
            if (!topEntry.stopped) break
            topEntry.controller.restart().resume()
            topEntry.stopped = false
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        for (n in notifications()) if (notified.none { it === n }) n.extras.let {
            println("notification: \"${it.getCharSequence("android.title")}\" \"${it.getCharSequence("android.text")}\" (open-notification opens it)")
        }
        notified.clear()
        notified += notifications()
    }

    /** Runs the main looper until no call to the backend and no background task (AsyncTask) of the app is running (at most 60 s: loading the density chart takes a while). */
    private fun idle() {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (running() == 0) { shadowOf(Looper.getMainLooper()).idle(); if (running() == 0) return }
            if (System.currentTimeMillis() > end) { println("(the backend or the app's background work has not finished in 60 s)"); return }
            Thread.sleep(10)
        }
    }

    private fun running(): Int {
        val field = ServiceGenerator::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        val dispatcher = ((field.get(null) as Retrofit).callFactory() as OkHttpClient).dispatcher
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() + tasks.get()
    }
}
