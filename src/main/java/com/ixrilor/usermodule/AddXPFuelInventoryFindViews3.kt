/*
 * Click handler for diesel seals: puts the text of edtDieselSealNo into a closable chip in
 * chipXPGrpDiesel and clears the field. Each chip's close icon gets an
 * AddXPFuelInventoryFindViews31.
 */
package com.ixrilor.usermodule

import android.view.View
import android.widget.EditText
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ixrilor.R
import kotlin.jvm.internal.Ref

internal class AddXPFuelInventoryFindViews3(val inventory: AddXPFuelInventory) : View.OnClickListener {
    override fun onClick(view: View) {
        // The cap reads inventory.listDieselSeal, not the chip count, and this handler never
        // changes that list; with 8 entries the check still passes.
        if (inventory.findViewById<EditText>(R.id.edtDieselSealNo).text.trim().toString() != "" && inventory.listDieselSeal.size <= 8) {
            val chip = Ref.ObjectRef<Chip>()
            chip.element = Chip(inventory)
            chip.element.setText(inventory.findViewById<EditText>(R.id.edtDieselSealNo).text.toString())
            chip.element.isCloseIconVisible = true
            chip.element.setOnCloseIconClickListener(AddXPFuelInventoryFindViews31(this, chip))
            inventory.findViewById<ChipGroup>(R.id.chipXPGrpDiesel).addView(chip.element)
            inventory.findViewById<EditText>(R.id.edtDieselSealNo).setText("")
        }
    }
}
