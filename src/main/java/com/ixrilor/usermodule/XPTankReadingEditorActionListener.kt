/*
 * Handles the IME "next" action in a tank reading field by calling Utils.cursorAtEnd on the
 * holder's reading field and consuming the event when the forward view refuses focus.
 */
package com.ixrilor.usermodule

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ixrilor.extras.Utils

class XPTankReadingEditorActionListener(private val holder: AddXPFuelInventory.RecylerAdapterTank.ViewHolder) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Consume the action only when a next view exists but cannot take focus
            if (v!!.focusSearch(View.FOCUS_FORWARD)?.requestFocus(View.FOCUS_FORWARD) == false) {
                Utils.cursorAtEnd(holder.edtReading)
                return true
            }
        }
        // Reached when the action isn't "next", no forward view exists, or focus moved; false
        // leaves the action to default handling.
        return false
    }
}
