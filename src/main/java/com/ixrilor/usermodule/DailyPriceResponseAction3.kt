/*
 * When invoked, asks the outer callback's sales object to show its date picker, passing an empty
 * string.
 */
package com.ixrilor.usermodule

class DailyPriceResponseAction3(private val outer: DailyPriceCallback) : Function0<Unit> {
    override fun invoke() {
        outer.sales.showDatePicker("")
    }
}
