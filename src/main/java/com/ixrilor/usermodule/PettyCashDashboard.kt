/*
 * Shows the petty cash menu inside the drawer layout and sends each of four tapped tiles to its
 * own screen: cash in, cash out, budget cash in or budget cash out.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.LinearLayout
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

class PettyCashDashboard: DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_petty_cash_dashboard)
        // This must run after setContentView: before that, the tiles are not in the view tree, and
        // the lookup for a non-null LinearLayout throws.
        findViews()
    }

    /**
     * Each tile starts its screen on top of this one, so pressing back returns here.
     */
    private fun findViews() {
        findViewById<LinearLayout>(R.id.btnCashIn).setOnClickListener {
            this.startActivity(
                Intent(this, PettyCashIn::class.java)
            )
        }

        findViewById<LinearLayout>(R.id.btnCashOut).setOnClickListener {
            this.startActivity(
                Intent(this, PettyCashOut::class.java)
            )
        }

        findViewById<LinearLayout>(R.id.btnCashInBudget).setOnClickListener {
            this.startActivity(
                Intent(this, BudgetCashIn::class.java)
            )
        }

        findViewById<LinearLayout>(R.id.btnCashOutBudget).setOnClickListener {
            this.startActivity(
                Intent(this, BudgetCashOut::class.java)
            )
        }


    }

    // No options menu is shown on this screen
    override fun onCreateOptionsMenu(menu: Menu): Boolean = false
}
