/*
 * A singleton callback whose invoke does nothing when called.
 */
package com.ixrilor.usermodule

internal object AddDetailsFailureAction :() -> Unit {

    override fun invoke() {
    }

}
