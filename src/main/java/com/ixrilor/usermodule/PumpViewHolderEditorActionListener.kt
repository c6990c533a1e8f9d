/*
 * Handles the keyboard Next action on a pump row: if the next focusable view forward refuses
 * focus, the cursor stays at the end of edtItemName and the action is consumed.
 */
package com.ixrilor.usermodule

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class PumpViewHolderEditorActionListener(private val holder: Sales.RecyclerAdapterPump.ViewHolder) : TextView.OnEditorActionListener {
    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                val next = v!!.focusSearch(View.FOCUS_FORWARD)
                if (next != null) {
                    if (!next.requestFocus(View.FOCUS_FORWARD)) {
                        holder.edtItemName!!.setSelection(holder.edtItemName!!.text.length)
                        return true
                    }
                }
                // Returning false leaves Next to the framework's default handling.
                return false
            }
            else -> return false
        }
    }
}
