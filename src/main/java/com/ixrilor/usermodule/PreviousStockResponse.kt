/*
 * When invoked, reloads the previous stock for the callback's stored date on its inventory screen,
 * then hides that screen's submit button.
 */
package com.ixrilor.usermodule

import android.view.View
import androidx.appcompat.widget.AppCompatButton

import com.ixrilor.R

class PreviousStockResponse(private val callback: PreviousStockCallback) : () -> Unit {

    override fun invoke() {

        callback.inventory.getPreviousStock(callback.prevDate)

        val btnSub: AppCompatButton = callback.inventory.findViewById<AppCompatButton>(R.id.btnSubmit)
        // GONE also frees the button's layout space.
        btnSub.visibility = View.GONE

    }

}
