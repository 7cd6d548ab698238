/*
 * Exposes the name of the custom C2D_MESSAGE permission as a constant.
 */
package com.rensatec.bbvacontigo.ve;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.rensatec.beeper.test.permission.C2D_MESSAGE";
  }
}
