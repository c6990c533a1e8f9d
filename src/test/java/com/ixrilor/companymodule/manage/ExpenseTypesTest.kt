/*
 * Runs the expense type flow as the company owner from the station management menu: listing per
 * location, the empty-name snackbar, adding two types in one visit, renaming and deleting. The add
 * screen stays open after each save, so both names go in before it is closed with the back key.
 */
package com.ixrilor.companymodule.manage

import com.ixrilor.R
import com.ixrilor.companymodule.addmanagement.AddExpenseType
import com.ixrilor.companymodule.dashboard.GasStationManagementMenu
import com.ixrilor.companymodule.editmanagement.EditExpenseType
import com.ixrilor.companymodule.managementlist.ManageExpenseType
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
import com.ixrilor.extras.Utils
import com.ixrilor.testing.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpenseTypesTest {

    @Test
    fun addEditDeleteExpenseTypes() {
        val list = open(R.id.btnGasStationManagement, GasStationManagementMenu::class.java, R.id.btnExpense, ManageExpenseType::class.java)
        choose(list, R.id.spnrLocation, "Main Station")
        awaitRow(list, "Stationery")
        assertEquals(listOf("Electricity", "Tea and Snacks", "Stationery"), rows(list))

        val add = tap(list, R.id.btnAdd, AddExpenseType::class.java)
        // This screen submits with btnAdd, not the default btnUpdate.
        submit(add, R.id.btnAdd)
        // An empty name shows the message from Utils as a snackbar instead of a field error.
        assertEquals(Utils.getExpenseNameEmptyValidation(), snackbar(add))
        for (name in listOf("Generator Diesel", "Cleaning")) {
            // Each pass picks Highway Station, types a name and expects the success toast while
            // the same add screen stays open.
            choose(add, R.id.spnrLocation, "Highway Station")
            type(add, R.id.edtName to name)
            submit(add, R.id.btnAdd)
            assertEquals("Expense type added successfully", toast())
        }
        // Saving does not close this screen, so back is pressed by hand; back then checks that it
        // finished before resuming the list.
        add.onBackPressed()
        back(add, list)
        choose(list, R.id.spnrLocation, "Highway Station")
        awaitRow(list, "Cleaning")
        assertEquals(listOf("Generator Diesel", "Cleaning"), rows(list))
        val stored = AppTestSupport.backend.store().where("expense_types", "exps_name", "Cleaning").single()
        // Both new types are stored with location "2" and company "1".
        assertEquals(listOf("2", "1"), listOf("location_id", "company_id").map { stored[it] })

        val edit = openRow(list, "Cleaning", EditExpenseType::class.java)
        assertEquals("Highway Station", edit.findViewById<android.widget.Spinner>(R.id.spnrLocation).selectedItem.toString())
        type(edit, R.id.edtName to "Cleaning Supplies")
        submit(edit)
        assertEquals("Expense type updated successfully", toast())
        back(edit, list)
        choose(list, R.id.spnrLocation, "Highway Station")
        awaitRow(list, "Cleaning Supplies")

        deleteRow(list, "Generator Diesel")
        assertEquals("Expense type deleted successfully", snackbar(list))
        AppTestSupport.await("the list without Generator Diesel") { rows(list).size == 1 }
        // Deleting one of the two Highway Station types leaves only the renamed one.
        assertEquals(listOf("Cleaning Supplies"), rows(list))
    }
}
