/*
 * Keeps a tank row's volume in step with its reading field and recomputes the total for that row's
 * fuel type on every change.
 */
package com.ixrilor.usermodule

import android.text.Editable
import android.text.TextWatcher

class ReadingTextWatcher(private val holder: AddXPFuelInventory.RecylerAdapterTank.ViewHolder) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Finds the item by the row's layout position, stores an empty volume for whitespace-only
        // text and stores any other text untrimmed.
        holder.adapter.list[holder.layoutPosition].volume =
            if (s.toString().trim().isNotEmpty()) s.toString() else ""
        holder.edtReading.setSelection(holder.edtReading.text.length)
        holder.adapter.inventory.calculateTotalQty(holder.adapter.list[holder.layoutPosition].fuelType)
    }

    override fun afterTextChanged(s: Editable?) {}
}
