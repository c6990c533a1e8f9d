/*
 * Binds each CNGPumpModel to a RowCngPumpBinding row and keeps the model in step with what is
 * typed. Each holder registers one watcher when it is created. That watcher writes to whatever
 * model is bound to the holder at that moment, so a recycled holder's edits go to its newly bound
 * row. The adapter holds the caller's list, so the caller sees the updated reading and qty.
 */
package com.ixrilor.usermodule.cng_module.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrilor.databinding.RowCngPumpBinding
import com.ixrilor.usermodule.cng_module.models.CNGPumpModel

/**
 * Shows one row_cng_pump per nozzle. The binding only shows the model, so typed readings are
 * written back here, and qty follows the reading.
 */
class CNGPumpAdapter(var list: ArrayList<CNGPumpModel>) : RecyclerView.Adapter<CNGPumpAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(RowCngPumpBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // executePendingBindings applies the new model right away, instead of on the next frame,
        // so a recycled row does not briefly show the old nozzle.
        holder.binding.cngPumpModel = list[position]
        holder.binding.executePendingBindings()
    }

    inner class ViewHolder(val binding: RowCngPumpBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.edtItemName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // A blank or unparsable reading counts as 0.0.
                    binding.cngPumpModel?.let {
                        // A blank field gives 0.0, so with prevReading 1200.0 the qty becomes
                        // -1200.0.
                        it.reading = s.toString().toDoubleOrNull() ?: 0.0
                        // qty is not clamped: typing 1250.5 over prevReading 1200.0 gives 50.5,
                        // and any reading below prevReading gives a negative qty.
                        it.qty = it.reading - it.prevReading
                    }
                }
            })
        }
    }
}
