/*
 * Report menu opened from CompanyDashboard's daily reports button: after inflating its layout it
 * binds seven buttons, each starting one activity from the reports package through an explicit
 * Intent that carries no extras.
 */
package com.ixrilor.companymodule.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.companymodule.reports.BankReport
import com.ixrilor.companymodule.reports.CreditDebitReport
import com.ixrilor.companymodule.reports.DailyPriceReport
import com.ixrilor.companymodule.reports.ExpenseReport
import com.ixrilor.companymodule.reports.InventoryReport
import com.ixrilor.companymodule.reports.PettyCashReport
import com.ixrilor.companymodule.reports.SalesReport

class ReportDashboard : DrawerActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_dashboard)
        // Called only after setContentView so that findViewById can locate the buttons; otherwise
        // the first lookup returns null and throws.
        findViews()
    }

    private fun findViews() {
        findViewById<LinearLayout>(R.id.btnSales).setOnClickListener {
            startActivity(Intent(this, SalesReport::class.java))
        }
        findViewById<LinearLayout>(R.id.btnCreditDebit).setOnClickListener {
            startActivity(Intent(this, CreditDebitReport::class.java))
        }
        // Resolves within this layout, so the same btnExpense id in the station menu does not
        // clash.
        findViewById<LinearLayout>(R.id.btnExpense).setOnClickListener {
            startActivity(Intent(this, ExpenseReport::class.java))
        }
        findViewById<LinearLayout>(R.id.btnBank).setOnClickListener {
            startActivity(Intent(this, BankReport::class.java))
        }
        findViewById<LinearLayout>(R.id.btnInventory).setOnClickListener {
            startActivity(Intent(this, InventoryReport::class.java))
        }
        findViewById<LinearLayout>(R.id.btnDailyPrice).setOnClickListener {
            startActivity(Intent(this, DailyPriceReport::class.java))
        }
        findViewById<LinearLayout>(R.id.btnPettyCash).setOnClickListener {
            // Last of seven bindings; adding a report means a new button id in the layout plus a
            // matching lookup here, since nothing iterates over the buttons.
            startActivity(Intent(this, PettyCashReport::class.java))
        }
    }
}
