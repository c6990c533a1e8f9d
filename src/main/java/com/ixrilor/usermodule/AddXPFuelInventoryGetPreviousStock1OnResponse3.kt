package com.ixrilor.usermodule

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.ixrilor.R

/**
 * Same steps as the other previous-stock callbacks: it requests previous stock again for
 * outer.prevDate, then hides btnSubmit.
 */
internal class AddXPFuelInventoryGetPreviousStock1OnResponse3  (private val outer: PreviousStockCallback) : () -> kotlin.Unit{
    override fun invoke() {
        outer.inventory.getPreviousStock(outer.prevDate)
        outer.inventory.findViewById<AppCompatButton>(R.id.btnSubmit).visibility = View.GONE
    }
}
