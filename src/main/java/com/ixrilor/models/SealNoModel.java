/*
 * Holds one public, mutable name String and nothing else.
 */
package com.ixrilor.models;

public class SealNoModel {
    public String name;

    public SealNoModel(String name) {
        this.name = name;
    }
}
