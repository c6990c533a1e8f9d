/*
 * Singleton implementing () -> Unit; each call returns immediately without touching any state.
 */
package com.ixrilor.usermodule

object AddDensityCheckDensityDataOnCallFailure: ()->Unit {
    override fun invoke() {

    }
}
