/*
 * Holds this package's custom permission names as string constants in a nested permission class.
 */
package com.welverel.yuemimi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.welverel.yuemimi.permission.C2D_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.welverel.yuemimi.permission.MIPUSH_RECEIVE";
  }
}
