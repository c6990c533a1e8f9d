/*
 * Keeps a pump row's model in step with its reading field while typing. For rows whose fuelType is
 * not Config.typeOil, the typed reading minus the stored value becomes qty, rounded by
 * roundOff2Digit, and the raw text goes into Reading and txtBoxValue; every row then gets its
 * cursor moved to the end of edtItemName.
 */
package com.ixrilor.usermodule

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.ixrilor.extras.Config

class PumpViewHolderTextWatcher(private val holder: Sales.RecyclerAdapterPump.ViewHolder) : TextWatcher {
    override fun beforeTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i2: Int,
        i3: Int
    ) {

    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        Log.e(holder.adapter.sales.TAG, "onTextChanged  $s")
        if (holder.adapter.pumpList[holder.layoutPosition].fuelType != Config.typeOil) {
            val prevReading: Double = when (holder.adapter.pumpList[holder.layoutPosition].value.toString().isNotEmpty()) {
                true -> holder.adapter.pumpList[holder.layoutPosition].value.toDouble()
                false -> 0.0
            }
            var currentReading = 0.0
            if (s.toString().isNotEmpty()) {
                // Unparseable text, such as a lone ".", counts as 0.0 instead of throwing.
                currentReading = s.toString().toDoubleOrNull() ?: 0.0
            }
            // E.g. stored 1200.5 and typed 1250.75 give 50.25; an empty stored value counts as
            // 0.0.
            val result = currentReading - prevReading
            Log.e(
                holder.adapter.sales.TAG, "resultdifference : " +
                        "prevReading $prevReading" + "  currentReading $currentReading" +
                        " result $result"
            )
            holder.adapter.pumpList[holder.layoutPosition].qty = holder.adapter.sales.roundOff2Digit(result)
            holder.adapter.pumpList[holder.layoutPosition].Reading = s.toString()
            holder.adapter.pumpList[holder.layoutPosition].txtBoxValue = s.toString()
        }

        holder.edtItemName!!.setSelection(holder.edtItemName!!.text.length)
    }

    override fun afterTextChanged(editable: Editable?) {

    }
}
