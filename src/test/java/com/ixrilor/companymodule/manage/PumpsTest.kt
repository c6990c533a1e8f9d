/*
 * Runs a meter through its whole life on the pump screens under Robolectric. The seeded Main
 * Station list is checked first, then a meter is added at Highway Station after a submit with no
 * name fails. The meter is then renamed and switched to diesel, and finally deleted. Every stage
 * works on the activity returned by the stage before it, and the backend row read after the add
 * supplies the id used to confirm the delete.
 */
package com.ixrilor.companymodule.manage

import android.widget.EditText
import com.ixrilor.R
import com.ixrilor.companymodule.addmanagement.Add_Meter
import com.ixrilor.companymodule.dashboard.GasStationManagementMenu
import com.ixrilor.companymodule.editmanagement.EditMeter
import com.ixrilor.companymodule.managementlist.ManagePump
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PumpsTest {

    @Test
    fun addEditDeleteMeter() {
        var list = open(R.id.btnGasStationManagement, GasStationManagementMenu::class.java, R.id.btnMeters, ManagePump::class.java)
        choose(list, R.id.spnrLocation, "Main Station")
        awaitRow(list, "Diesel Pump 1")
        // Only membership is checked here, so other seeded Main Station meters may also be listed.
        assertTrue(rows(list).contains("Main Station | Diesel Pump 1 | Diesel"))

        val add = tap(list, R.id.btnAdd, Add_Meter::class.java)
        choose(add, R.id.spnrLocation, "Highway Station")
        // No name has been typed yet, so the save must fail with an error set on the name field
        // itself rather than a snackbar.
        submit(add)
        assertEquals("Name Can't Be Empty !", add.findViewById<EditText>(R.id.edtName).error)
        type(add, R.id.edtName to "HW Nozzle 1")
        choose(add, R.id.spnrType, "Petrol")
        submit(add)
        assertEquals("Meter added successfully", toast())
        list = follow(add, ManagePump::class.java)
        choose(list, R.id.spnrLocation, "Highway Station")
        awaitRow(list, "HW Nozzle 1")
        assertEquals(listOf("Highway Station | HW Nozzle 1 | Petrol"), rows(list))
        val stored = AppTestSupport.backend.store().where("pumps", "name", "HW Nozzle 1").single()
        // Choosing Petrol is expected to be stored as type "p", and Highway Station as l_id "2",
        // under company 1.
        assertEquals(listOf("p", "2", "1"), listOf("type", "l_id", "company_id").map { stored[it] })

        val edit = openRow(list, "HW Nozzle 1", EditMeter::class.java)
        // The edit form must open with the meter's stored location already selected.
        assertEquals("Highway Station", edit.findViewById<android.widget.Spinner>(R.id.spnrLocation).selectedItem.toString())
        type(edit, R.id.edtName to "HW Nozzle 1 Diesel")
        choose(edit, R.id.spnrType, "Diesel")
        submit(edit)
        assertEquals("Meter updated successfully", toast())
        list = follow(edit, ManagePump::class.java)
        choose(list, R.id.spnrLocation, "Highway Station")
        // The new name differs from the old one, so waiting on it shows that the update has
        // reached the list.
        awaitRow(list, "HW Nozzle 1 Diesel")
        assertEquals(listOf("Highway Station | HW Nozzle 1 Diesel | Diesel"), rows(list))

        deleteRow(list, "HW Nozzle 1 Diesel")
        assertEquals("Meter deleted successfully", snackbar(list))
        // Removing the only Highway Station meter must leave the list empty.
        AppTestSupport.await("the empty list") { rows(list).isEmpty() }
        assertEquals(null, AppTestSupport.backend.store().byId("pumps", stored["id"].toString()))
    }
}
