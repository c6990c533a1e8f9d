/*
 * On the keyboard's Next action, moves focus to the next focusable view in forward order; every
 * other action is left to default handling.
 */
package com.ixrilor.usermodule

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class OilEditorActionListener : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            val next = v!!.focusSearch(View.FOCUS_FORWARD)
            return if (next != null) {
                // Focus that moves returns false, so default handling continues; failed focus
                // returns true and consumes the action.
                !next.requestFocus(View.FOCUS_FORWARD)
            } else {
                false
            }
        }
        // Return true if you have consumed the action, else false.
        return false
    }

}
