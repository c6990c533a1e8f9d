/*
 * Handles the keyboard Next action on a tank row: it searches forward for the next focusable view
 * and, if that view will not take focus, passes edtReading to Utils.cursorAtEnd and consumes the
 * action; otherwise it returns false so the default handling runs.
 */
package com.ixrilor.usermodule

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.ixrilor.extras.Utils

internal class TankViewHolderEditorActionListener(private val holder: Sales.RecylerAdapterTank.ViewHolder) : TextView.OnEditorActionListener {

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
                        Utils.cursorAtEnd(holder.edtReading)
                        return true
                    }
                }
                return false
            }
            else -> return false
        }
    }
}
