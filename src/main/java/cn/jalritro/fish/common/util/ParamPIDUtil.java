/*
 * Declares a Thread subclass that adds no members, so running it does nothing.
 */
package cn.jalritro.fish.common.util;

public class ParamPIDUtil extends Thread {
}
