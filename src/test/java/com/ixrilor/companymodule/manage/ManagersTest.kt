/*
 * Runs the manager flow as the company owner, then signs in as the new manager; a second test
 * covers a refused duplicate email. Managers are stored as users of type "employee", and the list
 * shows location and name. The add and edit screens each start a new list, which follow picks up.
 * The first test ends by logging out from the list menu and logging in with the edited password,
 * checking that the saved location id follows the edit.
 */
package com.ixrilor.companymodule.manage

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixrilor.R
import com.ixrilor.commonmodule.Login
import com.ixrilor.companymodule.addmanagement.Add_Manager
import com.ixrilor.companymodule.dashboard.ManageAccountMenu
import com.ixrilor.companymodule.editmanagement.Update_Employee
import com.ixrilor.companymodule.managementlist.ManageManagers
import com.ixrilor.companymodule.manage.ManageSteps.awaitRow
import com.ixrilor.companymodule.manage.ManageSteps.choose
import com.ixrilor.companymodule.manage.ManageSteps.deleteRow
import com.ixrilor.companymodule.manage.ManageSteps.follow
import com.ixrilor.companymodule.manage.ManageSteps.loaded
import com.ixrilor.companymodule.manage.ManageSteps.open
import com.ixrilor.companymodule.manage.ManageSteps.openRow
import com.ixrilor.companymodule.manage.ManageSteps.rows
import com.ixrilor.companymodule.manage.ManageSteps.snackbar
import com.ixrilor.companymodule.manage.ManageSteps.submit
import com.ixrilor.companymodule.manage.ManageSteps.tap
import com.ixrilor.companymodule.manage.ManageSteps.toast
import com.ixrilor.companymodule.manage.ManageSteps.type
import com.ixrilor.extras.Config
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.usermodule.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManagersTest {

    @Test
    fun addEditDeleteManager_andTheNewManagerLogsInAtHisLocation() {
        var list = open(R.id.btnUserManagement, ManageAccountMenu::class.java, R.id.btnManagers, ManageManagers::class.java)
        awaitRow(list, "Manoj")
        assertEquals(listOf("Main Station | Manoj"), rows(list))
        choose(list, R.id.spnrLocation, "Highway Station")
        // Highway Station starts with no managers, so its no-data view shows before the add.
        AppTestSupport.await("no managers at Highway Station") { ManageSteps.noData(list) }

        val add = tap(list, R.id.btnAdd, Add_Manager::class.java)
        type(add, R.id.edtEmail to "ravi@station.test", R.id.edtPassword to "ravi123", R.id.edtMobile to "9811111111")
        submit(add)
        // With email, password and mobile filled but no name, the form stays open with the error
        // on the name field.
        assertEquals("Name Can't Be Empty !", add.findViewById<EditText>(R.id.edtName).error)
        type(add, R.id.edtName to "Ravi")
        choose(add, R.id.spnrLocation, "Highway Station")
        // The shift is picked by the label in Config.night, which is stored as shift "2".
        choose(add, R.id.spnrShift, Config.night)
        submit(add)
        assertEquals("Manager added successfully", toast())
        list = follow(add, ManageManagers::class.java)
        awaitRow(list, "Ravi")
        assertEquals(listOf("Main Station | Manoj", "Highway Station | Ravi"), rows(list))
        val stored = AppTestSupport.backend.store().where("users", "email", "ravi@station.test").single()
        // The password is stored as typed, and l_id "2" is Highway Station.
        assertEquals(listOf("employee", "1", "2", "2", "ravi123"), listOf("type", "company_id", "l_id", "shift", "password").map { stored[it] })

        val edit = openRow(list, "Ravi", Update_Employee::class.java)
        // The edit screen fills in the stored password, so it can be changed here and proven by
        // the later login.
        assertEquals("ravi123", edit.findViewById<EditText>(R.id.edtPassword).text.toString())
        type(edit, R.id.edtName to "Ravi Kumar", R.id.edtPassword to "ravi456")
        choose(edit, R.id.spnrLocation, "Main Station")
        submit(edit)
        assertEquals("Manager updated successfully", toast())
        list = follow(edit, ManageManagers::class.java)
        awaitRow(list, "Ravi Kumar")
        assertEquals(listOf("Main Station | Manoj", "Main Station | Ravi Kumar"), rows(list))

        // Deleting the seeded manager also removes that user from the store.
        deleteRow(list, "Manoj")
        assertEquals("Manager deleted successfully", snackbar(list))
        awaitRow(list, "Ravi Kumar")
        assertEquals(listOf("Main Station | Ravi Kumar"), rows(list))
        assertTrue(AppTestSupport.backend.store().where("users", "email", "manager@station.test").isEmpty())

        // Logging out goes through the options menu and a confirmation dialog whose positive
        // button leads to the login screen.
        shadowOf(list).clickMenuItem(R.id.logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.awaitNext(list)
        val login = AppTestSupport.follow(list, Login::class.java)
        type(login, R.id.edt_email to "ravi@station.test", R.id.edt_password to "ravi456")
        login.findViewById<android.view.View>(R.id.btnlogin).performClick()
        AppTestSupport.awaitNext(login)
        val dashboard = AppTestSupport.follow(login, Dashboard::class.java)
        assertEquals(Dashboard::class.java, dashboard.javaClass)
        val prefs = dashboard.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        // The location id is "1", Main Station, because the edit moved the manager there.
        assertEquals("1", prefs.getString(Config.locationID, ""))
    }

    @Test
    fun anEmailThatAlreadySignsInIsRefusedWithTheServerMessage() {
        val list = open(R.id.btnUserManagement, ManageAccountMenu::class.java, R.id.btnManagers, ManageManagers::class.java)
        val add = tap(list, R.id.btnAdd, Add_Manager::class.java)
        // The email differs from a seeded one only in letter case, and the server still refuses
        // it.
        type(add, R.id.edtName to "Second Manoj", R.id.edtEmail to "MANAGER@station.test", R.id.edtPassword to "x1",
                R.id.edtMobile to "9811111112")
        choose(add, R.id.spnrLocation, "Main Station")
        submit(add)
        assertEquals("This email address is already registered", snackbar(add))
        // The refusal keeps the add screen open, starts nothing and leaves only the two seeded
        // users.
        assertEquals(null, org.robolectric.Shadows.shadowOf(add).peekNextStartedActivity())
        assertEquals(2, AppTestSupport.backend.store().table("users").size)
    }
}
