/*
 * Holds two custom permission name strings, each prefixed with the app package name.
 */
package com.zentara.icoach;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zentara.icoach.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.zentara.icoach.permission.MIPUSH_RECEIVE";
  }
}
