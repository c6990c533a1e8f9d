/*
 * Singleton no-argument function value; invoking it performs no action and returns Unit.
 */
package com.ixrilor.usermodule

object AddDensityAddNewDensityCallOnCallFailure: ()->Unit {
    override fun invoke() {

    }
}
