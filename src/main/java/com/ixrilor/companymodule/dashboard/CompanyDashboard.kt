/*
 * Top-level company menu: onCreate inflates the admin dashboard layout, then wires four buttons
 * that each open another screen with an explicit Intent, three of them sub-menus in this package
 * and one a report.
 */
package com.ixrilor.companymodule.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.reports.OverShortReport

class CompanyDashboard : DrawerActivity() {

    /**
     * Simple name of the runtime class; a subclass would see its own name here.
     */
    val TAG = this::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_dashboard)
        // Runs after setContentView, since the lookups need the inflated layout.
        findViews()
    }

    private fun findViews() {
        findViewById<LinearLayout>(R.id.btnUserManagement).setOnClickListener {
            startActivity(Intent(this, ManageAccountMenu::class.java))
        }
        findViewById<LinearLayout>(R.id.btnDailyReports).setOnClickListener {
            startActivity(Intent(this, ReportDashboard::class.java))
        }
        findViewById<LinearLayout>(R.id.btnGasStationManagement).setOnClickListener {
            startActivity(Intent(this, GasStationManagementMenu::class.java))
        }
        findViewById<LinearLayout>(R.id.btnOverShortReports).setOnClickListener {
            startActivity(Intent(this, OverShortReport::class.java))
        }
    }


}
