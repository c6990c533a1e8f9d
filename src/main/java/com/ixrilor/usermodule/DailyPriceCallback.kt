/*
 * Handles the Retrofit reply for the daily price request on the Sales screen, and dismisses the
 * progress dialog first on every path. Status "3" opens the login dialog. Status "0" shows the
 * server's error message with an action that closes Sales. Otherwise the first data row fills the
 * four price fields on Sales and is passed to bindData. An empty data list, an HTTP error or a
 * network failure shows a dialog whose action finishes Sales.
 */
package com.ixrilor.usermodule

import android.app.ProgressDialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.ixrilor.R
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyPriceCallback(val sales: Sales, val progressBarDialog: ProgressDialog) : Callback<GenericClass> {
    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
        progressBarDialog.dismiss()
        if (response.isSuccessful) {
            // The status checks run before data is read, so a "3" or "0" reply never reaches the
            // price fields.
            if (response.body()!!.status == "3") {
                sales.showLoginDialog(sales.findViewById<LinearLayout>(R.id.root1), Sales::class.java.canonicalName)
                return
            } else if ((response.body()!!.status.equals("0"))) {
                sales.showdialog(response.body()!!.error_msg, 0, true, {
                    sales.finish()
                })
                return
            }
            val data = response.body()!!.data
            // Only data[0] is used. Any further rows are ignored.
            if (data.isNotEmpty()) {
                if (sales.snackbar != null && sales.snackbar!!.isShown) {
                    sales.snackbar!!.dismiss()
                }
                // The submit button is shown only after prices load, so Sales cannot submit
                // without them.
                sales.findViewById<Button>(R.id.btnSubmit).visibility = View.VISIBLE
                // A missing key gives null, and null.toString() is the text "null", so the field
                // holds "null" rather than failing.
                sales.pet_price = data[0]["pet_price"].toString()
                sales.dis_price = data[0]["dis_price"].toString()
                sales.xp_pet_price = data[0]["xp_pet_price"].toString()
                sales.xp_dis_price = data[0]["xp_dis_price"].toString()
                sales.bindData(data[0])
            } else {
                sales.showdialog(response.body()!!.error_msg, 0, true, {
                    sales.finish()
                })
            }
        } else {
            // For example, an HTTP 500 with message "Internal Server Error" is shown as
            // "500:Internal Server Error".
            sales.showdialog(response.code().toString() + ":" + response.message(), 0, true, {
                sales.finish()
            })
        }
    }

    override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
        progressBarDialog.dismiss()
        sales.showdialog(Config.serverError, 0, true, {
            sales.finish()
        })
    }
}
