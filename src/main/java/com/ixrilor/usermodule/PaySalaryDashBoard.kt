/*
 * Dashboard whose two buttons each start a separate activity, PaySalary or AddLoan, on top of this
 * one. It keeps no state, so each tap launches a new instance.
 */
package com.ixrilor.usermodule

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View

import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

import kotlinx.android.synthetic.main.activity_pay_salary_dash_board.*

class PaySalaryDashBoard : DrawerActivity() {

    // Returning false means no options menu is shown.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_salary_dash_board)

        // This runs after setContentView so that the synthetic button references resolve against
        // the inflated layout.
        findViews()

    }

    private fun findViews() {

        btnPaySalary.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                startActivity(Intent(this@PaySalaryDashBoard,PaySalary::class.java))

            }

        })

        btnAddLoan.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                startActivity(Intent(this@PaySalaryDashBoard,AddLoan::class.java))
            }

        })
    }
}
