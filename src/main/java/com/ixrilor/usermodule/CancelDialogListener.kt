/*
 * Dialog click listener whose onClick ignores both the dialog and the button.
 */
package com.ixrilor.usermodule

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
