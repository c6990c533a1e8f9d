/*
 * Adds the seal number typed in the diesel seal field to the diesel chip group as a chip with a
 * close icon, then clears the field.
 */
package com.ixrilor.usermodule

import android.view.View
import android.widget.EditText

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity

class DieselAddClickListener(private val inventory: DrawerActivity, private val chipGrpDiesel: ChipGroup, private val listDieselSeal: List<String>) : View.OnClickListener {

    override fun onClick(v: View?) {

        // Blank or spaces-only input adds nothing, while the chip keeps the untrimmed text.
        if (!(inventory.findViewById<EditText>(R.id.edtDieselSealNo).text.trim().toString().equals(""))) {

            // The limit checks the size of the list given at construction, not the group's chip
            // count: a size of 8 or less lets the chip through.
            if (listDieselSeal.size <= 8) {

                // Dynamically add chip to chipGroup
                val chip = Chip(inventory)
                chip.text = inventory.findViewById<EditText>(R.id.edtDieselSealNo).text.toString()
                chip.isCloseIconVisible = true

                // Tapping the close icon removes only this chip.
                chip.setOnCloseIconClickListener {
                    chipGrpDiesel.removeView(chip)
                }

                chipGrpDiesel.addView(chip)
                inventory.findViewById<EditText>(R.id.edtDieselSealNo).setText("")
            }
        }

    }

}
