/*
 * Runs the location flow as the company owner. It adds a location with a logo picked from the
 * phone and checks that the logo is served back from the test backend and drawn in the row. It
 * then edits the details first without and then with a new logo, and finally deletes the location.
 * Permissions are granted and two image files are written to the shared pictures folder before any
 * screen opens, so the picker can find them. A successful add starts a new list, which is kept as
 * reloaded.
 */
package com.ixrilor.companymodule.manage

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixrilor.R
import com.ixrilor.companymodule.addmanagement.Add_Location
import com.ixrilor.companymodule.dashboard.GasStationManagementMenu
import com.ixrilor.companymodule.editmanagement.EditLocation
import com.ixrilor.companymodule.managementlist.ManageLocation
import com.ixrilor.companymodule.manage.ManageSteps.awaitRow
import com.ixrilor.companymodule.manage.ManageSteps.back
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
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Utils
import com.ixrilor.testing.AppTestSupport
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LocationsTest {

    /** A 1x1 PNG, as a photo on the phone. */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    /** Taps the logo, lets the permission check pass and picks the image in the picker. */
    private fun pickLogo(screen: android.app.Activity, name: String) {
        screen.findViewById<ImageView>(R.id.imgCompanyLogo).performClick()
        loaded(screen)
        // The picker is the latest dialog after the logo tap; its entries are matched by file
        // name, and a missing name makes first throw.
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val position = (0 until picker.listView.adapter.count).first { picker.listView.adapter.getItem(it) == name }
        picker.listView.performItemClick(null, position, 0)
        // Waiting again covers any progress dialog shown while the picked image is handled.
        loaded(screen)
    }

    @Test
    fun addEditDeleteLocation_withLogoShownFromTheServer() {
        // Granting these up front means no permission prompt appears between the logo tap and the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File(pictures, "logo.png").writeBytes(png)
        File(pictures, "logo2.png").writeBytes(png)

        val list = open(R.id.btnGasStationManagement, GasStationManagementMenu::class.java, R.id.btnLocation, ManageLocation::class.java)
        awaitRow(list, "Highway Station")
        assertEquals(listOf("Main Station", "Highway Station"), rows(list))

        var add = tap(list, R.id.btnAdd, Add_Location::class.java)
        type(add, R.id.edtName to "City Point", R.id.edtAddress to "MG Road 5", R.id.edtDealerName to "Bharat Petroleum",
                R.id.edtMobile to "9830000000", R.id.edtTinNo to "24BBBBB0000B1Z5", R.id.edtGSTNo to "24BBBBB0000B1Z5X")
        choose(add, R.id.spnrTankType, "20KL")
        submit(add)
        // With every field filled but no logo, submitting shows the image validation snackbar.
        assertEquals(Utils.selectImageValidation, snackbar(add))
        pickLogo(add, "logo.png")
        submit(add)
        assertEquals("Location added successfully", toast())
        val reloaded = follow(add, ManageLocation::class.java)
        awaitRow(reloaded, "City Point")
        assertEquals(listOf("Main Station", "Highway Station", "City Point"), rows(reloaded))
        val stored = AppTestSupport.backend.store().where("locations", "l_name", "City Point").single()
        // The spinner's "20KL" is stored in lower case as "20kl", and l_id equals the record's own
        // id.
        assertEquals(listOf("1", "9830000000", "20kl", "24BBBBB0000B1Z5X", "Bharat Petroleum", stored["id"]),
                listOf("company_id", "phone_no", "tank_type", "gst", "dealar", "l_id").map { stored[it] })

        // The logo address follows the base-URL setting, the server serves the uploaded image there, and the row shows it.
        val edit = openRow(reloaded, "City Point", EditLocation::class.java)
        // Relies on the ixrilor.base_url system property: the logo address is that base, then
        // "uploads/", then the stored file name.
        assertEquals(System.getProperty("ixrilor.base_url") + "uploads/" + stored["logo"], edit.obj.logo)
        assertTrue(edit.obj.logo.startsWith(ApiClient.IMAGEURL))
        // A plain HTTP request to the logo address must return exactly the picked bytes, which
        // confirms the upload round trip.
        assertArrayEquals(png, OkHttpClient().newCall(Request.Builder().url(edit.obj.logo).build()).execute().use { it.body!!.bytes() })
        // Adapter position 2 is the third row, the new location after the two seeded ones.
        val row = reloaded.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(2)!!.itemView
        AppTestSupport.await("the logo in the row") { row.findViewById<ImageView>(R.id.imgLocation).drawable is BitmapDrawable }

        type(edit, R.id.edtName to "City Point East", R.id.edtMobile to "9830000001")
        submit(edit)
        assertEquals("Location updated successfully", toast())
        back(edit, reloaded)
        awaitRow(reloaded, "City Point East")
        // An edit without a new pick leaves the stored logo unchanged.
        assertEquals(stored["logo"], AppTestSupport.backend.store().byId("locations", stored["id"].toString())["logo"])
        val edit2 = openRow(reloaded, "City Point East", EditLocation::class.java)
        pickLogo(edit2, "logo2.png")
        submit(edit2)
        assertEquals("Location updated successfully", toast())
        back(edit2, reloaded)
        val updated = AppTestSupport.backend.store().byId("locations", stored["id"].toString())
        assertEquals("9830000001", updated["phone_no"])
        // The second pick replaces the stored logo, whose name now ends with the new file name,
        // while the phone number from the earlier edit remains.
        assertTrue(updated["logo"].toString().endsWith("logo2.png"))

        deleteRow(reloaded, "City Point East")
        assertEquals("Location deleted successfully", snackbar(reloaded))
        AppTestSupport.await("the list without City Point East") { rows(reloaded).size == 2 }
        // Deleting removes the record from the store, not just the row from the list.
        assertEquals(null, AppTestSupport.backend.store().byId("locations", stored["id"].toString()))
    }
}
