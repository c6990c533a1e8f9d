/*
 * Shows one credit or debit entry passed in by the caller, without any network call. onCreate
 * unpacks a CreditDebitModel, plus the customer and location names, from a nested Bundle and fills
 * every text view. checkControls then shows only the rows that apply to credit or to debit.
 */
package com.ixrilor.companymodule.reports

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixrilor.R
import com.ixrilor.extras.Config
import com.ixrilor.models.CreditDebitModel
import kotlinx.android.synthetic.main.activity_credit_debit_report_details.*

class CreditDebitReportDetails : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_debit_report_details)

        //Models
        val intent = intent
        val extras: Bundle? = intent.extras
        // The intentData extra must itself be a Bundle that holds the model under the same key,
        // plus the customer and location names. If that extra is missing, the cast throws.
        val bundle = extras?.get(Config.intentData) as Bundle
        val creditDebitModel = bundle[Config.intentData] as CreditDebitModel

        //Views
        txtCustomerName.text = bundle[Config.customerName].toString()
        txtLocationName.text = bundle[Config.locationName].toString()
        txtAmount.text = "₹" + creditDebitModel.amount
        txtDate.text = Config.YMDToDMY(creditDebitModel.date)
        // Any payment_type other than Config.typeCredit is shown as Debit.
        txtPaymentType.text = if (creditDebitModel.payment_type == Config.typeCredit) "Credit" else "Debit"
        txtBillNo.text = creditDebitModel.bill_no
        txtVehicleNo.text = creditDebitModel.vehicle_no
        txtQuantity.text = creditDebitModel.quantity
        txtRemarks.text = creditDebitModel.remark

        txtTransaction.text = creditDebitModel.transaction_number
        txtBankName.text = creditDebitModel.bank_name
        txtFuelType.text = creditDebitModel.fuel_type

        //Checking Controls
        checkControls(creditDebitModel.payment_type)

        //Checking Cash, Cheque, or Net Banking Type Here
        val transactionType: String?
        val type = creditDebitModel.transaction_type
        // Only cash and cheque are named here. Every other transaction_type, company card
        // included, reads Net Banking.
        transactionType = when {
            type == Config.typeCash -> {
                "Cash"
            }
            type == Config.typeCheque -> {
                "Cheque"
            }
            else -> {
                "Net Banking"
            }
        }

        txtTransactionType.text = transactionType
    }

    // Credit shows the bill, vehicle, fuel and quantity rows and hides the transaction type,
    // number and bank rows. Any other type does the reverse, so some fields filled in onCreate
    // stay hidden.
    private fun checkControls(paymentType: String) {

        if (paymentType == Config.typeCredit) {
            linBillNo.visibility = View.VISIBLE
            linVehicleNo.visibility = View.VISIBLE
            linFuelType.visibility = View.VISIBLE
            linQuantity.visibility = View.VISIBLE
            linTransactionType.visibility = View.GONE
            linTransactionNo.visibility = View.GONE
            linBankName.visibility = View.GONE
        } else {
            linTransactionType.visibility = View.VISIBLE
            linTransactionNo.visibility = View.VISIBLE
            linBankName.visibility = View.VISIBLE
            linBillNo.visibility = View.GONE
            linVehicleNo.visibility = View.GONE
            linFuelType.visibility = View.GONE
            linQuantity.visibility = View.GONE
        }

    }

    // Returning false means no options menu is shown.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
