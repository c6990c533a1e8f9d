/*
 * Runs the sign-in screen: it checks the email and password fields, sends them to the login API,
 * saves the first returned user record into `preferences`, then registers the Firebase token with
 * the server and opens a dashboard. Control goes from the login button through the checks to
 * `getLogin`; after status "1" it goes to `refreshTokenCall`, whose callbacks start the dashboard.
 * `refreshTokenCall` reads the user id and login type back from `preferences`, so `getLogin` must
 * store them first. SharedPreferences `apply()` updates the in-memory values at once, so the later
 * reads see them.
 */
package com.ixrilor.commonmodule

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.companymodule.dashboard.CompanyDashboard
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.Utils
import com.ixrilor.usermodule.Dashboard
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Login : DrawerActivity() {
    val TAG = "Login"
    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findviews()
    }

    private fun findviews() {

        findViewById<Button>(R.id.btnlogin).setOnClickListener {
            // The checks run in order, and the first one that returns true shows its message in a
            // snackbar. For example, an empty email never reaches the format check. Only when
            // every check returns false does `getLogin` run, using the raw field text.
            when {
                Utils.validateEmpty(findViewById<View>(R.id.edt_email) as EditText) -> {
                    showSnackbar(findViewById(R.id.relParent), Utils.getEmailAddressEmptyValidation())
                }
                Utils.validateEmailAddress(findViewById<View>(R.id.edt_email) as EditText) -> {
                    showSnackbar(findViewById(R.id.relParent), Utils.getInvalidEmailAddressValidation())
                }
                Utils.validateEmpty(findViewById<View>(R.id.edt_password) as EditText) -> {
                    showSnackbar(findViewById(R.id.relParent), Utils.getPasswordEmptyValidation())
                }
                else -> {
                    getLogin((findViewById<View>(R.id.edt_email) as EditText).text.toString(), (findViewById<View>(R.id.edt_password) as EditText).text.toString())
                }

            }


        }


        // Opens the forgot-password screen without finishing this one, so Back returns here.
        findViewById<TextView>(R.id.txtForgotpwd).setOnClickListener {

            startActivity(Intent(this, ForgotPassword::class.java))

        }


    }

    /**
     * Shows a progress dialog that the user cannot cancel. Only the response or failure callback
     * dismisses it, so every path through those callbacks must call `dismiss()`.
     */
    private fun getLogin(email: String, password: String) {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val login = apiClient.getLogin(email, password)
        login.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // A non-2xx HTTP code shows a generic server error, and nothing is stored.
                if (!response.isSuccessful) {
                    Toast.makeText(this@Login, Config.serverError, Toast.LENGTH_LONG).show()
                    return
                }

                // The status is compared as the string "1", and any other value shows the server's
                // `error_msg`. `body()!!` throws if a successful response has no body.
                if (response.body()!!.status.equals("1")) {
                    // Only the first element of `data` is read, and it is cast to a Map. An empty
                    // list throws before anything is saved.
                    val arrayList = response.body()!!.data
                    val editor = preferences.edit()
                    // A missing key gives null, and its `toString()` stores the literal text
                    // "null" rather than an empty string.
                    editor.putString(Config.USERID, (arrayList[0] as Map<*, *>)["id"].toString())
                    editor.putString(Config.COMPANYNAME, (arrayList[0] as Map<*, *>)["company_id"].toString())
                    editor.putString(Config.locationID, (arrayList[0] as Map<*, *>)["l_id"].toString())
                    editor.putString(Config.USERFNAME, (arrayList[0] as Map<*, *>)["UserFName"].toString())
                    editor.putString(Config.USERLNAME, (arrayList[0] as Map<*, *>)["UserLName"].toString())
                    editor.putString(Config.EMAIL, (arrayList[0] as Map<*, *>)["UserEmail"].toString())
                    editor.putString(Config.MOBILENO, (arrayList[0] as Map<*, *>)["UserMNumber"].toString())
                    editor.putString(Config.TOKEN, (arrayList[0] as Map<*, *>)["token"].toString())
                    editor.putString(Config.loginType, (arrayList[0] as Map<*, *>)["type"].toString())
                    editor.putBoolean(Config.IS_LOGIN, true)
                    // A flag is true only when the trimmed, lower-cased value equals "yes". For
                    // example, " YES " gives true, while "no" or a missing key gives false.
                    editor.putBoolean(Config.IS_XP_TYPE, (arrayList[0] as Map<*, *>)["xp_type"].toString().trim().toLowerCase() == "yes")
                    editor.putBoolean(Config.IS_XP_PETROL, (arrayList[0] as Map<*, *>)["xpp_type"].toString().trim().toLowerCase() == "yes")
                    editor.putBoolean(Config.IS_XP_DIESEL, (arrayList[0] as Map<*, *>)["xpd_type"].toString().trim().toLowerCase() == "yes")
                    editor.putBoolean(Config.IS_CNG_ENABLE, (arrayList[0] as Map<*, *>)["cng"].toString().trim().toLowerCase() == "yes")
                    // `apply()` writes every change queued on this editor so far. The puts after
                    // it are written by the next `apply()` call on the same editor.
                    editor.putString(Config.cngPayableVAT, (arrayList[0] as Map<*, *>)["cng_payable_tax"].toString().trim()).apply()
                    editor.putString(Config.cngOtherTax, (arrayList[0] as Map<*, *>)["cng_other_tax"].toString().trim()).apply()

                    Log.e(TAG,"cng_payable_tax : " + (arrayList[0] as Map<*, *>)["cng_payable_tax"].toString().trim().toLowerCase())
                    Log.e(TAG,"cng_other_tax : " + (arrayList[0] as Map<*, *>)["cng_other_tax"].toString().trim().toLowerCase())

                    editor.apply()
                    // Passes the same first record map to `storeData`.
                    storeData(arrayList[0] as Map<*, *>)

                    // A null Firebase token is sent as an empty string.
                    refreshTokenCall(FirebaseInstanceId.getInstance().token.orEmpty())


                } else {
                    Toast.makeText(this@Login, response.body()!!.error_msg, Toast.LENGTH_SHORT).show()
                }

            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                t.printStackTrace()
                Snackbar.make(this@Login.window.decorView.rootView, "Server is unreachable Please try again.",
                        Snackbar.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Sends the new token together with the previously stored `firebaseToken`. An empty string is
     * sent when none is stored yet. The user id and login type come from what `getLogin` just
     * saved.
     */
    private fun refreshTokenCall(token: String) {
        var apiClient = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiClient.tokenRefreshCall(token, preferences.getString(Config.firebaseToken, ""), Config.deviceType
                , preferences.getString(Config.USERID, ""), preferences.getString(Config.loginType, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                // The employee dashboard opens only when the stored login type equals
                // `Config.typeEmployee`. Any other value, including a missing one, opens the
                // company dashboard.
                val removePackage = Intent(this@Login, if (preferences.getString(Config.loginType, "").toString().equals(Config.typeEmployee)) Dashboard::class.java else CompanyDashboard::class.java)
                Log.e(TAG, "onServerFailure :")
                // Even when the call fails, the token is saved and the dashboard for the login
                // type opens.
                preferences.edit().putString(Config.firebaseToken, token).apply()
                // NEW_TASK together with CLEAR_TASK clears the current task, so Back cannot return
                // to this screen.
                startActivity(removePackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            override fun onResponse(call: Call<GenericClass>?, response: Response<GenericClass>?) {
                // `response!!` throws if the callback gets a null response. The body is only
                // logged, and its contents do not change what happens next.
                Log.e(TAG, "onResponse : " + Gson().toJson(response!!.body()))
                // The token is saved whatever the HTTP code or body says, because only the stored
                // login type chooses the next screen.
                preferences.edit().putString(Config.firebaseToken, token).apply()
                if (preferences.getString(Config.loginType, "").toString().equals(Config.typeEmployee)) {
                    startActivity(Intent(this@Login, Dashboard::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    // `finishAffinity()` also finishes this activity and the ones below it in the
                    // task.
                    finishAffinity()
                } else {
                    startActivity(Intent(this@Login, CompanyDashboard::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    finishAffinity()
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Logs the stored login type on each resume. With a default of "", the value is empty
        // rather than null when nothing is stored.
        Log.e(TAG, preferences.getString(Config.loginType, "")!!)
    }
}
