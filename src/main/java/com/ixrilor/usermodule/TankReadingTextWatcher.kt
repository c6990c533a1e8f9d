/*
 * Recomputes each tank's deep reading and the total petrol stock on every keystroke. The text, or
 * "0" when blank, is stored as the volume of the row at holder.layoutPosition. countDeepReading
 * converts it using the row's tank_id. All rows' deep readings are summed as floats into
 * edtPetrolStock, and the row's own deep reading is shown beside it.
 */
package com.ixrilor.usermodule

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText

import com.ixrilor.R
import com.ixrilor.extras.Utils

class TankReadingTextWatcher(
    private val inventory: Inventory,
    private val adapter: Inventory.RecylerAdapterTank,
    private val holder: Inventory.RecylerAdapterTank.ViewHolder
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        adapter.list[holder.layoutPosition].volume = if (s.toString().trim().isNotEmpty()) s.toString() else "0"
        adapter.list[holder.layoutPosition].deepReading = inventory.countDeepReading(adapter.list[holder.layoutPosition].volume, adapter.list[holder.layoutPosition].tank_id)
        Log.e(inventory.TAG, "Reading : $s TankID : ${adapter.list[holder.layoutPosition].tank_id} DeepReading : ${adapter.list[holder.layoutPosition].deepReading}")
        var totalPetrol = 0f
        // The sum runs over every row, so the stock field reflects all tanks, not only the edited
        // one.
        for (chart in adapter.list) {
            totalPetrol += Utils.convertToFloat(chart.deepReading)
        }
        holder.edtDeepReading.setText(adapter.list[holder.layoutPosition].deepReading)
        inventory.findViewById<EditText>(R.id.edtPetrolStock).setText(inventory.roundOffTwoDigit(totalPetrol))
        // Keeps the cursor at the end of the reading field after the other fields are updated.
        holder.edtReading.setSelection(holder.edtReading.text.length)
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
