/*
 * Object passable as a () -> Unit function; calling it does nothing.
 */
package com.ixrilor.usermodule

object AddDensityCheckDensityDataOnServerFailure: ()->Unit{
    override fun invoke() {
    }
}
