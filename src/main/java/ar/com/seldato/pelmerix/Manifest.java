/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ar.com.seldato.pelmerix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ar.com.seldato.pelmerix.permission.C2D_MESSAGE";
    }
}
