package com.ixrilor.models

/**
 * One day's petrol and diesel prices, kept as the strings received.
 */
data class DailyPriceModel(var date: String, var petrolPrice: String, var dieselPrice: String)
