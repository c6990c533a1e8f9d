package com.ixrilor.testing

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import backend.Backend
import com.ixrilor.R
import com.ixrilor.commonmodule.Login
import com.ixrilor.commonmodule.SplashScreen
import com.google.firebase.FirebaseApp
import io.paperdb.Paper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * What the tests share: the backend stand-in on the port that the base-URL setting names
 * (ixrilor.base_url, set by surefire), waiting for a call's answer as the phone's main thread
 * would get it, and following the activity that a screen starts.
 */
object AppTestSupport {

    val backend: Backend by lazy {
        Backend.start(Regex(":(\\d+)/").find(System.getProperty("ixrilor.base_url"))!!.groupValues[1].toInt())
    }

    /** Fresh backend data and a freshly started app process: call first in each test. */
    fun resetBackend() {
        backend.reset()
        startProviders()
        // Paper keeps its books in static state, so a chart cached by an earlier test would
        // otherwise stand in this one's fresh install.
        Paper.init(RuntimeEnvironment.getApplication())
        Paper.book().destroy()
        // Material keeps its Snackbar queue in a static too: a snackbar of an earlier test's
        // screens, whose timeout that test's looper never ran, would hold back this test's.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * Creates the content providers that the manifest declares, as Android does when the app's
     * process starts (Robolectric leaves them out; Firebase's init provider sets up FirebaseApp).
     */
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        FirebaseApp.clearInstancesForTest()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    fun await(what: String = "condition", seconds: Long = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits until the activity has asked to start another one. */
    fun awaitNext(from: Activity) = await("${from.javaClass.simpleName} to start a screen") { shadowOf(from).peekNextStartedActivity() != null }

    /**
     * Boots the app as a person does: SplashScreen, then Login, types the email and password,
     * taps login and follows to the dashboard the app starts; returns it once its loading is done.
     */
    fun login(email: String, password: String): Activity {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        awaitNext(splash)
        val login = follow(splash, Login::class.java)
        login.findViewById<EditText>(R.id.edt_email).setText(email)
        login.findViewById<EditText>(R.id.edt_password).setText(password)
        login.findViewById<android.view.View>(R.id.btnlogin).performClick()
        awaitNext(login)
        @Suppress("UNCHECKED_CAST")
        val next = Class.forName(shadowOf(login).peekNextStartedActivity().component!!.className) as Class<Activity>
        val dashboard = follow(login, next)
        await("${next.simpleName} to load") { (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing != true }
        return dashboard
    }
}
