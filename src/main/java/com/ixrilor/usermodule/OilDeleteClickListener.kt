/*
 * Confirms and performs deletion of one oil expense row: on YES the entry goes back into the
 * oil-type spinner list and leaves the recycler list, and the add section and oil sales total are
 * refreshed; NO just closes the dialog.
 */
package com.ixrilor.usermodule

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import androidx.appcompat.app.AlertDialog
import com.ixrilor.R
import com.ixrilor.models.Oil_Expense_Model

internal class OilDeleteClickListener(private val adapter: Sales.RecylerAdapterOil,private val obj: Oil_Expense_Model) : View.OnClickListener {

    override fun onClick(view: View?) {
        AlertDialog.Builder(adapter.sales)
            .setTitle("Confirmation")
            .setMessage("Do You Want To Delete Reading:\n" + obj.name + " : " + obj.value + " with ₹ " + obj.status)
            .setPositiveButton("YES") { _: DialogInterface?, _: Int ->

                // Update Spinner

                adapter.sales.spnrOilList.add(obj)
                val spinner = adapter.sales.findViewById<Spinner>(R.id.spnrOilType)
                // A new adapter is built from the updated spnrOilList and set, so the spinner
                // shows the re-added entry.
                val oilAdapter: SpinnerAdapter = adapter.sales.OilAdapter(adapter.sales.spnrOilList, adapter.sales)
                spinner.adapter = oilAdapter

                // Remove Sales

                adapter.sales.recyclerOilList.remove(obj)

                // Visibility Of Add Linear

                val linOilAdd :LinearLayout = adapter.sales.findViewById(R.id.linOilAdd)
                // Shown without a check, since obj was just added back and the spinner has at
                // least one entry to add.
                linOilAdd.visibility = View.VISIBLE

                // Needed after removing obj so the recycler stops showing the deleted row.
                adapter.notifyDataSetChanged()


                // Calculate OilSales
                adapter.sales.findViewById<EditText>(R.id.edtOilSalesAmount).setText(adapter.sales.calculateOilSales())

            }
            .setNegativeButton("NO") { _: DialogInterface?, _: Int -> }.create()
            .show()
    }

}
