/*
 * Base activity that other screens extend: it wraps each screen's layout in a shared drawer
 * container, supplies the options menu, and provides shared helpers for dialogs, date picking,
 * number formatting, permissions, image picking and tank-chart lookups. The `preferences` field is
 * first assigned in `setContentView`, so a subclass must call `setContentView` before any helper
 * that reads or writes it. Both login and logout talk to the server through Retrofit callbacks,
 * then update `preferences` and the Paper cache before moving to another screen.
 * `startActivity(status, errormsg)` is the routing point after the version check, and it chooses
 * Login, Dashboard, CompanyDashboard or OverShortReport. Subclasses can override `isFilterable`,
 * `showBackPressConfirmation`, `onPermissionGranted` and `onImageSelected` to change behaviour.
 */
package com.ixrilor.commonmodule

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.ixrilor.R
import com.ixrilor.companymodule.dashboard.CompanyDashboard
import com.ixrilor.companymodule.reports.OverShortReport
import com.ixrilor.extras.ApiClient
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.extras.PermissionListener
import com.ixrilor.extras.ServiceGenerator
import com.ixrilor.extras.setSafeOnClickListener
import com.ixrilor.models.ModelTankChart
import com.ixrilor.models.Oil_Expense_Model
import com.ixrilor.models.TankMasterModel
import com.ixrilor.usermodule.Dashboard
import com.ixrilor.usermodule.EditProfile
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.enums.EPickType
import com.vansuita.pickimage.listeners.IPickResult

import io.paperdb.Paper

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

public open class DrawerActivity : AppCompatActivity(),PermissionListener {

    /**
     * The dialog is built lazily on first use and then reused by every `showdialog` call. While it
     * is being built, the layout's default OK label is saved so that a later call can undo the
     * "Try Again" text set by an earlier one.
     */
    private val dialogErrorBox: Dialog by lazy {
        Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(0))
            setContentView(R.layout.dialog_information)
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setCancelable(true)
            okButtonText = findViewById<Button>(R.id.btnOk).text
        }
    }
    /**
     * Holds the button's default label captured from the layout. It is null only until
     * `dialogErrorBox` is first touched.
     */
    private var okButtonText: CharSequence? = null
    private val TAG = DrawerActivity::class.java.simpleName
    lateinit var preferences: SharedPreferences

    /**
     * `JvmName` gives this accessor a separate JVM name. Without it, the function would clash with
     * the `getPreferences()` getter that Kotlin generates for the property.
     */
    @JvmName("preferencesGet")
    fun getPreferences(): SharedPreferences = preferences

    /**
     * Renamed on the JVM for the same reason, so it does not collide with the property's generated
     * `setPreferences` setter.
     */
    @JvmName("preferencesSet")
    fun setPreferences(p: SharedPreferences) {
        preferences = p
    }

    /**
     * Inflates the drawer shell, puts the subclass layout inside `drawer_container`, and sets the
     * shell as the real content view. `preferences` is assigned here, so nothing may read it
     * before a subclass calls `setContentView`.
     */
    override fun setContentView(layoutResID: Int) {
        val drawerLayout: RelativeLayout =
            layoutInflater.inflate(R.layout.activity_drawer, null).findViewById(R.id.drawer_container)
        preferences = getSharedPreferences(Config.PREF_NAME, 0)
        layoutInflater.inflate(layoutResID, drawerLayout, true)
        super.setContentView(drawerLayout)
    }

    /**
     * Subclasses return true to get the filter menu instead of the default menu in
     * `onCreateOptionsMenu`.
     */
    open fun isFilterable(): Boolean {
        return false
    }

    lateinit var permissionActivity: Activity
    /**
     * Set to 1 only when the user is sent to the app settings screen to turn permissions on.
     * `onResume` then checks permissions again once and resets it to 0.
     */
    var k = 0
    var permissionList: Array<String> =
        arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
        )
    /**
     * Request code passed to `requestPermissions`. `onRequestPermissionsResult` ignores any result
     * that does not carry this code.
     */
    var MULTIPLE_PERMISSIONS = 10

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isFilterable()) {
            menuInflater.inflate(R.menu.menu_filter, menu)
        } else {
            menuInflater.inflate(R.menu.menu, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.logout -> {
                AlertDialog.Builder(this, R.style.myDialog)
                    .setTitle("Confirmation")
                    .setMessage("Are you sure want to log out?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(
                        android.R.string.yes
                    ) { dialog, which ->
                        logout()
                    }.show()
            }
            R.id.changePwd -> startActivity(Intent(this, ChangePassword::class.java))
            R.id.editProfile -> startActivity(Intent(this, EditProfile::class.java))

        }
        // Every item, including the ones handled above, is still passed to the superclass, so
        // subclasses and fragments can react to it too.
        return super.onOptionsItemSelected(item)
    }

    fun logout() {
        logoutCall()
    }

    /**
     * Fills in and shows the shared message dialog: status 0 shows red error text, any other
     * status shows green text. When `isTryAgainButtonShow` is true, OK becomes "Try Again", and
     * tapping it closes the dialog and then runs `tryAgainClick`.
     */
    fun showdialog(msg: String, status: Int, isTryAgainButtonShow: Boolean = false, tryAgainClick: () -> Unit) {
        dialogErrorBox.findViewById<TextView>(R.id.txtMessage).text = msg
        // Puts back the original label first, because the dialog is reused and a previous call may
        // have changed it to "Try Again".
        dialogErrorBox.findViewById<Button>(R.id.btnOk).text = okButtonText

        if (status == 0) {
            if (isTryAgainButtonShow) {
                val btnOk = dialogErrorBox.findViewById<Button>(R.id.btnOk)
                btnOk.text = "Try Again"
            }

            dialogErrorBox.findViewById<TextView>(R.id.txtMessage).setTextColor(ContextCompat.getColor(this, R.color.red))
        } else
            dialogErrorBox.findViewById<TextView>(R.id.txtMessage).setTextColor(ContextCompat.getColor(this, R.color.green))

        // The listener is replaced on every call, so only the latest `tryAgainClick` runs.
        dialogErrorBox.findViewById<Button>(R.id.btnOk).setSafeOnClickListener {
            dialogErrorBox.cancel()

            if (isTryAgainButtonShow) {
                tryAgainClick()
            }
        }
        dialogErrorBox.show()

    }

    /**
     * Asks the server to log out using the stored push token, device type, user id and login type.
     * The local session is cleared the same way whatever the outcome.
     */
    private fun logoutCall() {
        val progress = ProgressDialog(this)
        progress.setMessage("Please Wait")
        progress.setCancelable(false)
        progress.show()
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val token = preferences.getString(Config.firebaseToken,"")
        val device_type = Config.deviceType
        val id = preferences.getString(Config.USERID,"")
        val call = service.logoutCall(
                token,
                device_type,
                id,
                preferences.getString(Config.loginType,"")
        )
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progress.dismiss()
                // Clears every stored preference, then deletes the cached tank charts, so the next
                // user cannot see the previous session's data.
                preferences.edit().clear().apply()
                Paper.init(this@DrawerActivity)
                Paper.book().delete(Config.tankChart)
                startActivity(Intent(this@DrawerActivity, Login::class.java))
                finish()
                // `finishAffinity` removes the whole back stack, so Back from Login cannot return
                // to a logged-in screen.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity(); //android version 4.1 and above
                }
            }

            // A network failure still logs the user out locally, so the user is never stuck in the
            // app when the server cannot be reached.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progress.dismiss()
                t.printStackTrace()
                preferences.edit().clear().apply()
                Paper.init(this@DrawerActivity)
                Paper.book().delete(Config.tankChart)
                startActivity(Intent(this@DrawerActivity, Login::class.java))
                finish()
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity(); //android version 4.1 and above
                }
            }

        })
    }

    /**
     * Saves the reference data from a login payload. The `oil_type` entries become
     * `Oil_Expense_Model` objects stored in Paper, and the tax and benefit rates are stored as
     * floats. Every rate key must be present and numeric: a missing key turns into the text
     * "null", and `toFloat` then throws NumberFormatException.
     */
    fun storeData(map: Map<*, *>) {
        Paper.init(this)
        // Each element must be a map with keys id, description, packet_value, packet_type and
        // p_price. Any value that is missing is stored as the text "null".
        val oil_list = map["oil_type"] as List<Map<String, *>>
        val list = ArrayList<Oil_Expense_Model>()
        oil_list.forEach {
            val name = it["description"].toString()
            list.add(
                Oil_Expense_Model(
                    it["id"].toString(),
                    name,
                    it["packet_value"].toString(),
                    it["packet_type"].toString(),
                    it["p_price"].toString()
                )
            )
        }
        Paper.book().write(Config.oilTypeList, list)
        preferences.edit().putFloat(Config.gst, map["gst"].toString().toFloat()).apply()
        preferences.edit().putFloat(Config.petrolBuyVAT, map["patrol_buy_vat"].toString().toFloat()).apply()
        preferences.edit().putFloat(Config.dieselBuyVAT, map["diesel_buy_vat"].toString().toFloat()).apply()
        preferences.edit().putFloat(Config.petrolSalesVAT, map["patrol_sell_vat"].toString().toFloat()).apply()
        preferences.edit().putFloat(Config.dieselSalesVAT, map["diesel_sell_vat"].toString().toFloat()).apply()
        preferences.edit().putFloat("oilBenefitRatio", map["oil_benift"].toString().toFloat()).apply()
        preferences.edit().putString(Config.locationName, map["location"].toString()).apply()
        preferences.edit().putFloat(Config.xppetrolSalesVAT, map["xp_patrol_sell_vat"].toString().toFloat()).apply()
        preferences.edit().putFloat(Config.xpdieselSalesVAT, map["xp_diesel_sell_vat"].toString().toFloat()).apply()
    }

    /**
     * Opens a date picker that starts from the date already shown in `txtDate`, read by
     * `Config.DMYToCal`. Dates after today are blocked, and so are dates before `minDate` when it
     * is not blank. The date the user picks is formatted and written back into `txtDate` by the
     * listener.
     */
    open fun showDatePicker(txtDate: TextView, minDate: String): String {
        var date = ""
        val mCalendar = Config.DMYToCal(txtDate.text.toString())

        val datePickerDialog =
            DatePickerDialog(this, R.style.myDialog, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                mCalendar.set(Calendar.YEAR, year)
                mCalendar.set(Calendar.MONTH, monthOfYear)
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                date = Config.CalToDMY(mCalendar)
                txtDate.text = date
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH))
        // A blank or whitespace-only `minDate` leaves the earliest selectable date unlimited.
        if (minDate.trim().isNotEmpty()) {
            val mincal = Config.DMYToCal(minDate)
            datePickerDialog.datePicker.minDate =
                mincal.timeInMillis
        }
        // The latest selectable date is the current moment, so future dates cannot be chosen.
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        datePickerDialog.setCancelable(false)
        datePickerDialog.show()
        return date
    }

    /**
     * Shows an indefinite "token expired" snackbar. Its action opens a login dialog, and the
     * dialog is never shown unless that action is tapped. After a successful entry, `className` is
     * passed on to `getLogin` so the user can return to the screen that ran into the expired
     * token.
     */
    fun showLoginDialog(view: View, className: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setContentView(R.layout.dialog_login)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(true)
        Snackbar.make(view, "Token Expired ! Re-Login to move further !!", Snackbar.LENGTH_INDEFINITE)
            .setAction("Login Again") {
                dialog.show()
            }.show()

        val edtEmail = dialog.findViewById<EditText>(R.id.edtEmail)
        val edtPassword = dialog.findViewById<EditText>(R.id.edtPassword)
        val btnLogin = dialog.findViewById<Button>(R.id.btnFilter)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        // The email field is checked before the password field, and only the first empty field
        // gets an error. The dialog closes only when both fields are filled.
        btnLogin.setOnClickListener {
            if (TextUtils.isEmpty(edtEmail.text.toString())) {
                edtEmail.error = "Email Adress Can't Be Empty !"
                edtEmail.requestFocus()
            } else if (TextUtils.isEmpty(edtPassword.text.toString())) {
                edtPassword.error = "Password Can't Be Empty !"
            } else {
                dialog.dismiss()
                getLogin(edtEmail.text.toString(), edtPassword.text.toString(), className)
            }
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Logs in again with the given credentials. On status "1" it saves the user's details and
     * reference data, then decides where to go by comparing the new login type with the one stored
     * before.
     */
    private fun getLogin(email: String, password: String, className: String) {
        val progress = ProgressDialog(this)
        progress.setMessage("Please Wait")
        progress.setCancelable(false)
        progress.show()
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val obj = service.getLogin(email, password)
        obj.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progress.dismiss()
                t.printStackTrace()
                val rootView = window.decorView
                val snac = Snackbar.make(rootView.rootView, Config.serverError, Snackbar.LENGTH_LONG)
                snac.show()
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                progress.dismiss()
                if (!response.isSuccessful) {
                    Toast.makeText(this@DrawerActivity, Config.serverError, Toast.LENGTH_LONG).show()
                    return
                }
                val objResponse = response.body()
                // The body is assumed to be present whenever the response is successful. Any
                // status other than "1" only shows the server's `error_msg`.
                if (objResponse!!.status.equals("1")) {
                    val login_response = objResponse.data
                    val map = login_response[0] as Map<String, Any>
                    val editor = preferences.edit()
                    editor.putString(Config.USERID, map["id"].toString())
                    editor.putString(Config.COMPANYNAME, map["company_id"].toString())
                    editor.putString(Config.locationID, map["l_id"].toString())
                    editor.putString(Config.USERFNAME, map["UserFName"].toString())
                    editor.putString(Config.USERLNAME, map["UserLName"].toString())
                    editor.putString(Config.EMAIL, map["UserEmail"].toString())
                    editor.putString(Config.MOBILENO, map["UserMNumber"].toString())
                    editor.putString(Config.TOKEN, map["token"].toString())
                    editor.putString(Config.locationName, map["location"].toString())
                    editor.putBoolean(Config.IS_LOGIN, true)
                    editor.apply()
                    // The same first record is passed to `storeData`, so the login payload must
                    // also contain `oil_type` and the rate keys, or parsing throws.
                    storeData(login_response[0] as Map<String, Any>)
                    Log.e(TAG, "showLogin: " + className)
                    val loginType = map["type"].toString()
                    // This compares against the type from the previous session, because the stored
                    // login type is only updated afterwards. If the types match, the user goes
                    // back to `className`, reached by reflection. If they differ, the user goes to
                    // the dashboard for the new type.
                    if (loginType == preferences.getString(Config.loginType,"")) {
                        startActivity(Intent(this@DrawerActivity, Class.forName(className)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    } else {
                        if (loginType == Config.typeCompany) {
                            startActivity(
                                Intent(
                                    this@DrawerActivity,
                                    CompanyDashboard::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )
                        } else {
                            startActivity(Intent(this@DrawerActivity, Dashboard::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        }
                    }
                    // Saved after the navigation choice so the comparison above uses the old
                    // value.
                    preferences.edit().putString(Config.loginType, map["type"].toString()).apply()
                } else {
                    Toast.makeText(this@DrawerActivity, objResponse.error_msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Formats with two decimals using `String.format`, which follows the default locale and rounds
     * half up. For example, 3.14159 gives "3.14", 2.5 gives "2.50" and 1.005 gives "1.01" or
     * "1.00" depending on the double's binary value.
     */
    fun roundOff2Digit(value: Double): String {
        val temp = String.format("%.2f", value)
        return temp
    }

    /**
     * The extension would have the same JVM signature as the member above, so it gets a distinct
     * JVM name.
     */
    @JvmName("roundOff2DigitExt")
    fun Double.roundOff2Digit(): String = roundOff2Digit(this)


    /**
     * Any text that does not parse as a double, such as "abc" or "", returns 0.0 and prints the
     * stack trace instead of throwing.
     */
    fun String.convertToDouble(): Double {
        return try {
            toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    /**
     * Renamed on the JVM because it would otherwise have the same signature as the
     * `String.convertToDouble` extension.
     */
    @JvmName("convertToDoubleOf")
    fun convertToDouble(s: String): Double = s.convertToDouble()

    /**
     * The Double and Float versions share one JVM name. They stay distinct through their parameter
     * types, and the rename avoids a clash with the matching extensions below.
     */
    @JvmName("roundOffTwoDigitOf")
    fun roundOffTwoDigit(v: Double): String = v.roundOffTwoDigit()

    @JvmName("roundOffTwoDigitOf")
    fun roundOffTwoDigit(v: Float): String = v.roundOffTwoDigit()

    /**
     * Same two-decimal, locale-dependent formatting as `roundOff2Digit`. For example, 7.0 gives
     * "7.00".
     */
    fun Double.roundOffTwoDigit(): String {
        return String.format("%.2f", this)
    }

    fun Float.roundOffTwoDigit(): String {
        return String.format("%.2f", this)
    }


    /**
     * Shows the update dialog when the server's version code differs in either direction from the
     * installed one. A non-numeric `versionCode` makes `toInt` throw. When the codes match, the
     * user goes straight to the normal routing in `startActivity(status, errormsg)`.
     */
    fun checkAppUpdate(versionCode: String, compulsory: String, status: String, errormsg: String) {
        if (versionCode.toInt() != getCurrentAppVersionCode()) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
            dialog.setContentView(R.layout.dialog_app_update)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The dialog cannot be cancelled, so when the update is compulsory and "Remind me
            // later" is hidden, the only way out is the update button.
            dialog.setCancelable(false)
            // Case-insensitive match, so "TRUE" and "True" also make the update compulsory. Any
            // other value makes it optional.
            if (compulsory.toLowerCase() == "true") {
                val btnRemindMeLater = dialog.findViewById<Button>(R.id.btnRemindMeLater)
                btnRemindMeLater.visibility = View.GONE
            } else {
                val btnRemindMeLater = dialog.findViewById<Button>(R.id.btnRemindMeLater)
                btnRemindMeLater.visibility = View.VISIBLE
            }
            val btnUpdateNow = dialog.findViewById<Button>(R.id.btnUpdateNow)
            btnUpdateNow.setOnClickListener {
                openPlayStore()
            }
            val btnRemindMeLater = dialog.findViewById<Button>(R.id.btnRemindMeLater)
            // Choosing to postpone carries on with the same routing that a matching version would
            // take.
            btnRemindMeLater.setOnClickListener {
                dialog.dismiss()
                startActivity(status, errormsg)
            }

            dialog.show()
        } else {
            startActivity(status, errormsg)
        }
    }

    /**
     * Reads the installed version code of this app's own package from PackageManager.
     */
    private fun getCurrentAppVersionCode(): Int {
        val manager = this.packageManager
        var info: PackageInfo? = null
        try {
            info = manager.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return info!!.versionCode
    }

    fun openPlayStore() {
        val appPackageName =
            packageName // getPackageName() from Context or Activity object
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        }
    }

    /**
     * Routing after startup. Status "3" shows `errormsg` and opens Login. A user who is not logged
     * in is sent to Login with the back stack cleared. An employee goes to Dashboard. Any other
     * logged-in type goes to OverShortReport when the launch intent looks like a notification, and
     * to CompanyDashboard otherwise.
     */
    fun startActivity(status: String, errormsg: String) {
        if (status == "3") {
            Toast.makeText(this, errormsg, Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, Login::class.java))
        } else if (!preferences.getBoolean(Config.IS_LOGIN, false)) {
            startActivity(Intent(this, Login::class.java))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity()
            }
        } else {
            if (preferences.getString(Config.loginType,"") == Config.typeEmployee) {
                startActivity(Intent(this, Dashboard::class.java))
                finishAffinity()
            } else {
                // A launch counts as coming from a notification when any extra key contains
                // "title". For example, a key named "notification_title" counts.
                val extras = intent.extras
                var isIntentFromNotification = false
                if (extras != null) {
                    for (key in extras!!.keySet()) {
                        if (key.contains("title")) {
                            isIntentFromNotification = true
                            break
                        }
                    }
                }
                if (isIntentFromNotification) {
                    // NEW_TASK together with CLEAR_TASK starts the report in a fresh task,
                    // replacing whatever was stacked before.
                    startActivity(
                        Intent(
                            this,
                            OverShortReport::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                } else {
                    startActivity(
                        Intent(
                            this,
                            CompanyDashboard::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                }
                finishAffinity()
            }

        }
    }

    /**
     * Appends `text` plus a line break to `<filename>.txt` under the relative path "sdcard",
     * creating the file if needed. The writer is opened in append mode and closed on each call.
     * I/O errors are only printed.
     */
    fun appendLog(text: String, filename: String) {
        val logFile = File("sdcard/$filename.txt")
        if (!logFile.exists()) {
            try {
                logFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        try {
            // true to set append to file flag
            val buf = BufferedWriter(FileWriter(logFile, true))
            buf.append(text)
            buf.newLine()
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * The message is wrapped in a font tag to colour it light, so it is parsed as HTML and any
     * markup in `message` is rendered.
     */
    fun showSnackbar(view: View, message: String) {
        val snackbar = Snackbar
            .make(view, Html.fromHtml("<font color='#FDFDFD'>$message</font>"), Snackbar.LENGTH_SHORT)

        snackbar.show()
    }

    /**
     * Saves `obj` so the permission check can run again later, from `onResume` or from the
     * snackbar action. At the first permission not granted it requests all missing permissions and
     * stops. When it reaches the last index without finding one, it calls `onPermissionGranted`.
     */
    fun checkPermission(obj: Activity) {
        permissionActivity = obj
        val length = permissionList.size
        for (i in 0 until length) {
            Log.e(TAG, "for ")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, permissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                callPermissions()
                Log.e(TAG, "if")
                break
            } else if (i == permissionList.size - 1) {
                Log.e(TAG, "else if")
                onPermissionGranted()
            }
        }
    }

    /**
     * Empty hook. Subclasses override it to continue once every permission in `permissionList` is
     * granted.
     */
    override fun onPermissionGranted() {}

    override fun onResume() {
        super.onResume()
        // True only after the user was sent to settings from the "TurnOn" action. The check runs
        // once on return, and the flag is cleared first.
        if (k == 1) {
            k = 0
            checkPermission(permissionActivity)
        }
    }

    /**
     * Collects only the permissions not yet granted and requests them together, so the user is not
     * asked again for ones already allowed.
     */
    private fun callPermissions() {
        val listPermissionsNeeded = ArrayList<String>()
        for (p in permissionList) {
            val result = ContextCompat.checkSelfPermission(applicationContext, p)
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p)
            }
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), MULTIPLE_PERMISSIONS)
        }
    }

    /**
     * Sorts each requested permission into one of two groups. If a rationale should be shown, it
     * was denied but can be asked again. If no rationale is needed and it is still not granted, it
     * was set to never ask again. Never-ask is handled first and leads to app settings. Plain
     * denial offers to ask again. Only when neither happened does it call `onPermissionGranted`.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MULTIPLE_PERMISSIONS) {
            Log.e(TAG, " permissionList - " + permissions.size + " grantResults - " + grantResults.size)
            var isNeverAsk = 0
            var isDenied = 0
            for (permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    isDenied++
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "Allowed : $permission")
                    } else {
                        isNeverAsk++
                        Log.e(TAG, "Set to Never Ask Again : $permission")
                    }
                }
            }

            if (isNeverAsk > 0) {
                val rootView = window.decorView
                val snac = Snackbar.make(
                    rootView.rootView, Html.fromHtml("<font color='#FFFFFF'>Please Turn On Permissions</font"),
                    Snackbar.LENGTH_INDEFINITE
                )
                snac.setAction(
                    "TurnOn"
                ) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    // Marks that the user left for settings, so `onResume` checks the permissions
                    // again when they come back.
                    k = 1
                    startActivity(intent)
                }
                snac.show()
            } else if (isDenied > 0) {
                val rootView = window.decorView
                val snac = Snackbar.make(
                    rootView.rootView, Html.fromHtml("<font color='#FFFFFF'>Please Accept All Permissions</font"),
                    Snackbar.LENGTH_INDEFINITE
                )
                snac.setAction("Allow to Ask Again") { checkPermission(permissionActivity) }
                snac.show()
            } else {
                onPermissionGranted()
            }
        }
    }

    /**
     * Opens a gallery-only picker at the given size and title colour. The result, or the error
     * message, is passed to the `onImageSelected` hook.
     */
    fun showImagePicker() {
        PickImageDialog.build(
            PickSetup()
                .setWidth(600)
                .setTitle("Select Image")
                .setTitleColor(R.color.colorAccent)
                .setPickTypes(EPickType.GALLERY)
                .setHeight(800)
        )
            .setOnPickResult(object : IPickResult {
                override fun onPickResult(r: PickResult?) {
                    if (r != null && r.error == null)
                        onImageSelected(r, null)
                    else
                        onImageSelected(null, r!!.error.message)

                }
            }).show(supportFragmentManager)
    }

    /**
     * Empty hook. A screen that calls `showImagePicker` overrides it to receive either the picked
     * result or an error message.
     */
    override fun onImageSelected(result: PickResult?, error: String?) {}


    /**
     * Looks up the volume for a dip reading in the cached chart of tank `tankId`. Readings are
     * compared as floats, so "12" matches a chart entry of "12.0". It returns the first match's
     * volume, "0.00" when no entry matches, or "0.0" when no tank has that id. `reading` must
     * parse as a float, and so must every chart entry's reading that gets compared.
     */
    fun countDeepReading(reading:String, tankId: String):String{
        Log.e(DrawerActivity::class.java.simpleName, "Reading : ${reading.toFloat()}"+" TankID: $tankId")
        Paper.init(this)
        // The chart list comes from the Paper cache under `Config.tankChart`, the same key that
        // logout deletes.
        var tankChartList: List<TankMasterModel> = Paper.book().read(Config.tankChart)
        tankChartList = tankChartList.filter { it.id == tankId }
        val deep: String
        if (tankChartList.isNotEmpty()) {
            val tankVolumeList: List<ModelTankChart> = tankChartList[0].tank_chart.filter { it.reading.toFloat() == reading.toFloat() }
            Log.e(DrawerActivity::class.java.simpleName, "SIZE : ${tankChartList[0].tank_chart.size}")
            deep = if (tankVolumeList.isNotEmpty()) tankVolumeList[0].volume else "0.00"
        } else {
            deep = "0.0"
        }

        return deep
    }

    /**
     * When a subclass turns on `showBackPressConfirmation`, Back asks for confirmation, and only
     * "Yes" finishes the activity. Otherwise Back behaves normally.
     */
    override fun onBackPressed() {
        if(showBackPressConfirmation()){
            AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setIcon(R.drawable.warning)
                    .setMessage("All data entered will be lost.\nDo you want to exit?")
                    .setPositiveButton("Yes") { dialog, which ->  finish()}
                    .setNegativeButton("No") { dialog, which -> dialog.dismiss() }
                    .create()
                    .show()
        }else super.onBackPressed()

    }
    /**
     * Subclasses with unsaved input return true so Back warns before the data is lost.
     */
    open fun showBackPressConfirmation(): Boolean {
        return false
    }
}
