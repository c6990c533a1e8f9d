/*
 * Robolectric tests of what happens when the backend ends a session while a screen is open. The
 * screen shows a Token Expired snackbar, its action opens a login dialog, and a successful login
 * there starts the same screen again. One test covers the employee Dashboard, and the other a
 * company report screen reached through ReportSteps.
 */
package com.ixrilor.commonmodule

import android.app.Dialog
import android.widget.EditText
import com.ixrilor.R
import com.ixrilor.companymodule.dashboard.ReportDashboard
import com.ixrilor.companymodule.reports.DailyPriceReport
import com.ixrilor.companymodule.reports.ReportSteps
import com.ixrilor.extras.Config
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.usermodule.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReLoginTest {

    @Test
    fun anEndedSessionAsksToLogInAgainAndReturnsToTheScreen() {
        AppTestSupport.resetBackend()
        val login = AppTestSupport.follow(AuthSteps.startApp(), Login::class.java)
        login.findViewById<EditText>(R.id.edt_email).setText("manager@station.test")
        login.findViewById<EditText>(R.id.edt_password).setText("manager123")
        login.findViewById<android.view.View>(R.id.btnlogin).performClick()
        AppTestSupport.awaitNext(login)
        // User 2's sessions end after login has chosen the next screen but before the Dashboard is
        // followed, so the Dashboard opened next runs against the ended session.
        AppTestSupport.backend.endSessions("2")
        val dashboard = AppTestSupport.follow(login, Dashboard::class.java)
        await("the expiry snackbar") { AuthSteps.snackbarText(dashboard).isNotEmpty() }
        assertEquals("Token Expired ! Re-Login to move further !!", AuthSteps.snackbarText(dashboard))

        // The snackbar's action opens the re-login dialog, which is taken as the latest dialog
        // shown.
        AuthSteps.snackbarAction(dashboard).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        val email = dialog.findViewById<EditText>(R.id.edtEmail)
        // btnFilter submits the dialog. An empty email sets an error on the field and keeps the
        // dialog open.
        dialog.findViewById<android.view.View>(R.id.btnFilter).performClick()
        assertEquals("Email Adress Can't Be Empty !", email.error.toString())
        email.setText("manager@station.test")
        dialog.findViewById<EditText>(R.id.edtPassword).setText("manager123")
        dialog.findViewById<android.view.View>(R.id.btnFilter).performClick()
        AppTestSupport.awaitNext(dashboard)
        // A new Dashboard is started from the old one, and the token in prefs now maps to user 2,
        // so it was replaced.
        val again = AppTestSupport.follow(dashboard, Dashboard::class.java)
        val token = AuthSteps.prefs().getString(Config.TOKEN, "")!!
        assertEquals("2", AppTestSupport.backend.userOf(token)["id"])
        // The charts load again with the new token. The wait ends once a dip of 10 on tank 1 gives
        // 1343.71.
        await("the tank charts") { again.countDeepReading("10", "1") == "1343.71" }
    }

    @Test
    fun aCompanyScreenOpensItselfAgainAfterTheNewLogin() {
        AppTestSupport.resetBackend()
        val dashboard = ReportSteps.companyDashboard()
        dashboard.findViewById<android.view.View>(R.id.btnDailyReports).performClick()
        val reports = AppTestSupport.follow(dashboard, ReportDashboard::class.java)
        // User 1's sessions end before the report screen is opened, so its first load meets the
        // ended session.
        AppTestSupport.backend.endSessions("1")
        reports.findViewById<android.view.View>(R.id.btnDailyPrice).performClick()
        val report = ReportSteps.loaded(AppTestSupport.follow(reports, DailyPriceReport::class.java))
        await("the expiry snackbar") { AuthSteps.snackbarText(report).isNotEmpty() }
        AuthSteps.snackbarAction(report).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<EditText>(R.id.edtEmail).setText("owner@station.test")
        dialog.findViewById<EditText>(R.id.edtPassword).setText("owner123")
        dialog.findViewById<android.view.View>(R.id.btnFilter).performClick()
        AppTestSupport.awaitNext(report)
        // The next started activity is DailyPriceReport itself, which shows the report screen
        // reopened itself rather than returning to a dashboard.
        assertEquals(DailyPriceReport::class.java.name, AuthSteps.nextScreen(report))
    }
}
