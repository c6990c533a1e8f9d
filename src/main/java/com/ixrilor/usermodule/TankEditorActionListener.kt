/*
 * Handles the Next action on a tank reading field by moving focus forward. When focus cannot move,
 * it puts the cursor at the end of the holder's edtReading and consumes the action.
 */
package com.ixrilor.usermodule

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.ixrilor.extras.Utils

class TankEditorActionListener(private val holder: Inventory.RecylerAdapterTank.ViewHolder) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            /* v (edt) focus..*/
            return if (v!!.focusSearch(View.FOCUS_FORWARD) != null) {
                // A view that takes focus returns false, so default handling continues; a refusal
                // keeps the cursor at the end of the reading and returns true.
                if (v.focusSearch(View.FOCUS_FORWARD)?.requestFocus(View.FOCUS_FORWARD) != true) {
                    Utils.cursorAtEnd(holder.edtReading)
                    true
                } else
                    false
            } else {
                false
            }
        }
        // Return true if you have consumed the action, else false.
        return false
    }

}
