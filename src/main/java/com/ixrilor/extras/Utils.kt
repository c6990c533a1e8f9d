/*
 * Holds the app's form-validation messages as top-level mutable strings, together with extension
 * helpers for input checks, number parsing and formatting, button busy states, toasts and
 * snackbars. Every field check returns true when the input fails, and also moves focus to that
 * field, so a caller can show the matching message and stop. Messages that embed cantEmpty or a
 * select prompt get their text once, when the file's top-level values are first initialized. The
 * Utils object re-exposes the messages and helpers through getters and wrapper functions that read
 * the top-level values on each call. Button.showLoading must run before Button.hideLoading,
 * because the label that hideLoading restores is kept in the button's tag.
 */
package com.ixrilor.extras

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Its text is built into the later messages when they are initialized. Reassigning cantEmpty
 * afterwards changes only reads of cantEmpty itself, such as Utils.getCantEmpty, and leaves
 * nameEmptyValidation and the other messages as they were.
 */
var cantEmpty = "Can't be Empty !"
var nameEmptyValidation = "Name $cantEmpty"
var sellingPriceEmptyValidation = "Selling Price $cantEmpty"
var emailAddressEmptyValidation = "Email Address $cantEmpty"
var invalidEmailAddressValidation = "Invalid Email Address $cantEmpty"
var passwordEmptyValidation = "Password $cantEmpty"
var typeEmptyValidation = "Type $cantEmpty"
var quantityEmptyValidation = "Quantity $cantEmpty"
var petrolvehivleEmptyValidation = "Petrol Vehicle no. $cantEmpty"
var dieselvehivleEmptyValidation = "Diesel Vehicle no. $cantEmpty"
var petrolinvoiceEmptyValidation = "Petrol Invoice desity $cantEmpty"
var dieselinvoiceEmptyValidation = "Diesel Invoice desity $cantEmpty"
var petrolObserverEmptyValidation = "Petrol Observer desity $cantEmpty"
var dieselObserverEmptyValidation = "Diesel Observer desity $cantEmpty"
var petrolSealEmptyValidation = "Petrol Seal no. $cantEmpty"
var dieselSealEmptyValidation = "Diesel Seal no. $cantEmpty"
var priceEmptyValidation = "Price$cantEmpty"
var addressEmptyValidation = "Address $cantEmpty"
var salaryEmptyValidation = "Salary $cantEmpty"
var mobileEmptyValidation = "Mobile $cantEmpty"
var locationNameEmptyValidation = "Location Name $cantEmpty"
var dealerNameEmptyValidation = "Dealer Name $cantEmpty"
var tinNoEmptyValidation = "Tin Number $cantEmpty"
var gstNoEmptyValidation = "GST Number $cantEmpty"
var petrolDeepEmptyValidation = "Petrol Deep Reading $cantEmpty"
var oilSalesEmptyValidation = "Oil Sales $cantEmpty"
var cashOnHandEmptyValidation = "Cash On Hand $cantEmpty"
var cngCashOnHandEmptyValidation = "CNG Cash $cantEmpty"
var invalidPetrolDeepValidation = "Invalid Petrol Deep Reading !"
var dieselDeepEmptyValidation = "Diesel Deep Reading $cantEmpty"
var invalidDieselDeepValidation = "Invalid Diesel Deep Reading !"
var invalidDeepValidation = "Invalid Deep Reading !"
var mobile10DigitValidation = "Mobile Number Must Be Atleast 10 Digits Long !"
var mobile13DigitValidation = "Mobile Number Must Be 10 or 13 Digits Long !"
var gst16CharValidatiion = "GST Number Must Be 16 Characters Long !"
var selectLocationValidation = "Select Location First !"
var selectPacketTypeValidation = "Select Packet Type First !"
var selectCustomerValidation = "Select Customer First !"
var selectMemberValidation = "Select Member First !"
var selectCreditorValidation = "Select Creditor First !"
var selectTankTypeValidation = "Select Tank Type First !"
var selectOilTypeValidation = "Select Oil Type First !"
var selectImageValidation = "Select Image First !"
var selectExpenseValidation = "Select Expense First !"
var noLocationAvailable = "No Location Available !"
var noCustomerAvailable = "No Customer Available !"
var selectWorkerValidation = "Select Worker First !"
var loanAmountEmptyValidation = "Loan Amount $cantEmpty"
var HydrometerReadingValidation = "Hydrometer Reading $cantEmpty"
var selectAnotherDateValidation = "Data is already Added !"
var EnterValidReadingValidation ="Enter Valid Input"
var EnterBothDensityMorningValidation = "Enter both entities for morning"
var TemperatureValidation = "Temperature $cantEmpty"
var expenseAmountEmptyValidation = "Expense Amount $cantEmpty"
var reasonEmptyValidation = "Reason $cantEmpty"
var batchNoEmptyValidation = "Batch No. $cantEmpty"
var paidSalaryEmptyValidation = "Paid Salary $cantEmpty"
var workingHoursEmptyValidation = "Working Hours $cantEmpty"
var advanceSalaryEmptyValidation = "Advance Salary $cantEmpty"
var depositAmountEmptyValidation = "Deposit Amount $cantEmpty"
var documentNumberValidation = "Document No. $cantEmpty"
var fuelAmountEmptyValidation = "Fuel Amount $cantEmpty"
var amountEmptyValidation = "Amount $cantEmpty"
var cashInEmptyValidation = "Cash In Amount $cantEmpty"
var cashOutEmptyValidation = "Cash Out Amount $cantEmpty"
var budgetCashInEmptyValidation = "Budget Cash In Amount $cantEmpty"
var budgetCashOutEmptyValidation = "Budget Cash Out Amount $cantEmpty"
var taxAmountEmptyValidation = "TAX Amount $cantEmpty"
var cessTaxEmptyValidation = "CESS Tax $cantEmpty"
var otherTaxEmptyValidation = "Other Tax $cantEmpty"
var chequeTransEmptyValidation = "Cheque / Transaction No. $cantEmpty"
var bankNameEmptyValidation = "Bank Name $cantEmpty"
var chequeOrCashEmptyValidation = "Enter Check or Cash Deposit First !"
var mrpEmptyValidation = "MRP $cantEmpty"
var expenseNameEmptyValidation = "Expense Name $cantEmpty"
var petrolTestingEmptyValidation = "Testing Petrol $cantEmpty"
var xppetrolTestingEmptyValidation = "Testing XP Petrol $cantEmpty"
var xpDieselTestingEmptyValidation = "Testing XP Diesel $cantEmpty"
var dieselTestingEmptyValidation = "Testing Diesel $cantEmpty"
var billNoEmptyValidation = "Bill No. $cantEmpty"
var verificationNoEmptyValidation = "Verification No. $cantEmpty"
var vehicleNoEmptyValidation = "Vehicle No. $cantEmpty"
var assignmentEmptyValidation = "Assignment No. $cantEmpty"
var sapInvoiceEmptyValidation = "SAP Invoice No. $cantEmpty"
var addCustomerEntryValidation = "Add Customer Entry First !"
var oilInventoryValidation = "Enter Oil Inventory First !"
var invoiceNoValidation = "Invoice No. $cantEmpty"
var startDateValidation = "Start Date $cantEmpty"
var endDateValidation = "End Date $cantEmpty"
var cgstValidation = "CGST $cantEmpty"
var sgstValidation = "SGST $cantEmpty"
var tankDataNotAvailable = "Tank Data is not Available !"
var selectDateValidation = "Select Date First !"
var noFuelReadingTank = "No Fuel Reading Tank Available !"
var deepReadingEmptyValidation = "Deep Reading $cantEmpty"
/**
 * Unlike the other messages, this text ends with a line break.
 */
var readingEmptyValidation = "Reading $cantEmpty\n"
var noXPPetrolValidation = "No XP Petrol Pump Available !"
var noXPDieselValidation = "No XP Diesel Pump Available !"

/**
 * These three prompts are used both on their own and inside the matching Validation messages
 * below. The Validation texts are fixed when initialized, so a later change to a prompt is not
 * reflected in them.
 */
var selectAccountName = "Select Account Name"
var selectMemberName = "Select Member Name"
var selectCompanyName = "Select Company Name"

var selectAccountNameValidation = "$selectAccountName First !"
var selectMemberNameValidation = "$selectMemberName First !"
var selectCompanyValidation = "$selectCompanyName First !"

/**
 * Returns true when the field is empty and focuses it. Whitespace is not trimmed, so a field
 * holding only " " passes and returns false.
 */
fun EditText.validateEmpty(): Boolean {
    if (TextUtils.isEmpty(text.toString())) {
        requestFocus()
        return true
    }
    return false
}

/**
 * The error is cleared on every call, so a message from an earlier failed check disappears even
 * when this check passes. This function never sets an error, so the caller must set one on
 * failure. The !! throws if the layout has no EditText child.
 */
fun TextInputLayout.validateEmpty(): Boolean {
    error = null
    if (TextUtils.isEmpty(editText!!.text.toString())) {
        requestFocus()
        return true
    }
    return false
}

/**
 * Returns true when the text does not match Android's EMAIL_ADDRESS pattern. Empty text also fails
 * here, so callers that want the empty-field message must call validateEmpty first.
 */
fun EditText.validateEmailAddress(): Boolean {
    if (!Patterns.EMAIL_ADDRESS.matcher(text.toString()).matches()) {
        requestFocus()
        return true
    }
    return false
}

fun EditText.validateGreaterZero(): Boolean {
    return if (text.toString().toDouble() <= 0) {
        requestFocus()
        true
    } else false
}

/**
 * Counts characters, not digits, so every character typed is counted. For example, "98765" has
 * length 5 and returns true (fail), while any 10-character text passes.
 */
fun EditText.validate10Digit(): Boolean {
    return if (text.toString().length < 10) {
        requestFocus()
        true
    } else false
}

/**
 * Any text of 10 characters or fewer passes here, so pair this with validate10Digit for a lower
 * bound. Examples: length 12 returns true (fail), while lengths 13 and 10 return false.
 */
fun EditText.validate13Digit(): Boolean {
    return if (text.toString().length > 10 && text.length != 13) {
        requestFocus()
        true
    } else false
}

/**
 * Only an exact length of 16 passes, so lengths 15 and 17 both return true.
 */
fun EditText.valid16Char(): Boolean {
    if (text.length != 16) {
        requestFocus()
        return true
    }
    return false
}

/**
 * Blank or whitespace-only text gives 0.0 without attempting a parse. Text that cannot be parsed,
 * such as "12a", is caught: its stack trace is printed and 0.0 is returned. A failed parse
 * therefore cannot be told apart from a real zero.
 */
fun String.convertToDouble(): Double {
    return try {
        if (trim().length > 0) toDouble() else 0.0
    } catch (e: Exception) {
        e.printStackTrace()
        0.0
    }
}

/**
 * Follows the same rules as convertToDouble: blank text gives 0f, and a parse failure prints the
 * stack trace and gives 0f.
 */
fun String.convertToFloat(): Float {
    return try {
        if (trim().length > 0) toFloat() else 0f
    } catch (e: Exception) {
        e.printStackTrace()
        0f
    }
}

/**
 * Uses the default locale, so the decimal separator may be a comma. For example, 3.14159f becomes
 * "3.14". Unlike the Double overload, NaN and infinity are passed through unchanged rather than
 * replaced.
 */
fun Float.roundOffTwoDigit(): String {
    return String.format("%.2f", this)
}

// Infinite and NaN values are shown as 0.00
fun Double.roundOffTwoDigit(): String {
    // For example, 5.0 / 0.0 is Infinity and prints "0.00", while 12.0 / 4 gives "3.00". The
    // default locale decides the decimal separator.
    return String.format("%.2f", if (this.isInfinite() || this.isNaN()) 0.0 else this)
}

/**
 * Places the caret after the last character, for example after text has been set in code.
 */
fun EditText.cursorAtEnd() {
    this.setSelection(this.text.length)
}

/**
 * Every toast shown here uses LENGTH_LONG.
 */
fun showToast(context: Context, message : String){
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

/**
 * Saves the current label in tag so that hideLoading can restore it, overwriting any tag the
 * button already had. The button is disabled to block repeat taps while the spinner replaces the
 * label. Calling this twice before hideLoading stores whatever the button shows at the second
 * call.
 */
fun Button.showLoading() {
    tag = text
    isEnabled = false
    showProgress {
        buttonText = ""
        progressColor = Color.WHITE
        progressStrokePx = 7
        progressRadiusPx = 20
    }
}

/**
 * Re-enables the button. An explicit title takes priority; otherwise the label saved in tag is
 * used, and the literal string "null" becomes empty. If there is neither a title nor a tag,
 * hideProgress receives null.
 */
fun Button.hideLoading(title: String? = null) {
    isEnabled = true
    hideProgress(title
        ?: tag?.toString()?.toNonNullString())
}

/**
 * Only the exact four-character text "null" is replaced with an empty string. Other casings such
 * as "NULL" are kept, as is any other text.
 */
fun String.toNonNullString(): String {
    return if (this == "null") "" else this
}

/**
 * Unlike convertToDouble, there is no blank check, so "" is attempted, fails, prints a stack trace
 * and returns 0.0. Any unparsable text returns 0.0 in the same way.
 */
fun String.toNonNullDouble(): Double {
    return try {
        this.toDouble()
    } catch (e: Exception) {
        e.printStackTrace()
        0.0
    }
}

/**
 * The pattern defaults to Config.YMD. A new SimpleDateFormat is created on each call, using the
 * device's default locale and time zone.
 */
fun Calendar.toAny(toFormat: String = Config.YMD) = SimpleDateFormat(toFormat).format(time)

/**
 * The message is inserted into HTML, so any markup characters such as < or & in it are interpreted
 * rather than shown literally. The font tag sets the text colour to a near-white value.
 */
fun View.showSnackbar(message: String) {
    Snackbar.make(this, Html.fromHtml("<font color='#FDFDFD'>$message</font>"), Snackbar.LENGTH_SHORT).show()
}

/**
 * The same messages and helpers for Kotlin callers that write Utils.x. Each reads the top-level
 * value when called.
 */
object Utils {
    /**
     * Without JvmName, this getter would compile to getAddressEmptyValidation and clash with the
     * function of that name below. With JvmName, Java sees addressEmptyValidation() for the getter
     * and getAddressEmptyValidation() for the function. The other annotated properties follow the
     * same pattern.
     */
    @get:JvmName("addressEmptyValidation") val addressEmptyValidation get() = com.ixrilor.extras.addressEmptyValidation
    @get:JvmName("dealerNameEmptyValidation") val dealerNameEmptyValidation get() = com.ixrilor.extras.dealerNameEmptyValidation
    @get:JvmName("gst16CharValidatiion") val gst16CharValidatiion get() = com.ixrilor.extras.gst16CharValidatiion
    @get:JvmName("gstNoEmptyValidation") val gstNoEmptyValidation get() = com.ixrilor.extras.gstNoEmptyValidation
    @get:JvmName("locationNameEmptyValidation") val locationNameEmptyValidation get() = com.ixrilor.extras.locationNameEmptyValidation
    @get:JvmName("mobile10DigitValidation") val mobile10DigitValidation get() = com.ixrilor.extras.mobile10DigitValidation
    @get:JvmName("mobile13DigitValidation") val mobile13DigitValidation get() = com.ixrilor.extras.mobile13DigitValidation
    @get:JvmName("mobileEmptyValidation") val mobileEmptyValidation get() = com.ixrilor.extras.mobileEmptyValidation
    @get:JvmName("selectImageValidation") val selectImageValidation get() = com.ixrilor.extras.selectImageValidation
    @get:JvmName("selectLocationValidation") val selectLocationValidation get() = com.ixrilor.extras.selectLocationValidation
    /**
     * This property has no matching get function in this object, so its getter keeps the default
     * JVM name getSelectMemberValidation without a clash.
     */
    val selectMemberValidation get() = com.ixrilor.extras.selectMemberValidation
    @get:JvmName("selectTankTypeValidation") val selectTankTypeValidation get() = com.ixrilor.extras.selectTankTypeValidation
    @get:JvmName("tinNoEmptyValidation") val tinNoEmptyValidation get() = com.ixrilor.extras.tinNoEmptyValidation

    /**
     * Each function reads the top-level var at call time, so a reassigned message is returned.
     * getCantEmpty reflects a new cantEmpty value, but the messages built from it do not change.
     */
    fun getAddCustomerEntryValidation() = com.ixrilor.extras.addCustomerEntryValidation
    fun getAddressEmptyValidation() = com.ixrilor.extras.addressEmptyValidation
    fun getAdvanceSalaryEmptyValidation() = com.ixrilor.extras.advanceSalaryEmptyValidation
    fun getAmountEmptyValidation() = com.ixrilor.extras.amountEmptyValidation
    fun getAssignmentEmptyValidation() = com.ixrilor.extras.assignmentEmptyValidation
    fun getBankNameEmptyValidation() = com.ixrilor.extras.bankNameEmptyValidation
    fun getBatchNoEmptyValidation() = com.ixrilor.extras.batchNoEmptyValidation
    fun getBillNoEmptyValidation() = com.ixrilor.extras.billNoEmptyValidation
    fun getBudgetCashInEmptyValidation() = com.ixrilor.extras.budgetCashInEmptyValidation
    fun getBudgetCashOutEmptyValidation() = com.ixrilor.extras.budgetCashOutEmptyValidation
    fun getCantEmpty() = com.ixrilor.extras.cantEmpty
    fun getCashInEmptyValidation() = com.ixrilor.extras.cashInEmptyValidation
    fun getCashOnHandEmptyValidation() = com.ixrilor.extras.cashOnHandEmptyValidation
    fun getCashOutEmptyValidation() = com.ixrilor.extras.cashOutEmptyValidation
    fun getCessTaxEmptyValidation() = com.ixrilor.extras.cessTaxEmptyValidation
    fun getCgstValidation() = com.ixrilor.extras.cgstValidation
    fun getChequeOrCashEmptyValidation() = com.ixrilor.extras.chequeOrCashEmptyValidation
    fun getChequeTransEmptyValidation() = com.ixrilor.extras.chequeTransEmptyValidation
    fun getCngCashOnHandEmptyValidation() = com.ixrilor.extras.cngCashOnHandEmptyValidation
    fun getDealerNameEmptyValidation() = com.ixrilor.extras.dealerNameEmptyValidation
    fun getDeepReadingEmptyValidation() = com.ixrilor.extras.deepReadingEmptyValidation
    fun getDepositAmountEmptyValidation() = com.ixrilor.extras.depositAmountEmptyValidation
    fun getDieselObserverEmptyValidation() = com.ixrilor.extras.dieselObserverEmptyValidation
    fun getDieselSealEmptyValidation() = com.ixrilor.extras.dieselSealEmptyValidation
    fun getDieselTestingEmptyValidation() = com.ixrilor.extras.dieselTestingEmptyValidation
    fun getDieselinvoiceEmptyValidation() = com.ixrilor.extras.dieselinvoiceEmptyValidation
    fun getDieselvehivleEmptyValidation() = com.ixrilor.extras.dieselvehivleEmptyValidation
    fun getDocumentNumberValidation() = com.ixrilor.extras.documentNumberValidation
    fun getEmailAddressEmptyValidation() = com.ixrilor.extras.emailAddressEmptyValidation
    fun getEndDateValidation() = com.ixrilor.extras.endDateValidation
    fun getEnterValidReadingValidation() = com.ixrilor.extras.EnterValidReadingValidation
    fun getExpenseNameEmptyValidation() = com.ixrilor.extras.expenseNameEmptyValidation
    fun getFuelAmountEmptyValidation() = com.ixrilor.extras.fuelAmountEmptyValidation
    fun getGst16CharValidatiion() = com.ixrilor.extras.gst16CharValidatiion
    fun getGstNoEmptyValidation() = com.ixrilor.extras.gstNoEmptyValidation
    fun getHydrometerReadingValidation() = com.ixrilor.extras.HydrometerReadingValidation
    fun getInvalidEmailAddressValidation() = com.ixrilor.extras.invalidEmailAddressValidation
    fun getInvoiceNoValidation() = com.ixrilor.extras.invoiceNoValidation
    fun getLocationNameEmptyValidation() = com.ixrilor.extras.locationNameEmptyValidation
    fun getMobile10DigitValidation() = com.ixrilor.extras.mobile10DigitValidation
    fun getMobile13DigitValidation() = com.ixrilor.extras.mobile13DigitValidation
    fun getMobileEmptyValidation() = com.ixrilor.extras.mobileEmptyValidation
    fun getNameEmptyValidation() = com.ixrilor.extras.nameEmptyValidation
    fun getNoCustomerAvailable() = com.ixrilor.extras.noCustomerAvailable
    fun getNoFuelReadingTank() = com.ixrilor.extras.noFuelReadingTank
    fun getNoLocationAvailable() = com.ixrilor.extras.noLocationAvailable
    fun getNoXPDieselValidation() = com.ixrilor.extras.noXPDieselValidation
    fun getNoXPPetrolValidation() = com.ixrilor.extras.noXPPetrolValidation
    fun getOilInventoryValidation() = com.ixrilor.extras.oilInventoryValidation
    fun getOilSalesEmptyValidation() = com.ixrilor.extras.oilSalesEmptyValidation
    fun getPasswordEmptyValidation() = com.ixrilor.extras.passwordEmptyValidation
    fun getPetrolObserverEmptyValidation() = com.ixrilor.extras.petrolObserverEmptyValidation
    fun getPetrolSealEmptyValidation() = com.ixrilor.extras.petrolSealEmptyValidation
    fun getPetrolTestingEmptyValidation() = com.ixrilor.extras.petrolTestingEmptyValidation
    fun getPetrolinvoiceEmptyValidation() = com.ixrilor.extras.petrolinvoiceEmptyValidation
    fun getPetrolvehivleEmptyValidation() = com.ixrilor.extras.petrolvehivleEmptyValidation
    fun getPriceEmptyValidation() = com.ixrilor.extras.priceEmptyValidation
    fun getQuantityEmptyValidation() = com.ixrilor.extras.quantityEmptyValidation
    fun getReadingEmptyValidation() = com.ixrilor.extras.readingEmptyValidation
    fun getReasonEmptyValidation() = com.ixrilor.extras.reasonEmptyValidation
    fun getSalaryEmptyValidation() = com.ixrilor.extras.salaryEmptyValidation
    fun getSelectAccountName() = com.ixrilor.extras.selectAccountName
    fun getSelectAccountNameValidation() = com.ixrilor.extras.selectAccountNameValidation
    fun getSelectAnotherDateValidation() = com.ixrilor.extras.selectAnotherDateValidation
    fun getSelectCustomerValidation() = com.ixrilor.extras.selectCustomerValidation
    fun getSelectDateValidation() = com.ixrilor.extras.selectDateValidation
    fun getSelectExpenseValidation() = com.ixrilor.extras.selectExpenseValidation
    fun getSelectImageValidation() = com.ixrilor.extras.selectImageValidation
    fun getSelectLocationValidation() = com.ixrilor.extras.selectLocationValidation
    fun getSelectOilTypeValidation() = com.ixrilor.extras.selectOilTypeValidation
    fun getSelectPacketTypeValidation() = com.ixrilor.extras.selectPacketTypeValidation
    fun getSelectTankTypeValidation() = com.ixrilor.extras.selectTankTypeValidation
    fun getSelectWorkerValidation() = com.ixrilor.extras.selectWorkerValidation
    fun getSellingPriceEmptyValidation() = com.ixrilor.extras.sellingPriceEmptyValidation
    fun getSgstValidation() = com.ixrilor.extras.sgstValidation
    fun getStartDateValidation() = com.ixrilor.extras.startDateValidation
    fun getTaxAmountEmptyValidation() = com.ixrilor.extras.taxAmountEmptyValidation
    fun getTemperatureValidation() = com.ixrilor.extras.TemperatureValidation
    fun getTinNoEmptyValidation() = com.ixrilor.extras.tinNoEmptyValidation
    fun getTypeEmptyValidation() = com.ixrilor.extras.typeEmptyValidation
    fun getVehicleNoEmptyValidation() = com.ixrilor.extras.vehicleNoEmptyValidation
    fun getWorkingHoursEmptyValidation() = com.ixrilor.extras.workingHoursEmptyValidation
    fun getXpDieselTestingEmptyValidation() = com.ixrilor.extras.xpDieselTestingEmptyValidation
    fun getXppetrolTestingEmptyValidation() = com.ixrilor.extras.xppetrolTestingEmptyValidation

    /**
     * A null argument becomes "", which convertToFloat turns into 0f.
     */
    fun convertToFloat(s: String?) = (s ?: "").convertToFloat()
    fun cursorAtEnd(e: EditText) = e.cursorAtEnd()
    fun showToast(context: Context, message: String) = com.ixrilor.extras.showToast(context, message)
    fun showLoading(b: Button) = b.showLoading()
    /**
     * The default null title restores the label saved by showLoading. There is no JvmOverloads
     * annotation, so Java callers must pass both arguments.
     */
    fun hideLoading(b: Button, title: String? = null) = b.hideLoading(title)
    fun showSnackbar(v: View, message: String) = v.showSnackbar(message)
    /**
     * Unlike convertToFloat above, these wrappers take non-null Strings, so a Kotlin caller cannot
     * pass null.
     */
    fun toNonNullString(s: String) = s.toNonNullString()
    fun toNonNullDouble(s: String) = s.toNonNullDouble()
    /**
     * These wrappers keep the extensions' inverted result: true means the check failed and the
     * field now has focus.
     */
    fun valid16Char(v: EditText) = v.valid16Char()
    fun validate10Digit(v: EditText) = v.validate10Digit()
    fun validate13Digit(v: EditText) = v.validate13Digit()
    fun validateEmailAddress(v: EditText) = v.validateEmailAddress()
    fun validateEmpty(v: EditText) = v.validateEmpty()
    /**
     * The overload is chosen by the argument's static type. A TextInputLayout goes here and has
     * its error cleared; a bare EditText goes to the overload above.
     */
    fun validateEmpty(v: TextInputLayout) = v.validateEmpty()

    /**
     * Asks the input method manager to hide the soft keyboard for the window that holds view, with
     * no extra flags.
     */
    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
