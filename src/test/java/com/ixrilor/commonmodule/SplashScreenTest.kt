/*
 * Checks the splash screen under Robolectric against the test backend: its layout, where it routes
 * each stored login, how it recovers from a failed settings load, and how it offers an update.
 * Most tests reset the backend first, then change its data or the stored login before the screen
 * starts. AuthSteps reads the next started screen, the saved preferences and the snackbar.
 */
package com.ixrilor.commonmodule

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.ixrilor.R
import com.ixrilor.companymodule.dashboard.CompanyDashboard
import com.ixrilor.extras.Config
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.usermodule.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun startsWithItsLayout() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertNotNull(splash.findViewById<ProgressBar>(R.id.progressBar))
        assertEquals("Powered By Acme Labs (v.1.8.1)", splash.findViewById<TextView>(R.id.txtVersionCode).text.toString())
    }

    @Test
    fun loadsTheSettingsAndGoesToLoginWhenNobodyIsLoggedIn() {
        AppTestSupport.resetBackend()
        val splash = AuthSteps.startApp()
        assertEquals(Login::class.java.name, AuthSteps.nextScreen(splash))
        val prefs = AuthSteps.prefs()
        // The settings from the backend must land in the saved preferences, with the CNG VAT as
        // the string "5" and the petrol VAT as the float 25.
        assertTrue(prefs.getBoolean(Config.IS_XP_TYPE, false) && prefs.getBoolean(Config.IS_CNG_ENABLE, false))
        assertEquals("5", prefs.getString(Config.cngPayableVAT, ""))
        assertEquals(25f, prefs.getFloat(Config.petrolSalesVAT, 0f))
    }

    @Test
    fun routesByTheStoredLoginAndSendsAnEndedSessionToLogin() {
        AppTestSupport.resetBackend()
        AppTestSupport.login("manager@station.test", "manager123")
        assertEquals(Dashboard::class.java.name, AuthSteps.nextScreen(AuthSteps.startApp()))

        // After endSessions("2"), the stored manager login is no longer accepted, so the next
        // start falls back to Login with the session-expired toast.
        AppTestSupport.backend.endSessions("2")
        assertEquals(Login::class.java.name, AuthSteps.nextScreen(AuthSteps.startApp()))
        assertEquals("Session expired, please login again", ShadowToast.getTextOfLatestToast())

        AppTestSupport.login("owner@station.test", "owner123")
        assertEquals(CompanyDashboard::class.java.name, AuthSteps.nextScreen(AuthSteps.startApp()))
    }

    @Test
    fun retryAfterAServerErrorLoadsAgain() {
        AppTestSupport.resetBackend()
        // With the config table empty, the settings load fails, so the screen shows retry and the
        // server-error snackbar and starts nothing.
        AppTestSupport.backend.store().table("config").clear()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val retry = splash.findViewById<Button>(R.id.btnRetry)
        await("the retry button") { retry.visibility == View.VISIBLE }
        assertEquals(Config.serverError, AuthSteps.snackbarText(splash))
        assertEquals(null, AuthSteps.nextScreen(splash))

        // The backend is restored before the click, so the second load succeeds and the retry
        // button hides again.
        AppTestSupport.backend.reset()
        retry.performClick()
        AppTestSupport.awaitNext(splash)
        assertEquals(Login::class.java.name, AuthSteps.nextScreen(splash))
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun aNewerVersionOnTheServerOffersTheUpdate() {
        AppTestSupport.resetBackend()
        val config = AppTestSupport.backend.store().table("config")[0]
        // With flag "true", the update dialog offers no remind-later button; the later "false"
        // flag brings that button back.
        config["vesion_code"] = mapOf("vesion_code" to "80", "flag" to "true")
        Robolectric.buildActivity(SplashScreen::class.java).setup()
        await("the update dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnUpdateNow) != null }
        val compulsory = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, compulsory.findViewById<View>(R.id.btnRemindMeLater).visibility)

        config["vesion_code"] = mapOf("vesion_code" to "80", "flag" to "false")
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // The second dialog is told apart by identity, since the first one stays the latest dialog
        // until the new one appears.
        await("the second update dialog") { ShadowDialog.getLatestDialog() !== compulsory }
        val remind = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRemindMeLater)
        assertEquals(View.VISIBLE, remind.visibility)
        // Putting off an optional update lets the splash carry on to Login, as nobody is logged
        // in.
        remind.performClick()
        assertEquals(Login::class.java.name, AuthSteps.nextScreen(splash))
    }
}
