/*
 * Holds one tank's morning density check, every value as a string.
 */
package com.ixrilor.models

data class MorningDensityModel(var tankId:String, var tankName:String,var fuelType:String,var hydrometerReading:String,var temperature:String,var density:String)
