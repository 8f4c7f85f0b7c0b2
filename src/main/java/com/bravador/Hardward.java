/*
 * Holds a single native int query; another class must load the native libraries first.
 */
package com.bravador;

public class Hardward {
    public static native int is64bitCPU();
}
