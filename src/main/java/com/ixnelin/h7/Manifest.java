/*
 * Declares the custom JPush message permission string for this package.
 */
package com.ixnelin.h7;

public final class Manifest {

   public static final class permission {

    public static final String JPUSH_MESSAGE = "com.ixnelin.h7.permission.JPUSH_MESSAGE";
  }
}
