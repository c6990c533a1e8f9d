package com.ixrilor.usermodule

import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ixrilor.R
import kotlin.jvm.internal.Ref

/**
 * Close-icon listener for one diesel seal chip: removes the chip held in the shared reference from
 * chipXPGrpDiesel on the parent's inventory screen.
 */
internal class AddXPFuelInventoryFindViews31(private val parent: AddXPFuelInventoryFindViews3, private val chip: Ref.ObjectRef<Chip>) : View.OnClickListener {
    override fun onClick(view: View) {
        parent.inventory.findViewById<ChipGroup>(R.id.chipXPGrpDiesel).removeView(chip.element)
    }
}
