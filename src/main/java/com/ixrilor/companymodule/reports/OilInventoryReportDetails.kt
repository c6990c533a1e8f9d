/*
 * Shows the oil inventory report layout as a DrawerActivity subclass, with no options menu because
 * onCreateOptionsMenu returns false.
 */
package com.ixrilor.companymodule.reports

import android.os.Bundle
import android.view.Menu

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

class OilInventoryReportDetails : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_inventory_report_details)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
