/*
 * Holds the permission name string under a nested permission class.
 */
package cn.jalritro.fish;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cn.jalritro.fish.permission.C2D_MESSAGE";
  }
}
