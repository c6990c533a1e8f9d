package com.ixrilor.models;

/**
 * Pairs a hydrometer reading, kept as the entered text, with the density as a float.
 */
public class DensityModel {
    String hydrometerReading;
    float outputDensity;

    public DensityModel(String hydrometerReading, float outputDensity) {
        this.hydrometerReading = hydrometerReading;
        this.outputDensity = outputDensity;
    }

    public String getHydrometerReading() {
        return hydrometerReading;
    }

    public void setHydrometerReading(String hydrometerReading) {
        this.hydrometerReading = hydrometerReading;
    }

    public float getOutputDensity() {
        return outputDensity;
    }

    public void setOutputDensity(float outputDensity) {
        this.outputDensity = outputDensity;
    }
}
