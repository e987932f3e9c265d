/*
 * Holds the custom map-receive permission name as a constant.
 */
package pandora.taxi.activities;

public final class Manifest {
    public static final class permission {
        /**
         * Allows an application to receive the data from Google Maps
         */
        public static final String MAPS_RECEIVE="pandora.taxi.activities.permission.MAPS_RECEIVE";
    }
}
