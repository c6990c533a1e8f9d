/*
 * Robolectric tests of the forgot-password, change-password and logout flows against the test
 * backend. They check both what the screens show and what the backend store holds afterwards.
 * changePassword is shared by an employee test and a company-user test. The employee test then
 * logs out and back in with the new password, which shows the change reached the backend.
 */
package com.ixrilor.commonmodule

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixrilor.R
import com.ixrilor.extras.Config
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.usermodule.Dashboard
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordAndLogoutTest {

    /**
     * A getter, evaluated on every use, so it always reads the store of the backend that is
     * current at that moment rather than one captured when the test object was built.
     */
    private val store get() = AppTestSupport.backend.store()

    @Test
    fun forgotPasswordSendsTheResetForAKnownEmailOnly() {
        AppTestSupport.resetBackend()
        val login = AppTestSupport.follow(AuthSteps.startApp(), Login::class.java)
        login.findViewById<android.view.View>(R.id.txtForgotpwd).performClick()
        val forgot = AppTestSupport.follow(login, ForgotPassword::class.java)
        val email = forgot.findViewById<EditText>(R.id.edt_forgot_email)
        val ok = forgot.findViewById<android.view.View>(R.id.btnOk)

        // An empty email sets an error on the field instead of sending a request.
        ok.performClick()
        assertEquals("Enter Email Address", email.error.toString())
        email.setText("nobody@station.test")
        // After the reset, the latest toast is null until a new one appears, so the await below
        // can only be met by this click's reply.
        ShadowToast.reset()
        ok.performClick()
        await("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No account is registered with this email address", ShadowToast.getTextOfLatestToast())
        // An unknown email leaves the screen open.
        assertFalse(forgot.isFinishing)

        email.setText("manager@station.test")
        ok.performClick()
        // Success finishes the screen. The store then holds exactly one reset row, for user 2,
        // which also shows the unknown email created none.
        await("the reset") { forgot.isFinishing }
        assertEquals("Password reset instructions have been sent to manager@station.test", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("2"), store.table("password_resets").map { it["user_id"] })
    }

    @Test
    fun employeeChangesThePasswordLogsOutAndLogsInWithTheNewOne() {
        AppTestSupport.resetBackend()
        val dashboard = AppTestSupport.login("manager@station.test", "manager123")
        changePassword(dashboard, "manager123", "fuel2026")

        // Logout is reached through the options menu and asks for confirmation. Only the positive
        // button carries on.
        shadowOf(dashboard).clickMenuItem(R.id.logout)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.awaitNext(dashboard)
        val login = AppTestSupport.follow(dashboard, Login::class.java)
        // Logout finishes the dashboard, clears the IS_LOGIN flag and removes the cached tank
        // chart from Paper.
        assertTrue(dashboard.isFinishing)
        assertFalse(AuthSteps.prefs().getBoolean(Config.IS_LOGIN, false))
        assertEquals(null, Paper.book().read<Any>(Config.tankChart))

        // Logging in with the new password only works if the change was saved in the backend.
        login.findViewById<EditText>(R.id.edt_email).setText("manager@station.test")
        login.findViewById<EditText>(R.id.edt_password).setText("fuel2026")
        login.findViewById<android.view.View>(R.id.btnlogin).performClick()
        AppTestSupport.awaitNext(login)
        AppTestSupport.follow(login, Dashboard::class.java)
    }

    @Test
    fun companyUserChangesThePassword() {
        AppTestSupport.resetBackend()
        // The same change-password checks, run for a company user landing on the company
        // dashboard.
        changePassword(AppTestSupport.login("owner@station.test", "owner123"), "owner123", "station-9")
    }

    /** Options menu, Change Password: an empty field, a wrong old password, then the change. */
    private fun changePassword(from: android.app.Activity, old: String, new: String) {
        // Change Password is opened from the options menu of whichever dashboard is passed in.
        shadowOf(from).clickMenuItem(R.id.changePwd)
        val screen = AppTestSupport.follow(from, ChangePassword::class.java)
        val oldField = screen.findViewById<EditText>(R.id.edtoldPassword)
        val newField = screen.findViewById<EditText>(R.id.edtnewPassword)
        val update = screen.findViewById<android.view.View>(R.id.btnUpdate)

        oldField.setText(old)
        // With only the old field filled, the error goes on the new-password field and nothing is
        // sent.
        update.performClick()
        assertEquals("Enter New Password", newField.error.toString())
        // The "not-" prefix guarantees an old password that differs from the real one.
        oldField.setText("not-$old")
        newField.setText(new)
        ShadowToast.reset()
        update.performClick()
        await("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        oldField.setText(old)
        update.performClick()
        await("the change") { screen.isFinishing }
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast())
        // The user id comes from prefs, so the check hits whichever user logged in. Their users
        // row must now hold the new password.
        val id = AuthSteps.prefs().getString(Config.USERID, "")!!
        assertEquals(new, store.byId("users", id)["password"])
    }
}
