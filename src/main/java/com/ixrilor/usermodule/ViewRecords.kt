/*
 * Acts as a menu of six report screens. Each tile in the layout starts its own activity, and this
 * screen holds no data of its own.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.LinearLayout

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

class ViewRecords : DrawerActivity() {
    val TAG = "ViewRecords"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_records)
        findViews()
    }

    private fun findViews() {
        // Each listener starts a new activity on top of this one and never finishes this screen,
        // so back returns here.
        findViewById<LinearLayout>(R.id.btnSales).setOnClickListener { startActivity(Intent(this@ViewRecords, ViewSalesEntry::class.java)) }
        findViewById<LinearLayout>(R.id.btnInventory).setOnClickListener { startActivity(Intent(this@ViewRecords, InventoryReportDashboard::class.java)) }
        findViewById<LinearLayout>(R.id.btnExpense).setOnClickListener { startActivity(Intent(this@ViewRecords, ViewExpenseEntry::class.java)) }

        findViewById<LinearLayout>(R.id.btnCreditDebit).setOnClickListener { startActivity(Intent(this@ViewRecords, ViewCreditDebitReport::class.java)) }
        findViewById<LinearLayout>(R.id.btnBankDeposit).setOnClickListener { startActivity(Intent(this@ViewRecords, ViewBankDepositReport::class.java)) }
        findViewById<LinearLayout>(R.id.btnOnlineTransaction).setOnClickListener { startActivity(Intent(this@ViewRecords, ViewOnlineTransactionReport::class.java)) }

    }

    /**
     * Returning false means the options menu is never shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
