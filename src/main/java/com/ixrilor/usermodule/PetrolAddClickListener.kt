/*
 * Adds the seal number typed in the petrol seal field to the petrol chip group as a chip with a
 * close icon, then clears the field.
 */
package com.ixrilor.usermodule

import android.util.Log
import android.view.View
import android.widget.EditText

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

class PetrolAddClickListener(private val inventory: DrawerActivity, private val chipGrpPetrol: ChipGroup) : View.OnClickListener {

    override fun onClick(v: View?) {

        // Logs the chip count at error level on each tap.
        Log.e(inventory.javaClass.simpleName, "ChildCount  " + chipGrpPetrol.childCount)

        // Blank or spaces-only input adds nothing, while the chip keeps the untrimmed text.
        if (!(inventory.findViewById<EditText>(R.id.edtPetrolSealNo).text.trim().toString().equals(""))) {

            // Caps the group at 8 chips: with 7 present one more is added, and with 8 the tap does
            // nothing.
            if (chipGrpPetrol.childCount < 8) {

                // Dynamically add chip to chipGroup
                val chip = Chip(inventory)
                chip.text = inventory.findViewById<EditText>(R.id.edtPetrolSealNo).text.toString()
                chip.isCloseIconVisible = true

                chip.setOnCloseIconClickListener {
                    chipGrpPetrol.removeView(chip)
                }

                chipGrpPetrol.addView(chip)
                inventory.findViewById<EditText>(R.id.edtPetrolSealNo).setText("")
            }
        }

    }

}
