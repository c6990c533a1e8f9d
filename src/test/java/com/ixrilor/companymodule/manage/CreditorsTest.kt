/*
 * Runs the creditor flow as the company owner: the list per location, the add form's name check,
 * saving, editing with a location change, and deleting. Each step checks what the screen shows
 * and, where it matters, the record saved in the test backend. ManageSteps opens the screens,
 * waits for loading to end and reads each row as its visible texts joined by " | ".
 */
package com.ixrilor.companymodule.manage

import android.widget.EditText
import com.ixrilor.R
import com.ixrilor.companymodule.addmanagement.Add_Creditor
import com.ixrilor.companymodule.dashboard.ManageAccountMenu
import com.ixrilor.companymodule.editmanagement.EditCreditor
import com.ixrilor.companymodule.managementlist.ManageCreditors
import com.ixrilor.companymodule.manage.ManageSteps.awaitRow
import com.ixrilor.companymodule.manage.ManageSteps.back
import com.ixrilor.companymodule.manage.ManageSteps.choose
import com.ixrilor.companymodule.manage.ManageSteps.deleteRow
import com.ixrilor.companymodule.manage.ManageSteps.open
import com.ixrilor.companymodule.manage.ManageSteps.openRow
import com.ixrilor.companymodule.manage.ManageSteps.rows
import com.ixrilor.companymodule.manage.ManageSteps.snackbar
import com.ixrilor.companymodule.manage.ManageSteps.submit
import com.ixrilor.companymodule.manage.ManageSteps.tap
import com.ixrilor.companymodule.manage.ManageSteps.toast
import com.ixrilor.companymodule.manage.ManageSteps.type
import com.ixrilor.testing.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreditorsTest {

    @Test
    fun addEditDeleteCreditor() {
        // open resets the backend and logs in as the owner, so the list starts from the two seeded
        // creditors.
        val list = open(R.id.btnUserManagement, ManageAccountMenu::class.java, R.id.btnCreditors, ManageCreditors::class.java)
        awaitRow(list, "Power Electricals")
        assertEquals(listOf("Main Station | Lube Supplies Ltd", "Main Station | Power Electricals"), rows(list))

        val add = tap(list, R.id.btnAdd, Add_Creditor::class.java)
        choose(add, R.id.spnrLocation, "Highway Station")
        submit(add)
        // Submitting without a name keeps the form open and puts the error on the name field
        // instead of showing a toast.
        assertEquals("Name Can't Be Empty !", add.findViewById<EditText>(R.id.edtName).error)
        type(add, R.id.edtName to "Highway Tyres")
        submit(add)
        assertEquals("Creditor added successfully", toast())
        // back requires the add screen to have finished, then pauses and resumes the list so it
        // can show the new row.
        back(add, list)
        awaitRow(list, "Highway Tyres")
        assertEquals(3, rows(list).size)
        val stored = AppTestSupport.backend.store().where("creditors", "name", "Highway Tyres").single()
        // The new creditor is stored with location "2" for the chosen station and company "1" for
        // the owner's company.
        assertEquals(listOf("2", "1"), listOf("location_id", "company_id").map { stored[it] })

        val edit = openRow(list, "Highway Tyres", EditCreditor::class.java)
        assertEquals("Highway Station", edit.findViewById<android.widget.Spinner>(R.id.spnrLocation).selectedItem.toString())
        type(edit, R.id.edtName to "Highway Tyres & Tubes")
        choose(edit, R.id.spnrLocation, "Main Station")
        submit(edit)
        assertEquals("Creditor updated successfully", toast())
        back(edit, list)
        choose(list, R.id.spnrLocation, "Highway Station")
        // The edit moved the only Highway Station creditor away, so that location must show the
        // no-data view.
        AppTestSupport.await("no creditors at Highway Station") { ManageSteps.noData(list) }
        choose(list, R.id.spnrLocation, "Main Station")
        awaitRow(list, "Highway Tyres & Tubes")

        deleteRow(list, "Lube Supplies Ltd")
        assertEquals("Creditor deleted successfully", snackbar(list))
        AppTestSupport.await("the list without Lube Supplies Ltd") { rows(list).size == 2 }
        assertEquals(listOf("Main Station | Power Electricals", "Main Station | Highway Tyres & Tubes"), rows(list))
    }
}
