/*
 * Keeps oil row quantities and the total oil amount in step as the user types. Each change stores
 * the text in the adapter model for the holder's row. It then updates qty, litres and total on
 * each resultList entry whose oil_id matches that model's id. Finally it sums total across every
 * resultList entry into edtOilAmount, which relies on holder.adapterPosition being a valid row.
 */
package com.ixrilor.usermodule

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText

import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.extras.Config

class OilReadingTextWatcher(
    private val inventory: Inventory,
    private val adapter: Inventory.RecyclerAdapter,
    private val holder: Inventory.RecyclerAdapter.ViewHolder
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Log.e(inventory.TAG, "in : $s ")
        val model = adapter.modelList[holder.adapterPosition]
        adapter.modelList[holder.adapterPosition].value = s.toString()
        var ttlAmt = 0.0
        for (obj in inventory.resultList) {
            Log.e(inventory.TAG, Gson().toJson(obj).toString() + " " + (obj.oil_id != null && obj.oil_id == adapter.modelList[holder.adapterPosition].id))
            if (obj.oil_id != null && obj.oil_id == adapter.modelList[holder.adapterPosition].id) {
                // Blank text becomes "0.0" so the conversions below get a number, while the model
                // value keeps the raw text.
                obj.qty = if (s.toString().trim().isNotEmpty()) s!!.toString() else "0.0"

                // ML and GMS packets are converted to litres
                if (!model.packet_type.equals(Config.typeML) && !model.packet_type.equals(Config.typeGMS)) {
                    obj.ltr = (inventory.convertToDouble(obj.qty) * inventory.convertToDouble(model.packet_value)).toString()
                } else {
                    obj.ltr = (inventory.convertToDouble(obj.qty) * inventory.convertToDouble(model.packet_value) / 1000).toString()
                }

                obj.total = inventory.roundOff2Digit(inventory.convertToDouble(obj.qty) * inventory.convertToDouble(model.packet_price))

            }
            // Every entry's total is added, matched or not, so the field shows the grand total;
            // totals 10.50 and 4.25 give 14.75.
            ttlAmt += inventory.convertToDouble(obj.total)
        }
        inventory.findViewById<EditText>(R.id.edtOilAmount).setText(inventory.roundOff2Digit(ttlAmt))

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
