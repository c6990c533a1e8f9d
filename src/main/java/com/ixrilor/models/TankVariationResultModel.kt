package com.ixrilor.models

/**
 * One meter or tank row of a tank variation entry. The property names are also the JSON keys
 * sent to the server.
 */
data class TankVariationResultModel(
    var id: String,
    var type: String,
    var beforeReading: String,
    var afterReading: String,
    var sales: String,
    var beforeDeepReading: String,
    var afterDeepReading: String,
    var meterName: String,
    var fuelType: String,
    var buyingInLitre: String = ""
)
