/*
 * Click listener that removes the one chip it was built with from the chip group it was given.
 */
package com.ixrilor.usermodule

import android.view.View

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class ChipCloseClickListener(private val entryChipGroup: ChipGroup, private val chip: Chip) : View.OnClickListener {

    override fun onClick(view: View?) {
        entryChipGroup.removeView(chip)
    }

}
