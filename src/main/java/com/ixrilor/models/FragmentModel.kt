/*
 * Bundles a titled Fragment with optional sales, testing, cash-on-hand and tank-reading data.
 */
package com.ixrilor.models

import androidx.fragment.app.Fragment

/**
 * Only title and fragment are required; every other field defaults to null.
 */
data class FragmentModel(
    var title: String,
    var fragment: Fragment,
    var salesReportList: ArrayList<FuelModel>? = null,
    var petrolTesting: String? = null,
    var dieselTesting: String? = null,
    var cashOnHand: String? = null,
    var tankReadingList: ArrayList<ModelTankChart>? = null
)
