/*
 * Splash activity that loads the app's configuration from the server when it opens and whenever
 * the user presses retry. onCreate shows the progress bar, hides the retry button and calls
 * getData, which sends an asynchronous Retrofit request using the stored token and login type. On
 * success, flags from the first data entry are saved to preferences, and the response status
 * decides whether storeData and checkAppUpdate run or an error Snackbar is shown. HTTP errors and
 * network failures hide the progress bar and show the retry button.
 */
package com.ixrilor.commonmodule

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_splash_screen.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreen : DrawerActivity() {

    private var TAG = "SplashScreen"

    /**
     * Returning false means no options menu is shown on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // Paper is initialised before the first request so that any Paper storage used later is
        // ready.
        Paper.init(this)


        progressBar.visibility = View.VISIBLE
        btnRetry.visibility = View.GONE
        txtVersionCode.text = "Powered By Acme Labs (v.1.8.1)"

        // Retry puts the screen back into its loading state before starting a new request, and the
        // hidden button cannot be pressed again until a failure shows it.
        btnRetry.setOnClickListener {
            progressBar.visibility = View.VISIBLE
            btnRetry.visibility = View.GONE
            getData()
        }
        getData()
    }


    private fun getData() {
        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)
        // A missing token or login type is sent as an empty string through the default value.
        val call = apiInterface.getAllData(preferences.getString(Config.TOKEN, ""), preferences.getString(Config.loginType, ""))
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (response.isSuccessful) {
                    // The safe cast gives null for an empty data list or a first element that is
                    // not a map, so those cases take the early error path instead of throwing.
                    val firstEntry = response.body()!!.data.firstOrNull() as? Map<*, *>
                    // On this path only the progress bar is hidden, so the retry button stays
                    // gone.
                    if (firstEntry == null || firstEntry["vesion_code"] !is Map<*, *>) {
                        progressBar.visibility = View.GONE
                        Snackbar.make(window.decorView.rootView, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                        return
                    }
                    // Version info is a nested map stored under the "vesion_code" key
                    val versionCode = ((response.body()!!.data[0] as Map<*, *>)["vesion_code"] as Map<*, *>)["vesion_code"].toString()
                    // The flag is read from the same nested map as the version code.
                    val flag = ((response.body()!!.data[0] as Map<*, *>)["vesion_code"] as Map<*, *>)["flag"].toString()
                    val editor = preferences.edit()

                    // Each flag is true only when its value, trimmed and lowercased, equals "yes":
                    // " YES " gives true, while a missing key gives the string "null" and so
                    // false.
                    editor.putBoolean(Config.IS_XP_TYPE, (response.body()!!.data[0] as Map<*, *>)["xp_type"].toString().trim().toLowerCase() == "yes")
                    editor.putBoolean(Config.IS_XP_PETROL, (response.body()!!.data[0] as Map<*, *>)["xpp_type"].toString().trim().toLowerCase() == "yes")
                    editor.putBoolean(Config.IS_XP_DIESEL, (response.body()!!.data[0] as Map<*, *>)["xpd_type"].toString().trim().toLowerCase() == "yes")
                    editor.putString(Config.cngPayableVAT, (response.body()!!.data[0] as Map<*, *>)["cng_payable_tax"].toString().trim())
                    editor.putBoolean(Config.IS_CNG_ENABLE, (response.body()!!.data[0] as Map<*, *>)["cng"].toString().trim().toLowerCase() == "yes")
                    editor.putString(Config.cngOtherTax, (response.body()!!.data[0] as Map<*, *>)["cng_other_tax"].toString().trim())

                    Log.e("${TAG}", "xp type : " + (response.body()!!.data[0] as Map<*, *>)["xp_type"].toString().trim().toLowerCase())
                    Log.e("${TAG}", "xpp_type  : " + (response.body()!!.data[0] as Map<*, *>)["xpp_type"].toString().trim().toLowerCase())
                    Log.e("${TAG}", "xpd_type : " + (response.body()!!.data[0] as Map<*, *>)["xpd_type"].toString().trim().toLowerCase())
                    Log.e("${TAG}", "cng_payable_tax : " + (response.body()!!.data[0] as Map<*, *>)["cng_payable_tax"].toString().trim().toLowerCase())
                    Log.e("${TAG}", "cng_other_tax : " + (response.body()!!.data[0] as Map<*, *>)["cng_other_tax"].toString().trim().toLowerCase())
                    // apply saves all six values together in the background.
                    editor.apply()
                    progressBar.visibility = View.GONE
                    // Status "1" stores the entry and then checks for an update, "3" only checks
                    // for an update, and any other status shows the server message; none of these
                    // shows the retry button.
                    when (response.body()!!.status) {
                        "1" -> {
                            storeData((response.body()!!.data[0] as Map<String, String>))
                            checkAppUpdate(versionCode, flag, response.body()!!.status, response.body()!!.error_msg)
                        }
                        "3" -> {
                            checkAppUpdate(versionCode, flag, response.body()!!.status, response.body()!!.error_msg)
                        }
                        else -> {
                            Snackbar.make(window.decorView.rootView, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                        }
                    }
                } else {
                    // A non-successful HTTP response shows a generic server error and offers
                    // retry.
                    progressBar.visibility = View.GONE
                    btnRetry.visibility = View.VISIBLE
                    Snackbar.make(window.decorView.rootView, Config.serverError, Snackbar.LENGTH_LONG).show()
                }

            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                // Network or conversion failures land here and are handled like a non-successful
                // HTTP response.
                t.printStackTrace()
                progressBar.visibility = View.GONE
                btnRetry.visibility = View.VISIBLE
                Snackbar.make(window.decorView.rootView, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })
    }
}
