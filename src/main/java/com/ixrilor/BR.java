/*
 * Integer ids that the data-binding code uses for its bindable variables.
 */
package com.ixrilor;

public class BR {
  public static final int _all = 0;

  public static final int cngPumpModel = 1;
}
