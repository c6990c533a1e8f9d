/*
 * Carries one customer entry as mutable, nullable text fields that callers can fill in after
 * construction.
 */
package com.ixrilor.models

/**
 * Every property defaults to null, so the class can also be built with no arguments.
 */
data class CustomerEntryModel(

        var customerId : String? = null,
        var customeName : String? = null,
        var fuelType : String? = null,
        var billNo : String? = null,
        var vehicleNo : String? = null,
        var qty : String? = null,
        var amount :String? = null,
        var remarks :String? = null,
        var varification_code :String? = null,
        var oil_id :String? = null

)
