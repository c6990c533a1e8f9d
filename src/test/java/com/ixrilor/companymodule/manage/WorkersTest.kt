/*
 * Covers the worker screens under Robolectric, reached from the account menu. A worker is added at
 * Highway Station after a submit without a salary fails. The worker is then renamed, given a raise
 * and moved to Main Station, and another Main Station worker is deleted. Each stage continues from
 * the activity the previous one opened, and the stored row read after the add gives the id used to
 * check the raised salary.
 */
package com.ixrilor.companymodule.manage

import com.ixrilor.R
import com.ixrilor.companymodule.addmanagement.AddWorker
import com.ixrilor.companymodule.dashboard.ManageAccountMenu
import com.ixrilor.companymodule.editmanagement.EditWorker
import com.ixrilor.companymodule.managementlist.ManageWorkers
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
import com.ixrilor.extras.Utils
import com.ixrilor.testing.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkersTest {

    @Test
    fun addEditDeleteWorker() {
        var list = open(R.id.btnUserManagement, ManageAccountMenu::class.java, R.id.btnWorkers, ManageWorkers::class.java)
        // The list first shows a location holding Ravi Kumar, and Highway Station is then picked
        // and must show the no-data state before anything is added.
        awaitRow(list, "Ravi Kumar")
        choose(list, R.id.spnrLocation, "Highway Station")
        AppTestSupport.await("no workers at Highway Station") { ManageSteps.noData(list) }

        val add = tap(list, R.id.btnAdd, AddWorker::class.java)
        type(add, R.id.edtName to "Amit", R.id.edtAddress to "NH 48 Quarters", R.id.edtMobile to "9812222222",
                R.id.edtAadhar to "123412341234", R.id.edtExtraPay to "800")
        // No salary has been typed, so the first submit must end with the salary validation
        // message.
        submit(add)
        assertEquals(Utils.getSalaryEmptyValidation(), snackbar(add))
        type(add, R.id.edtSalary to "14000")
        choose(add, R.id.spnrShift, Config.night)
        choose(add, R.id.spnrLocation, "Highway Station")
        submit(add)
        assertEquals("Worker added successfully", toast())
        list = follow(add, ManageWorkers::class.java)
        choose(list, R.id.spnrLocation, "Highway Station")
        awaitRow(list, "Amit")
        assertEquals(listOf("Highway Station | Amit"), rows(list))
        val stored = AppTestSupport.backend.store().where("workers", "name", "Amit").single()
        // The night shift is expected as "2", Highway Station as location "2", and the extra pay
        // under extra_salary.
        assertEquals(listOf("2", "2", "14000", "800", "1"), listOf("shift", "location_id", "salary", "extra_salary", "company_id").map { stored[it] })

        val edit = openRow(list, "Amit", EditWorker::class.java)
        // The edit form must come prefilled with the stored salary.
        assertEquals("14000", edit.findViewById<android.widget.EditText>(R.id.edtSalary).text.toString())
        type(edit, R.id.edtName to "Amit Shah", R.id.edtSalary to "15000")
        choose(edit, R.id.spnrLocation, "Main Station")
        submit(edit)
        assertEquals("Worker updated successfully", toast())
        list = follow(edit, ManageWorkers::class.java)
        // No location is chosen here, so the list shows the location it opens on, which holds Amit
        // Shah after the move.
        awaitRow(list, "Amit Shah")
        // The moved worker is listed after the two seeded Main Station workers.
        assertEquals(listOf("Main Station | Ravi Kumar", "Main Station | Suresh Patel", "Main Station | Amit Shah"), rows(list))
        assertEquals("15000", AppTestSupport.backend.store().byId("workers", stored["id"].toString())["salary"])

        deleteRow(list, "Suresh Patel")
        assertEquals("Worker deleted successfully", snackbar(list))
        // The wait only watches the count, and the next assert checks which two rows stayed and in
        // what order.
        AppTestSupport.await("the list without Suresh Patel") { rows(list).size == 2 }
        assertEquals(listOf("Main Station | Ravi Kumar", "Main Station | Amit Shah"), rows(list))
    }
}
