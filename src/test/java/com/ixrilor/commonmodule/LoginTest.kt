/*
 * Robolectric tests of signing in against AppTestSupport's test backend. They cover the login
 * form's local checks and their messages, the shape of the getLogin request, and the screen each
 * kind of user lands on. The tests that drive screens call resetBackend first, so seeded users and
 * sessions start the same every time.
 */
package com.ixrilor.commonmodule

import android.widget.EditText
import com.ixrilor.R
import com.ixrilor.companymodule.dashboard.CompanyDashboard
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.usermodule.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun employeeLogsInPastTheChecksAndTheDashboardLoadsItsTankCharts() {
        AppTestSupport.resetBackend()
        val login = AppTestSupport.follow(AuthSteps.startApp(), Login::class.java)
        val email = login.findViewById<EditText>(R.id.edt_email)
        val password = login.findViewById<EditText>(R.id.edt_password)
        val button = login.findViewById<android.view.View>(R.id.btnlogin)
        // Every tap overwrites both fields, so each check sees exactly the pair given, whatever an
        // earlier tap left behind.
        fun tap(e: String, p: String) { email.setText(e); password.setText(p); button.performClick(); await { true } }

        tap("", "manager123")
        assertEquals("Email Address Can't be Empty !", AuthSteps.snackbarText(login))
        tap("manager@station", "manager123")
        assertEquals("Invalid Email Address Can't be Empty !", AuthSteps.snackbarText(login))
        tap("manager@station.test", "")
        assertEquals("Password Can't be Empty !", AuthSteps.snackbarText(login))
        // A wrong password passes the local checks, so the refusal arrives from the backend as a
        // toast, and no next screen is started.
        tap("manager@station.test", "wrong")
        await("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid email address or password", ShadowToast.getTextOfLatestToast())
        // Null means the login screen has started no activity.
        assertEquals(null, AuthSteps.nextScreen(login))

        tap("manager@station.test", "manager123")
        AppTestSupport.awaitNext(login)
        val dashboard = AppTestSupport.follow(login, Dashboard::class.java)
        val prefs = AuthSteps.prefs()
        // After a successful login, prefs hold the employee's id, login type and location, and the
        // saved token maps back to user 2 in the backend.
        assertEquals("2", prefs.getString(Config.USERID, ""))
        assertEquals("employee", prefs.getString(Config.loginType, ""))
        assertEquals("Main Station", prefs.getString(Config.locationName, ""))
        assertEquals("2", AppTestSupport.backend.userOf(prefs.getString(Config.TOKEN, ""))["id"])
        // The tank charts load in the background, so this waits until a dip of 20 on tank 3 no
        // longer gives "0.0". Then a dip of 25 must give 3743.11, and a dip of 85 must give
        // "0.00".
        await("the tank charts") { dashboard.countDeepReading("20", "3") != "0.0" }
        assertEquals("3743.11", dashboard.countDeepReading("25", "3"))
        assertEquals("0.00", dashboard.countDeepReading("85", "3"))
    }

    @Test
    fun thePasswordGoesInTheRequestBodyNotItsAddress() {
        // Retrofit's request() builds the HTTP request without sending it, so this test needs no
        // backend reset.
        val request = ServiceGenerator.createService(ApiClient::class.java).getLogin("manager@station.test", "manager123").request()
        assertEquals("POST", request.method)
        assertFalse(request.url.toString().contains("manager123"))
    }

    @Test
    fun companyUserLogsInToTheCompanyDashboard() {
        AppTestSupport.resetBackend()
        // A company login lands on CompanyDashboard, with the login type and COMPANYNAME stored in
        // prefs.
        assertTrue(AppTestSupport.login("owner@station.test", "owner123") is CompanyDashboard)
        assertEquals("company", AuthSteps.prefs().getString(Config.loginType, ""))
        assertEquals("1", AuthSteps.prefs().getString(Config.COMPANYNAME, ""))
    }
}
