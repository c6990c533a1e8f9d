/*
 * Handles the Next key of a tank reading field by moving focus to the next focusable view.
 */
package com.ixrilor.usermodule

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.ixrilor.extras.Utils

class TankReadingEditorActionListener(private val holder: AddFuelInventory.RecylerAdapterTank.ViewHolder) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            val focusForward = v!!.focusSearch(View.FOCUS_FORWARD)
            if (focusForward != null) {
                // If a forward view exists but refuses focus, the cursor goes to the end of this
                // row's reading and the action is consumed.
                if (!focusForward.requestFocus(View.FOCUS_FORWARD)) {

                    Utils.cursorAtEnd(holder.edtReading)

                    return true
                }
            }
        }
        // Other keys, no forward view, or a successful focus move return false, so the event is
        // not consumed.
        return false

    }

}
