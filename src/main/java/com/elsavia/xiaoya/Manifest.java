/*
 * Holds the push message permission name as a string constant.
 */
package com.elsavia.xiaoya;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.appdev.xiaoya.permission.JPUSH_MESSAGE";
  }
}
