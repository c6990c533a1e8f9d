/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived loads
 * the shared preferences into pref before createNotification runs. createNotification then reads
 * the stored login type to choose which screen the notification opens. The same request code
 * serves as both the PendingIntent request code and the notification id, so each new message
 * replaces the previous notification instead of adding another.
 */
package com.ixrilor.extras

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixrilor.R
import com.ixrilor.companymodule.reports.OverShortReport
import com.ixrilor.usermodule.Dashboard

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMsgService"
    private val requestCode = 1000
    private val channelID = "10001"
    private var pref: SharedPreferences? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        pref = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        val data = remoteMessage.data
        Log.e(TAG, "data : " + data.toString())
        // A missing key becomes an empty string, so nothing is shown in its place.
        createNotification(data["title"].orEmpty(), data["message"].orEmpty())
    }


    private fun createNotification(title: String, messageBody: String) {
        Log.e(TAG, "LoginType  " + pref?.getString(Config.loginType, ""))
        // Only the employee login type opens Dashboard; any other stored value, including the
        // empty default, opens OverShortReport.
        val intent: Intent = if (pref?.getString(Config.loginType, "").toString() == Config.typeEmployee) {
            Intent(this, Dashboard::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            Intent(this, OverShortReport::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // FLAG_UPDATE_CURRENT keeps an existing matching pending intent for this request code but
        // replaces its extras with those of this intent.
        val pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.drawable.gasstation)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android 8.0 a notification is shown only on an existing channel, so the channel is
        // created here on every message, before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelID, resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // In the platform's pattern format, values alternate between wait and vibrate
            // durations in milliseconds, starting with a wait.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationBuilder.setChannelId(channelID)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        notificationManager.notify(requestCode, notificationBuilder.build())
    }
}
