/*
 * Checks that an employee's Edit Profile, opened from the dashboard's options menu, refuses an
 * email already held by another account and then keeps a valid change. After the refusal the
 * screen stays open. The accepted update closes it, shows a toast, writes name, email and mobile
 * to the user's backend row, and updates the email saved in the app's preferences.
 */
package com.ixrilor.usermodule

import android.widget.EditText
import com.ixrilor.R
import com.ixrilor.commonmodule.AuthSteps
import com.ixrilor.extras.Config
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    /** Options menu, Edit Profile: another account's email is refused, then the change is kept. */
    @Test
    fun employeeEditsTheirOwnProfile() {
        AppTestSupport.resetBackend()
        val dashboard = AppTestSupport.login("manager@station.test", "manager123")
        // Edit Profile is reached through the options menu, not a dashboard tile.
        shadowOf(dashboard).clickMenuItem(R.id.editProfile)
        val screen = AppTestSupport.follow(dashboard, EditProfile::class.java)
        // The form opens filled with the logged-in account's email.
        assertEquals("manager@station.test", screen.findViewById<EditText>(R.id.edtEmail).text.toString())

        screen.findViewById<EditText>(R.id.edtName).setText("Meera")
        // This email belongs to the owner account, so the backend must refuse it.
        screen.findViewById<EditText>(R.id.edtEmail).setText("owner@station.test")
        screen.findViewById<EditText>(R.id.edtContact).setText("9800000099")
        screen.findViewById<android.view.View>(R.id.btnUpdate).performClick()
        // The refusal comes back on another thread, so the test polls until a snackbar shows text.
        await("the refusal") { AuthSteps.snackbarText(screen).isNotEmpty() }
        assertEquals("This email address is used by another account", AuthSteps.snackbarText(screen))
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.edtEmail).setText("meera@station.test")
        // Cleared so the toast read below can only come from this second update.
        ShadowToast.reset()
        screen.findViewById<android.view.View>(R.id.btnUpdate).performClick()
        await("the change") { screen.isFinishing }
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast())
        // User 2 is the account logged in above.
        val user = AppTestSupport.backend.store().byId("users", "2")
        assertEquals(listOf("Meera", "meera@station.test", "9800000099"), listOf(user["UserFName"], user["email"], user["UserMNumber"]))
        // The locally saved email follows the change, not only the backend row.
        assertEquals("meera@station.test", AuthSteps.prefs().getString(Config.EMAIL, ""))
    }
}
