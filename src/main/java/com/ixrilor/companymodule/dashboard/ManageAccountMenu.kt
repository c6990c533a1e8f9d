/*
 * Account management menu: onCreate inflates its layout, then findViews ties four buttons to the
 * screens for managers, workers, customers and creditors. Each tap starts the target activity on
 * top of this one, which stays on the back stack.
 */
package com.ixrilor.companymodule.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.managementlist.ManageCreditors
import com.ixrilor.companymodule.managementlist.ManageCustomer
import com.ixrilor.companymodule.managementlist.ManageManagers
import com.ixrilor.companymodule.managementlist.ManageWorkers

class ManageAccountMenu : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_account_menu)
        // Must follow setContentView; the button lookups depend on the inflated layout and would
        // fail with a null view otherwise.
        findViews()
    }

    private fun findViews() {
        findViewById<LinearLayout>(R.id.btnManagers).setOnClickListener {
            startActivity(Intent(this, ManageManagers::class.java))
        }
        findViewById<LinearLayout>(R.id.btnWorkers).setOnClickListener {
            startActivity(Intent(this, ManageWorkers::class.java))
        }
        findViewById<LinearLayout>(R.id.btnCustomer).setOnClickListener {
            startActivity(Intent(this, ManageCustomer::class.java))
        }
        findViewById<LinearLayout>(R.id.btnCreditors).setOnClickListener {
            startActivity(Intent(this, ManageCreditors::class.java))
        }
    }
}
