package com.callalin.npaccount;

/**
 * Holds the same permission name as com.callalin.moe.Manifest, repeated in this package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.callalin.moe.permission.C2D_MESSAGE";
    }
}
