/*
 * Holds the C2D_MESSAGE permission name for this app as a constant.
 */
package com.pelnonix.schoolinfocore;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.sia.fingervillees.permission.C2D_MESSAGE";
  }
}
