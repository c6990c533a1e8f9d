/*
 * Screen where a signed-in user replaces their password. The update button checks the old password
 * field and then the new one, marking and focusing the first empty field, and calls changePassword
 * only when both hold text. That method shows a blocking dialog, picks the company or regular
 * endpoint from the stored login type, and sends the stored token with both passwords. An
 * unsuccessful HTTP code or a thrown error shows Config.serverError in a snackbar; otherwise the
 * server's error_msg is toasted, and status "1" also finishes the screen.
 */
package com.ixrilor.commonmodule

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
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

class ChangePassword : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findviews()
    }

    private fun findviews() {
        findViewById<Button>(R.id.btnUpdate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Fields are read fresh on each click, so edits made after a failed attempt are
                // picked up; only emptiness is checked, so a single space passes.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtoldPassword).text.toString())){
                    findViewById<EditText>(R.id.edtoldPassword).setError("Enter Old Password")
                    findViewById<EditText>(R.id.edtoldPassword).requestFocus()
                } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtnewPassword).text.toString())) {
                    findViewById<EditText>(R.id.edtnewPassword).setError("Enter New Password")
                    findViewById<EditText>(R.id.edtnewPassword).requestFocus()
                }  else{
                    changePassword()
                }
            }
        })
    }

    private fun changePassword() {
        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()
        val client = ServiceGenerator.createService(ApiClient::class.java)
        var call: Call<GenericClass>?
        if (preferences.getString(Config.loginType, "") == "company") {
           call =  client.company_change_password(preferences.getString(Config.TOKEN,""),findViewById<EditText>(R.id.edtoldPassword).text.toString(),findViewById<EditText>(R.id.edtnewPassword).text.toString())
        } else
         call =  client.changePassword(preferences.getString(Config.TOKEN,""),findViewById<EditText>(R.id.edtoldPassword).text.toString(),findViewById<EditText>(R.id.edtnewPassword).text.toString())

        // The request runs asynchronously; the dialog stays up and blocks input until one of the
        // two callbacks dismisses it.
        call!!.enqueue(object : Callback<GenericClass> {

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

                progressBarDialog.dismiss()

                if (!response.isSuccessful) {
                    Snackbar.make(findViewById<RelativeLayout>(R.id.relParent), Config.serverError, Snackbar.LENGTH_SHORT).show()
                    return
                }
                if (response.body()!!.status == "1") {
                    response.body()!!.data
                    finish()

                }
                // This also runs on status "1", because the success branch does not return, so the
                // message is toasted while the screen finishes.
                Toast.makeText(this@ChangePassword, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progressBarDialog.dismiss()
                t.printStackTrace()
                Snackbar.make(findViewById<RelativeLayout>(R.id.relParent), Config.serverError, Snackbar.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Returning false keeps this screen from showing an options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
