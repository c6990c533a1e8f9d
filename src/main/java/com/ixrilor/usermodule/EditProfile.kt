/*
 * Lets the user change the name, email and contact number kept in shared preferences and send them
 * to the server. onCreate fills the three fields from preferences and wires the update button. The
 * button checks the trimmed fields in order and calls updateProfile only when none is empty.
 * updateProfile shows a blocking progress dialog and sends the token with the three values through
 * ApiClient. On a status "1" reply it writes those same values back to preferences and closes the
 * screen.
 */
package com.ixrilor.usermodule

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.commonmodule.DrawerActivity
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.ServiceGenerator

import kotlinx.android.synthetic.main.activity_edit_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfile : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // A missing key falls back to an empty string, so a fresh install shows blank fields
        // rather than failing.
        edtEmail.setText(preferences.getString(Config.EMAIL, "").toString())
        edtName.setText(preferences.getString(Config.USERFNAME, "").toString())
        edtContact.setText(preferences.getString(Config.MOBILENO, "").toString())

        btnUpdate.setOnClickListener {

            // Name, email and contact are checked in that order, and only the first empty one gets
            // a snackbar and focus, so a tap shows at most one message; a field of only spaces
            // counts as empty.
            if (TextUtils.isEmpty(edtName.text.toString().trim())) {
                Snackbar.make(root, "Name Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                edtName.requestFocus()
            } else if (TextUtils.isEmpty(edtEmail.text.toString().trim())) {
                Snackbar.make(root, "Email Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                edtEmail.requestFocus()
            } else if (TextUtils.isEmpty(edtContact.text.toString().trim())) {
                Snackbar.make(root, "Contact Can't Be Empty !", Snackbar.LENGTH_SHORT).show()
                edtContact.requestFocus()
            } else {
                // The untrimmed text is passed on, because trimming above is used only for the
                // emptiness check.
                updateProfile(edtName.text.toString(), edtEmail.text.toString(), edtContact.text.toString())
            }

        }
    }

    private fun updateProfile(name: String, email: String, contact: String) {

        val progressBarDialog = ProgressDialog(this)
        progressBarDialog.setMessage("Please Wait")
        // Not cancellable, so the dialog stays until onResponse or onFailure dismisses it.
        progressBarDialog.setCancelable(false)
        progressBarDialog.show()

        val client = ServiceGenerator.createService(ApiClient::class.java)
        // The token comes from preferences and is an empty string when none is stored.
        val call = client.updateProfile(preferences.getString(Config.TOKEN, ""), name, email, contact)

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progressBarDialog.dismiss()
                // Any non-2xx HTTP reply shows the generic server error and skips the status
                // checks below.
                if (!response.isSuccessful) {
                    Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
                    return
                }
                // Status "3" means the session is no longer valid
                if (response.body()!!.status.equals("3")) {
                    showLoginDialog(root, EditProfile::class.java.canonicalName)
                } else {
                    // On status "1", preferences get the values that were sent, not values from
                    // the reply, and IS_LOGIN is set true; commit writes synchronously before
                    // finish closes the screen.
                    if (response.body()!!.status.equals("1")) {
                        val editor = preferences.edit()
                        editor.putString(Config.USERFNAME, name)
                        editor.putString(Config.EMAIL, email)
                        editor.putString(Config.MOBILENO, contact)
                        editor.putBoolean(Config.IS_LOGIN, true)
                        editor.commit()
                        Toast.makeText(this@EditProfile, response.body()!!.error_msg, Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        // Any status other than "1" or "3" shows the server's error_msg and keeps
                        // the screen open for another try.
                        Snackbar.make(root, response.body()!!.error_msg, Snackbar.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.stackTrace
                progressBarDialog.dismiss()
                Snackbar.make(root, Config.serverError, Snackbar.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        return false
    }

}
