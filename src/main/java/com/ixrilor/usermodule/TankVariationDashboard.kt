/*
 * Serves as a two-button menu: after inflating its layout it wires btnInsert to open
 * TankVariationActivity and btnReport to open TankVariationReport.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

class TankVariationDashboard : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tank_variation_dashboard)

        // Each tap starts a new activity on top of this one, leaving the dashboard on the back
        // stack to return to.
        findViewById<LinearLayout>(R.id.btnInsert).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@TankVariationDashboard, TankVariationActivity::class.java))
            }

        })
        findViewById<LinearLayout>(R.id.btnReport).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@TankVariationDashboard, TankVariationReport::class.java))
            }

        })

    }
}
