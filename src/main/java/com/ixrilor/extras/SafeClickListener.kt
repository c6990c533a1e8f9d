/*
 * Click listener that drops any click arriving within defaultInterval milliseconds of the last
 * accepted click.
 */
package com.ixrilor.extras

import android.os.SystemClock
import android.view.View

class SafeClickListener(
        // Milli SeconDs
        private var defaultInterval: Int = 1000, private val onSafeCLick: (View) -> Unit) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {

        // With interval 1000, a click accepted at 5000 ms means a click at 5600 is dropped without
        // resetting the time, and one at 6100 passes.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }

}
