/*
 * Menu screen that opens the inventory entry screens. findViews hides the two XP buttons unless
 * the IS_XP_TYPE preference is true. Each button then starts its own activity with a plain Intent
 * that carries no extras, and the options menu is suppressed.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.Config

import kotlinx.android.synthetic.main.activity_inventory_dashboard.*

class InventoryDashboard : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_dashboard)
        findViews()
    }

    private fun findViews() {
        // IS_XP_TYPE defaults to false, so both XP buttons stay GONE until that preference is
        // stored as true.
        btnXPInventory.setVisibility(if (preferences.getBoolean(Config.IS_XP_TYPE, false)) View.VISIBLE else View.GONE)
        btnXPDensity.setVisibility(if (preferences.getBoolean(Config.IS_XP_TYPE, false)) View.VISIBLE else View.GONE)
        btnFuelInventory.setOnClickListener {
            startActivity(Intent(this, AddFuelInventory::class.java))
        }
        btnOilInventory.setOnClickListener {
            startActivity(Intent(this, AddOilInventory::class.java))
        }
        btnDensity.setOnClickListener {
            startActivity(Intent(this, AddDensity::class.java))
        }
        btnMorningDensity.setOnClickListener {
            startActivity(Intent(this, MorningDensity::class.java))
        }
        // The listener is set even when the button is hidden, and a GONE view receives no taps.
        btnXPInventory.setOnClickListener{
            startActivity(Intent(this, AddXPFuelInventory::class.java))

        }
        btnXPDensity.setOnClickListener{
            startActivity(Intent(this, AddXPDensity::class.java))

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
