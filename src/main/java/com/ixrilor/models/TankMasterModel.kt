package com.ixrilor.models

/**
 * A tank with its calibration chart, cached with Paper under Config.tankChart.
 */
data class TankMasterModel(
    var id: String,
    var name: String,
    var type: String,
    var tank_chart: List<ModelTankChart>
)
