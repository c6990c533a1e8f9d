/*
 * Shows a menu screen with three buttons that open the daily price, inventory and sales screens.
 * It keeps no state of its own.
 */
package com.ixrilor.usermodule.cng_module.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.setSafeOnClickListener
import kotlinx.android.synthetic.main.activity_dashboard_c_n_g.*

class CNGDashboard : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_c_n_g)
        findViews()
    }


    private fun findViews() {
        // Each tap starts a new activity and leaves this screen on the back stack.
        btnCNGSalesPrice.setSafeOnClickListener {
            startActivity(Intent(this@CNGDashboard, CNGDailyPrice::class.java))
        }
        // for cng inventory
        btnCNGInventory.setSafeOnClickListener {
            startActivity(Intent(this@CNGDashboard, CNGAddInventory::class.java))
        }
        // for cng sales
        btnCNGSales.setSafeOnClickListener {
            startActivity(Intent(this@CNGDashboard, CNGSales::class.java))
        }


    }

    // Returning false means this screen shows no options menu.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
