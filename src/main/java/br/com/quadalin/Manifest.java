/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package br.com.quadalin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.quadalin.permission.C2D_MESSAGE";
    }
}
