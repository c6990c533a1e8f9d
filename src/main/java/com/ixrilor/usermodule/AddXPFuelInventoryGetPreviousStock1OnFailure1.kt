package com.ixrilor.usermodule

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.ixrilor.R

/**
 * A callback that asks the outer inventory screen to fetch previous stock for outer.prevDate again
 * and then hides btnSubmit.
 */
internal class AddXPFuelInventoryGetPreviousStock1OnFailure1  (private val outer: PreviousStockCallback) :()->kotlin.Unit{
    override fun invoke() {
        outer.inventory.getPreviousStock(outer.prevDate)
        outer.inventory.findViewById<AppCompatButton>(R.id.btnSubmit).visibility = View.GONE
    }
}
