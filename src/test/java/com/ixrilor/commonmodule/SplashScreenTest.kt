package com.ixrilor.commonmodule

import android.widget.ProgressBar
import android.widget.TextView
import com.ixrilor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun startsWithItsLayout() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertNotNull(splash.findViewById<ProgressBar>(R.id.progressBar))
        assertEquals("Powered By Acme Labs (v.1.8.1)", splash.findViewById<TextView>(R.id.txtVersionCode).text.toString())
    }
}
