/*
 * Click handler that turns the petrol seal number typed into edtPetrolSealNo into a chip with a
 * close icon in chipGrpXPPetrol, then clears the field. Each chip's close icon gets an
 * AddXPFuelInventoryFindViews21, which removes that chip again.
 */
package com.ixrilor.usermodule

import android.util.Log
import android.view.View
import android.widget.EditText
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ixrilor.R
import kotlin.jvm.internal.Ref

internal class AddXPFuelInventoryFindViews2(val inventory: AddXPFuelInventory) : View.OnClickListener {
    override fun onClick(view: View) {
        Log.e(inventory.TAG, "ChildCount  " + inventory.findViewById<ChipGroup>(R.id.chipGrpXPPetrol).childCount)
        // Whitespace-only input is ignored; the trim applies only to this check, so the chip shows
        // the text untrimmed.
        if (inventory.findViewById<EditText>(R.id.edtPetrolSealNo).text.trim().toString() != "") {
            // With 7 chips a click adds the eighth, but at 8 the click does nothing and the typed
            // text stays in the field.
            if (inventory.findViewById<ChipGroup>(R.id.chipGrpXPPetrol).childCount < 8) {
                val chip = Ref.ObjectRef<Chip>()
                chip.element = Chip(inventory)
                chip.element.setText(inventory.findViewById<EditText>(R.id.edtPetrolSealNo).text.toString())
                chip.element.isCloseIconVisible = true
                chip.element.setOnCloseIconClickListener(AddXPFuelInventoryFindViews21(this, chip))
                inventory.findViewById<ChipGroup>(R.id.chipGrpXPPetrol).addView(chip.element)
                inventory.findViewById<EditText>(R.id.edtPetrolSealNo).setText("")
            }
        }
    }
}
