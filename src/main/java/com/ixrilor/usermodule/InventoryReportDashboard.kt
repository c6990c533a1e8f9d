/*
 * Report menu with two buttons, one for fuel inventory entries and one for oil inventory. Each
 * button starts its activity without extras, and returning false from onCreateOptionsMenu shows no
 * options menu.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.Menu

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

import kotlinx.android.synthetic.main.activity_inventory_report_dashboard.*

class InventoryReportDashboard : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_report_dashboard)
        findViews()
    }
    private fun findViews(){
        btnFuelInventory.setOnClickListener(){
            startActivity(Intent(this,ViewInventoryEntry::class.java))
        }
        btnOilInventory.setOnClickListener(){
            startActivity(Intent(this,ViewOilInventory::class.java))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
