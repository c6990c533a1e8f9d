/*
 * Copies each edit of a tank row's reading field into the adapter list entry at that row, then
 * recalculates the total quantity for that entry's fuel type.
 */
package com.ixrilor.usermodule

import android.text.Editable
import android.text.TextWatcher

class VolumeTextWatcher(private val holder: AddFuelInventory.RecylerAdapterTank.ViewHolder) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // Whitespace-only text is stored as an empty string, while other text is kept untrimmed,
        // so "  5 " stays "  5 ".
        holder.adapter.list[holder.layoutPosition].volume = if (s.toString().trim().isNotEmpty()) s.toString() else ""
        // Keeps the cursor at the end of the field.
        holder.edtReading.setSelection(holder.edtReading.text.length)
        holder.adapter.addFuelInventory.calculateTotalQty(holder.adapter.list[holder.layoutPosition].fuelType)

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

}
