/*
 * Carries one tank's chart entry as strings and makes it Parcelable so it can travel in Android
 * bundles; the six constructor fields are written and read back in one fixed order.
 */
package com.ixrilor.models

import android.os.Parcel
import android.os.Parcelable

data class ModelTankChart(  var id: String,
                            var tank_id: String,
                            var reading: String,
                            var volume: String,
                            var deepReading:String="",
                            var fuelType:String=""): Parcelable{
    /** A tank's testing litres, read by Sales' own submit; no screen types it. */
    var testing: String = ""

    /**
     * Reads the fields in the same order writeToParcel writes them; a null string throws through
     * !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * testing is not written here, so an unparcelled copy has it empty.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(tank_id)
        parcel.writeString(reading)
        parcel.writeString(volume)
        parcel.writeString(deepReading)
        parcel.writeString(fuelType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this Creator by the CREATOR name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ModelTankChart> {
        override fun createFromParcel(parcel: Parcel): ModelTankChart {
            return ModelTankChart(parcel)
        }

        override fun newArray(size: Int): Array<ModelTankChart?> {
            return arrayOfNulls(size)
        }
    }
}
