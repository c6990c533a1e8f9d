/*
 * Drives the oil package screens end to end under Robolectric. It picks a location on the list,
 * adds a package through the add form, edits it and then deletes it, checking the shown rows, the
 * messages and the backend record at each stage. Each stage works on the activity the previous
 * stage handed back, so the steps only make sense in this order. The stored row is read once after
 * the add, and its id is reused to prove that the delete reached the backend.
 */
package com.ixrilor.companymodule.manage

import com.ixrilor.R
import com.ixrilor.companymodule.addmanagement.AddOilType
import com.ixrilor.companymodule.dashboard.GasStationManagementMenu
import com.ixrilor.companymodule.editmanagement.EditOilType
import com.ixrilor.companymodule.managementlist.ManageOilType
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
import com.ixrilor.extras.Utils
import com.ixrilor.testing.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OilPackagesTest {

    @Test
    fun addEditDeleteOilPackage() {
        var list = open(R.id.btnGasStationManagement, GasStationManagementMenu::class.java, R.id.btnOil, ManageOilType::class.java)
        choose(list, R.id.spnrLocation, "Main Station")
        awaitRow(list, "Brake Fluid")
        // Each row reads as name, type, quantity with its unit in brackets, and rupee price, and
        // the two seeded Main Station packages are expected in this order.
        assertEquals(listOf("Engine Oil 20W-40 | Engine Oil | 1 (ltr) | \u20B9350", "Brake Fluid | Brake Oil | 500 (ml) | \u20B9120"), rows(list))

        val add = tap(list, R.id.btnAdd, AddOilType::class.java)
        type(add, R.id.edtName to "Coolant", R.id.edtOilType to "Radiator Coolant", R.id.edtQuantity to "")
        choose(add, R.id.spnrLocation, "Highway Station")
        choose(add, R.id.spnrPacketType, "Ltr")
        // The quantity was typed empty, so this first submit must stop at the quantity validation
        // instead of saving.
        submit(add, R.id.btnAdd)
        assertEquals(Utils.getQuantityEmptyValidation(), snackbar(add))
        type(add, R.id.edtQuantity to "5", R.id.edtPrice to "900")
        submit(add, R.id.btnAdd)
        assertEquals("Oil package added successfully", toast())
        // Saving leaves the add screen, so the list is taken from what that screen opens and the
        // location is chosen again.
        list = follow(add, ManageOilType::class.java)
        choose(list, R.id.spnrLocation, "Highway Station")
        awaitRow(list, "Coolant")
        assertEquals(listOf("Coolant | Radiator Coolant | 5 (ltr) | \u20B9900"), rows(list))
        val stored = AppTestSupport.backend.store().where("oil_packages", "name", "Coolant").single()
        // Highway Station is expected as location 2, the "Ltr" choice as "ltr", the typed price
        // under packet_value and the quantity under p_qty, all under company 1.
        assertEquals(listOf("Radiator Coolant", "900", "2", "1", "ltr", "5"),
                listOf("packet_type", "packet_value", "location_id", "company_id", "p_type", "p_qty").map { stored[it] })

        val edit = openRow(list, "Coolant", EditOilType::class.java)
        type(edit, R.id.edtPrice to "950", R.id.edtQuantity to "500")
        choose(edit, R.id.spnrPacketType, "Ml")
        submit(edit)
        assertEquals("Oil package updated successfully", toast())
        list = follow(edit, ManageOilType::class.java)
        choose(list, R.id.spnrLocation, "Highway Station")
        // The edit leaves the name unchanged, so the wait keys on the new price to tell the
        // updated row from the old one.
        awaitRow(list, "\u20B9950")
        assertEquals(listOf("Coolant | Radiator Coolant | 500 (ml) | \u20B9950"), rows(list))

        deleteRow(list, "Coolant")
        assertEquals("No oil packages available", snackbar(list))
        AppTestSupport.await("the empty list") { ManageSteps.noData(list) }
        // The id read after the add must no longer be in the store.
        assertEquals(null, AppTestSupport.backend.store().byId("oil_packages", stored["id"].toString()))
    }
}
