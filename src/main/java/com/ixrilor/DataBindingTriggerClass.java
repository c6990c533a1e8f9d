/*
 * Empty class with no fields or methods; nothing here runs.
 */
package com.ixrilor;

public class DataBindingTriggerClass {

}
