/*
 * Defines the maps-receive permission name as a string constant.
 */
package com.lorrilor.fareport;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.example.permission.MAPS_RECEIVE";
    }
}
