/*
 * Recomputes a tank row as its reading is typed: the text is stored as the row's volume,
 * countDeepReading turns volume and tank_id into deepReading, and that result is written into the
 * row's edtDeepReading field, after which the cursor returns to the end of edtReading.
 */
package com.ixrilor.usermodule

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.ixrilor.extras.Utils

internal class TankViewHolderTextWatcher(private val holder: Sales.RecylerAdapterTank.ViewHolder) : TextWatcher {
    override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}
    override fun onTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i2: Int,
        i3: Int
    ) {

        // Blank or whitespace-only input is stored as "0", so countDeepReading is not handed an
        // empty volume; other text is stored untrimmed.
        holder.adapter.list[holder.layoutPosition].volume =
            if (charSequence.toString().trim().isNotEmpty()) charSequence.toString()
            else "0"
        holder.adapter.list[holder.layoutPosition].deepReading = holder.adapter.sales.countDeepReading(
            holder.adapter.list[holder.layoutPosition].volume,holder.adapter.list[holder.layoutPosition].tank_id
        )
        Log.e(holder.adapter.sales.TAG,"Reading : $charSequence TankID : ${holder.adapter.list[holder.layoutPosition].tank_id} DeepReading : ${holder.adapter.list[holder.layoutPosition].deepReading}")


        // Each deep reading is converted; the results are not used
        for (p in holder.adapter.list) {
            Utils.convertToFloat(p.deepReading)
        }
        holder.edtDeepReading.setText(holder.adapter.list[holder.layoutPosition].deepReading)
        holder.edtReading.setSelection(holder.edtReading.text.length)
    }

    override fun afterTextChanged(editable: Editable?) {}

}
