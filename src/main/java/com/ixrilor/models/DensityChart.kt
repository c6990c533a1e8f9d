/*
 * Pairs a Float temprature with its list of DensityModel entries, both mutable.
 */
package com.ixrilor.models

class DensityChart( var temprature:Float, var list:List<DensityModel>) {
}
