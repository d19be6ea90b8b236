/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package app.tga;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "app.tga.permission.C2D_MESSAGE";
    }
}
