/*
 * Wraps a Retrofit callback for GenericClass responses so every call gets the same UI cleanup and
 * error routing. Constructing an instance builds a non-cancellable progress dialog and shows it at
 * once when showProgress is true. On either a response or a transport failure, the swipe refresh
 * spinner is stopped and the dialog dismissed before any abstract handler runs. HTTP error codes
 * become fixed messages for onServerFailure, thrown errors go to onCallFailure, and successful
 * bodies are routed by their status string to success, token expiry or status failure.
 */
package com.app.extras

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrilor.extras.GenericClass
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class CallBack(context: Context, var showProgress: Boolean,var swipeRefreshLayout: SwipeRefreshLayout?) : Callback<GenericClass> {


    private val error403 = "The Access to the Resource is Forbidden !"
    private val error404 = "The Requested Resource is No Longer Available !"
    private val error500 = "Internal Server Error !"
    private val error503 = "Server isn't Available !"
    private val error504 = "Gateway Timeout"
    val serverError = "Something Went Wrong"
    /**
     * Created even when showProgress is false; the isShowing checks below leave an unshown dialog
     * alone.
     */
    var progressDialog: ProgressDialog = ProgressDialog(context)
    val TAG="CallBack"


    init {
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Please Wait...")
        if (showProgress)
            progressDialog.show()
    }
    /**
     * Variant without pull-to-refresh; the null layout makes both refresh checks skip.
     */
    constructor(context: Context, showProgress: Boolean) : this(context,  showProgress, null)


    abstract fun onStatusSuccess(data: List<Map<String, *>>, errorMessage: String)

    abstract fun onStatusFailure(status: String, errorMessage: String)

    abstract fun onTokenExpired(errorMessage: String)

    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {

        Log.e(TAG,showProgress.toString())
        if (swipeRefreshLayout != null)
            if (swipeRefreshLayout!!.isRefreshing) {
                swipeRefreshLayout!!.isRefreshing=false
            }

        if (progressDialog.isShowing)
            progressDialog.dismiss()

        if (!response.isSuccessful) {
            // Codes without a case, such as 400 or 502, fall to else and report serverError.
            when (response.code()) {
                403 -> onServerFailure(error403)

                404 -> onServerFailure(error404)

                500 -> onServerFailure(error500)

                503 -> onServerFailure(error503)

                504 -> onServerFailure(error504)

                else -> {
                    onServerFailure(serverError)
                }
            }
            return

        }

        // Status is compared as a string: "1" means success and "3" token expiry, and any other
        // value goes to onStatusFailure with its error message.
        if (response.body()!!.status == "1") {
            onStatusSuccess(response.body()!!.data!!, response.body()!!.error_msg)
        } else if (response.body()!!.status == "3") {
            onTokenExpired(response.body()!!.error_msg!!)
        } else {
            onStatusFailure(response.body()!!.status!!, response.body()!!.error_msg!!)
        }

    }

    override fun onFailure(call: Call<GenericClass>, t: Throwable) {

        if (swipeRefreshLayout != null)
            if (swipeRefreshLayout!!.isRefreshing) {
                swipeRefreshLayout!!.isRefreshing=false
            }

        if (progressDialog.isShowing)
            progressDialog.dismiss()

        onCallFailure(t)

    }

    abstract fun onServerFailure(errorMessage: String)

    abstract fun onCallFailure(t: Throwable)

}
