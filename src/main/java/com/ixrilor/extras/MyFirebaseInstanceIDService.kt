/*
 * Sends a refreshed Firebase messaging token to the app's server and stores it locally.
 * onTokenRefresh loads the shared preferences, then passes the new token to refreshTokenCall. That
 * method sends the token through the Retrofit client along with the stored old token, device type,
 * user id and login type. The preferences field must be set in onTokenRefresh before
 * refreshTokenCall runs, because the request and both callbacks read or write it.
 */
package com.ixrilor.extras

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    lateinit var preferences: SharedPreferences

    override fun onTokenRefresh() {
        preferences = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
        try {
            // A null token throws here and is caught below, so no request is sent.
            val refreshedToken = FirebaseInstanceId.getInstance().token!!
            Log.e(TAG, "Refreshed token: $refreshedToken")
            refreshTokenCall(refreshedToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun refreshTokenCall(refreshedToken: String) {
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        // Read before the new token is saved, so the server gets the previous value; it is empty
        // when none was stored.
        val oldFirebaseToken = preferences.getString(Config.firebaseToken, "")
        val deviceType = Config.deviceType
        val userId = preferences.getString(Config.USERID, "")
        apiClient.tokenRefreshCall(
                refreshedToken,
                oldFirebaseToken,
                deviceType,
                userId,
                preferences.getString(Config.loginType, "")
        ).enqueue(object : Callback<GenericClass> {
            override
            fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                Log.e(TAG, "onServerFailure :")
                // The new token is saved whether or not the request reached the server, so the
                // next refresh sends it as the old token.
                preferences.edit().putString(Config.firebaseToken, refreshedToken).apply()
            }

            override
            fun onResponse(call: Call<GenericClass>?, response: Response<GenericClass>?) {
                Log.e(TAG, "onResponse : ${Gson().toJson(response!!.body())}")
                preferences.edit().putString(Config.firebaseToken, refreshedToken).apply()

            }
        })
    }

    companion object {
        private const val TAG = "MyFirebaseIIDService"
    }
}
