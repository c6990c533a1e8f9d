/*
 * Screen that asks the server to start a password reset for an email address. The OK button marks
 * the email field when it is empty and otherwise calls forgotPassword, which sends the text
 * without any token while a non-cancellable dialog blocks input. Both callbacks dismiss the dialog
 * first. An unsuccessful HTTP code or a thrown error shows Config.serverError in a snackbar on the
 * root layout, while any parsed reply toasts the server's error_msg, with status "1" also closing
 * the screen.
 */
package com.ixrilor.commonmodule

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPassword : DrawerActivity() {
    val TAG="ForgotPassword"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        findViewById<Button>(R.id.btnOk).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only emptiness is checked, so any non-empty text, including spaces, is sent as
                // the email.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edt_forgot_email).text.toString())){
                    findViewById<EditText>(R.id.edt_forgot_email).setError("Enter Email Address")

                }else{
                    forgotPassword()
                }
            }

        })
    }

    private fun forgotPassword() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val client = ServiceGenerator.createService(ApiClient::class.java)
        val call: Call<GenericClass> = client.forgotPassword(findViewById<EditText>(R.id.edt_forgot_email).text.toString())
        call.enqueue(object : Callback<GenericClass> {

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                progressBarDialog.dismiss()

                if (!response.isSuccessful) {
                    // Logs the branch only; the HTTP code itself is not recorded.
                    Log.e(TAG,"!response.isSuccessful")
                    Snackbar.make(findViewById<RelativeLayout>(R.id.root), Config.serverError, Snackbar.LENGTH_SHORT).show()
                    return
                }
                // Success returns after finish, so the shared toast below is not shown a second
                // time.
                if (response.body()!!.status == "1") {
                    response.body()!!.data
                    Toast.makeText(this@ForgotPassword, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                    finish()
                    return
                }
                Toast.makeText(this@ForgotPassword, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                t.printStackTrace()
                Snackbar.make(findViewById<RelativeLayout>(R.id.root), Config.serverError, Snackbar.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Returning false suppresses the options menu on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

}
