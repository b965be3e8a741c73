/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.seltarix.myCoop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.seltarix.myCoop.permission.C2D_MESSAGE";
    }
}
