/*
 * A singleton no-op callback: its invoke body is empty.
 */
package com.ixrilor.usermodule

internal object AddDetailsSuccessFollowUpAction :  () -> Unit{

    override fun invoke() {
    }
}
