/*
 * Declares the app's two custom permission names as string constants under a nested permission
 * class.
 */
package com.selrovio.backpackr;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selrovio.backpackr.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.selrovio.backpackr.permission.MAPS_RECEIVE";
    }
}
