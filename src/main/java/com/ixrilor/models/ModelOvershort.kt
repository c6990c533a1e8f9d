/*
 * Holds one date's selling, collection and overshort totals as strings.
 */
package com.ixrilor.models

/**
 * No defaults, so all four values must be supplied.
 */
data class ModelOvershort(
    var date: String,
    var totalSelling: String,
    var totalCollection: String,
    var totalOvershort: String
)
