/*
 * Holds one fuel type entry as three mutable strings.
 */
package com.ixrilor.models

/**
 * A plain class rather than a data class, so equality is by reference and no copy() exists.
 */
class FuelTypesModel(
    var fuelType: String,
    var name: String,
    var value: String
) {
}
