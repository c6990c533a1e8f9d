/*
 * Shared object usable wherever a () -> Unit is expected; invocation has no effect.
 */
package com.ixrilor.usermodule

object AddDensityAddNewDensityCallOnServerFailure : ()-> Unit{
    override fun invoke() {

    }
}
