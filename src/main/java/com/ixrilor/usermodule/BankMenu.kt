/*
 * Acts as a menu screen inside the shared drawer layout. It inflates activity_bank_menu and wires
 * four tappable rows, each opening its own activity: BankDeposit, OnlineTransaction, CompanyCredit
 * and CompanyDebit. It keeps no state of its own.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.LinearLayout

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

class BankMenu : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_menu)

        findViewById<LinearLayout>(R.id.btnBankDeposit).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, BankDeposit::class.java))
        })
        findViewById<LinearLayout>(R.id.btnOnlineTransaction).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, OnlineTransaction::class.java))
        })
        findViewById<LinearLayout>(R.id.btnCompanyCredit).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, CompanyCredit::class.java))
        })
        findViewById<LinearLayout>(R.id.btnCompanyDebit).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, CompanyDebit::class.java))
        })
    }

    /**
     * Returning false means no options menu is shown for this screen, even if the drawer base
     * class would add one.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
