/*
 * A no-op callback: calling invoke does nothing and returns Unit.
 */
package com.ixrilor.usermodule

internal object AddXPFuelInventoryAddDetails1OnResponse1 : () -> Unit {
    override fun invoke() {
    }
}
