package com.callalin.moe;

/**
 * Holds the C2D_MESSAGE permission name under the com.callalin.moe package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.callalin.moe.permission.C2D_MESSAGE";
    }
}
