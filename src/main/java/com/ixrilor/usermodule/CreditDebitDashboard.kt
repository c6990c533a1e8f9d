/*
 * Shows the credit and debit menu screen, where each of its two tappable rows opens a separate
 * entry screen for customers or cards.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.ixrilor.R

class CreditDebitDashboard : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_debit_dashboard)
        findViews()
    }

    private fun findViews() {

        findViewById<LinearLayout>(R.id.btnCustomerEntry).setOnClickListener { startActivity(Intent(this@CreditDebitDashboard, CustomerEntry::class.java)) }
        findViewById<LinearLayout>(R.id.btnCardEntry).setOnClickListener { startActivity(Intent(this@CreditDebitDashboard, CardEntry::class.java)) }
    }

    /**
     * Returning false means no options menu is shown, so this screen has no action-bar menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
