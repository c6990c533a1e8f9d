package com.ixrilor.usermodule.cng_module.models

/**
 * One CNG nozzle row. qty is reading minus prevReading. The list is sent as JSON, so the property
 * names are also the JSON keys.
 */
data class CNGPumpModel(
    var id: Int,
    var nozzleName: String,
    var reading: Double,
    var prevReading: Double,
    var qty: Double
)
