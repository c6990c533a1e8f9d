/*
 * Runs the customer flow as the company owner: listing per location, the add form's guarantor
 * check, saving, editing contact and bank fields, and deleting. The saved records are checked in
 * the test backend. Each return from the add or edit screen takes a fresh list through follow, and
 * a location is then picked again.
 */
package com.ixrilor.companymodule.manage

import android.widget.EditText
import com.ixrilor.R
import com.ixrilor.companymodule.addmanagement.Add_Customer
import com.ixrilor.companymodule.dashboard.ManageAccountMenu
import com.ixrilor.companymodule.editmanagement.EditCustomer
import com.ixrilor.companymodule.managementlist.ManageCustomer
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
import com.ixrilor.testing.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomersTest {

    /** The customer list loads only when the person picks a location in the spinner. */
    private fun pick(list: ManageCustomer, location: String) {
        // onUserInteraction comes first so the selection that follows counts as the person's own
        // pick.
        list.onUserInteraction()
        choose(list, R.id.spnrLocation, location)
    }

    @Test
    fun addEditDeleteCustomer() {
        var list = open(R.id.btnUserManagement, ManageAccountMenu::class.java, R.id.btnCustomer, ManageCustomer::class.java)
        pick(list, "Main Station")
        awaitRow(list, "City Cabs")
        assertEquals(2, rows(list).size)

        val add = tap(list, R.id.btnAdd, Add_Customer::class.java)
        type(add, R.id.edtName to "Highway Logistics", R.id.edtAddress to "NH 48, km 210", R.id.edtMobile to "9823333333",
                R.id.edtCheque to "200301", R.id.edtBank to "Union Bank")
        submit(add)
        // With every other field filled, the form stays open with the error on the guarantee
        // field.
        assertEquals("Personal Guarantee Can't Be Empty !", add.findViewById<EditText>(R.id.edtPersonal).error)
        type(add, R.id.edtPersonal to "C. Rao")
        choose(add, R.id.spnrLocation, "Highway Station")
        submit(add)
        assertEquals("Customer added successfully", toast())
        // The add screen starts a new customer list instead of returning to the old one, so follow
        // picks it up.
        list = follow(add, ManageCustomer::class.java)
        pick(list, "Highway Station")
        awaitRow(list, "Highway Logistics")
        assertEquals(listOf("Highway Station | Highway Logistics | 9823333333"), rows(list))
        val stored = AppTestSupport.backend.store().where("customers", "name", "Highway Logistics").single()
        // Location "2" is Highway Station and company "1" is the owner's; the cheque, bank and
        // guarantor values are stored as typed.
        assertEquals(listOf("2", "200301", "Union Bank", "C. Rao", "1"), listOf("l_id", "cheque_no", "bank_name", "personal_guarantor", "company_id").map { stored[it] })

        val edit = openRow(list, "Highway Logistics", EditCustomer::class.java)
        assertEquals("C. Rao", edit.findViewById<EditText>(R.id.edtPersonal).text.toString())
        type(edit, R.id.edtMobile to "9824444444", R.id.edtBank to "Canara Bank")
        submit(edit)
        assertEquals("Customer updated successfully", toast())
        list = follow(edit, ManageCustomer::class.java)
        pick(list, "Highway Station")
        // The row is awaited by its new mobile number, since the name does not change.
        awaitRow(list, "9824444444")
        // The bank name is not part of the row text, so the edit is checked in the stored record
        // by id.
        assertEquals("Canara Bank", AppTestSupport.backend.store().byId("customers", stored["id"].toString())["bank_name"])

        deleteRow(list, "Highway Logistics")
        assertEquals("Customer deleted successfully", snackbar(list))
        AppTestSupport.await("the empty list") { ManageSteps.noData(list) }
        // Deleting the only Highway Station customer brings up the no-data view and removes the
        // record from the store.
        assertEquals(null, AppTestSupport.backend.store().byId("customers", stored["id"].toString()))
    }
}
