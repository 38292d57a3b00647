/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.drarerio.socialvr;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.drarerio.socialvr.permission.C2D_MESSAGE";
    }
}
