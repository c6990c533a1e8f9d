package com.ixrilor.commonmodule

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrilor.extras.Config
import com.ixrilor.testing.AppTestSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the sign-in tests share. */
internal object AuthSteps {

    /** Opens the launcher and waits until it has chosen the next screen. */
    fun startApp(): SplashScreen {
        // Started-activity intents are kept app-wide: drop the ones earlier screens left, so the
        // next one is the launcher's.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        AppTestSupport.awaitNext(splash)
        return splash
    }

    fun nextScreen(from: Activity): String? = shadowOf(from).peekNextStartedActivity()?.component?.className

    fun prefs(): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREF_NAME, 0)

    /** The text of the Snackbar last shown on the activity's window ("" when none). */
    fun snackbarText(a: Activity): String = find(a.window.decorView, com.google.android.material.R.id.snackbar_text)
            .lastOrNull()?.let { (it as TextView).text.toString() } ?: ""

    fun snackbarAction(a: Activity): View = find(a.window.decorView, com.google.android.material.R.id.snackbar_action).last()

    private fun find(v: View, id: Int): List<View> =
            (if (v.id == id) listOf(v) else emptyList()) +
                    (if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it), id) } else emptyList())
}
