package com.ixrilor.testing

import android.app.Activity
import android.os.Looper
import backend.Backend
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the tests share: the backend stand-in on the port that the base-URL setting names
 * (ixrilor.base_url, set by surefire), waiting for a call's answer as the phone's main thread
 * would get it, and following the activity that a screen starts.
 */
object AppTestSupport {

    val backend: Backend by lazy {
        Backend.start(Regex(":(\\d+)/").find(System.getProperty("ixrilor.base_url"))!!.groupValues[1].toInt())
    }

    /** Fresh backend data: call first in each test. */
    fun resetBackend() = backend.reset()

    /** Runs the main looper until the condition holds (the app's calls answer on other threads). */
    fun await(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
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
}
