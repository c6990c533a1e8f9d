/*
 * Drives the app's two Firebase services directly and checks what they do. The messaging service
 * turns a data message into notification 1000, whose content intent opens a screen that depends on
 * who is logged in: the dashboard for an employee, the over/short report for a company user. The
 * instance-id service sends a refreshed token to the backend and saves it in the app's
 * preferences, but only once Firebase's own store holds one. Each test starts from cleared
 * Firebase instances and a reset backend.
 */
package com.ixrilor.extras

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.ixrilor.companymodule.reports.OverShortReport
import com.ixrilor.testing.AppTestSupport
import com.ixrilor.testing.AppTestSupport.await
import com.ixrilor.testing.AppTestSupport.backend
import com.ixrilor.usermodule.Dashboard
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAndTokenTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The app's own preferences, where the service saves the device token under
     * Config.firebaseToken.
     */
    private val prefs get() = context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)

    @Before
    fun fresh() {
        // A new app process: Firebase's instance-id keeps its token store in a static field.
        FirebaseInstanceId.clearInstancesForTest()
        // Also re-creates the manifest's content providers, so FirebaseApp is set up again for
        // this test.
        AppTestSupport.resetBackend()
    }

    @Test
    fun pushMessageOpensTheDashboardForAnEmployee() {
        AppTestSupport.login("manager@station.test", "manager123")
        // deliver also checks the notification's title and text; here only the target screen is
        // compared.
        assertEquals(Dashboard::class.java.name, deliver("Tank low", "Diesel tank 2 below 500 L").component!!.className)
    }

    @Test
    fun pushMessageOpensTheOverShortReportForACompanyUser() {
        AppTestSupport.login("owner@station.test", "owner123")
        assertEquals(OverShortReport::class.java.name, deliver("Over/short", "Main Station is short by 120").component!!.className)
    }

    @Test
    fun rotatedDeviceTokenIsSentOnlyWhenFirebaseHasOne() {
        AppTestSupport.login("manager@station.test", "manager123")
        val before = prefs.getString(Config.firebaseToken, "")
        // The service is built and created as Android would, then called by hand below.
        val service = Robolectric.buildService(MyFirebaseInstanceIDService::class.java).create().get()

        // Offline, Firebase has no token: nothing is sent and the saved one stays.
        service.onTokenRefresh()
        // With a condition already true, await just runs the main looper once, so any answer the
        // refresh posted there is handled.
        await { true }
        assertEquals(before, prefs.getString(Config.firebaseToken, ""))
        // No device row reached the backend either.
        assertTrue(backend.store().table("devices").isEmpty())

        // Firebase keeps the token its server gave it in its own store; the service sends it.
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|123456789012|*", JSONObject().put("token", "fcm-token-2").put("appVersion", "79")
                .put("timestamp", System.currentTimeMillis()).toString()).commit()
        // Second refresh, now with a token in Firebase's store.
        service.onTokenRefresh()
        // The save happens after a network reply, so the test polls until the preference changes.
        await("new token saved") { prefs.getString(Config.firebaseToken, "") == "fcm-token-2" }
        val device = backend.store().table("devices").single()
        // The device row belongs to the logged-in account (user 2) and carries the token from
        // Firebase's store.
        assertEquals(listOf("2", "fcm-token-2", "android"), listOf("user_id", "device_id", "device_type").map { device[it] })
    }

    /** Hands a data message to the app's messaging service as Firebase does; returns the notification's intent. */
    private fun deliver(title: String, message: String): Intent {
        // A fresh service instance for each message.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A data-only message: the title and message travel as data keys, not as a notification
        // payload.
        service.onMessageReceived(RemoteMessage.Builder("123456789012@fcm.googleapis.com")
            .addData("title", title).addData("message", message).build())
        // The service must post under notification id 1000; any other id makes getNotification
        // return null here.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1000)
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The PendingIntent's saved intent names the screen the notification opens.
        return shadowOf(notification.contentIntent).savedIntent
    }
}
