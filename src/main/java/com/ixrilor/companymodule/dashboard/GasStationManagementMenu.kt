/*
 * Station setup menu: after inflating its layout it binds four buttons to the location, pump, oil
 * type and expense type management screens. It extends AppCompatActivity directly, not
 * DrawerActivity like the other menus here.
 */
package com.ixrilor.companymodule.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixrilor.R
import com.ixrilor.companymodule.managementlist.ManageExpenseType
import com.ixrilor.companymodule.managementlist.ManageLocation
import com.ixrilor.companymodule.managementlist.ManageOilType
import com.ixrilor.companymodule.managementlist.ManagePump

class GasStationManagementMenu : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas_station_management_menu)
        // Needs the layout set first; earlier, findViewById yields null and setOnClickListener
        // throws.
        findViews()
    }

    private fun findViews() {
        findViewById<LinearLayout>(R.id.btnLocation).setOnClickListener {
            startActivity(Intent(this, ManageLocation::class.java))
        }
        findViewById<LinearLayout>(R.id.btnMeters).setOnClickListener {
            startActivity(Intent(this, ManagePump::class.java))
        }
        findViewById<LinearLayout>(R.id.btnOil).setOnClickListener {
            startActivity(Intent(this, ManageOilType::class.java))
        }
        // findViewById searches only this activity's layout, so sharing the btnExpense id with
        // ReportDashboard causes no clash.
        findViewById<LinearLayout>(R.id.btnExpense).setOnClickListener {
            startActivity(Intent(this, ManageExpenseType::class.java))
        }
    }
}
