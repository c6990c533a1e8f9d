/*
 * One instance serves as a no-argument callback whose invoke body is empty.
 */
package com.ixrilor.usermodule

object AddDensityAddNewDensityCallOnStatusFailure : ()->Unit {
    override fun invoke() {

    }
}
