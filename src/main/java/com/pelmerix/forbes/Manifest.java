package com.pelmerix.forbes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Package-prefixed C2D_MESSAGE name, the form GCM expects.
         */
        public static final String C2D_MESSAGE="com.pelmerix.forbes.permission.C2D_MESSAGE";
    }
}
