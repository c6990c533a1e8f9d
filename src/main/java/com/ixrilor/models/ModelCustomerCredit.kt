/*
 * Describes one customer credit payment entry, with every value stored as a string.
 */
package com.ixrilor.models

/**
 * Every field defaults to an empty string, so Kotlin also generates a no-argument constructor and
 * blank instances can be built.
 */
data class ModelCustomerCredit(
    var customerId: String = "",
    var customerName: String = "",
    var paymentType: String = "",
    var amount: String = "",
    var transactioNo: String = "",
    var bankName: String = "",
    var remark: String = "",
    var credit_commision: String = "",
)
